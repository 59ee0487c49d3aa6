/*
 * Control bar for previewing a recorded video. Besides the base controls it shows a file name and
 * total time at the bottom. It sends share, delete, edit and back clicks to one ClickListener, and
 * clicks are ignored while no listener is set.
 */
package com.dravelor.recorder.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.R;

public class VideoPreviewMediaController extends BaseMediaController implements View.OnClickListener {
    private ImageView pauseButton;
    private SeekBar progressBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView bottomFileName;
    private TextView bottomTotalTime;
    /**
     * May stay null; onClick checks it before dispatching.
     */
    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public VideoPreviewMediaController(Context context) {
        this(context, null);
    }

    public VideoPreviewMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPreviewMediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs from the base constructor. The four action buttons register this view as their click
     * listener, so the click listener can be set at any later time.
     */
    @Override
    protected void initViews() {
        View.inflate(getContext(), R.layout.layout_video_preview_controller, this);
        pauseButton = findViewById(R.id.media_controller_pause);
        progressBar = findViewById(R.id.media_controller_progress);
        currentTimeText = findViewById(R.id.media_controller_cur_time);
        totalTimeText = findViewById(R.id.media_controller_total_time);
        bottomFileName = findViewById(R.id.file_name);
        bottomTotalTime = findViewById(R.id.total_time);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.media_controller_back).setOnClickListener(this);
    }

    /**
     * Dispatch goes by view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            switch (v.getId()) {
                case R.id.btn_share:
                    clickListener.onShare();
                    break;
                case R.id.btn_delete:
                    clickListener.onDelete();
                    break;
                case R.id.btn_edit:
                    clickListener.onEdit();
                    break;

                case R.id.media_controller_back:
                    clickListener.onBack();
                    break;
            }
        }
    }

    /**
     * The text is set as given, so the caller formats it. This must not be called before initViews
     * has found the view.
     */
    public void setBottomTotalTime(String bottomTotalTime) {
        this.bottomTotalTime.setText(bottomTotalTime);
    }

    public void setBottomFileName(String fileName) {
        this.bottomFileName.setText(fileName);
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

    @Override
    public void setPlayState(boolean isPlaying) {
        if (pauseButton != null) {
            pauseButton.setImageResource(isPlaying ? R.drawable.ic_video_play_start : R.drawable.ic_video_play_pause);
        }
    }

    /**
     * One callback per action button, called from onClick.
     */
    public interface ClickListener {
        void onDelete();

        void onShare();

        void onBack();

        void onEdit();
    }
}
