/*
 * Draws a horizontal timeline of millisecond ranges (snippets) over a masked strip, with a fixed
 * needle at the view's horizontal centre. The user can pan the timeline or drag the start or end
 * handle of the selected snippet. A value v sits at screen x = v*ratio + width/2 - offset, so the
 * value under the needle is offset/ratio. Every offset change goes through applyScroll, which
 * clamps it, notifies the offset and centre-value listeners and re-picks the selected snippet as
 * one that spans the needle. While a handle is dragged, OffsetHandler runs a message loop that
 * auto-scrolls when the finger sits in the outer quarter of the view.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ox.component.AppContextHolder;
import com.ox.component.log.Logger;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.prefs.Preferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SnippetSeekBar extends View {

    private static final String TAG = SnippetSeekBar.class.getSimpleName();

    /**
     * The list that getAllSnippets returns and the updater holds; list order decides which of
     * several snippets spanning the needle gets selected in applyScroll.
     */
    private ArrayList<Snippet> snippets = new ArrayList<Snippet>();

    /**
     * 当前偏移量
     */
    private int offset = 0;
    /**
     * 当前选中的片段
     */
    private Snippet selSnippet;
    /**
     * 片段颜色
     */
    private int selColor = AppContextHolder.getContext().getResources().getColor(R.color.snippet_sel_color);
    /**
     * Nine-patch drawn behind the snippet bands over the content's span; loaded on the first draw.
     */
    private NinePatchDrawable maskDrawable;
    /**
     * Height of every snippet band; 0 makes the bands fill the view height.
     */
    private int maskHeight = 0;
    private int maskTopMargin = AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.edit_video_snippet_mask_top_margin);
    /**
     * The mask overhangs the content by this many pixels on each side.
     */
    private int maskLeftMargin = AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.edit_video_snippet_mask_left_margin);
    /**
     * 每毫秒几个像素
     */
    private float ratio = 1;
    /**
     * 最大值（毫秒）
     */
    private long maxValue;
    /**
     * Last touch x in view pixels, or -1 when no finger is down; setCenterNeedleValue only acts
     * while it is negative, and OffsetHandler reads it to set the auto-scroll speed.
     */
    private float touchX = -1;
    /**
     * X of the ACTION_DOWN; auto-scroll only starts once the finger has moved more than 2 px past
     * it toward the edge it is approaching.
     */
    private float downX = -1;

    /**
     * Drives the auto-scroll loop during a handle drag; scheduleOffsetUpdate starts it and
     * cancelOffsetUpdate stops it on finger up or cancel.
     */
    private Handler offsetHandler = new OffsetHandler(this);
    private SlideListener slideListener;
    /**
     * 0 means the touch pans the timeline instead of moving an edge; the value also picks which
     * handle is drawn with the selected bitmap.
     */
    private int dragTarget = 0; //1为起点,2为终点

    /**
     * The paints and bitmaps below are created lazily on first draw and then reused.
     */
    private Paint snippetPaint;
    private Paint bitmapPaint;
    private Rect drawRect;
    private Bitmap handleBitmap;
    private Bitmap indicatorBitmap;
    private Bitmap handleSelectedBitmap;
    private Rect indicatorRect;

    /**
     * True while an auto-scroll loop runs, so scheduleOffsetUpdate starts at most one loop;
     * OffsetHandler reposts only while it stays true.
     */
    private boolean scrolling = false;
    /**
     * Pixel width of the whole content strip, set by the container as item count times item width;
     * drawMask uses it for the mask's right edge.
     */
    private int contentWidth;

    /**
     * 拖动的片段
     */
    private Snippet draggingSnippet;
    private SnippetUpdater updater;
    private OffsetChangeListener offsetListener;
    private CenterSnippetListener centerSnippetListener;
    private CenterValueListener centerValueListener;

    public SnippetSeekBar(Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initUpdater();
    }

    public SnippetSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initUpdater() {
        updater = new SnippetUpdater(this, snippets);
    }

    public void setMaxValue(long value) {
        maxValue = value;
    }

    /**
     * The id is the current wall-clock time, so two calls in the same millisecond produce the same
     * id and the second returns -1.
     */
    public long addSnippet(long start, long end) {
        return addSnippetWithId(System.currentTimeMillis(), start, end);
    }

    /**
     * Returns the id, or -1 when the id is already present or when, after end is capped to
     * maxValue, start is negative or not below end. Example with maxValue 10000: (7, 2000, 15000)
     * stores 2000..10000 and returns 7; (8, 12000, 15000) becomes 12000..10000 and returns -1.
     */
    public long addSnippetWithId(long id, long start, long end) {
        end = (end > maxValue ? maxValue : end);
        if (start >= 0 && start < end) {
            for (Snippet snippet : snippets) {
                if (snippet.id == id) {
                    return -1;
                }
            }

            Snippet snippet = new Snippet(id, start, end);
            snippets.add(snippet);
            // A new snippet under the needle takes the selection even when another is selected,
            // firing left for the old one and entered for the new one.
            if (isSnippetVisible(snippet)) {
                if (selSnippet != null && centerSnippetListener != null) {
                    centerSnippetListener.onCenterSnippetLeft(selSnippet);
                }
                selSnippet = snippet;
                if (centerSnippetListener != null) {
                    centerSnippetListener.onCenterSnippetEntered(snippet);
                }

            }
            invalidate();
            return id;
        }
        return -1;
    }

    /**
     * An id that is not in the list leaves the selection unchanged. The chosen snippet need not
     * span the needle; if it does not, the next scroll replaces it.
     */
    public void setSelSnippet(long snippetId) {
        if (selSnippet == null || selSnippet.id != snippetId) {
            for (Snippet snippet : snippets) {
                if (snippet.id == snippetId) {
                    if (selSnippet != null && centerSnippetListener != null) {
                        centerSnippetListener.onCenterSnippetLeft(selSnippet);
                    }
                    selSnippet = snippet;
                    if (centerSnippetListener != null) {
                        centerSnippetListener.onCenterSnippetEntered(snippet);
                    }
                    break;
                }
            }
            invalidate();
        }

    }

    /**
     * Unknown ids only cause a redraw; removing the selected snippet fires onCenterSnippetLeft and
     * leaves no selection until a later scroll picks one.
     */
    public void removeSnippet(long snippetId) {
        Snippet snippet = null;
        for (Snippet ss : snippets) {
            if (ss.id == snippetId) {
                snippet = ss;
                break;
            }
        }
        if (snippet != null) {
            snippets.remove(snippet);
            clearIfSelected(snippet);
        }
        invalidate();
    }

    public Snippet findSnippet(long snippetId) {
        for (Snippet snippet : snippets) {
            if (snippet.id == snippetId) {
                return snippet;
            }
        }
        return null;
    }

    private void clearIfSelected(Snippet snippet) {
        if (selSnippet != null && snippet == selSnippet) {
            if (centerSnippetListener != null) {
                centerSnippetListener.onCenterSnippetLeft(snippet);
            }
            selSnippet = null;
        }
    }

    /**
     * Returns the backing list itself, so a caller's changes alter what is drawn and hit-tested.
     */
    public List<Snippet> getAllSnippets() {
        return snippets;
    }

    public boolean hasSnippets() {
        return snippets != null && !snippets.isEmpty();
    }

    /**
     * 偏移量增加
     */
    public void setOffset(float change) {
        // The argument is a pixel delta added to offset, not an absolute offset; applyScroll
        // rounds, clamps and notifies.
        applyScroll(change);
        invalidate();
    }


    /**
     * This height is also used for every snippet band; the container passes the background strip's
     * height.
     */
    public void setMaskHeight(int height) {
        maskHeight = height;
        invalidate();
    }

    /**
     * Order sets stacking: mask first, then all snippet bands, then the selected snippet's
     * handles, then the needle on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawMask(canvas);
        for (Snippet snippet : snippets) {
            drawSnippetBackground(canvas, snippet);
        }
        drawHandles(canvas, selSnippet);
        drawCenterIndicator(canvas);
    }

    private void drawCenterIndicator(Canvas canvas) {
        if (bitmapPaint == null) {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (indicatorBitmap == null) {
            indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_icon_indicator);
        }
        // Bounds are recomputed on every draw, so size changes keep the indicator at the centre.
        if (indicatorRect == null) {
            indicatorRect = new Rect();
        }
        // The needle bitmap is stretched to the full view height and centred horizontally.
        indicatorRect.set(getWidth()/2 - indicatorBitmap.getWidth()/2,
                0, getWidth()/2 + indicatorBitmap.getWidth()/2, getHeight());
        canvas.drawBitmap(indicatorBitmap,null, indicatorRect, bitmapPaint);
    }

    private void drawSnippetBackground(Canvas canvas, Snippet snippet) {
        if (drawRect == null) {
            drawRect = new Rect();
        }
        if (snippetPaint == null) {
            snippetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        snippetPaint.setColor(selColor);

        int width = getWidth();
        int height = getHeight();
        // Bands are bottom-anchored: with height 120, maskHeight 80 and top margin 20, a band
        // spans y 20 to 100.
        int currentMaskHeight = (maskHeight == 0 ? height : maskHeight);
        int top = height - currentMaskHeight - maskTopMargin;
        // Example: at ratio 0.1 px/ms, width 1000 and offset 500, a snippet of 3000..8000 ms spans
        // x 300 to 800.
        float leftX = scaleValue(snippet.start) - offset + width/2 ;
        float rightX = scaleValue(snippet.end) - offset + width/2;
        drawRect.set((int)leftX, top,
                (int)rightX, top+currentMaskHeight);
        canvas.drawRect(drawRect, snippetPaint);
    }

    private void drawHandles(Canvas canvas, Snippet snippet) {
        if (snippet != null) {
            int width = getWidth();
            int height = getHeight();
            float startX = scaleValue(snippet.start) - offset + width/2;
            float endX = scaleValue(snippet.end) - offset + width/2;
            if (bitmapPaint == null) {
                bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            if (handleBitmap == null) {
                handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_icon_handle);
            }

            if (handleSelectedBitmap == null) {
                handleSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_icon_handle_selected);
            }

            // The edge being dragged uses the selected bitmap; both handles are sized by
            // handleBitmap's width.
            Bitmap startBitmap = handleBitmap;
            Bitmap endBitmap = handleBitmap;
            if (dragTarget == 1) {
                startBitmap = handleSelectedBitmap;
            } else if (dragTarget == 2) {
                endBitmap = handleSelectedBitmap;
            }

            // Handles sit outside the range: the start handle ends at the start x and the end
            // handle begins at the end x, each at full view height.
            drawRect.set((int)(startX-handleBitmap.getWidth()), 0,
                    (int)startX, height);
            canvas.drawBitmap(startBitmap, null, drawRect, bitmapPaint);

            drawRect.set((int)endX, 0,
                    (int)(endX+handleBitmap.getWidth()), height);
            canvas.drawBitmap(endBitmap, null, drawRect, bitmapPaint);
        }
    }

    /**
     * 画mask, 分辨三种情况：左切、右切、居中
     */
    private void drawMask(Canvas canvas) {
        if (maskDrawable == null) {
            maskDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.mask);
        }
        // originLeft is the screen x of value 0 minus the overhang. Example: width 1000, offset
        // 200, margin 10, contentWidth 3000 give left 290 and right 3310, and right is clamped to
        // 1020, so the bounds reach at most one overhang past either view edge.
        float originLeft = valueToX(0) - offset - maskLeftMargin;
        int originRight = (int) originLeft + contentWidth + 2*maskLeftMargin;
        int right = originRight > (getWidth()+2*maskLeftMargin) ? getWidth()+2*maskLeftMargin : originRight;
        float left = originLeft < -maskLeftMargin ? -maskLeftMargin : originLeft;
        maskDrawable.setBounds((int) left, 0, right, getHeight());
        maskDrawable.draw(canvas);
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    /**
     * Half-width of the handle hit zone; it is 50 px until a first draw has decoded the handle
     * bitmap.
     */
    private int getSliderWidth() {
        return handleBitmap != null ? handleBitmap.getWidth() : 50;
    }

    /**
     * Changes the zoom while keeping the same value under the needle. With offset 500 and ratio
     * 0.1 the needle shows 5000 ms, and a new ratio of 0.2 sets offset to 1000. Offset is assigned
     * directly, so clampOffset and the listeners do not run here.
     */
    public void setRatio(float ratio) {
        long centerNeedleValue = xToValue(offset + getWidth() / 2);
        this.ratio = ratio;
        int xFromCenter = (int) (valueToX(centerNeedleValue) - getWidth() / 2);
        offset = xFromCenter;
        invalidate();
    }


    /**
     * Pixel distance of a value from value 0; unlike valueToX it leaves out the half-width shift.
     */
    private float scaleValue(long value) {
        return value * ratio;
    }


    /**
     * View x of a value when offset is 0; callers subtract offset to get screen x.
     */
    private float valueToX(long value) {
        return value * ratio + getWidth() / 2;
    }

    /**
     * Inverse of valueToX, clamped to 0..maxValue; callers pass screen x plus offset. Example: at
     * ratio 0.1, width 1000 and offset 500, a touch at 700 gives (1200-500)/0.1 = 7000 ms.
     */
    private long xToValue(float x) {
        long value = (long) ((x - getWidth() / 2) / ratio);
        if (value < 0) {
            value = 0;
        } else if (value > maxValue) {
            value = maxValue;
        }
        return value;
    }

    public void setCenterNeedleValue(long value) {
        // Only runs when no finger is down, so an outside position source cannot fight a drag or
        // pan. The centre-value listener is detached during the move so the caller does not get
        // its own value back; the offset listener and the selection update still run. Example:
        // ratio 0.1, offset 500, value 8000 gives change 800-500 = 300.
        int xFromCenter = (int) (valueToX(value) - getWidth() / 2);
        if (touchX < 0) { //没有触投，认为有其他源操作
            CenterValueListener listener = centerValueListener;
            centerValueListener = null;
            float change = xFromCenter - offset;
            setOffset(change);
            centerValueListener = listener;
        }
    }

    public long getCenterNeedleValue() {
        // The half pixel is added before dividing and truncating: offset 500 at ratio 0.5 gives
        // (long)(500.5/0.5) = 1001; the result is then clamped to 0..maxValue.
        long value = (long) ((offset + 0.5f) / ratio);
        if (value < 0) {
            value = 0;
        } else if (value > maxValue) {
            value = maxValue;
        }
        return value;
    }

    public void setSlideListener(SlideListener listener) {
        slideListener = listener;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared, so only down, up, cancel and move are handled; every event
        // is consumed and causes a redraw.
        int action = event.getAction();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //判断点击位置
                Snippet snippet = getSelSnippet();
                if (snippet == null) {
                    dragTarget = 0;
                } else {
                    // Each edge has a hit zone of one slider width on either side; the start edge
                    // is tested first, so where the two zones overlap a touch grabs the start.
                    float downX1 = valueToX(snippet.start) - offset;
                    float downX2 = valueToX(snippet.end) - offset;
                    int sliderWidth = getSliderWidth();
                    if (x > downX1 - sliderWidth && x < downX1 + sliderWidth) {
                        dragTarget = 1;
                    }
                    else if (x > downX2 - sliderWidth && x < downX2 +sliderWidth)
                    {
                        dragTarget = 2;
                    }
                    else
                    {
                        dragTarget = 0;
                    }
                }
                if (slideListener != null) {
                    slideListener.onSlideStart(dragTarget);
                }
                // downX fixes the auto-scroll threshold for the whole gesture.
                touchX = x;
                downX = x;
                draggingSnippet = snippet;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The loop stops first so no queued step moves the edge after the finger lifts.
                cancelOffsetUpdate();
                // This must run before dragTarget is cleared below, because keepNeedleInView reads
                // it.
                if (draggingSnippet != null && dragTarget != 0) {
                    keepNeedleInView(draggingSnippet);
                }
                if (slideListener != null) {
                    slideListener.onSlideEnd(dragTarget);
                }
                draggingSnippet = null;
                dragTarget = 0;
                // Going back to -1 lets setCenterNeedleValue act again.
                touchX = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggingSnippet != null && dragTarget != 0) {
                    if (dragTarget == 1) {
                        // The edge follows the finger in timeline terms; clampStart then keeps it
                        // at least 1000 ms before end and not below 0.
                        draggingSnippet.start = xToValue(x + offset);
                        updater.notifySnippetChanged(draggingSnippet);
                        draggingSnippet.clampStart();
                    } else if (dragTarget == 2) {
                        draggingSnippet.end = xToValue(x + offset);
                        updater.notifySnippetChanged(draggingSnippet);
                        draggingSnippet.clampEnd(maxValue);
                    }
                    if (dragTarget != 0) {
                        // Later moves do not start more loops, because of the scrolling flag.
                        scheduleOffsetUpdate();
                    }
                    if (slideListener != null && draggingSnippet != null) {
                        if (dragTarget == 1) {
                            slideListener.onSlideMove(dragTarget, draggingSnippet.start);
                        } else if (dragTarget == 2) {
                            slideListener.onSlideMove(dragTarget, draggingSnippet.end);
                        }
                    }
                    touchX = x;
                } else {
                    // Panning: moving the finger 30 px to the right gives change -30, so offset
                    // drops and earlier values move under the needle.
                    float change = touchX - x;
                    applyScroll(change);
                    touchX = x;
                }
                break;
        }
        invalidate();
        super.onTouchEvent(event);
        return true;
    }

    private void applyScroll(float change) {
        // Near-zero deltas are ignored. Otherwise 0.5 is added before truncating (500 + 2.6 + 0.5
        // gives 503) and the result is clamped, so the offset listener gets the delta actually
        // applied, which can be smaller than asked at either end.
        if (change > -0.01f && change < 0.01f) {
            return;
        }
        int oldOffset = offset;
        offset = (int) (offset + change + 0.50f);
        clampOffset();
        if (offsetListener != null) {
            offsetListener.onOffsetChanged(offset - oldOffset);
        }

        if (centerValueListener != null) {
            centerValueListener.onCenterValueChanged(getCenterNeedleValue());
        }

        // A selected snippet that still spans the needle keeps the selection and skips the
        // re-pick, even if another snippet also spans it.
        if (selSnippet != null) {
            if (!isSnippetVisible(selSnippet)) {
                if (centerSnippetListener != null) {
                    centerSnippetListener.onCenterSnippetLeft(selSnippet);
                }
                selSnippet = null;
            } else {
                //nothing happen
                return;
            }
        }
        // The last snippet in list order covering the needle is selected and fires
        // onCenterSnippetEntered.
        for (Snippet snippet : snippets)
            if (isSnippetVisible(snippet)) {
                selSnippet = snippet;
            }
        if (selSnippet != null && centerSnippetListener != null) {
            centerSnippetListener.onCenterSnippetEntered(selSnippet);
        }
    }

    private void clampOffset() {
        // Offset stays in 0..maxValue*ratio, so the needle only shows values from 0 to maxValue.
        if (offset < 0) {
            offset = 0;
        }
        int maxOffset = (int) scaleValue(maxValue);
        if (offset > maxOffset) {
            offset = maxOffset;
        }
    }

    private void scheduleOffsetUpdate() {
        if (!scrolling) {
            scrolling = true;
            // The first step is sent at once; OffsetHandler reposts the following ones itself.
            offsetHandler.sendEmptyMessage(4008);
        }
    }

    private void cancelOffsetUpdate() {
        scrolling = false;
        offsetHandler.removeMessages(4008);
    }

    /**
     * If after a handle drag the snippet no longer spans the needle with a 1 px margin on each
     * side, the timeline scrolls so the dragged edge sits 1 px inside. A start edge moves to
     * centre-1 and an end edge to centre+1. Example, width 1000: a start edge at x 650 gives
     * change 650-500+1 = 151, which moves it to 499.
     */
    private void keepNeedleInView(Snippet snippet) {
        float x1 = valueToX(snippet.start) - offset;
        float x2 = valueToX(snippet.end) - offset;
        if (x1 <= getWidth() / 2 - 1 && x2 >= getWidth() / 2 + 1) {
            return;
        }
        float change = 0;
        if (dragTarget == 1) { //the left panel
            change = x1 - getWidth() / 2 + 1;
            applyScroll(change);
        } else if (dragTarget == 2) {
            change = x2 - getWidth() / 2 - 1;
            applyScroll(change);
        }
    }


    /**
     * Static, with a weak reference, so queued messages do not keep the view alive; each message
     * does one auto-scroll step.
     */
    private static class OffsetHandler extends Handler {

        private WeakReference<SnippetSeekBar> barRef;

        public OffsetHandler(SnippetSeekBar bar) {
            barRef = new WeakReference<SnippetSeekBar>(bar);
        }

        @Override
        public void handleMessage(Message msg) {
            // Pending duplicates are dropped so only one step is queued at a time.
            removeMessages(4008);
            float x;
            final SnippetSeekBar bar = barRef.get();
            if (bar == null) {
                return;
            }
            float offsetChange = 0;
            // Speed grows with depth into the outer quarter, plus a base of 5 px per step. With
            // width 1000, a touch at 100 gives (100-250)*100/1000-5 = -20 px and a touch at 900
            // gives +20 px.
            if (bar.touchX < bar.getWidth() / 4) {
                x = bar.touchX;
                if (x < (bar.downX - 2)) {
                    offsetChange = (x - bar.getWidth()/4)*100 / bar.getWidth() - 5;
                }
            } else if (bar.touchX > (bar.getWidth() * 3 / 4)) {
                x = bar.touchX;
                if (x > (bar.downX+2)) {
                    offsetChange = (x - bar.getWidth()*3/4)*100 / bar.getWidth() + 5;
                }
            }
            Logger.d(TAG, "handleMessage offset:"+offsetChange);
            // Each step re-derives the dragged edge from the still finger at the current offset,
            // with the same clamps and slide callbacks as ACTION_MOVE, and only then scrolls.
            if (bar.dragTarget == 1) {
                bar.draggingSnippet.start = bar.xToValue( bar.touchX + bar.offset);
                bar.updater.notifySnippetChanged(bar.draggingSnippet);
                bar.draggingSnippet.clampStart();
                if (bar.slideListener != null) {
                    bar.slideListener.onSlideMove(bar.dragTarget, bar.draggingSnippet.start);
                }
            } else if (bar.dragTarget == 2) {
                bar.draggingSnippet.end = bar.xToValue(bar.touchX + bar.offset);
                bar.updater.notifySnippetChanged(bar.draggingSnippet);
                bar.draggingSnippet.clampEnd(bar.maxValue);
                if (bar.slideListener != null) {
                    bar.slideListener.onSlideMove(bar.dragTarget, bar.draggingSnippet.end);
                }
            }
            bar.applyScroll(offsetChange);
            bar.invalidate();
            // Reposts with no delay, so steps run back to back on the handler's looper until
            // cancelOffsetUpdate clears the flag.
            if (bar.scrolling) {
                sendEmptyMessage(4008);
            }
        }
    }

    public void setOnOffsetChangeListener(OffsetChangeListener listener) {
        offsetListener = listener;
    }

    public void setCenterValueChangeListener(CenterValueListener listener) {
        centerValueListener = listener;
    }

    public void setCenterSnippetListener(CenterSnippetListener listener) {
        centerSnippetListener = listener;
    }


    public interface OffsetChangeListener {
        /**
         * change is the pixel delta actually applied after clamping.
         */
        void onOffsetChanged(int change);
    }

    public interface CenterValueListener {
        void onCenterValueChanged(long value);
    }

    /**
     * Fired on selection changes: left for the snippet that loses the selection, entered for the
     * one that gains it.
     */
    public interface CenterSnippetListener {
        void onCenterSnippetLeft(Snippet snippet);
        void onCenterSnippetEntered(Snippet snippet);
    }

    /**
     * which is the dragTarget value (0 pan, 1 start, 2 end); onSlideMove passes the edge's new
     * value in milliseconds.
     */
    public interface SlideListener {
        public void onSlideStart(int which);

        public void onSlideEnd(int which);

        public void onSlideMove(int which, long value);
    }

    /**
     * A millisecond range with public, mutable edges; ordering compares start alone, and a null
     * argument compares as equal.
     */
    public static class Snippet implements Comparable {
        public long start;
        public long end;
        public long id;

        @Override
        public int compareTo(Object another) {
            return compareToSnippet((Snippet) another);
        }

        public int compareToSnippet(Snippet snippet) {
            return compareByStart(snippet);
        }

        Snippet(long id, long start, long end) {
            this.id = id;
            this.start = start;
            this.end = end;
        }

        /**
         * Keeps start at least 1000 ms before end, then not below 0. Example: with end 5000, a
         * start dragged to 4500 becomes 4000; with end 600 it goes to -400 and then 0. The toast
         * about the limit appears once, guarded by a global preference flag.
         */
        void clampStart() {
            if (start > end - 1000) {
                if (Preferences.getGlobal().getBoolean("show_snippet_tip", true)) {
                    ToastUtils.show(R.string.at_least_one_second_of_video);
                    Preferences.getGlobal().setBoolean("show_snippet_tip", false);
                }
                start = end - 1000;
            }
            if (start < 0) {
                start = 0;
            }
        }

        /**
         * Keeps end at least 1000 ms after start, then not above max, and max wins: with start
         * 9500 and max 10000, end ends up at 10000.
         */
        void clampEnd(long max) {
            if (end < start + 1000) {
                if (Preferences.getGlobal().getBoolean("show_snippet_tip", true)) {
                    ToastUtils.show(R.string.at_least_one_second_of_video);
                    Preferences.getGlobal().setBoolean("show_snippet_tip", false);
                }
                end = start + 1000;
            }

            if (end > max) {
                end = max;
            }
        }

        public int compareByStart(Snippet another) {
            int right = 0;
            if (another != null) {
                if (start < another.start) {
                    right = -1;
                } else if (start > another.start) {
                    right = 1;
                }
            }
            return right;
        }
    }

    private class SnippetUpdater {
        List<Snippet> snippets;
        SnippetSeekBar bar;

        SnippetUpdater(SnippetSeekBar bar, List<Snippet> snippets) {
            this.bar = bar;
            this.snippets = snippets;
        }

        void notifySnippetChanged(Snippet snippet) {

        }
    }

    public Snippet getSelSnippet() {
        return selSnippet;
    }

    /**
     * Tests whether the snippet spans the needle, not whether any part is on screen. With width
     * 1000 (centre 500), a start at x 500.5 still counts and one at 501 does not; end must be at x
     * 500 or beyond.
     */
    public boolean isSnippetVisible(Snippet snippet) {
        float x1 = valueToX(snippet.start) - offset;
        float viewCenterX = 0.5f * getWidth();
        // start lies at least one pixel right of the center
        if (x1 > viewCenterX && x1 - viewCenterX >= 1)
        {
            return false;
        }

        float x2 = valueToX(snippet.end) - offset;
        if (x2 >= viewCenterX) {
            return true;
        }
        return false;
    }

    /**
     * Finds the index by identity in list order, or -1 when nothing is selected.
     */
    public int getSelSnippetIndex() {
        for (int i=0; i<snippets.size(); i++) {
            if (snippets.get(i) == selSnippet) {
                return i;
            }
        }
        return -1;
    }
}
