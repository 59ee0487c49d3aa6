/*
 * Control bar for the full-screen preview of an edited video. Besides the base controls it has
 * back and save buttons, which VideoEditPreviewPlayer wires up. Times are shown with tenths of a
 * second.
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

public class VideoEditPreviewMediaController extends BaseMediaController {
    private ImageView pauseButton;
    private SeekBar progressBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView backButton;
    private TextView saveButton;

    public VideoEditPreviewMediaController(Context context) {
        this(context, null);
    }

    public VideoEditPreviewMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditPreviewMediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        // Runs from the base constructor; the view fields are assigned here because the base class
        // reads them through the getters.
        View.inflate(getContext(), R.layout.layout_video_edit_preview_controller, this);
        pauseButton = findViewById(R.id.media_controller_pause);
        progressBar = findViewById(R.id.media_controller_progress);
        currentTimeText = findViewById(R.id.media_controller_cur_time);
        totalTimeText = findViewById(R.id.media_controller_total_time);
        backButton = findViewById(R.id.media_controller_back);
        saveButton = findViewById(R.id.media_controller_save);

        // The save label gets the regular font along with the two time labels.
        FontUtils.applyRegularFonts(currentTimeText, totalTimeText, saveButton);
    }

    @Override
    protected boolean showMilliseconds() {
        return true;
    }

    @Override
    protected ImageView getPauseButton() {
        return pauseButton;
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
     * A true state shows ic_video_play_start and a false state shows ic_video_play_pause.
     */
    @Override
    public void setPlayState(boolean isPlaying) {
        if (pauseButton != null) {
            pauseButton.setImageResource(isPlaying ? R.drawable.ic_video_play_start : R.drawable.ic_video_play_pause);
        }
    }

    /**
     * Used by VideoEditPreviewPlayer to attach the back listener.
     */
    public ImageView getBackButton() {
        return backButton;
    }

    /**
     * Used by VideoEditPreviewPlayer to attach the save listener and to enable or disable the
     * button.
     */
    public TextView getSaveButton() {
        return saveButton;
    }
}
