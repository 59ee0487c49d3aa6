/*
 * Draws a horizontal slider (rounded outline track, filled progress bar up to the thumb, round
 * thumb and optional labels under both ends) and reports a sensitivity as a percentage of track
 * length. The constructor reads the style attributes; onAttachedToWindow creates the paints,
 * measures the labels and registers the touch listener. onMeasure and onDraw depend on those, so
 * attachment has to come first. onSizeChanged derives trackStart and trackLength and places the
 * thumb from sensitivity, onDraw sets the clamp bounds minX and maxX, and onTouch moves thumbX by
 * drag deltas, converts it back to sensitivity and notifies the listener. Dragging does nothing
 * until setCanDrag(true) is called.
 */
package com.dravelor.recorder.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.FontUtils;

public class ShakeSensitivitySeekbar extends View implements View.OnTouchListener {

    // Attrs
    private int trackWidth;
    private int activeColor;
    private float thumbRadius;
    private int textSize;
    private int trackHeight;
    private int textColor;
    private boolean showLabels;

    // Paint measured values
    private float minX;
    private float maxX;
    private float thumbY;
    private float thumbX;
    private float cornerRadius;
    private float touchSlop;

    /**
     * False by default, so the bar ignores drags until setCanDrag(true).
     */
    private boolean canDrag;
    private int verticalPadding;
    private int lineWidth;

    private RectF trackRect;
    private RectF progressRect;
    private Paint trackPaint;
    private Paint thumbPaint;
    private Paint progressPaint;
    private Paint textPaint;

    private String addLabel;
    private String minusLabel;

    private Rect addTextBounds;
    private Rect minusTextBounds;

    /**
     * Pixel x of the thumb centre at 0 percent and the distance it moves to reach 100 percent;
     * onSizeChanged sets them.
     */
    private float trackStart;
    private float trackLength;

    private float touchDownX;
    private float touchDownY;
    private float touchX;
    private float touchY;

    private boolean dragging;

    private boolean drawThumb = true;

    /**
     * Percentage of trackLength, kept in 0..100 while dragging because thumbX is clamped first.
     */
    private float sensitivity;

    private OnSeekbarValueChangeListener onSeekbarValueChangeListener;

    public ShakeSensitivitySeekbar(Context context) {
        this(context, null);
    }

