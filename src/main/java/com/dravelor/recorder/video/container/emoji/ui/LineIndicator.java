/*
 * Draws a horizontal line with a round cursor and turns touch positions into page indexes.
 * onSizeChanged divides the width into pageCount - 1 equal steps, so setPageCount has to be called
 * before the view is laid out. A gesture detector flags dragging on down and moves the cursor on
 * scroll. ACTION_UP snaps the cursor to a page and reports it to the listener. jumpToPage moves
 * the cursor from code without notifying anyone.
 */
package com.dravelor.recorder.video.container.emoji.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;

public class LineIndicator extends View {
    private int cursorColor = AppContextHolder.getContext().getResources().getColor(R.color.indicator_cursor_color);
    private int lineColor = AppContextHolder.getContext().getResources().getColor(R.color.indicator_line_color);

    private Paint paint;

    private GestureHandler gestureHandler;
    private GestureDetector gestureDetector;

    private float cursorRadius = DisplayUtils.dpToPx(AppContextHolder.getContext(), 3.0f);

    // X position of the cursor.
    private float cursorX;

    private float viewWidth;
    private float viewHeight;

    // Control the cursor movement.
    private float pageWidth;
    private float trackWidth;

    private int pageCount;
    private int currentPage;

    private boolean dragging = false;

    private OnPageChangeListener pageChangeListener;

    private String pkgName;

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public LineIndicator(Context context) {
        this(context, null);
    }

    public LineIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The track is one cursor diameter shorter than the view, so the circle, whose center sits
        // at cursorX + radius, stays inside at both ends. Example: width 200, radius 6 gives track
        // 188; with 5 pages the step is 47, and page 2 gives cursorX 94.
        trackWidth = viewWidth - 2 * cursorRadius;
        // There are pageCount - 1 steps between pageCount stops. This is recomputed only on a size
        // change, so changing the page count later leaves the old spacing in place.
        pageWidth = trackWidth / (pageCount - 1);
        cursorX = currentPage * pageWidth;
    }

    private void init(Context ctx) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        gestureHandler = new GestureHandler();
        gestureDetector = new GestureDetector(ctx, gestureHandler);
        currentPage = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw the line of the indicator.
        paint.setColor(lineColor);
        canvas.drawLine(0, viewHeight / 2, viewWidth, viewHeight / 2, paint);

        // Draw the circle.
        paint.setColor(cursorColor);
        // The circle's center is offset by the radius because cursorX marks its left edge on the
        // track.
        canvas.drawCircle(cursorX + cursorRadius, viewHeight / 2, cursorRadius, paint);
    }

    public void setColors(int cursorColor, int lineColor) {
        this.cursorColor = cursorColor;
        this.lineColor = lineColor;
    }

    private void moveCursorTo(float x) {
        // Snaps down to the start of the step containing x. Example: x 120 and step 47 give 120 -
        // 26 = 94, which is page 2; positions never round up. Negative x keeps a negative
        // remainder and is clamped to 0 below.
        cursorX = x - x % pageWidth;
        if (cursorX < 0) {
            cursorX = 0;
        }
        if (cursorX > trackWidth) {
            cursorX = trackWidth;
        }
        currentPage = (int) (cursorX / pageWidth);
        invalidate();

        // The listener fires on every move, including each scroll event, even when the page has
        // not changed.
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(currentPage);
        }
    }

    /**
     * Neither clamps the page nor calls the listener; it relies on pageWidth already being
     * computed.
     */
    public void jumpToPage(int page) {
        this.currentPage = page;
        cursorX = currentPage * pageWidth;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean retVal = true;

        // ACTION_UP is handled here and never reaches the gesture detector, so the final snap and
        // report always use the release position.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            moveCursorTo(event.getX());
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            retVal = gestureDetector.onTouchEvent(event);
        } else {
            retVal = gestureDetector.onTouchEvent(event);
        }
        return retVal;
    }

    public boolean isDragging() {
        return dragging;
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            moveCursorTo(e2.getX());
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is what makes the detector go on to deliver onScroll for
            // the gesture.
            dragging = true;
            return true;
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener l) {
        pageChangeListener = l;
    }

    public void setPageCount(int c) {
        pageCount = c;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Only stores the index; the cursor moves on the next size change, unlike jumpToPage, which
     * also moves and redraws it.
     */
    public void setCurrentPage(int currentPage){
        this.currentPage=currentPage;
    }
}
