/*
 * Keeps an ordered list of stickers over the content, hit-tests touches against each sticker in
 * its own rotated frame, and turns gestures into moves, pinches, per-handle edits, paint strokes
 * and corner actions. ACTION_DOWN picks a touchMode and the active sticker, ACTION_MOVE applies
 * that mode in small increments, and release reports the outcome through ContainerListener. onDraw
 * reads the same shared state (selectedIndex, touchMode, showBorder, paintMode) to decide what to
 * paint. Sticker rects use the same raw frame as MotionEvent.getRawX/getRawY, so drawing subtracts
 * contentRect, which onLayout captures and which touch handling and subtitle adds wait for.
 * Redraws are merged through a handler message, and two render methods composite the stickers onto
 * bitmaps for a given time.
 */
package com.dravelor.recorder.video.container;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.ViewUtils;
import com.dravelor.recorder.video.container.module.AnimatedBean;
import com.dravelor.recorder.video.container.module.EmojiBean;
import com.dravelor.recorder.video.container.module.FilterableBean;
import com.dravelor.recorder.video.container.module.Sticker;
import com.dravelor.recorder.video.container.module.TextSticker;
import com.dravelor.recorder.video.container.module.TimedTextSticker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ContainerView extends FrameLayout implements AnimatedBean.AnimatedBeanListener {

    // touch controls
    public static final int touchSlop = ViewConfiguration.get(AppContextHolder.getContext()).getScaledTouchSlop();
    /**
     * Extra tolerance added to FilterableBean.HIT_RADIUS when a press is tested against a corner
     * of the selected sticker. For example, 4dp becomes 12px at a density of 3.
     */
    public static final int touchMargin = DisplayUtils.dpToPx(AppContextHolder.getContext(), 4.0F);
    private static final String dragDeleteHint = AppContextHolder.getContext().getString(R.string.drag_to_delete);
    // draw controls
    private Drawable rotateIcon;
    /**
     * Drawn at the top-right handle only for type 1 or type 7 stickers, and only while
     * showSettingIcon is set.
     */
    private Drawable settingIcon;

    /**
     * Drawn at the top-left handle. A tap near that corner sets scaleStart, and the release then
     * removes the selected sticker.
     */
    private Drawable closeIcon;
    /**
     * The left and right icons are drawn over the bottom-left and flip handles. The top and bottom
     * icons are drawn over the rotate and touch handles.
     */
    private Drawable leftHandleIcon;
    private Drawable rightHandleIcon;
    private Drawable topHandleIcon;
    private Drawable bottomHandleIcon;

    /**
     * A 2dp white stroke used for the paint-width ring and the touch ring.
     */
    private Paint borderPaint;
    /**
     * A 1dp stroke for the selection rectangle, given dashEffect while in paint mode.
     */
    private Paint outlinePaint;
    /**
     * Fill drawn under the paint-width ring, before borderPaint strokes its edge.
     */
    private Paint dimPaint;

    private Paint bitmapPaint;

    /**
     * Dash pattern of 2dp on and 2dp off, set on outlinePaint only while a type 1 sticker is drawn
     * in paint mode.
     */
    private DashPathEffect dashEffect;

    /**
     * Gates touch handling, which falls into the no-sticker branch while this is false, and
     * addSubtitleBean, which does nothing while it is false. onLayout captures contentRect only
     * while it is false.
     */
    private boolean layoutDone = false;

    // state variables
    private boolean scaling;
    /**
     * The sticker the current gesture acts on. It is package-visible so RectTransformListener can
     * reach it. It is reassigned on each press that selects a sticker and keeps pointing at that
     * sticker after release.
     */
    Sticker activeBean;
    /**
     * Scratch rect reused by onDraw to hold a sticker's rect shifted into view-local canvas
     * coordinates.
     */
    private RectF drawRect;
    /**
     * Snapshot of the sticker's rect when a press selects it. animateBackTo returns the sticker
     * toward it when a drag ends out of bounds.
     */
    private RectF dragStartRect;
    /**
     * Playback position set by setCurrentVideoPosition. Hit tests, onDraw and subtitle selection
     * skip timed stickers whose start–end range does not include it.
     */
    private long currentTime;
    /**
     * Whether the selected sticker's outline and handle icons are drawn. A press that hits nothing
     * clears it, and adding or selecting a sticker sets it again.
     */
    private boolean showBorder = true;
    private Vibrator vibrator;
    private ValueAnimator animator;
    /**
     * True only when the press landed on the body of the sticker that was already selected. It is
     * passed to onBeanReleased.
     */
    private boolean selectedNow;
    /**
     * Pending corner actions set at ACTION_DOWN: close at the top-left, setting at the top-right
     * of a type 1 sticker, delete at the top-right of a type 7 sticker. Any drag beyond touchSlop
     * clears all three, so they fire only when the finger is lifted without moving.
     */
    private boolean scaleStart = false;
    private boolean rotateStart = false;
    private boolean deleteStart = false;
    /**
     * This view's bounds from ViewUtils.getViewBounds, in the same frame as the sticker rects.
     * Subtracting its left and top converts a sticker rect to canvas coordinates. It is null until
     * the first layout.
     */
    private RectF contentRect;
    /**
     * Optional narrower area in the same frame. When set, it replaces contentRect for
     * out-of-bounds tests, placing new stickers, the paint ring centre and the export offset.
     */
    private RectF boundRect;
    /**
     * boundRect shifted into view-local coordinates. onDraw clips to it only while touchMode is
     * TOUCH_NONE, so a sticker being manipulated can draw past it.
     */
    private RectF clipRect;
    /**
     * Drawing order is list order, with the last sticker on top. A sticker selected by a hit test
     * is moved to the end, so indices held from before a hit test may no longer point at the same
     * sticker.
     */
    private LinkedList<Sticker> beans;
    /**
     * Index into beans, or -1 for no selection. Removals reset it to -1 rather than adjusting it.
     */
    private int selectedIndex;
    /**
     * Set for a press that hit no sticker and has not moved beyond touchSlop. With addDefaultText,
     * the release then places a default text sticker at the press point.
     */
    private boolean clickCandidate;
    /**
     * The gesture chosen at ACTION_DOWN or ACTION_POINTER_DOWN, which ACTION_MOVE then applies.
     * The constants are distinct codes with no ordering between them.
     */
    private int touchMode;
    private static final int TOUCH_NONE = -1;
    private static final int TOUCH_DRAG_BEAN = 2;
    private static final int TOUCH_TRANSFORM_BEAN = 6;
    private static final int TOUCH_BOTTOM_LEFT_BEAN = 7;
    private static final int TOUCH_FLIP_BEAN = 8;
    private static final int TOUCH_ROTATE_BEAN = 9;
    private static final int TOUCH_TOUCH_BEAN = 10;
    private static final int TOUCH_TRANSFORM_CONTENT = 3;
    /**
     * Held while animateBackTo runs, so clipping is off and handle icons are not drawn for a
     * specific handle.
     */
    private static final int TOUCH_CONTENT_ABORTED = 5;
    /**
     * Set after onBeanReleased is called. Outside paint mode, the same release then resets
     * touchMode to TOUCH_NONE.
     */
    private static final int TOUCH_COMPLETE = 4;
    /**
     * When false, onTouchEvent returns false before any other work, so the gesture goes to views
     * below.
     */
    private boolean touchable = true;
    /**
     * Latches once movement passes touchSlop, so later small steps in the same gesture are still
     * applied.
     */
    private boolean dragging = false;
    /**
     * Set when a press selects a sticker and cleared by the first applied move. Release calls
     * onBeanReleased only while it is still set, that is, for a press that did not transform
     * anything.
     */
    private boolean touchedBean;
    /**
     * Raw position of the last processed point. Move steps advance it after each applied change,
     * so every delta is measured from the previous step and not from the original press.
     */
    private float downX;
    private float downY;
    private ContainerListener containerListener;
    private ItemSelectedListener itemSelectedListener;
    /**
     * The what-code of the single pending redraw message that invalidateView queues.
     */
    private static final int MSG_INVALIDATE = 257;
    // paintMode
    private boolean canPaint = true;
    /**
     * Entered by releasing the setting icon on a type 1 sticker. While it is set, presses only
     * reach type 1 stickers and draw strokes instead of moving them. No method here sets it back
     * to false.
     */
    private boolean paintMode = false;
    /**
     * Set by setDrawPaintWidthCircle. It shows a ring of the sticker's ring radius at the centre
     * of boundRect, or of contentRect when boundRect is null.
     */
    private boolean drawPaintCircle = false;
    /**
     * Shows a ring around the finger while a paint stroke moves. It is cleared when the stroke
     * ends.
     */
    private boolean drawTouchCircle = false;
    /**
     * True from the press that began a stroke until the release.
     */
    private boolean paintStarted = false;

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Matrix transform = new Matrix();
    /**
     * Destination rect for the selected sticker's bitmap while fullScreen is set.
     */
    private RectF fullRect = new RectF();
    private float padding20 = DisplayUtils.dpToPx(AppContextHolder.getContext(), 20.0F);
    private float padding14 = DisplayUtils.dpToPx(AppContextHolder.getContext(), 14.0F);
    /**
     * When true, the selected sticker is drawn stretched into fullRect without rotation, and a
     * drag released out of bounds does not snap back.
     */
    private boolean fullScreen = false;

    private boolean hidden = false;
    /**
     * Recomputed on each drag step. On release it triggers animateBackTo.
     */
    private boolean outOfBounds = false;

    // add default text;
    private boolean addDefaultText = false;

    /**
     * Gates both drawing and hit-testing of the top-right setting action for type 1 stickers. The
     * type 7 delete hit test does not read it, although the icon is only drawn while it is set.
     */
    private boolean showSettingIcon = true;

    /**
     * Handler bound to the looper of the thread that constructs the view. invalidateView queues at
     * most one message on it, and the handler calls postInvalidate.
     */
    private Handler handler = new ViewRefreshHandler(this);


    /**
     * Returns the live list, not a copy. Changes made through it alter drawing order and make
     * selectedIndex refer to other entries.
     */
    public LinkedList<Sticker> getBeans() {
        return beans;
    }

    /**
     * Returns -1 when nothing is selected.
     */
    public int getSelectIndex() {
        return selectedIndex;
    }

    public void setContainerListener(ContainerListener containerListener) {
        this.containerListener = containerListener;
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * Callback from animated stickers. It only schedules a redraw.
     */
    @Override
    public void onTimelineChanged() {
        invalidateView();
    }


    public ContainerView(Context context) {
        this(context, null);
    }

    public ContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public ContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the handle drawables, sets up the paints, creates the empty sticker list with no
     * selection, and gets the vibrator service.
     */
    private void initPaints() {
        // FrameLayout does not call onDraw by default. Without this call no sticker would render.
        setWillNotDraw(false);
        if (isHardwareAccelerated()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        rotateIcon = getResources().getDrawable(R.drawable.rotate);
        settingIcon = getResources().getDrawable(R.drawable.sticker_setting);
        closeIcon = getResources().getDrawable(R.drawable.close_emoji);
        leftHandleIcon = getResources().getDrawable(R.drawable.touch_move_left);
        rightHandleIcon = getResources().getDrawable(R.drawable.touch_move_right);
        topHandleIcon = getResources().getDrawable(R.drawable.touch_move_top);
        bottomHandleIcon = getResources().getDrawable(R.drawable.touch_move_bottom);
        drawRect = new RectF();
        dragStartRect = new RectF();
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        beans = new LinkedList<Sticker>();
        selectedIndex = -1;
        // 15sp, centred horizontally on the x coordinate given when text is drawn.
        textPaint.setTextSize(DisplayUtils.spToPx(AppContextHolder.getContext(), 15.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(getResources().getColor(R.color.image_edit_text_bound_color));
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(DisplayUtils.dpToPx(AppContextHolder.getContext(), 1.0F));
        outlinePaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(AppContextHolder.getContext(), 2.0F));

        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(Color.parseColor("#33000000"));

        // For example, at a density of 3 this gives 6px dashes with 6px gaps, starting 1px into
        // the pattern.
        float unit = DisplayUtils.dpToPx(AppContextHolder.getContext(), 2.0F);
        dashEffect = new DashPathEffect(new float[]{unit, unit}, 1);
    }

    /**
     * Captures contentRect once per requestRelayout and derives clipRect from boundRect. For
     * example, boundRect (100, 300, 1000, 1500) with contentRect starting at (0, 200) gives
     * clipRect (100, 100, 1000, 1300).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!layoutDone) {
            contentRect = ViewUtils.getViewBounds(this);
            if (boundRect != null) {
                if (clipRect == null) {
                    clipRect = new RectF();
                }
                clipRect.set(
                        boundRect.left - contentRect.left,
                        boundRect.top - contentRect.top,
                        boundRect.right - contentRect.left,
                        boundRect.bottom - contentRect.top);
            }
            layoutDone = true;
        }
    }

    /**
     * Makes the next layout pass recapture contentRect and clipRect. It does not request a layout
     * itself, and until one runs, touches take the no-sticker branch.
     */
    public void requestRelayout() {
        layoutDone = false;
    }

    /**
     * Searches from the topmost sticker down. paintOnly limits the search to type 1 stickers, and
     * timed text outside its range is skipped. A hit sticker is moved to the end of the list and
     * the method returns its new index, size - 1. It returns -1 when nothing is hit.
     */
    private int findBeanIndexAt(float x, float y, boolean paintOnly) {
        if (beans == null) {
            return -1;
        }
        int size = beans.size();
        int index = -1;
        for (int currentBeanIndex = size - 1; currentBeanIndex >= 0; currentBeanIndex--) {
            Sticker bean = beans.get(currentBeanIndex);
            if (paintOnly && bean.getType() != 1) {
                continue;
            }
            if (bean instanceof TimedTextSticker) {
                // subtitles can only be hit while the current time is in their range
                if (currentTime < ((TimedTextSticker) bean).getStartTime()
                        || currentTime > ((TimedTextSticker) bean).getEndTime()) {
                    continue;
                }
            }
            // Maps the raw point through the sticker's rotation matrix so it can be tested against
            // the unrotated getRect. A rotated sticker is then hit exactly inside its drawn
            // outline.
            float[] pts = new float[2];
            bean.getRotationMatrix().mapPoints(pts, new float[] {x, y});
            RectF rect = bean.getRect();
            if (rect.contains(pts[0], pts[1])) {
                // select the hit bean and push to the end of list
                index = size - 1;
                beans.remove(currentBeanIndex);
                beans.addLast(bean);
                break;
            }
        }
        return index;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * The return value decides whether this view keeps receiving the gesture. It is true when a
     * sticker is involved and fullTouchable otherwise.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        // onTouchDown fires for every press, even when no sticker exists or none is hit.
        if (containerListener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                containerListener.onTouchDown();
            }
        }
        // With no stickers, or before layout, the only behaviour is tap-to-add. The switch uses
        // the unmasked action, so every action other than down and move, including cancel and
        // pointer events, reaches the default branch and can add the text. Once a sticker exists,
        // later events take the full path below.
        if (!layoutDone || beans == null || beans.size() == 0) {
            if (addDefaultText) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        clickCandidate = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float xNow = event.getRawX();
                        float yNow = event.getRawY();
                        float xDiff = xNow - downX;
                        float yDiff = yNow - downY;
                        if (Math.abs(xDiff) >= touchSlop || Math.abs(yDiff) >= touchSlop) {
                            clickCandidate = false;
                        }
                        break;
                    default:
                        if (clickCandidate) {
                            addTextBean(new TextSticker(getResources().getString(R.string.default_string),
                                    downX, downY, defaultTextColor));
                        }
                        break;
                }
            }
            return fullTouchable;
        }
        // Masking strips the pointer index, so the pointer-down and pointer-up cases can match.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() > 1) {
                   break;
                }
                // Resets per-press state. A new press starts with the border shown, and nothing
                // dragging or newly selected.
                downX = event.getRawX();
                downY = event.getRawY();
                showBorder = true;
                dragging = false;
                selectedNow = false;
                // The selected sticker is tested first, in its own frame, so corner areas that
                // reach beyond its rect can still be hit.
                if (selectedIndex >= 0 && selectedIndex < beans.size()) {
                    activeBean = beans.get(selectedIndex);
                    float[] pts = new float[2];
                    activeBean.getRotationMatrix().mapPoints(pts, new float[] {downX, downY});
                    RectF rect = activeBean.getRect();
                    RectF bottomLeft = activeBean.getBottomLeftHandle();
                    RectF flip = activeBean.getFlipHandle();
                    RectF rotate = activeBean.getRotateHandle();
                    RectF touch = activeBean.getTouchRect();
                    // Distances from the mapped point to the four corners in the unrotated frame.
                    // A corner counts when its distance is at most HIT_RADIUS + touchMargin. For
                    // example, rect corner (500, 400) and mapped point (510, 410) give distRight ≈
                    // 14.1.
                    float distRight = (float)Math.sqrt((pts[0] - rect.right) * (pts[0] - rect.right) + (pts[1] - rect.bottom) * (pts[1] - rect.bottom));
                    float distTopLeft = (float)Math.sqrt((pts[0] - rect.left) * (pts[0] - rect.left) + (pts[1] - rect.top) * (pts[1] - rect.top));
                    float distBottomLeft = (float)Math.sqrt((pts[0] - rect.left) * (pts[0] - rect.left) + (pts[1] - rect.bottom) * (pts[1] - rect.bottom));
                    float distRightTop = (float)Math.sqrt((pts[0] - rect.right) * (pts[0] - rect.right) + (pts[1] - rect.top) * (pts[1] - rect.top));
                    // In paint mode a press inside the selected type 1 sticker starts a stroke.
                    // The stroke point is the raw point's offset from the rect's top-left corner.
                    if (paintMode) {
                        if (rect.contains(pts[0], pts[1])) {
                            if (canPaint) {
                                paintStarted = true;
                                scaling = false;
                                drawTouchCircle = false;
                                ((FilterableBean) activeBean).beginPaint(downX - rect.left, downY - rect.top);
                            }
                            activeBean.setSelected(true);
                            touchMode = TOUCH_NONE;
                            invalidateView();
                            return true;
                        } else {
                            // A press outside the selected sticker may pick another type 1
                            // sticker. That only selects it, and a stroke needs a further press.
                            int index = findBeanIndexAt(downX, downY, true);
                            if (index != -1) {
                                selectedIndex = index;
                                activeBean = beans.get(selectedIndex);
                                activeBean.setSelected(true);
                                invalidateView();
                                touchMode = TOUCH_NONE;
                                return true;
                            }
                            touchMode = TOUCH_NONE;
                            showBorder = false;
                        }
                    } else {
                        // Inside the rect, the first match wins, in this order: bottom-right
                        // corner, top-left corner, top-right setting, top-right delete,
                        // bottom-left handle, flip handle, rotate handle, touch handle, then the
                        // body for a drag.
                        if (rect.contains(pts[0], pts[1])) {
                            if (distRight <= FilterableBean.HIT_RADIUS + touchMargin) {
                                touchMode = TOUCH_TRANSFORM_BEAN;
                            } else if (distTopLeft <= FilterableBean.HIT_RADIUS + touchMargin) {
                                scaleStart = true;
                            } else if (showSettingIcon && isPaintBean(activeBean) && distRightTop <= FilterableBean.HIT_RADIUS + touchMargin) {
                                rotateStart = true;
                            } else if (isDeleteBean(activeBean) && distRightTop <= FilterableBean.HIT_RADIUS + touchMargin) {
                                deleteStart = true;
                            } else if (bottomLeft.contains(pts[0], pts[1])) {
                                touchMode = TOUCH_BOTTOM_LEFT_BEAN;
                            } else if (flip.contains(pts[0], pts[1])) {
                                touchMode = TOUCH_FLIP_BEAN;
                            } else if (rotate.contains(pts[0], pts[1])) {
                                touchMode = TOUCH_ROTATE_BEAN;
                            } else if (touch.contains(pts[0], pts[1])) {
                                touchMode = TOUCH_TOUCH_BEAN;
                            } else {
                                touchMode = TOUCH_DRAG_BEAN;
                                touchedBean = true;
                                selectedNow = true;
                                if (itemSelectedListener != null) {
                                    itemSelectedListener.onItemSelected();
                                }
                            }
                            // Every branch inside the rect records dragStartRect and notifies
                            // onBeanSelected before consuming the event.
                            invalidateView();
                            activeBean.setSelected(true);
                            dragStartRect.set(activeBean.getRect());
                            if (containerListener != null) {
                                containerListener.onBeanSelected(activeBean);
                            }
                            return true;
                        }
                        // The same corner and handle tests, repeated for points just outside the
                        // rect, since corner areas extend past its edges. Here the top-right
                        // corner is checked before the top-left, and these branches neither record
                        // dragStartRect nor call onBeanSelected.
                        if (distRight <= FilterableBean.HIT_RADIUS + touchMargin) {
                            activeBean.setSelected(true);
                            invalidateView();
                            touchMode = TOUCH_TRANSFORM_BEAN;
                            return true;
                        }
                        if (showSettingIcon && isPaintBean(activeBean) && distRightTop <= FilterableBean.HIT_RADIUS + touchMargin) {
                            activeBean.setSelected(true);
                            invalidateView();
                            rotateStart = true;
                            return true;
                        }
                        if (isDeleteBean(activeBean) && distRightTop <= FilterableBean.HIT_RADIUS + touchMargin) {
                            activeBean.setSelected(true);
                            invalidateView();
                            deleteStart = true;
                            return true;
                        }
                        if (distTopLeft <= FilterableBean.HIT_RADIUS + touchMargin) {
                            activeBean.setSelected(true);
                            invalidateView();
                            scaleStart = true;
                            return true;
                        }
                        if (bottomLeft.contains(pts[0], pts[1])) {
                            activeBean.setSelected(true);
                            invalidateView();
                            touchMode = TOUCH_BOTTOM_LEFT_BEAN;
                            return true;
                        }
                        if (flip.contains(pts[0], pts[1])) {
                            activeBean.setSelected(true);
                            invalidateView();
                            touchMode = TOUCH_FLIP_BEAN;
                            return true;
                        }
                        if (rotate.contains(pts[0], pts[1])) {
                            activeBean.setSelected(true);
                            invalidateView();
                            touchMode = TOUCH_ROTATE_BEAN;
                            return true;
                        }
                        if (touch.contains(pts[0], pts[1])) {
                            activeBean.setSelected(true);
                            invalidateView();
                            touchMode = TOUCH_TOUCH_BEAN;
                            return true;
                        }
                        // No handle of the selected sticker was hit, so any sticker under the
                        // finger becomes the new selection, moves to the top, and starts a drag.
                        int index = findBeanIndexAt(downX, downY, false);
                        if (index != -1) {
                            touchedBean = true;
                            touchMode = TOUCH_DRAG_BEAN;
                            selectedIndex = index;
                            activeBean = beans.get(selectedIndex);
                            activeBean.setSelected(true);
                            dragStartRect.set(activeBean.getRect());
                            invalidateView();
                            if (itemSelectedListener != null) {
                                itemSelectedListener.onItemSelected();
                            }
                            if (containerListener != null) {
                                containerListener.onBeanSelected(activeBean);
                            }
                            return true;
                        }
                        // Empty space: hide the border and remember the press as a possible tap
                        // for adding default text.
                        touchMode = TOUCH_NONE;
                        showBorder = false;
                        clickCandidate = true;
                    }
                } else {
                    // With no valid selection, the press goes straight to a hit test over all
                    // stickers.
                    int index = findBeanIndexAt(downX, downY, false);
                    if (index != -1) {
                        touchedBean = true;
                        touchMode = TOUCH_DRAG_BEAN;
                        selectedIndex = index;
                        activeBean = beans.get(selectedIndex);
                        activeBean.setSelected(true);
                        dragStartRect.set(activeBean.getRect());
                        invalidateView();
                        if (itemSelectedListener != null) {
                            itemSelectedListener.onItemSelected();
                        }
                        if (containerListener != null) {
                            containerListener.onBeanSelected(activeBean);
                        }
                       return true;
                    }
                    touchMode = TOUCH_NONE;
                    showBorder = false;
                    clickCandidate = true;
                }
                break;
            // Pointer-up shares this path, so lifting either finger of a pinch ends the gesture
            // even while one finger stays down.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // true when a sticker gesture was under way, otherwise fullTouchable. The same
                // value decides whether onEditFinished fires.
                boolean hit = fullTouchable;
                if ((touchMode == TOUCH_DRAG_BEAN
                        ||touchMode == TOUCH_TRANSFORM_BEAN
                        ||touchMode == TOUCH_BOTTOM_LEFT_BEAN
                        ||touchMode == TOUCH_FLIP_BEAN
                        ||touchMode == TOUCH_ROTATE_BEAN
                        ||touchMode == TOUCH_TOUCH_BEAN)
                        ||touchMode == TOUCH_TRANSFORM_CONTENT) {
                    hit = true;
                }
                if (activeBean != null) {
                    activeBean.setSelected(false);
                }

                // scaleStart surviving until release means a tap on the top-left close corner. Any
                // drag clears it before this point.
                if (scaleStart) {
                    scaleStart = false;
                    removeBeanAt(selectedIndex);
                }
                // Setting icon (top-right corner) on a type 1 bean: on release, this view switches
                // into paint mode. Only type 1 beans act on this flag.
                if (rotateStart) {
                    if (activeBean.getType() == 1) {
                        rotateStart = false;
                        paintMode = true;
                        if (containerListener != null) {
                            containerListener.onBeanRotateEnd(activeBean);
                        }
                    }
                }
                // The delete request only goes to the listener, and this view does not remove the
                // sticker here.
                if (deleteStart) {
                    if (activeBean.getType() == 7) {
                        deleteStart = false;
                        if (containerListener != null) {
                            containerListener.onBeanDeleteRequested(activeBean);
                        }
                    }
                }
                // For a one-finger tap that selected a sticker, default texts are removed unless
                // the selection is itself an unedited default text, and the release is reported.
                if (event.getPointerCount() == 1 && touchedBean) {
                    if (addDefaultText) {
                        if (getCurrentBean() == null || !(getCurrentBean() instanceof TextSticker)) {
                            removeDefaultTextBeans();
                        } else if (!getResources().getString(R.string.default_string).equals(((TextSticker)activeBean).getText())) {
                            removeDefaultTextBeans();
                        }
                    }
                    if (containerListener != null) {
                        containerListener.onBeanReleased(activeBean, selectedNow);
                        touchMode = TOUCH_COMPLETE;
                    }
                }

                // A tap on empty space, inside boundRect when one is set, moves the default text
                // there. An unedited selected default text is replaced, and otherwise every
                // default text is removed before the new one is added at the press point.
                if (addDefaultText && event.getPointerCount() == 1) {
                    if (clickCandidate && (boundRect == null || (boundRect != null && boundRect.contains(downX, downY)))) {
                        if (getCurrentBean() != null && getCurrentBean() instanceof TextSticker
                                && getResources().getString(R.string.default_string).equals(((TextSticker)activeBean).getText())) {
                            beans.remove(selectedIndex);
                            addTextBean(new TextSticker(getResources().getString(R.string.default_string),
                                    downX, downY, defaultTextColor));
                        } else {
                            removeDefaultTextBeans();
                            addTextBean(new TextSticker(getResources().getString(R.string.default_string),
                                    downX, downY, defaultTextColor));
                          }
                    }
                }

                if (containerListener != null && hit) {
                    containerListener.onEditFinished();
                }

                // A drag that left the bounds animates back toward where it started. This relies
                // on activeBean being the dragged sticker.
                if (!fullScreen && outOfBounds) {
                    animateBackTo(activeBean.getRect());
                }
                outOfBounds = false;
                dragging = false;
                touchedBean = false;
                clickCandidate = false;
                // Outside paint mode the gesture mode resets. In paint mode it stays, and a stroke
                // that moved is finished with endPaint.
                if (!paintMode) {
                    touchMode = TOUCH_NONE;
                } else {
                    if (paintStarted) {
                        if (scaling) {
                            drawTouchCircle = false;
                            ((FilterableBean)activeBean).endPaint();
                        }
                    }
                }
                paintStarted = false;
                invalidateView();
                return hit;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Baseline distance and angle between the first two pointers, which the pinch
                // steps compare against.
                lastPointerDistance = pointerDist(event);
                lastPointerAngle = pointerAngle(event);
                // getX/getY are view-local, so adding contentRect's origin puts the first pointer
                // into the sticker frame before the hit test.
                int index =
                        findBeanIndexAt(event.getX(0) + contentRect.left, event.getY(0) + contentRect.top, false);

                 if (index != -1) {
                     touchMode = TOUCH_TRANSFORM_CONTENT;
                     touchedBean = true;
                     selectedIndex = index;
                     activeBean = beans.get(selectedIndex);
                     activeBean.setSelected(true);
                     dragStartRect.set(activeBean.getRect());
                     invalidateView();
                     return true;
                }
                touchMode = TOUCH_NONE;
                showBorder = false;
                invalidateView();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pinch: each step rotates by the change in angle and scales by the ratio of
                // distances. For example, a distance change from 200 to 220 scales by 1.1, and an
                // angle change from 30° to 35° rotates by 5°.
                if (!paintMode && event.getPointerCount() > 1 && touchMode == TOUCH_TRANSFORM_CONTENT) {
                    float newPointerDistance = pointerDist(event);
                    // Until the first pinch step is applied, distance changes within the platform
                    // touch slop are ignored. This check uses the unscaled static value, not the
                    // touchSlop field.
                    if (touchedBean && Math.abs(newPointerDistance - lastPointerDistance) <= ViewConfiguration.getTouchSlop()) {
                        return true;
                    }
                    if (containerListener != null) {
                        containerListener.onBeanTransformStart();
                    }
                    touchedBean = false;
                    float deltaAngle = pointerAngle(event) - lastPointerAngle;
                    float deltaScale = newPointerDistance / lastPointerDistance;
                    activeBean.rotateBy(deltaAngle);
                    activeBean.scaleBy(deltaScale);
                    lastPointerAngle = pointerAngle(event);
                    lastPointerDistance = newPointerDistance;
                    invalidateView();
                    return true;
                }
                // Single-finger steps are measured from the last applied point. touchSlop only
                // decides when dragging begins.
                float xNow = event.getRawX();
                float yNow = event.getRawY();
                float xDiff = xNow - downX;
                float yDiff = yNow - downY;
                if (dragging || Math.abs(xDiff) >= touchSlop || Math.abs(yDiff) >= touchSlop) {
                    dragging = true;
                    // Paint stroke segment from the previous point to the current one, both as
                    // offsets from the rect's top-left corner. The ring then follows the finger.
                    if (paintMode && paintStarted) {
                        scaling = true;
                        drawTouchCircle = true;
                        RectF rect = activeBean.getRect();
                        ((FilterableBean)activeBean).movePaint(downX - rect.left, downY - rect.top, xNow - rect.left, yNow - rect.top);
                        downX = xNow;
                        downY = yNow;
                        invalidateView();
                        break;
                    }
                    // Real movement cancels any pending close, setting or delete tap.
                    scaleStart = false;
                    rotateStart = false;
                    deleteStart = false;
                    // Body drag: moves by the raw delta and records whether the sticker is now
                    // wholly outside the bounds, for the release to act on.
                    if (touchMode == TOUCH_DRAG_BEAN) {
                        if (containerListener != null) {
                            containerListener.onBeanTransformStart();
                        }
                        touchedBean = false;
                        clickCandidate = false;
                        activeBean.moveBy(xDiff, yDiff);
                        outOfBounds = isBeanOutsideBounds(activeBean.getRect(), activeBean.getRotation());
                        downX = xNow;
                        downY = yNow;
                        invalidateView();
                        break;
                    }
                    // Bottom-right handle: the sticker derives its new shape from the old and new
                    // raw points.
                    if (touchMode == TOUCH_TRANSFORM_BEAN) {
                        if (containerListener != null) {
                            containerListener.onBeanTransformStart();
                        }
                        touchedBean = false;
                        clickCandidate = false;
                        activeBean.transformByTouch(downX, downY, xNow, yNow);
                        downX = xNow;
                        downY = yNow;
                        invalidateView();
                        break;
                    }
                    // Both points are mapped into the sticker's frame, so the delta follows the
                    // sticker's own x axis even when it is rotated. For example, mapped x values
                    // 300 and 312 pass 12 to setMinScale.
                    if (touchMode == TOUCH_BOTTOM_LEFT_BEAN) {
                        if (containerListener != null) {
                            containerListener.onBeanTransformStart();
                        }
                        touchedBean = false;
                        clickCandidate = false;
                        float[] oldPts = new float[2];
                        activeBean.getRotationMatrix().mapPoints(oldPts, new float[] {downX, downY});
                        float[] newPts = new float[2];
                        activeBean.getRotationMatrix().mapPoints(newPts, new float[] {xNow, yNow});
                        float delta = newPts[0] - oldPts[0];
                        activeBean.setMinScale(delta);
                        downX = xNow;
                        downY = yNow;
                        invalidateView();
                        break;
                    }
                    // Flip handle: the same frame-aligned x delta goes to setStrokeWidth.
                    if (touchMode == TOUCH_FLIP_BEAN) {
                        if (containerListener != null) {
                            containerListener.onBeanTransformStart();
                        }
                        touchedBean = false;
                        clickCandidate = false;
                        float[] oldPts = new float[2];
                        activeBean.getRotationMatrix().mapPoints(oldPts, new float[] {downX, downY});
                        float[] newPts = new float[2];
                        activeBean.getRotationMatrix().mapPoints(newPts, new float[] {xNow, yNow});
                        float delta = newPts[0] - oldPts[0];
                        activeBean.setStrokeWidth(delta);
                        downX = xNow;
                        downY = yNow;
                        invalidateView();
                        break;
                    }
                    // Rotate handle: the frame-aligned y delta goes to setCornerRadius.
                    if (touchMode == TOUCH_ROTATE_BEAN) {
                        if (containerListener != null) {
                            containerListener.onBeanTransformStart();
                        }
                        touchedBean = false;
                        clickCandidate = false;
                        float[] oldPts = new float[2];
                        activeBean.getRotationMatrix().mapPoints(oldPts, new float[] {downX, downY});
                        float[] newPts = new float[2];
                        activeBean.getRotationMatrix().mapPoints(newPts, new float[] {xNow, yNow});
                        float delta = newPts[1] - oldPts[1];
                        activeBean.setCornerRadius(delta);
                        downX = xNow;
                        downY = yNow;
                        invalidateView();
                        break;
                    }
                    // Touch handle: the frame-aligned y delta goes to setShadowRadius.
                    if (touchMode == TOUCH_TOUCH_BEAN) {
                        if (containerListener != null) {
                            containerListener.onBeanTransformStart();
                        }
                        touchedBean = false;
                        clickCandidate = false;
                        float[] oldPts = new float[2];
                        activeBean.getRotationMatrix().mapPoints(oldPts, new float[] {downX, downY});
                        float[] newPts = new float[2];
                        activeBean.getRotationMatrix().mapPoints(newPts, new float[] {xNow, yNow});
                        float delta = newPts[1] - oldPts[1];
                        activeBean.setShadowRadius(delta);
                        downX = xNow;
                        downY = yNow;
                        invalidateView();
                        break;
                    }
                }
                break;
        }
        // Reached for presses that hit nothing and for moves, which do not claim the gesture on
        // their own.
        return fullTouchable;
    }

    /**
     * Return value for events that involve no sticker. When true, this view keeps the whole
     * gesture even on empty space.
     */
    private boolean fullTouchable = false;

    public void setFullTouchable(boolean fullTouchable) {
        this.fullTouchable = fullTouchable;
    }

    /**
     * Sets the colour of textPaint.
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * Rotates the rect about its own centre, takes the axis-aligned box of the result, and reports
     * true only when that box lies wholly beyond one side of boundRect, or of contentRect when
     * boundRect is null or empty. Touching an edge counts as outside: a test right edge of 1000
     * and a box left edge of 1000 give true.
     */
    private boolean isBeanOutsideBounds(RectF rect, float rotation) {
        RectF testRect;
        if (boundRect != null && !boundRect.isEmpty()) {
            testRect = boundRect;
        } else {
            testRect = contentRect;
        }
        Matrix m = new Matrix();
        RectF transformedRect = new RectF();
        m.setRotate(rotation, rect.centerX(), rect.centerY());
        m.mapRect(transformedRect, rect);
        return testRect.top >= transformedRect.bottom || testRect.bottom <= transformedRect.top
                || testRect.left >= transformedRect.right || testRect.right <= transformedRect.left;
    }

    /**
     * Recycles and drops every sticker wholly outside the bounds, and clears the selection even
     * when nothing was removed.
     */
    private void removeOutsideBeans() {
        if ((beans == null) || beans.isEmpty()) {
            return;
        }
        Iterator<Sticker> iter = beans.iterator();
        while (iter.hasNext()) {
            Sticker b = iter.next();
            if (isBeanOutsideBounds(b.getRect(), b.getRotation())) {
                iter.remove();
                b.recycle();
            }
        }
        selectedIndex = -1;
    }

    /**
     * Pinch baseline. The initial distance is 1 and is replaced at the first pointer-down.
     */
    float lastPointerDistance = 1;
    float lastPointerAngle = 0;

    /**
     * Computes the vector from the dropped centre back to the drag-start centre and shifts the
     * bounds by it at once. Over 100 ms the offset passed to setBoundsFrom then shrinks from that
     * vector to zero, relative to dragStartRect. touchMode is TOUCH_CONTENT_ABORTED during the
     * animation, so drawing is not clipped, and it returns to TOUCH_NONE when the animation ends
     * or is cancelled.
     */
    private void animateBackTo(RectF targetRectF) {
        final float dx = dragStartRect.centerX() - targetRectF.centerX();
        final float dy = dragStartRect.centerY() - targetRectF.centerY();

        activeBean.getBounds().offset(dx, dy);
        animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                touchMode = TOUCH_CONTENT_ABORTED;
                float animatedValue = (Float) animation.getAnimatedValue();
                float deltaX = dx*animatedValue;
                float deltaY = dy*animatedValue;
                activeBean.setBoundsFrom(dragStartRect, deltaX, deltaY);
                invalidateView();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                touchMode = TOUCH_NONE;
                activeBean.setBoundsFrom(dragStartRect, dx, dy);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                touchMode = TOUCH_NONE;
            }
        });
        animator.start();
    }

    /**
     * Draws every unselected sticker in list order, then the selected one on top with its outline,
     * handle icons and rings. Rects are shifted by contentRect's origin into canvas coordinates.
     * Timed text is drawn only while interpolated and in range.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int n = beans.size();
        if (n == 0) {
            return;
        }

        for (int i = 0; i < n; i++) {
            if (i != selectedIndex) {
                Sticker b = beans.get(i);
                if (b instanceof TimedTextSticker) {
                    if (!((TimedTextSticker)b).isInterpolated()) {
                        continue;
                    }
                    if (currentTime < ((TimedTextSticker)b).getStartTime() ||
                            currentTime > ((TimedTextSticker)b).getEndTime()) {
                        continue;
                    }
                }
                RectF rect = b.getRect();
                drawRect.left = rect.left - contentRect.left;
                drawRect.top = rect.top - contentRect.top;
                drawRect.right = rect.right - contentRect.left;
                drawRect.bottom = rect.bottom - contentRect.top;

                int count = canvas.save();
                // Clipping applies only while no gesture is under way.
                if (clipRect != null && touchMode == TOUCH_NONE) {
                    canvas.clipRect(clipRect);
                }
                // Rotation is about the sticker's own centre, matching how hit tests map points
                // back into its frame.
                canvas.rotate(b.getRotation(), drawRect.centerX(), drawRect.centerY());
                // Type 1 stickers get a colour filter built from their filter parameters. Other
                // types clear it, since bitmapPaint is shared between stickers.
                if (b.getType() == 1) {
                    bitmapPaint.setColorFilter(createColorFilter((FilterableBean)b));
                } else {
                    bitmapPaint.setColorFilter(null);
                }
                Bitmap bitmap = b.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, null, drawRect, bitmapPaint);
                }
                canvas.restoreToCount(count);
            }
        }
        // draw selected bean (if any)
        if (selectedIndex < n && selectedIndex >= 0) {
            Sticker b = beans.get(selectedIndex);
            boolean drawable = true;
            if (b instanceof TimedTextSticker) {
                if (!((TimedTextSticker)b).isInterpolated()) {
                    drawable = false;
                } else if (currentTime < ((TimedTextSticker)b).getStartTime() ||
                        currentTime > ((TimedTextSticker) b).getEndTime()) {
                    drawable = false;
                }
            }
            if (drawable) {
                RectF rect = b.getRect();
                RectF bottomRightHandle = b.getBottomRightHandle();
                RectF topRightHandle = b.getTopRightHandle();
                RectF topLeftHandle = b.getTopLeftHandle();
                RectF bottomLeftHandle = b.getBottomLeftHandle();
                RectF flipHandle = b.getFlipHandle();
                RectF rotateHandle = b.getRotateHandle();
                RectF touchHandle = b.getTouchRect();

                drawRect.left = rect.left - contentRect.left;
                drawRect.top = rect.top - contentRect.top;
                drawRect.right = rect.right - contentRect.left;
                drawRect.bottom = rect.bottom - contentRect.top;
                int count = canvas.save();
                if (clipRect != null && touchMode == TOUCH_NONE) {
                    canvas.clipRect(clipRect);
                }
                // In full-screen mode the bitmap is stretched over fullRect, with no rotation and
                // no colour filter chosen for this sticker.
                if (fullScreen) {
                    Bitmap bitmap = b.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, null, fullRect, bitmapPaint);
                    }
                } else {
                    canvas.rotate(b.getRotation(), drawRect.centerX(), drawRect.centerY());
                    if (b.getType() == 1) {
                        bitmapPaint.setColorFilter(createColorFilter((FilterableBean)b));
                    } else {
                        bitmapPaint.setColorFilter(null);
                    }
                    Bitmap bitmap = b.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, null, drawRect, bitmapPaint);
                    }
                }
                canvas.restoreToCount(count);

                // Paint mode shows only a dashed outline, and only for type 1 stickers, with no
                // handle icons.
                if (paintMode) {
                    if (b.getType() == 1) {
                        int save = canvas.save();
                        canvas.rotate(b.getRotation(), drawRect.centerX(), drawRect.centerY());
                        outlinePaint.setPathEffect(dashEffect);
                        canvas.drawRect(drawRect, outlinePaint);
                        outlinePaint.setPathEffect(null);
                        canvas.restoreToCount(save);
                    }
                } else {
                    // The outline and icons are hidden during a pinch and after a press on empty
                    // space.
                    if (showBorder&&touchMode!=TOUCH_TRANSFORM_CONTENT) {
                        int save = canvas.save();
                        canvas.rotate(b.getRotation(), drawRect.centerX(), drawRect.centerY());
                        canvas.drawRect(drawRect, outlinePaint);
                        // During a handle gesture only the icons of that handle pair are drawn.
                        // Otherwise the full set for the sticker's type is drawn.
                        if (touchMode == TOUCH_TRANSFORM_BEAN) {
                            rotateIcon.setBounds(
                                    (int) (bottomRightHandle.left - contentRect.left + 0.5f),
                                    (int) (bottomRightHandle.top - contentRect.top + 0.5f),
                                    (int) (bottomRightHandle.right - contentRect.left + 0.5f),
                                    (int) (bottomRightHandle.bottom - contentRect.top + 0.5f));
                            rotateIcon.draw(canvas);
                        } else if (touchMode == TOUCH_BOTTOM_LEFT_BEAN || touchMode == TOUCH_FLIP_BEAN) {
                            leftHandleIcon.setBounds(
                                    (int) (bottomLeftHandle.left - contentRect.left + 0.5f),
                                    (int) (bottomLeftHandle.top - contentRect.top + 0.5f),
                                    (int) (bottomLeftHandle.right - contentRect.left + 0.5f),
                                    (int) (bottomLeftHandle.bottom - contentRect.top + 0.5f));
                            leftHandleIcon.draw(canvas);
                            rightHandleIcon.setBounds(
                                    (int) (flipHandle.left - contentRect.left + 0.5f),
                                    (int) (flipHandle.top - contentRect.top + 0.5f),
                                    (int) (flipHandle.right - contentRect.left + 0.5f),
                                    (int) (flipHandle.bottom - contentRect.top + 0.5f));
                            rightHandleIcon.draw(canvas);
                        } else if (touchMode == TOUCH_ROTATE_BEAN || touchMode == TOUCH_TOUCH_BEAN) {
                            topHandleIcon.setBounds(
                                    (int) (rotateHandle.left - contentRect.left + 0.5f),
                                    (int) (rotateHandle.top - contentRect.top + 0.5f),
                                    (int) (rotateHandle.right - contentRect.left + 0.5f),
                                    (int) (rotateHandle.bottom - contentRect.top + 0.5f));
                            topHandleIcon.draw(canvas);
                            bottomHandleIcon.setBounds(
                                    (int) (touchHandle.left - contentRect.left + 0.5f),
                                    (int) (touchHandle.top - contentRect.top + 0.5f),
                                    (int) (touchHandle.right - contentRect.left + 0.5f),
                                    (int) (touchHandle.bottom - contentRect.top + 0.5f));
                            bottomHandleIcon.draw(canvas);
                        } else {
                            rotateIcon.setBounds(
                                    (int) (bottomRightHandle.left - contentRect.left + 0.5f),
                                    (int) (bottomRightHandle.top - contentRect.top + 0.5f),
                                    (int) (bottomRightHandle.right - contentRect.left + 0.5f),
                                    (int) (bottomRightHandle.bottom - contentRect.top + 0.5f));
                            rotateIcon.draw(canvas);
                            if (showSettingIcon && (isPaintBean(b) || isDeleteBean(b))) {
                                settingIcon.setBounds(
                                        (int) (topRightHandle.left - contentRect.left + 0.5f),
                                        (int) (topRightHandle.top - contentRect.top + 0.5f),
                                        (int) (topRightHandle.right - contentRect.left + 0.5f),
                                        (int) (topRightHandle.bottom - contentRect.top + 0.5f));
                                settingIcon.draw(canvas);
                            }
                            closeIcon.setBounds(
                                    (int) (topLeftHandle.left - contentRect.left + 0.5f),
                                    (int) (topLeftHandle.top - contentRect.top + 0.5f),
                                    (int) (topLeftHandle.right - contentRect.left + 0.5f),
                                    (int) (topLeftHandle.bottom - contentRect.top + 0.5f));
                            closeIcon.draw(canvas);

                            // Type 2 and type 7 stickers do not get the four edge handle icons.
                            if (b.getType() != 2 && b.getType() != 7) {
                                leftHandleIcon.setBounds(
                                        (int) (bottomLeftHandle.left - contentRect.left + 0.5f),
                                        (int) (bottomLeftHandle.top - contentRect.top + 0.5f),
                                        (int) (bottomLeftHandle.right - contentRect.left + 0.5f),
                                        (int) (bottomLeftHandle.bottom - contentRect.top + 0.5f));
                                leftHandleIcon.draw(canvas);
                                rightHandleIcon.setBounds(
                                        (int) (flipHandle.left - contentRect.left + 0.5f),
                                        (int) (flipHandle.top - contentRect.top + 0.5f),
                                        (int) (flipHandle.right - contentRect.left + 0.5f),
                                        (int) (flipHandle.bottom - contentRect.top + 0.5f));
                                rightHandleIcon.draw(canvas);
                                topHandleIcon.setBounds(
                                        (int) (rotateHandle.left - contentRect.left + 0.5f),
                                        (int) (rotateHandle.top - contentRect.top + 0.5f),
                                        (int) (rotateHandle.right - contentRect.left + 0.5f),
                                        (int) (rotateHandle.bottom - contentRect.top + 0.5f));
                                topHandleIcon.draw(canvas);
                                bottomHandleIcon.setBounds(
                                        (int) (touchHandle.left - contentRect.left + 0.5f),
                                        (int) (touchHandle.top - contentRect.top + 0.5f),
                                        (int) (touchHandle.right - contentRect.left + 0.5f),
                                        (int) (touchHandle.bottom - contentRect.top + 0.5f));
                                bottomHandleIcon.draw(canvas);
                            }
                        }
                        canvas.restoreToCount(save);
                    }
                 }

                // The rings are drawn outside the rotated save, so they stay axis-aligned whatever
                // the sticker's rotation.
                if (b instanceof FilterableBean) {
                    drawPaintRing(canvas, ((FilterableBean)b).getRingRadius());
                    drawTouchRing(canvas, ((FilterableBean)b).getRingRadius());
                }
            }
        }
    }

    /**
     * Concatenates, in order, a ColorMatrix.setRotate of params.hue degrees, a saturation of
     * params.saturation, and a scale of params.scale on RGB with alpha multiplied by 1 - fade. For
     * example, fade 0.25 keeps 75% alpha, and saturation 0 gives grey. A default-filter sticker
     * gets the same chain with neutral values.
     */
    public ColorMatrixColorFilter createColorFilter(FilterableBean filterableBean) {
        ColorMatrixColorFilter colorMatrixColorFilter;
        if (filterableBean.isDefaultFilter()) {
            filterableBean.getFilterParams();
            ColorMatrix hueMatrix = new ColorMatrix();
            hueMatrix.setRotate(0, 0);
            hueMatrix.setRotate(1, 0);
            hueMatrix.setRotate(2, 0);
            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(1);

            ColorMatrix scaleMatrix = new ColorMatrix();
            scaleMatrix.setScale(1, 1, 1, 1);

            ColorMatrix imageMatrix = new ColorMatrix();
            imageMatrix.postConcat(hueMatrix);
            imageMatrix.postConcat(saturationMatrix);
            imageMatrix.postConcat(scaleMatrix);
            colorMatrixColorFilter = new ColorMatrixColorFilter(imageMatrix);
        } else {
            FilterableBean.FilterParams params = filterableBean.getFilterParams();
            ColorMatrix hueMatrix = new ColorMatrix();
            hueMatrix.setRotate(0, params.hue);
            hueMatrix.setRotate(1, params.hue);
            hueMatrix.setRotate(2, params.hue);
            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(params.saturation);

            ColorMatrix scaleMatrix = new ColorMatrix();
            scaleMatrix.setScale(params.scale, params.scale, params.scale, 1 - params.fade);

            ColorMatrix imageMatrix = new ColorMatrix();
            imageMatrix.postConcat(hueMatrix);
            imageMatrix.postConcat(saturationMatrix);
            imageMatrix.postConcat(scaleMatrix);
            colorMatrixColorFilter = new ColorMatrixColorFilter(imageMatrix);
        }
        return colorMatrixColorFilter;
    }

    /**
     * Ring centred on boundRect, or on contentRect when boundRect is null, in canvas coordinates.
     * The dim fill is drawn first and the white edge on top.
     */
    private void drawPaintRing(Canvas canvas, float radius) {
        if (drawPaintCircle) {
            RectF rectF;
            if (boundRect == null) {
                rectF = contentRect;
            } else {
                rectF = boundRect;
            }
            canvas.drawCircle(rectF.centerX() - contentRect.left, rectF.centerY() - contentRect.top, radius, dimPaint);
            canvas.drawCircle(rectF.centerX() - contentRect.left, rectF.centerY() - contentRect.top, radius, borderPaint);
        }
    }

    /**
     * Ring centred on the last processed raw point, shifted into canvas coordinates.
     */
    private void drawTouchRing(Canvas canvas, float radius) {
        if (drawTouchCircle) {
            canvas.drawCircle(downX - contentRect.left, downY - contentRect.top, radius, borderPaint);
        }
    }

    /**
     * Any number of calls before the queued message is handled produce one postInvalidate.
     * postInvalidate lets this be called from any thread.
     */
    public void invalidateView() {
        if (!handler.hasMessages(MSG_INVALIDATE)) {
            handler.sendEmptyMessage(MSG_INVALIDATE);
        }
    }

    /**
     * Controls both the setting icon and the setting tap for type 1 stickers.
     */
    public void setHaveSetting(boolean haveSetting) {
        this.showSettingIcon = haveSetting;
    }


    /**
     * Wraps the emoji in a FilterableBean laid out against boundRect, or contentRect when
     * boundRect is null, adds it on top and selects it. With a null boundRect it needs a completed
     * layout.
     */
    public void addEmojiBean(EmojiBean emoji) {
        FilterableBean bean = new FilterableBean((boundRect == null ? contentRect : boundRect), emoji);
        beans.addLast(bean);
        showBorder = true;
        selectedIndex = beans.size() - 1;
        invalidateView();
        if (containerListener != null) {
            containerListener.onBeanAdded(bean);
        }
     }

    /**
     * Clearing the interpolated flag hides the timed sticker from onDraw but not from hit tests or
     * the render methods. No redraw is scheduled here.
     */
    public void stopSubtitleEdit() {
        if (activeBean != null && activeBean instanceof TimedTextSticker) {
            ((TimedTextSticker) activeBean).setInterpolated(false);
        }
    }

    /**
     * An out-of-range index removes nothing but still calls onBeanRemoved, with a null sticker.
     * With addDefaultText, when no type 2 sticker remains, a default text is added centred
     * horizontally and 50dp above the bottom. For example, a bottom of 1800 at a density of 3
     * gives y = 1650.
     */
    public void removeBeanAt(int index) {
        Sticker sticker = null;
        if (index < beans.size() && index >= 0) {
            sticker = beans.remove(index);
            sticker.recycle();
            selectedIndex = -1;
            if (addDefaultText) {
                boolean textEmpty = true;
                for (Sticker b : beans) {
                    if (b.getType() == 2) {
                        textEmpty = false;
                        break;
                    }
                }
                if (textEmpty) {
                    // addTextBean schedules the redraw in this branch, so only the other branch
                    // calls invalidateView directly.
                    addTextBean(new TextSticker(getResources().getString(R.string.default_string), contentRect.centerX(),
                            (boundRect == null ? contentRect.bottom - DisplayUtils.dpToPx(AppContextHolder.getContext(), 50.0F)
                                    : boundRect.bottom - DisplayUtils.dpToPx(AppContextHolder.getContext(), 50.0F))
                            , defaultTextColor));
                }
            } else {
                invalidateView();
            }
        }
        if (containerListener != null) {
            containerListener.onBeanRemoved(index, sticker);
        }
    }

    /**
     * The id is compared with each timed sticker's getDuration value. The first match is recycled
     * and removed, and the loop ends at once, so the iteration does not continue over the changed
     * list.
     */
    public void removeSubtitleById(long id) {
        for (Sticker bean : beans) {
            if (bean instanceof TimedTextSticker && ((TimedTextSticker) bean).getDuration() == id) {
                bean.recycle();
                beans.remove(bean);
                selectedIndex = -1;
                invalidateView();
                break;
            }
        }
    }

    /**
     * Removes and recycles every TextSticker whose text still equals the default string. The
     * selection resets only if at least one is removed, but a redraw is always scheduled.
     */
    private void removeDefaultTextBeans() {
        if (beans != null && beans.size() > 0) {
            Iterator<Sticker> iter = beans.iterator();
            while (iter.hasNext()) {
                Sticker b = iter.next();
                if (b instanceof TextSticker
                        && getResources().getString(R.string.default_string).equals(((TextSticker)b).getText())) {
                    iter.remove();
                    b.recycle();
                    selectedIndex = -1;
                }
            }
            invalidateView();
        }
    }

    /**
     * Recycles every sticker before emptying the list. An empty list is left untouched, with no
     * redraw.
     */
    public void clearBeans() {
        if (beans != null && beans.size() > 0) {
            for (Sticker s : beans) {
                s.recycle();
            }
            beans.clear();
            selectedIndex = -1;
            invalidateView();
        }
    }

    /**
     * Only the index changes. activeBean keeps its reference.
     */
    public void clearSelection() {
        if (selectedIndex != -1) {
            selectedIndex = -1;
            invalidateView();
        }
    }

    /**
     * Selects the topmost timed sticker whose range includes the current time, without reordering
     * the list.
     */
    public void selectSubtitleAtCurrentTime() {
        if (beans == null || beans.isEmpty()) {
            return;
        }

        for (int index = beans.size() - 1; index >= 0; index--) {
            Sticker bean = beans.get(index);
            if (!(bean instanceof TimedTextSticker)) {
                continue;
            }
            TimedTextSticker timedTextSticker = (TimedTextSticker)bean;
            if (currentTime < timedTextSticker.getStartTime()
                    || currentTime > timedTextSticker.getEndTime()) {
                continue;
            }
            selectedIndex = index;
            showBorder = true;
            invalidateView();
            break;
        }
    }

    /**
     * Matches on getDuration value and current time together. A match is moved to the top and
     * selected. A match outside its range is skipped, and when none is found the selection is left
     * unchanged.
     */
    public void selectSubtitleById(long entryId) {
        boolean found = false;
        if (beans != null) {
            final int size = beans.size();
            if (selectedIndex >= 0 && selectedIndex < size && beans.get(selectedIndex) instanceof TimedTextSticker) {
                // Only a selected TimedTextSticker is compared. If the requested subtitle is
                // already selected, there is nothing to do.
                TimedTextSticker selected = (TimedTextSticker) beans.get(selectedIndex);
                if (entryId == selected.getDuration()) {
                    return;
                }
            }
            for (int index = size - 1; index >= 0; index--) {
                Sticker b = beans.get(index);
                if (b instanceof TimedTextSticker) {
                    TimedTextSticker entry = (TimedTextSticker) b;
                    if (entryId != entry.getDuration()) {
                        continue;
                    }
                    if (currentTime < entry.getStartTime() || currentTime > entry.getEndTime()) {
                        continue;
                    }
                    beans.remove(index);
                    beans.addLast(b);
                    found = true;
                    break;
                }
            }
        }
        if (found) {
            selectedIndex = beans.size() - 1;
            showBorder = true;
            invalidateView();
        }
    }

    /**
     * Before layout the call is dropped. A timed sticker with the same getDuration value is
     * replaced. A new sticker with an empty rect is centred in boundRect or contentRect. An
     * existing one is moved and scaled from the bounds it was laid out against to the current
     * contentRect.
     */
    public void addSubtitleBean(TimedTextSticker subtitleBean, boolean selected) {
        if (!layoutDone) {
            return;
        }
        for (Sticker stickerV1 : beans) {
            if (stickerV1 instanceof TimedTextSticker
                    && subtitleBean.getDuration() == ((TimedTextSticker) stickerV1).getDuration()) {
                beans.remove(stickerV1);
                break;
            }
        }

        subtitleBean.setInterpolated(true);
        if (subtitleBean.getRect().isEmpty()) {
            RectF targetRect = boundRect == null ? contentRect : boundRect;
            subtitleBean.setInitialBounds(targetRect);
            subtitleBean.setPosition(targetRect.centerX(), targetRect.centerY());
            subtitleBean.rebuild(true);
        } else {
            RectF initialBounds = subtitleBean.getInitialBounds();
            if (initialBounds != null && !initialBounds.equals(contentRect)) {
                RectF beanBounds = subtitleBean.getRect();
                float beanWidth = beanBounds.width();
                float beanHeight = beanBounds.height();
                // Centre as a fraction of the old bounds. For example, old left 0 and width 1000,
                // with a sticker at left 400 and width 200, give 0.5. With a new width of 1500 the
                // centre becomes 750, and scaleBy receives 1.5.
                float centerXFraction =
                        (beanWidth / 2 + beanBounds.left - initialBounds.left) / initialBounds.width();
                float centerYFraction =
                        (beanBounds.top + beanHeight / 2 - initialBounds.top) / initialBounds.height();
                subtitleBean.setPosition(centerXFraction * contentRect.width() + contentRect.left, centerYFraction * contentRect.height() + contentRect.top);
                subtitleBean.scaleBy(contentRect.width() * 1f / initialBounds.width());
                subtitleBean.rebuild(true);
            }
            subtitleBean.setInitialBounds(contentRect);
        }

        beans.addLast(subtitleBean);
        // The sticker is selected only if the current time is in its range, but the border flag is
        // set either way.
        if (selected) {
            if (currentTime >= subtitleBean.getStartTime() &&
                    currentTime <= subtitleBean.getEndTime()) {
                selectedIndex = beans.size() - 1;
            }
            showBorder = true;
        } else {
            selectedIndex = -1;
            showBorder = false;
        }
        invalidateView();
        if (containerListener != null) {
            containerListener.onBeanAdded(subtitleBean);
        }
    }

    /**
     * Finds the timed sticker by its getDuration value and changes only the first match.
     */
    public void updateSubtitleTimes(long entryId, int startTime, int endTime) {
        for (Sticker bean : beans) {
            if (bean instanceof TimedTextSticker) {
                if (entryId == ((TimedTextSticker) bean).getDuration()) {
                    ((TimedTextSticker) bean).setTimeRange(startTime, endTime);
                    invalidateView();
                    break;
                }
            }
        }
    }

    /**
     * Changing the time can show or hide timed stickers, so a redraw is scheduled.
     */
    public void setCurrentVideoPosition(long pos) {
        currentTime = pos;
        invalidateView();
    }

    public void addTextBean(TextSticker sticker) {
        addBean(sticker);
    }

    /**
     * The new sticker goes on top and becomes the selection.
     */
    public void addBean(Sticker sticker) {
        beans.addLast(sticker);
        selectedIndex = beans.size() - 1;
        showBorder = true;
        invalidateView();
        if (containerListener != null) {
            containerListener.onBeanAdded(sticker);
        }
    }

    /**
     * Returns contentRect, which is null until the first layout.
     */
    public RectF getRect () {
        return contentRect;
    }

    /**
     * After layout, the argument must be non-null, since clipRect is computed from it. Before
     * layout, onLayout computes clipRect instead. Stickers wholly outside the new area are
     * recycled and removed.
     */
    public void setBoundRect(RectF boundRect) {
        this.boundRect = boundRect;
        if (layoutDone) {
            if (clipRect == null) {
                clipRect = new RectF();
            }
            clipRect.set(
                    this.boundRect.left - contentRect.left,
                    this.boundRect.top - contentRect.top,
                    this.boundRect.right - contentRect.left,
                    this.boundRect.bottom - contentRect.top);
        }
        removeOutsideBeans();
        invalidateView();
    }

    public RectF getBoundRect() {
        return boundRect;
    }

    /**
     * Returns the longest duration among the animated beans, doubled until it is
     * at least 1000, or 0 if there is no animated bean.
     */
    public int getDuration() {
        int duration = 0;
        for (Sticker b : beans) {
            if (b.getType() == 5) {
                AnimatedBean ab = (AnimatedBean) b;
                int bd = ab.getDuration();
                if (bd > duration) {
                    duration = bd;
                }
            }
        }
        if (duration == 0) {
            return 0;
        }

        int minDuration = 1000;
        // For example, a longest duration of 300 doubles to 600 and then 1200.
        while (duration < minDuration) {
            duration *= 2;
        }
        return duration;
    }

    /**
     * Returns the largest progress value among the animated beans, or 0 if
     * there is no animated bean.
     */
    public float getFrame() {
        float maxFrame = 0f;
        for (Sticker b : beans) {
            if (b.getType() == 5) {
                AnimatedBean a = (AnimatedBean) b;
                float cp = a.getProgress();
                if (cp > maxFrame) {
                    maxFrame = cp;
                }
            }
        }
        return maxFrame;
    }

    /**
     * Returns a new ARGB_8888 copy of the input with the visible stickers drawn on it. When there
     * is nothing to draw, the input itself is returned. Each sticker is shifted by the bound
     * origin, then scaled by ratio. For example, with boundRect at (100, 200), a sticker at (150,
     * 260) and a ratio of 2, it lands at (100, 120).
     */
    public Bitmap renderBeansToNewBitmap(Bitmap bitmap, float ratio, int currentTime) {
        if (bitmap == null || bitmap.isRecycled() || beans == null || beans.size() <= 0) {
            return bitmap;
        }
        Bitmap targetBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        RectF tmpRect = new RectF();
        for (Sticker bean : beans) {
            if (bean instanceof TimedTextSticker) {
                TimedTextSticker timedTextSticker = (TimedTextSticker)bean;
                if (currentTime < timedTextSticker.getStartTime()
                        || currentTime > timedTextSticker.getEndTime()) {
                    continue;
                }
            }
            if (bean instanceof FilterableBean) {
                // A watermark sticker is drawn only inside the range its time selector set;
                // stickers never given a base time have no range.
                EmojiBean emoji = ((FilterableBean) bean).getEmojiBean();
                if (emoji.baseTime > 0 && (currentTime < emoji.startTime || currentTime > emoji.endTime)) {
                    continue;
                }
            }
            RectF rect = bean.getRect();
            tmpRect.left = rect.left;
            tmpRect.top = rect.top;
            tmpRect.right = rect.right;
            tmpRect.bottom = rect.bottom;

            canvas.save();
            // Scaling comes first, so the later translate and rotate are in view units and are
            // scaled with everything else.
            canvas.scale(ratio, ratio);
            if (boundRect != null) {
                canvas.translate(-boundRect.left, -boundRect.top);
            } else {
                canvas.translate(-contentRect.left, -contentRect.top);
            }
            // Unlike onDraw, there is no color filter, clip or isInterpolated check here; timed
            // and watermark stickers are filtered by time only.
            canvas.rotate(bean.getRotation(), tmpRect.centerX(), tmpRect.centerY());
            // Type 5 stickers are drawn using the frame at currentTime modulo their duration. For
            // example, 2500 with a duration of 1000 picks the frame at 500.
            if (bean.getType() == 5) {
                Bitmap frame = ((AnimatedBean) bean).getFrameBitmap(currentTime % ((AnimatedBean) bean).getDuration());
                canvas.drawBitmap(frame, null, tmpRect, paint);
            } else {
                canvas.drawBitmap(bean.getBitmap(), null, tmpRect, paint);
            }
            canvas.restore();
        }
        return targetBitmap;
    }

    /**
     * Clears the given bitmap to transparent and draws only the stickers into it, with the same
     * time filtering and transforms as renderBeansToNewBitmap. The same bitmap is returned.
     */
    public Bitmap renderBeansInto(Bitmap bitmap, float ratio, int currentTime) {
        if (bitmap == null || bitmap.isRecycled() || beans == null || beans.size() <= 0) return bitmap;
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        RectF tmpRect = new RectF();
        for (Sticker b : beans) {
            if (b instanceof TimedTextSticker) {
                TimedTextSticker timedTextSticker = (TimedTextSticker)b;
                if (currentTime < timedTextSticker.getStartTime() || currentTime > timedTextSticker.getEndTime()) continue;
            }
            if (b instanceof FilterableBean) {
                EmojiBean emoji = ((FilterableBean) b).getEmojiBean();
                if (emoji.baseTime > 0 && (currentTime < emoji.startTime || currentTime > emoji.endTime)) continue;
            }
            RectF rect = b.getRect();
            tmpRect.left = rect.left;
            tmpRect.top = rect.top;
            tmpRect.right = rect.right;
            tmpRect.bottom = rect.bottom;

            canvas.save();
            canvas.scale(ratio, ratio);
            if (boundRect != null) {
                canvas.translate(-boundRect.left, -boundRect.top);
            } else {
                canvas.translate(-contentRect.left, -contentRect.top);
            }
            canvas.rotate(b.getRotation(), tmpRect.centerX(), tmpRect.centerY());
            if (b.getType() == 5) {
                Bitmap frame = ((AnimatedBean) b).getFrameBitmap(currentTime % ((AnimatedBean) b).getDuration());
                canvas.drawBitmap(frame, null, tmpRect, paint);
            } else {
                canvas.drawBitmap(b.getBitmap(), null, tmpRect, paint);
            }
            canvas.restore();
        }
        return bitmap;
    }

    /**
     * Returns null for no selection or for an index past the end of the list.
     */
    public Sticker getCurrentBean() {
        return selectedIndex == -1 || selectedIndex >= beans.size() ? null : beans.get(selectedIndex);
    }

    /**
     * Only a selected type 1 sticker is affected.
     */
    public void setShowSrc(boolean showSrc) {
        Sticker currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == 1) {
            ((FilterableBean)currentBean).setShowSource(showSrc);
            invalidateView();
        }
    }

    /**
     * Applies only to a selected type 1 sticker, and no redraw is scheduled.
     */
    public void setPaintMode(int mode) {
        Sticker currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == 1) {
            ((FilterableBean)currentBean).setPaintMode(mode);
        }
    }

    public void setPaintStyle(int style) {
        Sticker currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == 1) {
            ((FilterableBean)currentBean).setPaintStyle(style);
        }
    }

    /**
     * Checked at each press in paint mode, so a change applies from the next stroke.
     */
    public void setCanPaint(boolean canPaint) {
        this.canPaint = canPaint;
    }

    /**
     * Read on the next draw. No redraw is scheduled here.
     */
    public void setDrawPaintWidthCircle(boolean drawPaintCircle) {
        this.drawPaintCircle = drawPaintCircle;
    }

    private float bottomDeleteHeight = 0;

    public void setBottomDeleteHeight(int bottomDeleteHeight) {
        this.bottomDeleteHeight = bottomDeleteHeight;
    }

    /**
     * Fired when a press selects a sticker by its body or by a hit test, before onBeanSelected is
     * called.
     */
    public interface ItemSelectedListener {
        void onItemSelected();
    }

    /**
     * Typical order within a gesture: onTouchDown, onBeanSelected, onBeanTransformStart on every
     * applied move step rather than once, then onBeanReleased and onEditFinished on release.
     */
    public interface ContainerListener {
        void onTouchDown();
        void onEditFinished();
        void onBeanSelected(Sticker bean);
        void onBeanRemoved(int index, Sticker bean);
        void onBeanAdded(Sticker bean);
        void onBeanTransformStart();
        void onBeanRotateEnd(Sticker bean);
        void onBeanDeleteRequested(Sticker bean);
        void onBeanReleased(Sticker bean, boolean selectedNow);
    }

    /**
     * Holds the view weakly, so a queued message does not keep it alive. A message that arrives
     * after the view is collected does nothing.
     */
    private static class ViewRefreshHandler extends Handler {
        private final WeakReference<View> viewRef;

        private ViewRefreshHandler(View view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INVALIDATE:
                    if (viewRef.get() != null) {
                        viewRef.get().postInvalidate();
                    }
                    break;
            }
        }
    }

    /**
     * Distance between pointers 0 and 1 in view-local coordinates. For example, points (100, 100)
     * and (400, 500) give 500.
     */
    private float pointerDist(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, between -180 and 180. For
     * example, dx 0 and dy 100 give 90.
     */
    private float pointerAngle(MotionEvent event) {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        return (float)Math.toDegrees(Math.atan2(dy, dx));
    }

    // add default text
    public void setDefaultTextColor(boolean default_text_color) {
        this.defaultTextColor = default_text_color ? Color.BLACK : Color.WHITE;
    }

    private int defaultTextColor = Color.WHITE;

    /**
     * Returns null when there are no stickers at all. Otherwise it returns a list, possibly empty,
     * of copies of the timed stickers, so changes to it do not reach this view.
     */
    public List<TimedTextSticker> getSubtitleBeans() {
        List<TimedTextSticker> list = null;

        if (!beans.isEmpty()) {
            list = new ArrayList<>();

            for (Sticker bean : beans) {
                if (bean instanceof TimedTextSticker) {
                    list.add(((TimedTextSticker) bean).copy());
                }
            }
        }

        return list;
    }

    /**
     * Both checks are null-safe, and each returns false for null.
     */
    public boolean isPaintBean(Sticker b) {
        return b != null && b.getType() == 1;
    }

    public boolean isDeleteBean(Sticker b) {
        return b != null && b.getType() == 7;
    }
}
