/*
 * Control bar for the video edit screen. It inflates its layout into itself, hands its play
 * button, seek bar and time labels to BaseMediaController, and exposes a full-screen button. Times
 * are shown with tenths of a second.
 */
package com.dravelor.recorder.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.FontUtils;

public class VideoEditMediaController extends BaseMediaController {
    private ImageView playButton;
    private SeekBar progressBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView fullScreenButton;

    public VideoEditMediaController(Context context) {
        this(context, null);
    }

    public VideoEditMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditMediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        // Inflating with this as root attaches the layout's children to this view. This runs from
        // the base constructor, and the fields assigned below keep their values because they have
        // no initializers.
        View.inflate(getContext(), R.layout.layout_video_edit_controller, this);
        playButton = findViewById(R.id.edit_media_controller_play_btn);
        progressBar = findViewById(R.id.edit_media_controller_progress);
        currentTimeText = findViewById(R.id.edit_media_controller_cur_time);
        totalTimeText = findViewById(R.id.edit_media_controller_total_time);
        fullScreenButton = findViewById(R.id.edit_media_controller_full_screen);

        // Only the two time labels get the regular font.
        FontUtils.applyRegularFonts(currentTimeText, totalTimeText);
    }

    @Override
    protected boolean showMilliseconds() {
        return true;
    }

    @Override
    protected ImageView getPauseButton() {
        return playButton;
    }

    @Override
    protected TextView getPlayTimeTextView() {
        return currentTimeText;
    }

    @Override
    public SeekBar getProgressSeekBar() {
        return progressBar;
    }

    @Override
    protected TextView getTotalTimeTextView() {
        return totalTimeText;
    }

    /**
     * A true state shows video_icon_play and a false state shows video_icon_pause; nothing happens
     * if the button is missing.
     */
    @Override
    public void setPlayState(boolean isPlaying) {
        if (playButton != null) {
            playButton.setImageResource(isPlaying ? R.drawable.video_icon_play : R.drawable.video_icon_pause);
        }
    }

    /**
     * VideoEditPlayer uses this getter to attach its click listener and set visibility.
     */
    public ImageView getFullScreenButton() {
        return fullScreenButton;
    }
}
