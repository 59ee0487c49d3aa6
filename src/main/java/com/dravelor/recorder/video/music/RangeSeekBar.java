/*
 * Draws a time-range picker: a track, start and end thumbs with mm:ss labels above them, and a
 * play-position icon. Times in milliseconds map linearly onto x between minX and maxX, which are
 * inset by half a label width. onTouchEvent drags one of the three handles. updateTimes and
 * updatePlayTimeFromX convert the positions back to times, keep a minimum range length, and call
 * Callback. onSizeChanged divides by totalDuration, so setRange must supply a non-zero duration
 * before the first layout.
 */
package com.dravelor.recorder.video.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.MediaTimeUtils;
import com.dravelor.recorder.utils.prefs.UserPrefs;

public class RangeSeekBar extends View {

    private Paint paint;

    private int grayColor = Color.parseColor("#B4B4B4");
    private int highlightColor = 0xFFFF8985;

    private int barHeight = DisplayUtils.dp2px(6);
    private int lineHeight = DisplayUtils.dp2px(2);
    private int gap = DisplayUtils.dp2px(6);

    private int lineY;
    private int barY;

    /**
     * Pixel x of the centres of the start and end thumbs.
     */
    private int startX;
    private int endX;

    /**
     * The track ends are inset by half the label width so a label centred on a thumb at either end
     * stays inside the view.
     */
    private int minX;
    private int maxX;
    private int trackWidth;

    private int leftColor = grayColor;
    private int rightColor = highlightColor;

    private Drawable leftThumb;
    private Drawable rightThumb;
    private Drawable playIcon;

    private int thumbWidth;
    private int halfThumbWidth;
    private int thumbHeight;
    private int thumbY;

    private int viewHeight;
    private int viewWidth;

    private int iconY;

    /**
     * Computed from viewWidth rather than trackWidth and used as the smallest allowed gap between
     * thumbs. For example, 1000 px and 60000 ms give 16.
     */
    private int pixelsPerSecond;

    private long startTime;
    private long endTime;

    private long totalDuration;

    private String startText = "00:00";
    private String endText = "00:00";

    private int textSize;
    private int textHeight;
    private int textWidth;
    private int textBaseline;

    private boolean draggingStart;
    /**
     * Starts true, so the end thumb and label begin highlighted and drawn on top. It also makes
     * updateTimes recompute the end time.
     */
    private boolean endSelected = true;

    private boolean isPreview;

    private Callback callback;

    private int halfPlayIconWidth;
    private int playIconWidth;
    private int playIconHeight;
    private boolean draggingPlay;
    private int playX;

    /**
     * Play position in milliseconds, kept between the thumbs while dragging.
     */
    private long currentPlayTime;
    private float lastTouchX;
    /**
     * Stored in UserPrefs, so the "too small" toast is shown at most once across launches.
     */
    private boolean toastShown;


    public interface Callback {

        void onRangeChanged();

        void onDragStart();

