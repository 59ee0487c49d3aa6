/*
 * Shows a video preview with its own layout and a media controller that is built only when first
 * needed. getMediaController inflates the controller into a container view once and caches it in
 * mc2. It also puts a touch listener on that container: each press toggles the controller, and
 * while playback runs a press that shows it restarts a 3000 ms delayed message 1 on the inherited
 * handler. The three setters pass values on to the cached controller, so they do nothing until
 * getMediaController has run.
 */
package com.dravelor.recorder.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.recorder.R;

public class VideoPreviewPlayer extends RecorderVideoPlayer {

    /**
     * Null until getMediaController first runs; each setter below checks it and silently skips
     * while it is null.
     */
    private VideoPreviewMediaController mc2;


    public VideoPreviewPlayer(Context context) {
        super(context);
    }

    public VideoPreviewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPreviewPlayer(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        inflate(getContext(), R.layout.layout_video_edit_preview_player, this);
    }

    @Override
    protected BaseMediaController getMediaController() {
        if (mc2 == null) {
            // Looked up in the layout that initViews inflated, so that layout must already be
            // attached when this runs.
            ViewGroup container = (ViewGroup) findViewById(R.id.edit_preview_player_controller_container);
            container.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (controllerVisible) {
                            hideController();
                        } else {
                            showController();
                            if (isPlaying()) {
                                // Removing any pending message 1 first keeps delayed messages from
                                // stacking, so the 3000 ms count starts again from this press.
                                handler.removeMessages(1);
                                handler.sendEmptyMessageDelayed(1, 3000);
                            }
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the views underneath still
                    // receive it.
                    return false;
                }
            });
            // inflate with a non-null root attaches the new views to container and returns
            // container, so findViewById is needed to reach the controller itself.
            mc2 = (VideoPreviewMediaController) LayoutInflater.from(getContext()).inflate(R.layout.view_video_preview_media_controller, container).findViewById(R.id.video_edit_media_controller);
        }
        return mc2;
    }

    @Override
    public boolean isAutoHideEnabled() {
        return true;
    }

    public void setOnPreviewPlayerClickListener(VideoPreviewMediaController.ClickListener mClickListener) {
        if (mc2 != null) {
            mc2.setClickListener(mClickListener);
        }
    }

    public void setBottomTotalTime(String totalTime) {
        if (mc2 != null) {
            mc2.setBottomTotalTime(totalTime);
        }
    }

    public void setBottomFileName(String videoName) {
        if (mc2 != null) {
            mc2.setBottomFileName(videoName);
        }
    }


}
