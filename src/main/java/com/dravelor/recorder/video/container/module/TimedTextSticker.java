/*
 * A text sticker that also holds a start time, an end time, a duration, an interpolation flag and
 * a set of initial bounds, and reports type 7. Its constructor lays out the text through
 * TextSticker from the given bounds and rotation, then stores the timing values. Start, end, the
 * flag and the initial bounds have setters, but duration does not.
 */
package com.dravelor.recorder.video.container.module;

import android.graphics.RectF;
import android.graphics.Typeface;

public class TimedTextSticker extends TextSticker {
    private long startTime;
    private long endTime;
    private long duration;
    private boolean interpolated = true;

    private RectF initialBounds;

    public TimedTextSticker(String text, RectF bounds, float rotation, int color,
                            long startTime, long endTime, long duration,
                            Typeface typeface, String label, int style, RectF initialBounds) {
        super(text, bounds, rotation, color, typeface, label, style);
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.initialBounds = initialBounds;
    }

    /**
     * Builds a new sticker from the current rect, rotation, color, font, label and style.
     * interpolated is not passed, so the copy starts with true, and initialBounds is the same
     * RectF object rather than a duplicate.
     */
    public TimedTextSticker copy() {
        return new TimedTextSticker(getText(), getRect(), getRotation(), getColor(),
                startTime, endTime, duration,
                getTypeface(), getLabel(), getStyle(), getInitialBounds());
    }

    @Override
    public int getType() {
        return 7;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isInterpolated() {
        return interpolated;
    }

    public void setInterpolated(boolean interpolated) {
        this.interpolated = interpolated;
    }

    public RectF getInitialBounds() {
        return initialBounds;
    }

    public void setInitialBounds(RectF initialBounds) {
        this.initialBounds = initialBounds;
    }

    /**
     * Takes int values, which are widened to long; duration is left as it was.
     */
    public void setTimeRange(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
