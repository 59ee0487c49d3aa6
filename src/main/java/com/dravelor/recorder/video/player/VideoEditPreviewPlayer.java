/*
 * Preview player that inflates a VideoEditPreviewMediaController into its container the first time
 * it is asked for one. Taps on the container toggle the controller. Auto-hide is on, so pause,
 * stop and taps during playback schedule a hide after 3 s. The back, save and save-enable methods
 * act only once the controller exists.
 */
package com.dravelor.recorder.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.R;

public class VideoEditPreviewPlayer extends RecorderVideoPlayer {

    private VideoEditPreviewMediaController mediaController;

    public VideoEditPreviewPlayer(Context context) {
        super(context);
    }

    public VideoEditPreviewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEditPreviewPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        View.inflate(getContext(), R.layout.layout_video_edit_preview_player, this);
    }

    @Override
    protected BaseMediaController getMediaController() {
        if (mediaController == null) {
            ViewGroup containerLayout = findViewById(R.id.edit_preview_player_controller_container);
            // The touch listener is attached only once, in the lazy branch. A press toggles the
            // controller. When showing during playback it schedules the hide, because
            // onPlaybackStarted has cancelled any earlier one. Returning false leaves the touch
            // unconsumed.
            containerLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (controllerVisible) {
                            hideController();
                        } else {
                            showController();
                            if (isPlaying()) {
                                handler.removeMessages(1);
                                handler.sendEmptyMessageDelayed(1, 3000);
                            }
                        }
                    }
                    return false;
                }
            });
            // inflate attaches the controller to the container and returns the container, so the
            // lookup by id searches inside it.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_video_edit_preview_media_controller, containerLayout);
            mediaController = view.findViewById(R.id.video_edit_media_controller);
        }

        return mediaController;
    }

    @Override
    public boolean isAutoHideEnabled() {
        return true;
    }

    public void setOnBackClickListener(OnClickListener listener) {
        if (mediaController != null) {
            mediaController.getBackButton().setOnClickListener(listener);
        }

    }

    public void setOnSaveClickListener(OnClickListener listener) {
        if (mediaController != null) {
            mediaController.getSaveButton().setOnClickListener(listener);
        }
    }

    /**
     * Disabled means half alpha, not clickable and not enabled; enabling restores all three.
     * Nothing happens before the controller exists.
     */
    public void setSaveBtnEnable(boolean isEnable) {
        if (mediaController != null) {
            TextView tv = mediaController.getSaveButton();
            if (tv != null) {
                if (isEnable) {
                    tv.setAlpha(1f);
                    tv.setClickable(true);
                    tv.setEnabled(true);
                } else {
                    tv.setAlpha(0.5f);
                    tv.setClickable(false);
                    tv.setEnabled(false);
                }
            }
        }
    }
}