        void onDragEnd();
    }

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = DisplayUtils.sp2px(context,10f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(DisplayUtils.dp2px(1f));
        Rect bounds = new Rect();
        paint.getTextBounds("00:00",0,5,bounds);
        textHeight = bounds.height();
        textWidth = bounds.width();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Puts the text baseline so the label sits centred in a band textHeight tall at the top of
        // the view.
        textBaseline = (int) (textHeight / 2 - fontMetrics.top / 2.0f - fontMetrics.bottom / 2.0f);

        leftThumb = getResources().getDrawable(R.drawable.bgm_rangebar_cursor_thumb_selector);
        rightThumb = getResources().getDrawable(R.drawable.bgm_rangebar_cursor_thumb_selector);
        // The right thumb starts selected to match the initial endSelected.
        rightThumb.setState(SELECTED_STATE_SET);
        thumbHeight = leftThumb.getIntrinsicHeight();
        thumbWidth = leftThumb.getIntrinsicWidth();
        halfThumbWidth = thumbWidth / 2;

        playIcon = getResources().getDrawable(R.drawable.music_icon_playing);
        playIcon.setState(ENABLED_STATE_SET);
        playIconHeight = playIcon.getIntrinsicHeight();
        playIconWidth = playIcon.getIntrinsicWidth();
        halfPlayIconWidth = playIconWidth / 2;

        toastShown = UserPrefs.isToastTrimMusicTooSmall();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // The width comes from the parent. The height fits the label band, the gap, the thumb row
        // and the bottom padding.
        viewHeight = thumbHeight + gap + textHeight + getPaddingBottom();

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldVW, int oldVH) {
        super.onSizeChanged(w, h, oldVW, oldVH);

        // Positions are rebuilt from the stored times only when the width changes.
        if (w != oldVW) {
            minX = textWidth / 2;
            maxX = viewWidth - minX;
            trackWidth = viewWidth - minX * 2;

            startX = timeToX(startTime);
            endX = timeToX(endTime);

            playX = startX;

            pixelsPerSecond = (int) (viewWidth * 1000L / totalDuration);

            // Stacked from the top: the label band, the gap, then the thumb row. The bar is
            // centred in the thumb row, the selection line in the bar, and the play icon in the
            // thumb row.
            thumbY = gap + textHeight;
            barY = thumbY + (thumbHeight - barHeight) / 2;
            lineY = barY + (barHeight - lineHeight) / 2;

            iconY = thumbY + (thumbHeight - playIconHeight) / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas);
        drawPlayIcon(canvas);
        drawThumbs(canvas);
        drawTexts(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false during preview leaves the gesture unconsumed, so nothing can be dragged.
        if (isPreview) {
            return false;
        }

        final float x = event.getX();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                draggingPlay = false;
                endSelected = false;
                draggingStart = false;
                // Hit zones are checked in the order start, end, play. The start thumb reaches two
                // thumb widths to its left, and the end thumb reaches two widths to its right. For
                // example, with thumbWidth 20 and startX 100 the start zone is 60 < x < 110.
                if (startX - thumbWidth * 2 < x && x < startX + halfThumbWidth) {
                    draggingStart = true;
                    callback.onDragStart();
                } else if (endX - halfThumbWidth < x && x < endX + thumbWidth * 2) {
                    endSelected = true;
                } else if (playX - thumbWidth * 2 < x && x < playX + thumbWidth * 2) {
                    draggingPlay = true;
                    callback.onDragStart();
                }

                updateDrawableStates();
                // Audio under 1100 ms cannot be trimmed. Any drag just started is ended, and
                // returning false stops further events of this gesture.
                if (totalDuration < 1100) {
                    showTooSmallToast();
                    if (draggingStart || draggingPlay) {
                        callback.onDragEnd();
                    }
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // lastTouchX advances only by the whole pixels applied, so sub-pixel movement
                // carries over to the next event.
                int deltaX = (int) (x - lastTouchX);
                lastTouchX += deltaX;

                if (draggingStart) {
                    // Whole-pixel delta; the remainder stays in lastTouchX.
                    startX += deltaX;
                    if (startX < minX) {
                        startX = minX;
                    }
                    // The start thumb is kept at least pixelsPerSecond left of the end thumb.
                    if (startX > endX - pixelsPerSecond) {
                        startX = endX - pixelsPerSecond;
                    }
                    updateTimes();

                } else if (endSelected) {
                    endX += deltaX;
                    // The clamp to maxX is applied last, so at the right edge it overrides the
                    // minimum gap.
                    if (endX < startX + pixelsPerSecond) {
                        endX = startX + pixelsPerSecond;
                    }
                    if (endX > maxX) {
                        endX = maxX;
                    }
                    updateTimes();
                } else if (draggingPlay) {
                    // The play icon cannot leave the selected range.
                    playX += deltaX;
                    if (playX < startX) {
                        playX = startX;
                    }
                    if (playX > endX) {
                        playX = endX;
                    }

                    updatePlayTimeFromX();

                }
                break;

            case MotionEvent.ACTION_UP:
                if (draggingStart) {
                    // Letting go of the start thumb moves the play icon back to the new start.
                    playX = startX;
                    callback.onDragEnd();
                    invalidate();
                }
                if (draggingPlay) {
                    callback.onDragEnd();
                }
                break;

            default:
                break;
        }
        // On down and up, lastTouchX is reset to the touch point, so the first move measures from
        // where the finger went down.
        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            lastTouchX = x;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes times from the current positions. This does nothing while the duration or
        // track width is still zero.
        updateTimes();
    }

    private void drawPlayIcon(Canvas canvas) {
        playIcon.setBounds(playX - halfPlayIconWidth, iconY, playX + halfPlayIconWidth, iconY + playIconHeight);
        playIcon.draw(canvas);
    }


    /**
     * The unselected label is drawn first, so the selected one is on top where the two overlap.
     */
    private void drawTexts(Canvas canvas) {
        if (endSelected) {
            drawStartText(canvas);
        } else {
            drawEndText(canvas);
        }

        if (endSelected) {
            drawEndText(canvas);
        } else {
            drawStartText(canvas);
        }

    }

    private void drawStartText(Canvas canvas) {
        paint.setColor(leftColor);
        canvas.drawText(startText, startX, textBaseline, paint);
    }

    private void drawEndText(Canvas canvas) {
        paint.setColor(rightColor);
        canvas.drawText(endText, endX, textBaseline, paint);
    }

    /**
     * Same order as the labels: the selected thumb is drawn last.
     */
    private void drawThumbs(Canvas canvas) {

        if (endSelected) {
            drawLeftThumb(canvas);
        } else {
            drawRightThumb(canvas);
        }

        if (endSelected) {
            drawRightThumb(canvas);
        } else {
            drawLeftThumb(canvas);
        }
    }

    private void drawLeftThumb(Canvas canvas) {
        leftThumb.setBounds(startX - halfThumbWidth, thumbY, startX + halfThumbWidth, thumbY + thumbHeight);
        leftThumb.draw(canvas);
    }

    private void drawRightThumb(Canvas canvas) {
        rightThumb.setBounds(endX - halfThumbWidth, thumbY, endX + halfThumbWidth, thumbY + thumbHeight);
        rightThumb.draw(canvas);
    }

    private void drawTrack(Canvas canvas) {

        paint.setColor(highlightColor);
        paint.setStyle(Paint.Style.STROKE);
        // A rounded outline spans the whole track.
        canvas.drawRoundRect(minX, barY, maxX, barY + barHeight, barHeight / 2, barHeight / 2, paint);

        //当前选中音频区间
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startX, lineY, endX, lineY + lineHeight, paint);
    }


