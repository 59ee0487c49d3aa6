/*
 * A horizontal range bar where the user drags two round handles to set the start and end of a
 * sticker's display span, as fractions of the bar width from 0 to 1. onDraw paints a full-width
 * track, a coloured segment between the handles, and the two circles. onTouchEvent grabs the
 * handle nearest the press and moves it by the finger's horizontal delta while dragging. On
 * release it writes both fractions into the EmojiBean given through setEditEmojiBean and posts a
 * StickerTimeChangedEvent on the default EventBus. The drag math uses the width and handle ratio
 * that onSizeChanged stores.
 */
package com.dravelor.recorder.video.watermark.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.event.StickerTimeChangedEvent;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.video.container.module.EmojiBean;

import org.greenrobot.eventbus.EventBus;

/**
 * 贴纸时间选择
 */
public class StickerTimeSelector extends View {
    private final Paint paint = new Paint();
    private int trackColor = Color.parseColor("#0dffffff");
    private int activeColor = Color.parseColor("#fffe2432");
    private int inactiveColor = Color.parseColor("#ff481c1f");

    private float strokeWidth;
    private int handleRadius;
    /**
     * startFraction and endFraction are positions along the width. The drag clamping keeps them in
     * 0..1 and at least two handle ratios apart, and the defaults select the whole bar.
     */
    private float startFraction;
    private float endFraction = 1.0f;

    /**
     * How far, in pixels, a press may land from a handle centre and still grab it.
     */
    private int touchSlop;
    /**
     * Finger x from the previous event, so each move applies only the delta since then.
     */
    private float lastTouchX;
    /**
     * Set on ACTION_DOWN and read by the later MOVE and UP events of the same gesture: whether a
     * handle was grabbed and, if so, whether it is the start one.
     */
    boolean handleTouched;
    boolean startSelected;

    /**
     * Handle radius as a fraction of the width; for example, radius 6 px on a 300 px view gives
     * 0.02.
     */
    private float handleRatio;
    private int viewWidth;

    private EmojiBean editEmojiBean;

    public StickerTimeSelector(Context context) {
        super(context, null);
        init(context, null);
    }

    public StickerTimeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The same stroke width is used for the track and for the selected segment.
        strokeWidth = DisplayUtils.dpToPx(context, 10.0F);
        handleRadius = DisplayUtils.dpToPx(context, 6.0F);
        touchSlop = DisplayUtils.dpToPx(context, 12.0F);
        initPaint();
    }

    private final void initPaint() {
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(trackColor);
        float cy = getMeasuredHeight() / 2f; // center-y
        canvas.drawLine(0f, cy, 1f * getMeasuredWidth(), cy, paint);

        paint.setColor(isEnabled() ? activeColor : inactiveColor);

        // The start centre sits one radius right of its fraction point and the end centre one
        // radius left, so at 0 and 1 the circles stay inside the view: width 300 and radius 6 give
        // centres 6 and 294.
        float startX = handleRadius + (getMeasuredWidth() * startFraction);
        float endX = (getMeasuredWidth() * endFraction) - handleRadius;

        // The segment is trimmed by one radius at each end, so it runs from circle edge to circle
        // edge.
        canvas.drawLine(startX + handleRadius, cy, endX - handleRadius, cy, paint);
        canvas.drawCircle(startX, cy, handleRadius, paint);
        canvas.drawCircle(endX, cy, handleRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        handleRatio = (handleRadius * 1.0f) / viewWidth;
    }

    public EmojiBean getEditEmojiBean() {
        return editEmojiBean;
    }

    public void setEditEmojiBean(EmojiBean editEmojiBean) {
        this.editEmojiBean = editEmojiBean;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float actualX = event.getX();

        // Same handle centres as onDraw, but computed from the width cached in onSizeChanged.
        float startX = handleRadius + (viewWidth * startFraction);
        float endX = (viewWidth * endFraction) - handleRadius;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouched = false;
                float distToStart = actualX - startX;
                float distToEnd = actualX - endX;
                // Only the nearer handle is tested against the slop, and on an exact tie the end
                // handle wins. A press farther than touchSlop from both handles leaves
                // handleTouched false, so the gesture moves nothing.
                if (Math.abs(distToStart) < Math.abs(distToEnd)) {
                    if (Math.abs(distToStart) < touchSlop) {
                        handleTouched = true;
                        startSelected = true;
                    }
                } else {
                    if (Math.abs(distToEnd) < touchSlop) {
                        handleTouched = true;
                        startSelected = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!handleTouched) {
                    break;
                }
                // The delta becomes a fraction of the width: a 30 px move on a 300 px view shifts
                // the handle by 0.1.
                float dx = (actualX - lastTouchX) / viewWidth;
                float newFraction;
                if (startSelected) {
                    newFraction = startFraction + dx;
                    // The start handle is kept at least two handle ratios left of the end. At that
                    // limit both circle centres land on the same x, because width times the gap
                    // equals twice the radius.
                    if (newFraction > endFraction - (handleRatio * 2)) {
                        newFraction = endFraction - (handleRatio * 2);
                    }
                    if (newFraction < 0f) {
                        newFraction = 0f;
                    }
                    startFraction = newFraction;
                } else {
                    // The end handle mirrors this: it stays at least two handle ratios right of
                    // the start and never goes past 1.
                    newFraction = endFraction + dx;
                    if (newFraction < startFraction + (handleRatio * 2)) {
                        newFraction = startFraction + (handleRatio * 2);
                    }
                    if (newFraction > 1f) {
                        newFraction = 1f;
                    }
                    endFraction = newFraction;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ratios are written only if the gesture began on a handle and a bean is set. The
                // event is built with no arguments.
                if (handleTouched && editEmojiBean != null) {
                    editEmojiBean.setStartRatio(startFraction);
                    editEmojiBean.setEndRatio(endFraction);
                    EventBus.getDefault().post(new StickerTimeChangedEvent());
                }
                break;
        }
        // Updated on every event, DOWN included, so the first MOVE measures from the press point.
        lastTouchX = actualX;
        // Returning true for every action keeps the whole gesture coming to this view.
        return true;
    }

}