    public ShakeSensitivitySeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShakeSensitivitySeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.ShakeSensitivitySeekbar);

        // Default sizes are a 12dp thumb radius, 248dp track, 12sp text and 6dp track height.
        activeColor = typedArr.getColor(2, 0xFFFF8985);
        thumbRadius = typedArr.getDimensionPixelSize(1, DisplayUtils
                .dpToPx(context, 12F));
        trackWidth = typedArr.getDimensionPixelSize(0, DisplayUtils
                .dpToPx(context, 248F));
        textSize = typedArr.getDimensionPixelSize(4, (int) DisplayUtils
                .spToPx(context, 12F));
        trackHeight = typedArr.getDimensionPixelSize(5, DisplayUtils
                .dpToPx(context, 6F));
        textColor = typedArr.getColor(6, 0x99666676);
        showLabels = typedArr.getBoolean(7, true);

        typedArr.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        touchSlop = DisplayUtils.dpToPx(getContext(), 6F);
        lineWidth = DisplayUtils.dpToPx(getContext(), 1F);
        verticalPadding = DisplayUtils.dpToPx(getContext(), 6F);

        minusLabel = getResources().getString(R.string.sensitivity_minus);
        addLabel = getResources().getString(R.string.sensitivity_add);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(lineWidth);
        trackPaint.setColor(activeColor);

        trackRect = new RectF();
        progressRect = new RectF();
        cornerRadius = DisplayUtils.dpToPx(getContext(), 3F);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(activeColor);
        thumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        thumbPaint.setStrokeWidth(lineWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(activeColor);
        progressPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(FontUtils.regularFont);

        addTextBounds = new Rect();
        minusTextBounds = new Rect();
        textPaint.getTextBounds(addLabel, 0, addLabel.length(), addTextBounds);
        textPaint.getTextBounds(minusLabel, 0, minusLabel.length(), minusTextBounds);

        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Define dimension of view including padding around
        int minWidth = (int) (getPaddingLeft() + getPaddingRight() + 2 * thumbRadius + lineWidth + trackWidth);
        int minHeight;

        // With labels, the height adds two paddings between track and text, the add label's height
        // and one more padding below.
        if (showLabels) {
            minHeight = getPaddingBottom() + getPaddingTop() + (int) (2 * thumbRadius + lineWidth)
                    + 2 * verticalPadding + addTextBounds.height() + verticalPadding;
        } else {
            minHeight = getPaddingBottom() + getPaddingTop() + (int) (2 * thumbRadius + lineWidth);
        }

        // Update dimension for track width
        if (widthMode == MeasureSpec.EXACTLY) {
            trackWidth = (int) (widthSize - getPaddingLeft() - getPaddingRight() - (2 * thumbRadius + lineWidth));
        }

        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : minWidth,
                heightMode == MeasureSpec.EXACTLY ? heightSize : minHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // lineWidth is an int, so lineWidth / 2 truncates; at 1px it adds nothing.
        trackStart = getPaddingLeft() + thumbRadius + (lineWidth / 2);
        trackLength = getMeasuredWidth() - 2 * thumbRadius - lineWidth - getPaddingRight() - getPaddingLeft();

        // With sensitivity 50, trackLength 200 and trackStart 13, the thumb centre lands at 113.
        thumbX = (sensitivity / 100) * trackLength + trackStart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float paddingLeft = getPaddingLeft() + (lineWidth / 2) + thumbRadius;
        float paddingTop = getPaddingTop() + (lineWidth / 2) + thumbRadius;

        float trackLeft = paddingLeft;
        // Centres the track vertically on the thumb's centre line.
        float trackTop = paddingTop - trackHeight / 2 - lineWidth / 2;

        trackRect.set((int) trackLeft, (int) trackTop, (int) trackLeft + trackWidth, (int) trackTop + trackHeight);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint);

        // Define start point and end point for track. Then we will make sure
        // thumb move only between this two point
        minX = trackLeft;
        // Right end for the thumb centre, mirroring trackStart, so the thumb circle stays inside
        // the right padding.
        maxX = getMeasuredWidth() - getPaddingRight() - lineWidth / 2 - thumbRadius;

        if (showLabels) {
            // Render label
            float labelY = trackTop + trackHeight + lineWidth / 2 + 2 * verticalPadding;
            canvas.drawText(minusLabel, 0, minusLabel.length(), trackLeft, labelY + minusTextBounds.height(), textPaint);

            float addStart = getMeasuredWidth() - getPaddingRight() - addTextBounds.width() - thumbRadius - (lineWidth / 2);
            canvas.drawText(addLabel, 0, addLabel.length(), addStart, labelY + addTextBounds.height(), textPaint);
        }

        // The progress bar is two line widths thick, centred in the track, and runs from just
        // inside the left edge up to thumbX.
        progressRect.set((int) trackLeft + lineWidth * 2, trackHeight / 2 + trackTop - lineWidth,
                thumbX, trackHeight / 2 + trackTop + lineWidth);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);

        if (drawThumb) {
            thumbY = getPaddingTop() + (lineWidth / 2) + thumbRadius;
            canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbPaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are still consumed when dragging is off, so views underneath do not receive
        // them.
        if (!canDrag) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // The hit test checks only x, within the thumb radius plus touchSlop on either
                // side.
                if (isTouchOnThumb(touchDownX, touchDownY)) {
                    dragging = true;
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    touchX = event.getX();
                    touchY = event.getY();
                    // Moves by the change since the last event, then makes that point the new
                    // reference. Clamping before updateSensitivity keeps the result within 0..100.
                    thumbX = thumbX + (touchX - touchDownX);
                    clampThumb();
                    updateSensitivity();
                    touchDownX = touchX;
                    touchDownY = touchY;
                    invalidate();
                    if (onSeekbarValueChangeListener != null) {
                        onSeekbarValueChangeListener.onProgressChanged(sensitivity);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final value is reported only when the gesture started on the thumb.
                if (dragging) {
                    if (onSeekbarValueChangeListener != null) {
                        onSeekbarValueChangeListener.onStopTrackingTouch(sensitivity);
                    }
                    dragging = false;
                }
                break;
        }
        return true;
    }

    private boolean isTouchOnThumb(float touchedX, float touchedY) {
        return touchedX >= thumbX - thumbRadius - touchSlop && touchedX <= thumbX + thumbRadius + touchSlop;
    }

    private void clampThumb() {
        if (thumbX < minX) {
            thumbX = minX;
        } else if (thumbX > maxX) {
            thumbX = maxX;
        }
    }

    private void updateSensitivity() {
        // Inverse of the placement formula in onSizeChanged: thumbX at trackStart gives 0 and at
        // trackStart + trackLength gives 100.
        sensitivity = ((thumbX - trackStart) / trackLength) * 100;
    }

    public void setCanDrag(boolean canD) {
        canDrag = canD;
        invalidate();
    }

    /**
     * Only stores the value; the thumb moves when onSizeChanged next runs, so this suits setup
     * before layout.
     */
    public void setShakeSensitivity(float progress) {
        sensitivity = progress;
    }

    /**
     * Moves the thumb using the current trackLength, so the position is right only after
     * onSizeChanged; an equal value causes no redraw.
     */
    public void setProgress(float value) {
        if (value != sensitivity) {
            sensitivity = value;
            thumbX = (value / 100) * trackLength + trackStart;
            invalidate();
        }
    }

    public float getShakeSensitivity() {
        return sensitivity;
    }

    public void setDrawThumb(boolean drawThumb) {
        this.drawThumb = drawThumb;
    }

    /**
     * A null callback is ignored and the current listener is kept.
     */
    public void setOnSeekbarValueChangeListener(OnSeekbarValueChangeListener callback) {
        if (callback != null) {
            onSeekbarValueChangeListener = callback;
        }
    }

    /**
     * onProgressChanged fires on every drag move; onStopTrackingTouch fires once on release or
     * cancel.
     */
    public interface OnSeekbarValueChangeListener {
        void onStopTrackingTouch(float progress);

        void onProgressChanged(float progress);
    }
}
