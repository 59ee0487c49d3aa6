/*
 * Abstract base for playback control bars. Subclasses inflate their views in initViews and expose
 * the pause button, seek bar and time labels through getters. This class writes progress, max and
 * formatted times through those getters and skips any that return null. One StringBuilder and
 * Formatter pair is reused for every time string.
 */
package com.dravelor.recorder.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

/**
 * @desc: 媒体播放控制器
 */

public abstract class BaseMediaController extends FrameLayout {
    public Context context;
    /**
     * Shared output buffer of the formatter; formatTime clears it before each format call.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;

    public BaseMediaController(Context context) {
        this(context, null);
    }

    public BaseMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // initViews runs inside this constructor, before subclass constructors and field
        // initializers. Subclasses must assign their views there and must not give those fields
        // initial values, which would overwrite them.
        initViews();
    }

    protected abstract boolean showMilliseconds();

    protected abstract void initViews();

    protected abstract ImageView getPauseButton();

    protected abstract TextView getPlayTimeTextView();

    public abstract SeekBar getProgressSeekBar();

    protected abstract TextView getTotalTimeTextView();

    protected abstract void setPlayState(boolean isPlaying);

    /**
     * Nothing updates while totalTime is zero or negative, so the bar keeps its old state until a
     * duration is known.
     */
    public void updatePosition(int currentTime, int totalTime) {
        if (totalTime > 0) {
            setProgress(currentTime);
            updateTimeTexts(currentTime, totalTime);
        }
    }

    public void updateTimeTexts(int currentTime, int totalTime) {
        TextView totalTimeTextView = getTotalTimeTextView();
        if (totalTimeTextView != null) {
            totalTimeTextView.setText(formatTime(totalTime));
        }

        TextView playTimeTextView = getPlayTimeTextView();
        if (playTimeTextView != null) {
            playTimeTextView.setText(formatTime(currentTime));
        }
    }

    public void setProgress(int progress) {
        SeekBar progressSeekBar = getProgressSeekBar();
        if (progressSeekBar != null) {
            progressSeekBar.setProgress(progress);
        }
    }

    /**
     * The "milliseconds" value is only the tenths digit. Example: 3723456 ms gives tenths 4, ss 3,
     * mm 2 and hh 1, so "1:02:03.4". 65400 ms gives "01:05.4" with milliseconds shown, or "01:05"
     * without.
     */
    public String formatTime(int timeMs) {
        int milliseconds = timeMs / 100 % 10;
        int seconds = timeMs / 1000;
        int ss = seconds % 60;
        int mm = (seconds / 60) % 60;
        int hh = seconds / 3600;
        // Formatter appends to formatBuilder, so without this reset each result would contain all
        // earlier strings.
        formatBuilder.setLength(0);
        if (showMilliseconds()) {
            return hh > 0 ? formatter.format("%d:%02d:%02d.%1d", hh, mm, ss, milliseconds).toString()
                    : formatter.format("%02d:%02d.%1d", mm, ss, milliseconds).toString();
        } else {
            return hh > 0 ? formatter.format("%d:%02d:%02d", hh, mm, ss).toString() : formatter.format("%02d:%02d", mm, ss).toString();
        }
    }

    public void setMax(int max) {
        SeekBar progressSeekBar = getProgressSeekBar();
        if (progressSeekBar != null) {
            progressSeekBar.setMax(max);
        }
    }

    /**
     * Returns -1 when the subclass has no seek bar.
     */
    public int getMax() {
        SeekBar progressSeekBar = getProgressSeekBar();
        return progressSeekBar != null ? progressSeekBar.getMax() : -1;
    }

    public void setOnPauseClickListener(OnClickListener listener) {
        ImageView pauseButton = getPauseButton();
        if (pauseButton != null) {
            pauseButton.setOnClickListener(listener);
        }
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        SeekBar progressSeekBar = getProgressSeekBar();
        if (progressSeekBar != null) {
            progressSeekBar.setOnSeekBarChangeListener(listener);
        }
    }
}
