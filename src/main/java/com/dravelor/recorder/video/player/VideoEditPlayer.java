/*
 * Player for the edit screen. It inflates its own layout, then inflates a VideoEditMediaController
 * into the controller container the first time getMediaController is called. Auto-hide is off, so
 * the controller stays visible. The full-screen setters act only after that controller exists.
 */
package com.dravelor.recorder.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.recorder.R;

public class VideoEditPlayer extends RecorderVideoPlayer {
    private VideoEditMediaController mediaController;

    public VideoEditPlayer(Context context) {
        super(context);
    }

    public VideoEditPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEditPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        View.inflate(getContext(), R.layout.layout_video_edit_player, this);
    }

    /**
     * Created lazily and once. inflate with a root attaches the view to the container and returns
     * the container, so the controller is found by id inside it.
     */
    @Override
    protected BaseMediaController getMediaController() {
        if (mediaController == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_video_edit_media_controller, (ViewGroup) findViewById(R.id.edit_player_controller_container));
            mediaController = view.findViewById(R.id.video_edit_media_controller);
        }
        return mediaController;
    }

    /**
     * Returning false means pause and stop never schedule the hide message.
     */
    @Override
    public boolean isAutoHideEnabled() {
        return false;
    }

    /**
     * Before getMediaController has run this does nothing, and the listener is not kept for later.
     */
    public void setOnShowFullScreenClickListener(OnClickListener listener) {
        if (mediaController != null) {
            mediaController.getFullScreenButton().setOnClickListener(listener);
        }
    }

    public void setFullScreenButtonVisible(boolean visible) {
        if (mediaController != null) {
            mediaController.getFullScreenButton().setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