    private void updateDrawableStates() {
        // The selector drawables pick their look from these state sets. The labels take the
        // highlight colour of the active handle.
        leftThumb.setState(draggingStart ? SELECTED_STATE_SET : EMPTY_STATE_SET);
        rightThumb.setState(endSelected ? SELECTED_STATE_SET : EMPTY_STATE_SET);
        playIcon.setState(ENABLED_STATE_SET);
        leftColor = draggingStart ? highlightColor : grayColor;
        rightColor = endSelected ? highlightColor : grayColor;
    }

    /**
     * For audio under 1100 ms the end is forced to the full duration. Positions are rebuilt from
     * these times the next time the width changes.
     */
    public void setRange(long totalDuration, long startTime, long endTime) {
        this.totalDuration = totalDuration;
        if (totalDuration < 1100) {
            this.endTime = totalDuration;
        } else {
            this.endTime = endTime;
        }
        this.startTime = startTime;
        this.startText = MediaTimeUtils.formatMinSec(startTime);
        currentPlayTime = startTime;
        this.endText = MediaTimeUtils.formatMinSec(this.endTime);
    }


    /**
     * Turns thumb x back into milliseconds. With minX 15, trackWidth 970 and totalDuration 60000,
     * startX 500 gives 485 * 60000 / 970 = 30000. A range under 1300 ms is set to exactly 1000 ms,
     * measured from the end or start that was not dragged. Every call that is not a start drag
     * recomputes the end.
     */
    public void updateTimes() {
        if (totalDuration != 0 && trackWidth != 0) {
            if (draggingStart) {
                startTime = (startX - minX) * totalDuration / trackWidth;
                if (endTime - startTime < 1300) {
                    showTooSmallToast();
                    startTime = endTime - 1000;
                }
                // Moving the start also moves the play position to it.
                currentPlayTime = startTime;

                if (callback != null) {
                    callback.onRangeChanged();
                }
                startText = MediaTimeUtils.formatMinSec(startTime);

            } else {
                endTime = (endX - minX) * totalDuration / trackWidth;
                if (endTime - startTime < 1300) {
                    showTooSmallToast();
                    endTime = startTime + 1000;
                }
                endText = MediaTimeUtils.formatMinSec(endTime);
            }
            invalidate();
        }
    }

    /**
     * The shown flag is saved both in the field and in UserPrefs.
     */
    public void showTooSmallToast() {
        if (!toastShown) {
            Toast.makeText(getContext(), R.string.can_not_trimmed_too_small, Toast.LENGTH_SHORT).show();
            UserPrefs.setToastTrimMusicTooSmall(true);
            toastShown = true;
        }
    }


    public void updatePlayTimeFromX() {
        if (totalDuration != 0 && trackWidth != 0) {
            // Uses the same mapping as updateTimes, applied to the play icon.
            currentPlayTime = (playX - minX) * totalDuration / trackWidth;
            invalidate();
        }
    }


    /**
     * Moves the icon to a play position given from outside, for example during preview playback.
     */
    public void setPlayTime(long currentPlayTime) {
        this.currentPlayTime = currentPlayTime;
        playX = timeToX(currentPlayTime);
        invalidate();
    }



    /**
     * Maps time to x, the inverse of updateTimes. With the numbers above, 30000 ms gives 970 *
     * 30000 / 60000 + 15 = 500.
     */
    public int timeToX(long time) {
        return totalDuration + minX == 0 ? 0 : (int) (trackWidth * time / totalDuration + minX);
    }

    public void setOnCallBack(Callback callback) {
        this.callback = callback;
    }

    public long getStartTime() {
        return startTime;
    }
    public long getEndTime() {
        return endTime;
    }
    public long getCurrentPlayTime() {
        return currentPlayTime;
    }


    /**
     * Preview mode greys out every handle and label, and onTouchEvent ignores touches. Leaving
     * preview mode restores the states of the last selection.
     */
    public void setPreview(boolean preview) {
        isPreview = preview;
        if (preview) {
            leftThumb.setState(EMPTY_STATE_SET);
            rightThumb.setState(EMPTY_STATE_SET);
            playIcon.setState(EMPTY_STATE_SET);
            leftColor = grayColor;
            rightColor = grayColor;
        } else {
            updateDrawableStates();
        }
        invalidate();
    }
}
