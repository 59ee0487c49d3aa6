/*
 * Holds a list of stickers (image, text, filterable and animated items), draws them onto its own
 * canvas, and lets the user select, drag, pinch-scale, rotate, delete and edit them by touch.
 * onTouchEvent sets the selection and touchMode, and onDraw reads them to decide clipping, borders
 * and handle icons. Sticker rectangles are kept in screen coordinates and shifted by viewRect's
 * origin when drawn, so the first layout must have run before drawing or touching. An optional
 * bound rectangle limits placement: a sticker dragged fully outside it snaps back, and stickers
 * outside a newly set bound are dropped. Redraws are coalesced through postRedraw, and listeners
 * hear of add, select, move, release, remove and touch down/up.
 */
package com.dravelor.recorder.widget;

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
import android.graphics.RectF;
import android.graphics.Typeface;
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
import com.ox.component.log.Logger;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.image.model.PhotoItem;
import com.dravelor.recorder.image.model.TextBean;
import com.dravelor.recorder.utils.Spacing;
import com.dravelor.recorder.utils.ViewUtils;
import com.dravelor.recorder.video.container.module.AnimatedBean;
import com.dravelor.recorder.video.container.module.FilterableBean;
import com.dravelor.recorder.video.container.module.Sticker;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class WatermarkContainerView extends FrameLayout {
    /**
     * Resolved from the application instance once, when the class is first initialised, so it
     * keeps the language in effect at that moment.
     */
    private static final String DRAG_TO_DELETE_TEXT = RecordApplication.getInstance().getString(R.string.drag_to_delete);

    /**
     * Set by the first onLayout. viewRect and boundRectInView are computed only then, so later
     * layout passes do not refresh them.
     */
    private boolean laidOut = false;
    /**
     * This view's bounds in the same screen space as the sticker rects. Its left/top is subtracted
     * to get canvas coordinates, and it serves as the fallback area when no bound rect is set.
     */
    private RectF viewRect;
    private Drawable rotateDrawable;
    private Drawable settingDrawable;
    private Drawable closeDrawable;
    /**
     * Scratch rect reused for every sticker in onDraw; it holds the sticker rect shifted into
     * canvas coordinates.
     */
    private RectF scaledRect;
    private Drawable leftHandleDrawable;
    private Drawable rightHandleDrawable;
    private Drawable topHandleDrawable;
    private Drawable bottomHandleDrawable;
    /**
     * Cleared when a down lands on empty space; onDraw draws the selected sticker's border and
     * handles only while this is true.
     */
    private boolean touchActive = true;
    /**
     * Set when a down lands on the top-left corner; the sticker is removed on release unless a
     * move past the slop cleared the flag first.
     */
    private boolean deleteTouched = false;
    /**
     * Set when a down lands on the bottom-left corner; on release it turns on editMode, but only
     * for a type-1 sticker.
     */
    private boolean editTouched = false;
    private boolean editable = true;
    /**
     * While true, a down inside the selected sticker starts painting on it rather than moving it,
     * and onDraw draws a dashed border instead of handles.
     */
    private boolean editMode = false;

    private boolean showCircle = false;//是否展示提示的圆圈？

    private boolean circleDragging = false;//拖拽时下方是否出现拖拽圆圈提示
    /**
     * True only when an edit-mode down landed inside the selected sticker while editable; it gates
     * movePaint on moves and endPaint on release.
     */
    private boolean bodyGrabbed = false;

    /**
     * Dash of 2 dp on and 2 dp off with a phase of 1; it is set on borderPaint only while the
     * edit-mode border is drawn, then removed.
     */
    private DashPathEffect dashEffect;

    private Paint bitmapPaint;

    private Paint borderPaint;

    /**
     * Translucent black fill drawn under the hint circle, with selectedPaint's white stroke drawn
     * over it.
     */
    private Paint dimPaint;

    /**
     * Copy of the selected sticker's rect taken when it is grabbed; animateToRect uses it as the
     * place to return to.
     */
    private RectF selectedRect;

    private Vibrator vibrator;
    private Paint selectedPaint;
    
    /** Current text painter */
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Index into beans of the selected sticker, or -1 for none. hitTestBean moves a hit sticker to
     * the end of the list, so a selection made by touch is the last, topmost one.
     */
    private int selectIndex;

    /** -1 idle, 2 move, 3 pinch zoom, 4 released, 5 snapping back, 6 corner handle. */
    private int touchMode;

    Matrix matrix = new Matrix();

    /**
     * Last touch position in screen coordinates. Move handling overwrites it after each applied
     * step, so every step uses only the change since the previous event.
     */
    private float downX;
    private float downY;

    /**
     * Distance and angle between the first two pointers at the previous pinch event; each pinch
     * move scales by the span ratio and rotates by the angle difference.
     */
    float lastSpan = 1;
    float lastAngle = 0;

    /**
     * boundRect is in screen coordinates; boundRectInView is the same rect shifted by the view's
     * origin and is used to clip the canvas.
     */
    private RectF boundRect;
    private RectF boundRectInView;

    private ValueAnimator moveAnimator;

    /**
     * Set when a sticker is grabbed and cleared by the first move that is applied. If it is still
     * set on release, the gesture was a tap on the sticker. During a pinch it also holds back
     * scaling until the span changes by more than the touch slop.
     */
    private boolean dragStarted;

    /**
     * Records whether an edit-mode paint stroke actually moved, so endPaint is called only for
     * strokes that produced movePaint calls.
     */
    private boolean contentMoved;
    /**
     * Once a move passes the slop it stays true for the rest of the gesture, so later small moves
     * are still applied instead of being filtered again.
     */
    private boolean moved = false;

    /**
     * Redraw messages reach the view through a weak reference, so a queued message does not keep a
     * detached view reachable.
     */
    private static class RedrawHandler extends Handler {
        private final WeakReference<View> viewRef;

        private RedrawHandler(View view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The view may already have been collected, so it is read before postInvalidate is
            // called.
            if (msg.what == 0x101 && viewRef.get() != null) {
                viewRef.get().postInvalidate();
            }
        }
    }

    /**
     * Sticker chosen at touch down; the move and release code below use it directly rather than
     * looking it up again by index.
     */
    Sticker selectedBean;
    /**
     * True only when the drag began inside the already selected sticker's body; it is passed to
     * onBeanReleased.
     */
    private boolean fromBody;

    /**
     * When false, onTouchEvent returns false so touches pass to whatever lies beneath this view.
     */
    private boolean touchEnabled = true;

    /**
     * Value returned for touches that start no sticker gesture; true keeps this view receiving the
     * gesture even over empty space.
     */
    private boolean fullTouchable = false;

    /**
     * Drawing order is list order, so later entries are drawn above earlier ones, and hit testing
     * walks from the end.
     */
    private LinkedList<Sticker> beans;

    private RectF fullDrawRect = new RectF();

    private float bottomDeleteHeight = 0;
    /**
     * Converted from dp once per instance using the application context.
     */
    private float handleSize = DisplayUtils.dpToPx(AppContextHolder.getContext(), 20f);
    private float handleMargin = DisplayUtils.dpToPx(AppContextHolder.getContext(), 14f);
    private boolean fullRectMode = false;
    private boolean fromTouch = false;

    private boolean placeholderMode = false;
    private boolean settingEnabled = true;
    private LinkedList<Sticker> beanCache = new LinkedList<Sticker>();
    /**
     * Colour given to the default text sticker added by setPlaceholderMode; set through
     * setDefaultTextColor.
     */
    private int defaultTextColor = Color.WHITE;
    /**
     * Handler() binds to the looper of the thread constructing the view, so redraw messages are
     * handled there.
     */
    private Handler redrawHandler = new RedrawHandler(this);

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Returns the live list, so changes a caller makes to it affect drawing and hit testing
     * directly.
     */
    public LinkedList<Sticker> getBeans() {
        return beans;
    }

    /**
     * Turning placeholder mode on with hasDefaultString adds a text sticker at (0, 0) with the
     * default string, inside the bound rect or the view rect if there is none. Every other
     * combination removes each text sticker whose text equals the default string.
     */
    public void setPlaceholderMode(boolean placeholder, boolean hasDefaultString) {
        placeholderMode = placeholder;
        if (hasDefaultString && placeholderMode) {
            // Add default text
            TextBean textBean = new TextBean(getResources().getString(R.string.default_string),
                    0, 0, defaultTextColor, boundRect == null ? viewRect : boundRect);
            // A fresh lowercase UUID is set as the source, so each default text sticker gets its
            // own value.
            textBean.setSource(UUID.randomUUID().toString().toLowerCase());
            addTextBean(textBean);
        } else {
            removeDefaultText();
        }
    }

    /**
     * The given name reaches the PhotoItem constructor, after which setName stores a random
     * lowercase UUID on the item. addBean then selects the item and notifies the listener.
     */
    public void addImageBean(Bitmap bitmap, String name) {
        PhotoItem photoItem = new PhotoItem(0, 0, bitmap, boundRect == null ? viewRect : boundRect, name);
        photoItem.setName(UUID.randomUUID().toString().toLowerCase());
        addBean(photoItem);
    }

    private ContainerListener containerListener;

    public void setContainerListener(ContainerListener containerListener) {
        this.containerListener = containerListener;
    }

    private ItemSelectedListener itemSelectedListener;

    public void setItemSelectedListener(ItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public WatermarkContainerView(Context context) {
        this(context, null);
    }

    /**
     * Only this constructor, and the one-argument constructor that delegates here, runs init,
     * which creates the sticker list, paints and drawables that drawing and touch handling depend
     * on.
     */
    public WatermarkContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public WatermarkContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * settingEnabled still has its initial true value here, because setHaveSetting can only be
     * called after construction, so the setting icon is loaded.
     */
    private void init() {
        setWillNotDraw(false);
        // A hardware layer keeps the composited sticker drawing in an offscreen buffer when
        // acceleration is on.
        if (isHardwareAccelerated()) {
        	setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        rotateDrawable = getResources().getDrawable(R.drawable.rotate);
        if (settingEnabled) {
            settingDrawable = getResources().getDrawable(R.drawable.sticker_setting);
        }

        closeDrawable = getResources().getDrawable(R.drawable.close_emoji);

        leftHandleDrawable = getResources().getDrawable(R.drawable.touch_move_left);
        rightHandleDrawable = getResources().getDrawable(R.drawable.touch_move_right);
        topHandleDrawable = getResources().getDrawable(R.drawable.touch_move_top);
        bottomHandleDrawable = getResources().getDrawable(R.drawable.touch_move_bottom);


        scaledRect = new RectF();
        selectedRect = new RectF();

        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        beans = new LinkedList<>();
        // -1 means nothing is selected; onDraw and getCurrentBean treat any out-of-range index the
        // same way.
        selectIndex = -1;

        textPaint.setTextSize(DisplayUtils.spToPx(AppContextHolder.getContext(), 15));
        textPaint.setTextAlign(Paint.Align.CENTER);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(getResources().getColor(R.color.image_edit_text_bound_color));
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(AppContextHolder.getContext(), 1));
        borderPaint.setStyle(Paint.Style.STROKE);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setColor(Color.WHITE);
        selectedPaint.setStrokeWidth(DisplayUtils.dpToPx(AppContextHolder.getContext(), 2));

        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(Color.parseColor("#33000000"));

        float dashLen = DisplayUtils.dpToPx(AppContextHolder.getContext(), 2);
        // The interval array alternates dash length and gap length; both are 2 dp.
        dashEffect = new DashPathEffect(new float[]{dashLen, dashLen}, 1);
    }
    /**
     * Only the first layout records viewRect and derives boundRectInView. A bound set earlier
     * through setBoundRect is converted here, since that method can convert only after layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            viewRect = ViewUtils.getViewBounds(this);
            if (boundRect != null) {
                if (boundRectInView == null) {
                    boundRectInView = new RectF();
                }
                // The bound is shifted by the view's screen origin; for example, a bound at left
                // 100, top 300 in a view placed at (0, 200) becomes left 100, top 100 on the
                // canvas.
                boundRectInView.set(boundRect.left - viewRect.left, boundRect.top - viewRect.top,
                        boundRect.right - viewRect.left, boundRect.bottom - viewRect.top);
            }
            laidOut = true;
        }
    }

    /**
     * Walks from the topmost (last) sticker down and maps the point through each sticker's
     * rotation matrix before testing it against the unrotated rect. A hit sticker is moved to the
     * end of the list, and len - 1 is returned as its new index. Example: [A, B, C] with a hit on
     * A becomes [B, C, A] and returns 2. onlyEmoji limits hits to type 1. Returns -1 when nothing
     * is hit.
     */
    private int hitTestBean(float x, float y, boolean onlyEmoji) {
        if (beans != null) {
            int len = beans.size();
            for (int i = len - 1; i >= 0; i--) {
                Sticker bean = beans.get(i);
                if (onlyEmoji) {
                    if (bean.getType() == 1) {
                        float[] mappedPoint = new float[2];
                        bean.getRotationMatrix().mapPoints(mappedPoint, new float[] { x, y });
                        if (bean.getRect().contains(mappedPoint[0], mappedPoint[1])) {

                            // Move the bean to last position
                            beans.remove(i);
                            beans.addLast(bean);
                            return len - 1;
                        }
                    }
                } else {
                    float[] mappedPoint = new float[2];
                    bean.getRotationMatrix().mapPoints(mappedPoint, new float[] { x, y });

                    if (bean.getRect().contains(mappedPoint[0], mappedPoint[1])) {

                        // Move the bean to last position
                        beans.remove(i);
                        beans.addLast(bean);
                        return len - 1;
                    }
                }
            }
        }
        return -1;
    }

    public void setTouchable(boolean touchable) {
        this.touchEnabled = touchable;
    }

    /**
     * With no stickers, or before layout, only placeholder tap tracking runs. Otherwise a
     * single-finger down picks a mode from where it lands on the selected sticker: bottom-right
     * corner scales and rotates (6), top-left deletes on release, bottom-left opens edit mode on
     * release, and the body drags (2). A down anywhere else selects whatever sticker is hit. A
     * second finger starts a pinch (3); release or cancel finishes the gesture.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean handled = true;
        if (touchEnabled) {
            if (containerListener != null) {
                // onTouchDown fires for every down while touch is enabled, even when there are no
                // stickers.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    containerListener.onTouchDown();
                }
            }
            if (!laidOut || beans == null || beans.size() == 0) {
                if (placeholderMode) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            tapPending = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float moveX = event.getRawX();
                            float moveY = event.getRawY();
                            float diffX = moveX - downX;
                            float diffY = moveY - downY;
                            // Spacing.smallSpacing acts as the tap slop: moving this far on either
                            // axis stops the gesture from counting as a tap.
                            if (Math.abs(diffX) >= Spacing.smallSpacing
                                    || Math.abs(diffY) >= Spacing.smallSpacing) {
                                tapPending = false;
                            }
                            break;
                        default:
                            if (tapPending) {
                            }
                            break;
                    }
                }
                return fullTouchable;
            } else {
                // Masking strips the pointer index, so second-finger down and up arrive as
                // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (event.getPointerCount() == 1) {
                            downX = event.getRawX();
                            downY = event.getRawY();
                            touchActive = true;
                            moved = false;
                            fromBody = false;
                            if (selectIndex >= 0 && selectIndex < beans.size()) {
                                selectedBean = beans.get(selectIndex);
                                float[] mappedPoint = new float[2];
                                // The raw screen point is mapped into the selected sticker's
                                // unrotated frame, so the corner distances below are correct at
                                // any rotation.
                                selectedBean.getRotationMatrix().mapPoints(mappedPoint, new float[] { downX, downY });
                                float dx;
                                float dy;
                                RectF rect = selectedBean.getRect();
                                dx = mappedPoint[0] - rect.right;
                                dy = mappedPoint[1] - rect.bottom;
                                // d1 is the distance to the bottom-right corner, d2 to the
                                // top-left and d3 to the bottom-left; each is compared with
                                // HANDLE_RADIUS plus mediumSpacing.
                                float d1 = (float) Math.sqrt(dx * dx + dy * dy);
                                dx = mappedPoint[0] - rect.left;
                                dy = mappedPoint[1] - rect.top;
                                float d2 = (float) Math.sqrt(dx * dx + dy * dy);
                                dx = mappedPoint[0] - rect.left;
                                dy = mappedPoint[1] - rect.bottom;
                                float d3 = (float) Math.sqrt(dx * dx + dy * dy);
                                // In edit mode, a down inside the selected sticker starts a paint
                                // stroke. Otherwise the down may switch to another type-1 sticker,
                                // or the gesture becomes inactive.
                                if (editMode) {
                                    if (rect.contains(mappedPoint[0], mappedPoint[1])) {
                                        if (editable) {
                                            bodyGrabbed = true;
                                            contentMoved = false;
                                            circleDragging = false;
                                            ((FilterableBean)selectedBean).beginPaint(downX - rect.left, downY - rect.top);
                                        }
                                        selectedBean.setSelected(true);
                                        touchMode = -1;
                                        postRedraw();
                                        return handled;
                                    }

                                    // onlyEmoji is true, so in edit mode only type-1 stickers can
                                    // take over the selection.
                                    int hitBeanIndex = hitTestBean(downX, downY, true);
                                    if (hitBeanIndex != -1) {
                                        selectIndex = hitBeanIndex;
                                        selectedBean = beans.get(selectIndex);
                                        selectedBean.setSelected(true);

                                        postRedraw();
                                        touchMode = -1;
                                        return handled;
                                    }

                                    touchMode = -1;
                                    touchActive = false;
                                    break;
                                }
                                // Inside the rect, the corners are checked in this order:
                                // bottom-right (scale and rotate), top-left (delete), then
                                // bottom-left (setting). Any other point in the body starts a drag
                                // with fromBody set.
                                if (rect.contains(mappedPoint[0], mappedPoint[1])) {
                                    if (d1 <= FilterableBean.HANDLE_RADIUS + Spacing.mediumSpacing) {
                                        touchMode = 6;
                                    } else if (d2 <= FilterableBean.HANDLE_RADIUS + Spacing.mediumSpacing) {
                                        deleteTouched = true;
                                    } else if (settingEnabled && d3 <= FilterableBean.HANDLE_RADIUS + Spacing.mediumSpacing) {
                                        // setting
                                        editTouched = true;
                                    } else {
                                        touchMode = 2;
                                        dragStarted = true;
                                        fromBody = true;
                                        if (itemSelectedListener != null) {
                                            itemSelectedListener.onItemSelected();
                                        }
                                    }
                                    postRedraw();
                                    selectedBean.setSelected(true);
                                    selectedRect.set(selectedBean.getRect());
                                    if (containerListener != null) {
                                        containerListener.onBeanSelected(selectedBean);
                                    }
                                    return handled;
                                } else if (d1 <= FilterableBean.HANDLE_RADIUS + Spacing.mediumSpacing) {
                                    //drag bottom right corner to adjust size and rotation
                                    selectedBean.setSelected(true);
                                    postRedraw();
                                    touchMode = 6;
                                    return handled;
                                } else if (settingEnabled && d3 <= FilterableBean.HANDLE_RADIUS + Spacing.mediumSpacing) {
                                    selectedBean.setSelected(true);
                                    postRedraw();
                                    editTouched = true;
                                    return handled;
                                } else if (d2 <= FilterableBean.HANDLE_RADIUS + Spacing.mediumSpacing) {
                                    selectedBean.setSelected(true);
                                    postRedraw();
                                    deleteTouched = true;
                                    return handled;
                                } else {
                                    // Away from every handle, any sticker under the finger is
                                    // brought to the top, selected and starts a drag.
                                    int hitBeanIndex = hitTestBean(downX, downY, false);
                                    if (hitBeanIndex != -1) {
                                        dragStarted = true;
                                        touchMode = 2;
                                        selectIndex = hitBeanIndex;
                                        selectedBean = beans.get(selectIndex);
                                        selectedBean.setSelected(true);
                                        selectedRect.set(selectedBean.getRect());
                                        postRedraw();

                                        if (itemSelectedListener != null) {
                                            itemSelectedListener.onItemSelected();
                                        }
                                        if (containerListener != null) {
                                            containerListener.onBeanSelected(selectedBean);
                                        }
                                        return handled;
                                    }
                                    // Empty space: the border and handles are hidden and the
                                    // gesture may still end as a tap.
                                    touchMode = -1;
                                    touchActive = false;
                                    tapPending = true;
                                }
                            } else {
                                int hitBeanIndex = hitTestBean(downX, downY, false);
                                if (hitBeanIndex != -1) {
                                    dragStarted = true;
                                    touchMode = 2;
                                    selectIndex = hitBeanIndex;
                                    selectedBean = beans.get(selectIndex);
                                    selectedBean.setSelected(true);
                                    selectedRect.set(selectedBean.getRect());
                                    postRedraw();

                                    if (itemSelectedListener != null) {
                                        itemSelectedListener.onItemSelected();
                                    }
                                    if (containerListener != null) {
                                        containerListener.onBeanSelected(selectedBean);
                                    }
                                    return handled;
                                }
                                touchMode = -1;
                                touchActive = false;
                                tapPending = true;
                            }
                        }
                        break;

                    // Pointer 0's view-local coordinates are shifted by the view's screen origin
                    // to match the screen-space sticker rects before hit testing.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastSpan = getPointerSpan(event);
                        lastAngle = getPointerAngle(event);
                        int hitBeanIndex = hitTestBean(event.getX(0) + viewRect.left,
                                event.getY(0) + viewRect.top, false);
                        if (hitBeanIndex != -1) {
                            touchMode = 3;
                            dragStarted = true;
                            selectIndex = hitBeanIndex;
                            selectedBean = beans.get(selectIndex);
                            selectedBean.setSelected(true);
                            selectedRect.set(selectedBean.getRect());
                            postRedraw();
                            return handled;
                        }
                        // A second finger over empty space makes the whole gesture inactive.
                        touchMode = -1;
                        touchActive = false;
                        postRedraw();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The single-finger path runs in edit mode, with one pointer, or when no
                        // pinch is active; a two-finger pinch in mode 3 goes to the else branch.
                        if (editMode || event.getPointerCount() <= 1 || touchMode != 3) {
                            float moveX = event.getRawX();
                            float moveY = event.getRawY();
                            float diffX = moveX - downX;
                            float diffY = moveY - downY;
                            // Example: a down at x 100 followed by moves to 103 and 110 applies 3
                            // and then 7 pixels once the slop is passed, because downX advances
                            // after each step.
                            if (moved || Math.abs(diffX) >= Spacing.smallSpacing || Math.abs(diffY) >= Spacing.smallSpacing) {
                                Logger.d("TextBean", "" + downX + "    " + downY + "    " + moveX + "    " + moveY);
                                moved = true;
                                // Edit-mode painting passes the previous and current points
                                // relative to the sticker's top-left corner, then advances the
                                // stored point.
                                if (editMode && bodyGrabbed) {
                                    contentMoved = true;
                                    circleDragging = true;
                                    RectF rect = selectedBean.getRect();
                                    ((FilterableBean)selectedBean).movePaint(downX - rect.left, downY - rect.top,
                                            moveX - rect.left, moveY - rect.top);
                                    downX = moveX;
                                    downY = moveY;
                                    postRedraw();
                                    break;
                                }
                                // A real move cancels a pending delete or edit, so dragging away
                                // from a corner never removes or edits the sticker.
                                deleteTouched = false;
                                editTouched = false;
                                if (touchMode == 2) {
                                    if (containerListener != null) {
                                        containerListener.onMoveStarted();
                                    }
                                    // Drag Bean
                                    dragStarted = false;
                                    tapPending = false;
                                    selectedBean.moveBy(diffX, diffY);
                                    // Recomputed on every move, so only the position after the
                                    // last move decides whether the sticker snaps back on release.
                                    outOfBounds = isOutsideBound(selectedBean.getRect());
                                    downX = moveX;
                                    downY = moveY;
                                    postRedraw();

                                } else if (touchMode == 6) {
                                    // Adjust scale and rotation
                                    if (containerListener != null) {
                                        containerListener.onMoveStarted();
                                    }
                                    dragStarted = false;
                                    tapPending = false;

                                    // The sticker derives its new scale and rotation from the
                                    // previous and current corner-drag points.
                                    selectedBean.transformByTouch(downX, downY, moveX, moveY);
                                    downX = moveX;
                                    downY = moveY;
                                    postRedraw();
                                } else if (touchMode == 7) {
                                    if (containerListener != null) {
                                        containerListener.onMoveStarted();
                                    }
                                    dragStarted = false;
                                    tapPending = false;

                                    // Both points are mapped into the sticker's frame, so the x
                                    // difference is measured along the sticker's own axis whatever
                                    // its rotation.
                                    float[] touch0 = new float[2];
                                    selectedBean.getRotationMatrix().mapPoints(touch0, new float[] { downX, downY });

                                    float[] touch1 = new float[2];
                                    selectedBean.getRotationMatrix().mapPoints(touch1, new float[] { moveX, moveY });

                                    float diffX1 = touch1[0] - touch0[0];

                                    selectedBean.setMinScale(diffX1);
                                    downX = moveX;
                                    downY = moveY;
                                    postRedraw();
                                } else if (touchMode == 8) {
                                    if (containerListener != null) {
                                        containerListener.onMoveStarted();
                                    }
                                    dragStarted = false;
                                    tapPending = false;

                                    // Same frame mapping as above; the x difference becomes the
                                    // stroke width argument.
                                    float[] touch0 = new float[2];
                                    selectedBean.getRotationMatrix().mapPoints(touch0, new float[] { downX, downY });

                                    float[] touch1 = new float[2];
                                    selectedBean.getRotationMatrix().mapPoints(touch1, new float[] { moveX, moveY });

                                    float diffX1 = touch1[0] - touch0[0];

                                    selectedBean.setStrokeWidth(diffX1);
                                    downX = moveX;
                                    downY = moveY;
                                    postRedraw();
                                } else if (touchMode == 9) {
                                    if (containerListener != null) {
                                        containerListener.onMoveStarted();
                                    }
                                    dragStarted = false;
                                    tapPending = false;

                                    // Here the y difference in the sticker's frame is used, for
                                    // the corner radius.
                                    float[] touch0 = new float[2];
                                    selectedBean.getRotationMatrix().mapPoints(touch0, new float[] { downX, downY });

                                    float[] touch1 = new float[2];
                                    selectedBean.getRotationMatrix().mapPoints(touch1, new float[] { moveX, moveY });

                                    float diffY1 = touch1[1] - touch0[1];

                                    selectedBean.setCornerRadius(diffY1);
                                    downX = moveX;
                                    downY = moveY;
                                    postRedraw();
                                } else if (touchMode == 10) {
                                    if (containerListener != null) {
                                        containerListener.onMoveStarted();
                                    }
                                    dragStarted = false;
                                    tapPending = false;

                                    // The y difference in the sticker's frame sets the shadow
                                    // radius.
                                    float[] touch0 = new float[2];
                                    selectedBean.getRotationMatrix().mapPoints(touch0, new float[] { downX, downY });

                                    float[] touch1 = new float[2];
                                    selectedBean.getRotationMatrix().mapPoints(touch1, new float[] { moveX, moveY });

                                    float diffY1 = touch1[1] - touch0[1];

                                    selectedBean.setShadowRadius(diffY1);
                                    downX = moveX;
                                    downY = moveY;
                                    postRedraw();
                                }
                            }
                        } else {
                            float span = getPointerSpan(event);
                            // Right after a pinch grabs a sticker, changes in span within the
                            // touch slop are ignored, so placing the second finger does not scale
                            // the sticker at once.
                            if (dragStarted && Math.abs(span - lastSpan) <= ViewConfiguration.getTouchSlop()) {
                                return handled;
                            }
                            if (containerListener != null) {
                                containerListener.onMoveStarted();
                            }
                            dragStarted = false;
                            float newAngle = getPointerAngle(event);
                            // Crossing the ±180° seam of atan2, for example from 179 to -179,
                            // gives -358, which is the same turn as +2 modulo 360.
                            float diffAngle = newAngle - lastAngle;

                            // Scale is relative to the previous event, not to the start of the
                            // pinch. For example, a span of 300 px after a lastSpan of 200 px
                            // scales by 1.5. The bean turns by the angle change in degrees.
                            float pitchFactor = span / lastSpan;

                            selectedBean.rotateBy(diffAngle);
                            selectedBean.scaleBy(pitchFactor);
                            lastAngle = getPointerAngle(event);
                            lastSpan = span;
                            postRedraw();
                            return handled;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Defaults to fullTouchable but is forced true when a sticker gesture mode
                        // was active, so such a gesture is always reported as handled.
                        handled = fullTouchable;
                        if (touchMode == 2 || touchMode == 6
                                || touchMode == 7 || touchMode == 8
                                || touchMode == 9 || touchMode == 10
                                || touchMode == 3) {
                            handled = true;
                        }
                        if (selectedBean != null) {
                            selectedBean.setSelected(false);
                        }
                        // Removal happens only here, at release, and only if no applied move
                        // cleared the flag.
                        if (deleteTouched) {
                            deleteTouched = false;
                            removeBean(selectIndex);
                        }
                        if (editTouched) {
                            if (selectedBean.getType() == 1) {
                            	editTouched = false;
                                editMode = true;
                            }
                        }
                        // dragStarted still being set means the grabbed sticker was never moved,
                        // so it is reported as released. The mode 4 set here remains only in edit
                        // mode, because the reset below overwrites it otherwise.
                        if (event.getPointerCount() == 1 && dragStarted) {
                            if (placeholderMode && getCurrentBean() != null) {
                                if (getCurrentBean() instanceof TextBean && getResources().getString(R.string.default_string).equals(
                                        ((TextBean)selectedBean).getText())) {

                                }
                            }
                            if (containerListener != null) {
                                containerListener.onBeanReleased(selectedBean, fromBody);
                                touchMode = 4;
                            }
                        }
                        if (placeholderMode && event.getPointerCount() == 1 && tapPending
                                && boundRect != null && boundRect != null && boundRect.contains(downX, downY)) {
                        }
                        // onTouchUp is sent only when the event counts as handled.
                        if (containerListener != null) {
                            if (handled) {
                                containerListener.onTouchUp();
                            }
                        }
                        // A sticker left fully outside the bound animates back to where it was
                        // grabbed; full-rect mode never snaps back.
                        if (boundRect != null && !fullRectMode && outOfBounds) {
                            animateToRect(selectedBean.getRect());
                        }
                        outOfBounds = false;
                        moved = false;
                        dragStarted = false;
                        tapPending = false;
                        
                        // Outside edit mode the mode returns to idle, so onDraw clips to the bound
                        // again. In edit mode, a paint stroke that actually moved is closed with
                        // endPaint.
                        if (!editMode) {
                            touchMode = -1;
                        } else if (bodyGrabbed && contentMoved) {
                            circleDragging = false;
                            ((FilterableBean)selectedBean).endPaint();
                        }
                        bodyGrabbed = false;
                        postRedraw();
                        return handled;
                }
                handled = fullTouchable;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    public void setFullTouchable(boolean fullTouchable) {
        this.fullTouchable = fullTouchable;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * True when the rect does not overlap the bound at all; touching edges counts as outside.
     * Example: a bound spanning x 0 to 100 and a rect from x 100 to 150 gives 100 > 100 false, so
     * the rect is outside. An empty or missing bound falls back to viewRect.
     */
    private boolean isOutsideBound(RectF rect) {
        RectF bound = (boundRect == null || boundRect.isEmpty()) ? viewRect : boundRect;
        return !(bound.top < rect.bottom) || !(bound.bottom > rect.top)
                || !(bound.left < rect.right) || !(bound.right > rect.left);
    }

    /**
     * Recycles each removed sticker and clears the selection, even when nothing was removed.
     */
    private void removeOutOfBoundsBeans() {
        if (beans == null || beans.isEmpty()) {
            return;
        }
        Iterator<Sticker> it = beans.iterator();
        while (it.hasNext()) {
            Sticker bean = it.next();
            if (isOutsideBound(bean.getRect())) {
                it.remove();
                bean.recycle();
            }
        }
        selectIndex = -1;
    }

    private boolean outOfBounds = false;

    /**
     * dx and dy point from the current centre back to the grabbed centre. The animated value falls
     * from 1 to 0 over 100 ms, and each frame passes selectedRect with the offset scaled by it;
     * for example, dx = -200 gives -100 halfway through. A cancel applies the full offset at once.
     */
    private void animateToRect(final RectF rect) {
        final float dx = selectedRect.centerX() - rect.centerX();
        final float dy = selectedRect.centerY() - rect.centerY();
        selectedBean.getBounds().offset(dx, dy);
        moveAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        moveAnimator.setDuration(100);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Mode 5 stops onDraw from clipping to the bound, so the sticker stays visible
                // while it returns.
                touchMode = 5;
                float fraction = ((Float)animation.getAnimatedValue()).floatValue();
                float offsetX = dx * fraction;
                float offsetY = dy * fraction;
                selectedBean.setBoundsFrom(selectedRect, offsetX, offsetY);
                postRedraw();
            }
        });
        moveAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                touchMode = -1;
                selectedBean.setBoundsFrom(selectedRect, dx, dy);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                touchMode = -1;
            }
        });
        moveAnimator.start();
    }

    /**
     * Set by a down that grabs nothing and cleared by any applied move or release; it marks a
     * gesture that may still be a tap.
     */
    private boolean tapPending = false;

    /**
     * Draws every unselected sticker in list order, then draws the selected one on top with its
     * decorations. Each rect is shifted into canvas space, rotated about its centre and stretched
     * to the rect, and type-1 stickers get a colour filter. Clipping to the bound happens only
     * when idle (mode -1), so a sticker under a gesture stays visible outside the bound.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap;
        int count = beans.size();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                if (i != selectIndex) {
                    Sticker bean = beans.get(i);
                    RectF rect = bean.getRect();
                    scaledRect.left = rect.left - viewRect.left;
                    scaledRect.top = rect.top - viewRect.top;
                    scaledRect.right = rect.right - viewRect.left;
                    scaledRect.bottom = rect.bottom - viewRect.top;
                    // Saving and restoring per sticker keeps one sticker's rotation and clip from
                    // affecting the next.
                    int layerCount = canvas.save();
                    if (boundRectInView != null && touchMode == -1) {
                        canvas.clipRect(boundRectInView);
                    }
                    canvas.rotate(bean.getRotation(), scaledRect.centerX(), scaledRect.centerY());
                    if (bean.getType() == 1) {
                        bitmapPaint.setColorFilter(buildColorFilter((FilterableBean)bean));
                    } else {
                        bitmapPaint.setColorFilter(null);
                    }
                    bitmap = bean.getBitmap();
                    // A missing or recycled bitmap is skipped rather than drawn.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, null, scaledRect, bitmapPaint);
                    }
                    canvas.restoreToCount(layerCount);
                }
            }
            if (selectIndex < count && selectIndex >= 0) {
                Sticker selectBean = beans.get(selectIndex);
                RectF rect = selectBean.getRect();
                RectF handleRect = selectBean.getBottomRightHandle();
                RectF settingRect = selectBean.getTopRightHandle();
                RectF topLeftRect = selectBean.getTopLeftHandle();

                scaledRect.left = rect.left - viewRect.left;
                scaledRect.top = rect.top - viewRect.top;
                scaledRect.right = rect.right - viewRect.left;
                scaledRect.bottom = rect.bottom - viewRect.top;
                int save = canvas.save();
                if (boundRectInView != null && touchMode == -1) {
                    canvas.clipRect(boundRectInView);
                }
                // Full-rect mode draws the selected sticker unrotated into fullDrawRect instead of
                // its own rect.
                if (fullRectMode) {
                    bitmap = selectBean.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, null, fullDrawRect, bitmapPaint);
                    }
                } else {
                    canvas.rotate(selectBean.getRotation(), scaledRect.centerX(), scaledRect.centerY());
                    if (selectBean.getType() == 1) {
                        bitmapPaint.setColorFilter(buildColorFilter((FilterableBean)selectBean));
                    } else {
                        bitmapPaint.setColorFilter(null);
                    }
                    bitmap = selectBean.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, null, scaledRect, bitmapPaint);
                    }
                }
                canvas.restoreToCount(save);

                if (editMode) {
                    if (selectBean.getType() == 1) {
                        int layerSaved = canvas.save();
                        canvas.rotate(selectBean.getRotation(), scaledRect.centerX(), scaledRect.centerY());
                    	borderPaint.setPathEffect(dashEffect);
                    	canvas.drawRect(scaledRect, borderPaint);
                    	borderPaint.setPathEffect(null);
                    	canvas.restoreToCount(layerSaved);
                    }
                } else {
                    // The border and handles are hidden during a pinch and after a down on empty
                    // space; while dragging the corner (mode 6) only the rotate icon is shown.
                    if (touchActive && touchMode != 3) {
                        int layerSaved = canvas.save();
                        canvas.rotate(selectBean.getRotation(), scaledRect.centerX(), scaledRect.centerY());
                        canvas.drawRect(scaledRect, borderPaint);

                        if (touchMode == 6) {
                            // Handle rects are shifted into canvas space and rounded with +0.5
                            // before the int cast; for example, 10.6 becomes 11.
                            rotateDrawable.setBounds((int) (handleRect.left - viewRect.left + .5f),
                                    (int) (handleRect.top - viewRect.top + .5f), (int) (handleRect.right - viewRect.left + .5f),
                                    (int) (handleRect.bottom - viewRect.top + .5f));
                            rotateDrawable.draw(canvas);
                        } else {
                            rotateDrawable.setBounds((int) (handleRect.left - viewRect.left + .5f),
                                    (int) (handleRect.top - viewRect.top + .5f), (int) (handleRect.right - viewRect.left + .5f),
                                    (int) (handleRect.bottom - viewRect.top + .5f));
                            rotateDrawable.draw(canvas);
                            //setting
                            if (settingEnabled && selectBean.getType() == 1) {
                                settingDrawable.setBounds((int) (settingRect.left - viewRect.left + .5f),
                                        (int) (settingRect.top - viewRect.top + .5f), (int) (settingRect.right - viewRect.left + .5f),
                                        (int) (settingRect.bottom - viewRect.top + .5f));
                                settingDrawable.draw(canvas);
                            }
                            //emoji close
                            closeDrawable.setBounds((int) (topLeftRect.left - viewRect.left + .5f),
                                    (int) (topLeftRect.top - viewRect.top + .5f), (int) (topLeftRect.right - viewRect.left + .5f),
                                    (int) (topLeftRect.bottom - viewRect.top + .5f));
                            closeDrawable.draw(canvas);
                        }
                        canvas.restoreToCount(layerSaved);
                    }
                }
                // Both hint circles use the sticker's ring radius and draw only when their flags
                // are on.
                if (selectBean instanceof FilterableBean) {
                    drawBoundCircle(canvas, ((FilterableBean)selectBean).getRingRadius());
                    drawDragCircle(canvas, ((FilterableBean)selectBean).getRingRadius());
                }
            }
        }
    }
    
    /**
     * Builds a filter from a hue rotation, then saturation, then a scale of RGB by params.scale
     * and of alpha by 1 - fade; a fade of 0.25 keeps 75 % opacity. The default-filter branch uses
     * rotation 0, saturation 1 and scale 1, giving the identity. A new filter is built for each
     * type-1 sticker on every draw.
     */
    public ColorMatrixColorFilter buildColorFilter(FilterableBean emoji) {
    	if (emoji.isDefaultFilter()) {
    		emoji.getFilterParams();
    		ColorMatrix rotateMatrix = new ColorMatrix();
            rotateMatrix.setRotate(0, 0);
            rotateMatrix.setRotate(1, 0);
            rotateMatrix.setRotate(2, 0);
            
            ColorMatrix saturation = new ColorMatrix();
    		saturation.setSaturation(1);
    		
    		ColorMatrix scaleMatrix = new ColorMatrix();
            scaleMatrix.setScale(1f, 1f, 1f, 1f);

            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.postConcat(rotateMatrix);
            colorMatrix.postConcat(saturation);
            colorMatrix.postConcat(scaleMatrix);
        	
    		return new ColorMatrixColorFilter(colorMatrix);
    	} else {
    		FilterableBean.FilterParams params = emoji.getFilterParams();
            ColorMatrix rotateMatrix = new ColorMatrix();
            rotateMatrix.setRotate(0, params.hue);
            rotateMatrix.setRotate(1, params.hue);
            rotateMatrix.setRotate(2, params.hue);
            
            ColorMatrix saturation = new ColorMatrix();
    		saturation.setSaturation(params.saturation);
    		
    		ColorMatrix scaleMatrix = new ColorMatrix();
            scaleMatrix.setScale(params.scale, params.scale, params.scale, 1 - params.fade);

            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.postConcat(rotateMatrix);
            colorMatrix.postConcat(saturation);
            colorMatrix.postConcat(scaleMatrix);
        	
    		return new ColorMatrixColorFilter(colorMatrix);
    	}
    }
    
    /**
     * Centred on the bound rect, or the view rect if there is none; the translucent fill is drawn
     * first, then the white stroke over it.
     */
    private void drawBoundCircle(Canvas canvas, float radius) {
        if (showCircle) {
            RectF centerRect = (boundRect == null) ? viewRect : boundRect;
            canvas.drawCircle(centerRect.centerX(), centerRect.centerY(), radius, dimPaint);
            canvas.drawCircle(centerRect.centerX(), centerRect.centerY(), radius, selectedPaint);
        }
    }

    /**
     * Follows the current paint point, shifted from screen into canvas coordinates.
     */
    private void drawDragCircle(Canvas canvas, float radius) {
        if (circleDragging) {
        	canvas.drawCircle(downX - viewRect.left, downY - viewRect.top, radius, selectedPaint);
        }
    }

    /**
     * Posts at most one pending message, so many calls between frames lead to a single
     * postInvalidate on the handler's thread.
     */
    public void postRedraw() {
        if (!redrawHandler.hasMessages(0x101)) {
            redrawHandler.sendEmptyMessage(0x101);
        }
    }

    public void setHaveSetting(boolean haveSetting) {
        settingEnabled = haveSetting;
    }

    /**
     * An out-of-range index removes nothing, yet the listener is still told, with a null sticker.
     * A valid removal recycles the sticker and clears the selection; placeholder mode skips the
     * redraw.
     */
    public void removeBean(int index) {
        Sticker removedBean = null;
        if (index < beans.size() && index >= 0) {
            removedBean = beans.remove(index);
            removedBean.recycle();
            selectIndex = -1;
            if (!placeholderMode) {
                postRedraw();
            }
        }
        if (containerListener != null) {
            containerListener.onBeanRemoved(index, removedBean);
        }
    }

    /**
     * Removes and recycles each text sticker whose text equals the default string, clearing the
     * selection whenever one is removed.
     */
    private void removeDefaultText() {
        if (beans == null || beans.size() <= 0) {
            return;
        }
        Iterator<Sticker> it = beans.iterator();
        while (it.hasNext()) {
            Sticker bean = it.next();
            if (bean instanceof TextBean
                    && getResources().getString(R.string.default_string).equals(((TextBean)bean).getText())) {
                it.remove();
                bean.recycle();
                selectIndex = -1;
            }
        }
        postRedraw();
    }

    /**
     * Recycles and drops every sticker without notifying the listener.
     */
    public void clearBeans() {
        if (beans != null && beans.size() > 0) {
            for (Sticker bean : beans) {
                bean.recycle();
            }
            beans.clear();
            selectIndex = -1;
            postRedraw();
        }
    }

    public void addTextBean(TextBean bean) {
        addBean(bean);
    }

    /**
     * Selects the last added sticker but sends no onBeanAdded callbacks; an empty list leaves the
     * selection at size - 1, which is -1 if beans is also empty.
     */
    public void addBeans(List<Sticker> beanList) {
        beans.addAll(beanList);
        selectIndex = beans.size() - 1;
        touchActive = true;
        postRedraw();
    }

    /**
     * The new sticker goes on top, becomes selected, and the gesture state is made active so its
     * handles show.
     */
    public void addBean(Sticker bean) {
        beans.addLast(bean);
        selectIndex = beans.size() - 1;
        touchActive = true;
        postRedraw();
        if (containerListener != null) {
            containerListener.onBeanAdded(bean);
        }
    }

    public RectF getRect() {
        return viewRect;
    }

    /**
     * The area stickers are kept within: the bound rect if set, otherwise the view bounds.
     */
    public RectF getValidRect() {
        return boundRect == null ? viewRect : boundRect;
    }

    /**
     * Before layout only the rect is stored, and onLayout converts it later. Stickers fully
     * outside the new bound are recycled and the selection is cleared.
     */
    public void setBoundRect(RectF rect) {
        boundRect = rect;
        if (laidOut) {
            if (boundRectInView == null) {
                boundRectInView = new RectF();
            }
            boundRectInView.set(boundRect.left - viewRect.left, boundRect.top - viewRect.top,
                    boundRect.right - viewRect.left, boundRect.bottom - viewRect.top);
        }
        removeOutOfBoundsBeans();
        postRedraw();
    }

    public RectF getBoundRect() {
        return boundRect;
    }

    /**
     * Takes the longest duration among type-5 stickers and doubles it until it reaches at least
     * 1000 ms; for example, 300 becomes 600 and then 1200. Returns 0 when there is none, and
     * negative durations never replace the starting 0.
     */
    public int getDuration() {
        int ms = 0;
        for (Sticker bean : beans) {
            if (bean.getType() == 5) {
                int d = ((AnimatedBean)bean).getDuration();
                if (d > ms) {
                    ms = d;
                }
            }
        }
        if (ms != 0) {
            while (ms < 1000) {
                ms *= 2;
            }
        }
        return ms;
    }

    /**
     * Largest progress among type-5 stickers, or 0 when there is none or none is positive.
     */
    public float getFrame() {
        float frames = 0f;
        for (Sticker bean : beans) {
            if (bean.getType() == 5) {
                float myFrame;
                if ((myFrame = ((AnimatedBean)bean).getProgress()) > frames) {
                    frames = myFrame;
                }
            }
        }
        return frames;
    }

    /**
     * This and the next text setters act only when the selected sticker is type 2 and do nothing
     * otherwise.
     */
    public void setCurrentText(String text) {
        Sticker currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == 2) {
            TextBean currentTextBean = (TextBean) currentBean;
            currentTextBean.setText(text);
            postRedraw();
        }
    }

    public void setCurrentTextStyle(int textColor, int bgColor, int layerIndex, int bgMode) {
        Sticker currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == 2) {
            TextBean currentTextBean = (TextBean) currentBean;
            currentTextBean.setColors(textColor, bgColor);
            currentTextBean.setBgMode(bgMode);
            currentTextBean.setLayerIndex(layerIndex);
            postRedraw();
        }
    }

    public void setCurrentTextOpacity(int opacityPercent) {
        Sticker currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == 2) {
            TextBean currentTextBean = (TextBean) currentBean;
            currentTextBean.setOpacityPercent(opacityPercent);
            postRedraw();
        }
    }

    /**
     * Applies only to a selected type-6 sticker.
     */
    public void setCurrentImageAlpha(int alpha) {
        Sticker currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == 6) {
            PhotoItem currentPhotoItem = (PhotoItem) currentBean;
            currentPhotoItem.setOpacity(alpha);
            postRedraw();
        }
    }

    public void setCurrentFont(Typeface font, String fontName) {
        Sticker currentBean = getCurrentBean();
        if (currentBean != null && currentBean.getType() == 2) {
            TextBean currentTextBean = (TextBean) currentBean;
            currentTextBean.setFont(font, fontName);
            postRedraw();
        }
    }

    /**
     * Null when nothing is selected or the index is past the end of the list.
     */
    public Sticker getCurrentBean() {
        return selectIndex != -1 && selectIndex < beans.size() ? beans.get(selectIndex) : null;
    }

    public void setBottomDeleteHeight(int height) {
        bottomDeleteHeight = height;
    }

    public interface ItemSelectedListener {
        void onItemSelected();
    }

    /**
     * onTouchDown fires on every down, onBeanSelected when a down selects a sticker outside edit
     * mode, onMoveStarted on every applied move or pinch step, onBeanReleased on a tap release,
     * onBeanRemoved after a removal attempt, onBeanAdded from addBean, and onTouchUp on a handled
     * release.
     */
    public interface ContainerListener {
        void onBeanAdded(Sticker bean);

        void onBeanReleased(Sticker bean, boolean fromBody);

        void onBeanRemoved(int index, Sticker bean);

        void onBeanSelected(Sticker bean);

        void onTouchDown();

        void onTouchUp();

        void onMoveStarted();
    }

    /**
     * Straight-line distance between pointers 0 and 1, so at least two pointers must be down; for
     * example, (0, 0) and (30, 40) give 50.
     */
    private float getPointerSpan(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle in degrees, between -180 and 180, of the vector from pointer 1 to pointer 0; a
     * difference of 10 on both axes gives 45.
     */
    private float getPointerAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1),
                event.getX(0) - event.getX(1)));
    }

    /**
     * A dark background gives black default text, otherwise white; only default text added
     * afterwards uses the new colour.
     */
    public void setDefaultTextColor(boolean isBackgroundDark) {
        defaultTextColor = isBackgroundDark ? Color.BLACK : Color.WHITE;
    }
}
