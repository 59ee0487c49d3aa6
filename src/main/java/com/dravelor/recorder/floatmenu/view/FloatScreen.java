/*
 * Draws a full-screen overlay that holds a three-item radial menu around the float ball and a
 * delete target used while dragging. showAt works out each item's position on a circle around the
 * anchor point for the screen edge the ball is on. It stores those positions as offsets, and
 * animateMenu runs a 200 ms animator that moves the items out to those offsets while fading them
 * in. Once the menu is open, a handler schedules an automatic collapse. Clicking an item sends a
 * broadcast restricted to this package, chosen from the recording and camera states, and then
 * collapses the menu. addToWindow attaches the view hidden, and detaching cancels every animator
 * and pending callback.
 */
package com.dravelor.recorder.floatmenu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.camera.CameraController;
import com.dravelor.recorder.floatmenu.FloatBallController;
import com.dravelor.recorder.record.RecordManager;
import com.dravelor.recorder.utils.OverlayUtils;
import com.dravelor.recorder.utils.TrigUtils;

public class FloatScreen extends FrameLayout implements View.OnClickListener {

    private ObjectAnimator deleteImgAnimator;
    /**
     * Holds the delete image's current translation, so a hide animation starts from wherever the
     * previous animation stopped.
     */
    private float deleteImgTranslationY;
    /**
     * The translationY the delete image reaches when fully shown.
     */
    private float deleteAnimOffset;
    // 删除图片在屏幕上的X坐标
    public int deleteImgScreenX;
    public View deleteImg;
    private View expandedMenu;
    private View menuItemLayout1;
    private View menuItemLayout2;
    private View menuItemLayout3;
    private WindowManager.LayoutParams windowParams;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Time in milliseconds after the menu opens before it collapses on its own.
     */
    private long hideDelayMs = 3000;
    /**
     * Set only by the auto-collapse runnable; at the end of a collapse it chooses between fading
     * the ball and notifying hideListener.
     */
    private boolean autoHidePending = false;
    /**
     * The last requested menu state; it is updated even when animateMenu ignores the request
     * because an animation is running.
     */
    private boolean showingMenu = false;
    private HideListener hideListener;
    /**
     * Angles in degrees passed to TrigUtils for items 1, 2 and 3; items 1 and 3 share 20 and
     * differ only in the flags passed with them.
     */
    private float[] itemAngles = {20, 90, 20};
    /**
     * Half the menu size, used to center the menu container on the anchor point.
     */
    private float menuRadius;
    /**
     * Radius of the circle on which the menu items are placed around the anchor.
     */
    private float ballOffset;
    private float menuItemWidth;
    private int anchorX;
    private int anchorY;
    /**
     * Item offsets from the anchor; the menu animator multiplies them by its animated fraction to
     * get each item's translation.
     */
    private int item3OffsetX;
    private int item3OffsetY;
    private int item1OffsetX;
    private int item1OffsetY;
    private int item2OffsetX;
    private int item2OffsetY;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private Point item1Position;
    private Point item2Position;
    private Point item3Position;
    private int anchorMode;

    public FloatScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        deleteAnimOffset = context.getResources().getDimension(R.dimen.float_delete_img_anim_offset);
        menuRadius = context.getResources().getDimension(R.dimen.float_menu_size) / 2;
        ballOffset = context.getResources().getDimension(R.dimen.float_menu_item_offset_ball);
        menuItemWidth = context.getResources().getDimension(R.dimen.float_menu_item_width);
        initWindowParams();
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        deleteImg = findViewById(R.id.delete_img);
        expandedMenu = findViewById(R.id.expanded_menu);
        menuItemLayout1 = findViewById(R.id.menu_item_layout1);
        menuItemLayout2 = findViewById(R.id.menu_item_layout2);
        menuItemLayout3 = findViewById(R.id.menu_item_layout3);

        menuItemLayout1.setOnClickListener(this);
        menuItemLayout2.setOnClickListener(this);
        menuItemLayout3.setOnClickListener(this);
    }

    /**
     * Chooses the window type by API level: TYPE_APPLICATION_OVERLAY from O onward, TYPE_PHONE on
     * the level between N and O and below KITKAT, and TYPE_TOAST from KITKAT through N.
     */
    private void initWindowParams() {
        windowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        windowParams.format = 1;
        windowParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS  // 允许窗口超出屏幕
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  // 不抢焦点
        windowParams.gravity = Gravity.TOP | Gravity.START;
        windowParams.x = 0;
        windowParams.y = 0;
        // Matching the whole screen lets the menu and delete image be placed with margins taken
        // straight from screen coordinates.
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * The overlay itself also uses this listener, so a tap on the empty background sends no
     * broadcast and only collapses the menu. Setting the package limits the broadcasts to this
     * app.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setPackage(getContext().getPackageName());
        int state = RecordManager.getState();
        switch (v.getId()) {
            // Sends start when RecordManager's state is 1 and stop for any other state.
            case R.id.menu_item_layout1:
                if (state == 1) {
                    intent.setAction("com.dravelor.recording.videoeditor.START_SCREEN_RECORDING");
                } else {
                    intent.setAction("com.dravelor.recording.videoeditor.ACTION_STOP_SCREEN_RECORDING");
                }
                getContext().sendBroadcast(intent);
                break;
            case R.id.menu_item_layout2:
                // State 1 opens the video list, state 2 pauses recording, and any other state
                // resumes it.
                if (state == 1) {
                    intent.setAction("com.dravelor.recording.videoeditor.ACTION_OPEN_VIDEO_LST");
                } else if (state == 2) {
                    intent.setAction("com.dravelor.recording.videoeditor.ACTION_PAUSE_SCREEN_RECORDING");
                } else {
                    intent.setAction("com.dravelor.recording.videoeditor.ACTION_RESUME_SCREEN_RECORDING");
                }
                getContext().sendBroadcast(intent);
                break;
            case R.id.menu_item_layout3:
                // Camera state 2 opens the camera; any other state closes it.
                if (CameraController.getState() == 2) {
                    intent.setAction("com.dravelor.recording.videoeditor.ACTION_OPEN_CAMERA");
                } else {
                    intent.setAction("com.dravelor.recording.videoeditor.ACTION_CLOSE_CAMERA");
                }
                getContext().sendBroadcast(intent);
                break;
        }
        animateMenu(false);
    }

    /**
     * Makes the overlay visible. With true, it hides the delete image and toggles the menu
     * container; with false, it shows only the delete image.
     */
    public void switchContent(boolean isExpandedMenu) {
        setVisibility(View.VISIBLE);
        if (isExpandedMenu) {
            deleteImg.setVisibility(GONE);
            if (expandedMenu.getVisibility() == GONE) {
                expandedMenu.setVisibility(VISIBLE);
            } else {
                expandedMenu.setVisibility(GONE);
            }
        } else {
            expandedMenu.setVisibility(GONE);
            deleteImg.setVisibility(VISIBLE);
        }
    }

    /**
     * Centers the menu container on the anchor and computes each item's target point; e.g. with
     * anchor (500, 800) and menuRadius 150, the margins are 350 and 650. For TOP and BOTTOM the
     * angles are complemented, so 20 becomes 70 and 90 becomes 0. Each edge passes its own flags
     * to TrigUtils.
     */
    public void showAt(Point anchorPoint, int gravity) {
        anchorX = anchorPoint.x;
        anchorY = anchorPoint.y;
        anchorMode = gravity;

        int menuLeft = (int) (anchorX - menuRadius);
        int menuTop = (int) (anchorY - menuRadius);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) expandedMenu.getLayoutParams();
        params.setMargins(menuLeft, menuTop, 0, 0);

        switch (anchorMode) {
            case Gravity.LEFT:
                item1Position = TrigUtils.getPointOnCircle((int) ballOffset, itemAngles[0], anchorX, anchorY, false, true);
                item2Position = TrigUtils.getPointOnCircle((int) ballOffset, itemAngles[1], anchorX, anchorY, false, true);
                item3Position = TrigUtils.getPointOnCircle((int) ballOffset, itemAngles[2], anchorX, anchorY, false, false);
                break;
            case Gravity.RIGHT:
                item1Position = TrigUtils.getPointOnCircle((int) ballOffset, itemAngles[0], anchorX, anchorY, true, true);
                item2Position = TrigUtils.getPointOnCircle((int) ballOffset, itemAngles[1], anchorX, anchorY, true, true);
                item3Position = TrigUtils.getPointOnCircle((int) ballOffset, itemAngles[2], anchorX, anchorY, true, false);
                break;
            case Gravity.TOP:
                item1Position = TrigUtils.getPointOnCircle((int) ballOffset, (90 - itemAngles[0]), anchorX, anchorY, true, false);
                item2Position = TrigUtils.getPointOnCircle((int) ballOffset, (90 - itemAngles[1]), anchorX, anchorY, true, false);
                item3Position = TrigUtils.getPointOnCircle((int) ballOffset, (90 - itemAngles[2]), anchorX, anchorY, false, false);
                break;
            case Gravity.BOTTOM:
                item1Position = TrigUtils.getPointOnCircle((int) ballOffset, (90 - itemAngles[0]), anchorX, anchorY, true, true);
                item2Position = TrigUtils.getPointOnCircle((int) ballOffset, (90 - itemAngles[1]), anchorX, anchorY, true, true);
                item3Position = TrigUtils.getPointOnCircle((int) ballOffset, (90 - itemAngles[2]), anchorX, anchorY, false, true);
                break;
            // Any other gravity keeps whatever positions the fields already hold.
            default:
                break;
        }
        // Stores the targets relative to the anchor; e.g. a target at (380, 760) with anchor (500,
        // 800) gives offsets of -120 and -40.
        item1OffsetY = item1Position.y - anchorY;
        item2OffsetY = item2Position.y - anchorY;
        item3OffsetY = item3Position.y - anchorY;
        item1OffsetX = item1Position.x - anchorX;
        item2OffsetX = item2Position.x - anchorX;
        item3OffsetX = item3Position.x - anchorX;

        animateMenu(true);
    }

    /**
     * Attaches the overlay in the GONE state; it becomes visible only through switchContent.
     */
    public void addToWindow() {
        OverlayUtils.addView(this, windowParams);
        setVisibility(GONE);
    }

    public void removeFromWindow() {
        OverlayUtils.removeView(this);
    }

    /**
     * The previous animator's listeners are removed before it is cancelled, so its end listener
     * cannot hide the view in the middle of a new show. Showing always starts from 0, while hiding
     * starts from the last recorded translation, so an interrupted show reverses smoothly.
     */
    public void animateDeleteImg(final boolean toShow) {
        if (deleteImgAnimator != null) {
            deleteImgAnimator.removeAllListeners();
            deleteImgAnimator.cancel();
        }
        deleteImgAnimator = ObjectAnimator.ofFloat(deleteImg, "translationY",
                toShow ? 0 : deleteImgTranslationY, toShow ? deleteAnimOffset : 0);
    deleteImgAnimator.setDuration(200);
    deleteImgAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    deleteImgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            deleteImgTranslationY = (float) animation.getAnimatedValue();
        }
    });
    deleteImgAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Only the hide animation hides the whole overlay when it ends.
            if (!toShow) {
                // 收起动画结束后隐藏整个视图
                setVisibility(View.GONE);
            }
        }
    });
    deleteImgAnimator.start();
}

    /**
     * Listeners are removed before cancel because cancel triggers onAnimationEnd, which would
     * change visibility, fade the ball or call hideListener on a detached view. Setting the fields
     * to null makes animateMenu create fresh animators after the view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        if (deleteImgAnimator != null) {
            deleteImgAnimator.removeAllListeners();
            deleteImgAnimator.cancel();
            deleteImgAnimator = null;
        }
        if (hideAnimator != null) {
            hideAnimator.removeAllListeners();
            hideAnimator.cancel();
            hideAnimator = null;
        }
        if (showAnimator != null) {
            showAnimator.removeAllListeners();
            showAnimator.cancel();
            showAnimator = null;
        }
    }

    public float getDelectAnimEnd() {
        return deleteAnimOffset;
    }

    /**
     * Uses anchor (0, 0) with the LEFT flags: the vertical span from item 1 to item 3, plus one
     * item width, halved. It overwrites item1Position and item3Position as a side effect.
     */
    public float getMenuHalfHeight() {
        item1Position = TrigUtils.getPointOnCircle((int) ballOffset, itemAngles[0], 0, 0, false, true);
        item3Position = TrigUtils.getPointOnCircle((int) ballOffset, itemAngles[2], 0, 0, false, false);
        return (item3Position.y - item1Position.y + menuItemWidth) / 2;
    }

    /**
     * A request made while either animator is running is dropped, though showingMenu still records
     * it. A hide clears the pending auto-collapse so it cannot fire later. The animators are
     * created once and reused; their update listener reads the offset fields on every frame, so
     * later showAt results still apply. The background turns translucent at the start of a show
     * and transparent at the start of a hide.
     */
    public void animateMenu(boolean show) {
        showingMenu = show;
        if ((showAnimator != null && showAnimator.isRunning()) || (hideAnimator != null && hideAnimator.isRunning())) {
            return;
        }
        if (!showingMenu) {
            handler.removeCallbacksAndMessages(null);
        }
        if (show) {
            if (showAnimator == null) {
                showAnimator = createMenuAnimator(show);
            }
            showAnimator.start();
        } else {
            if (hideAnimator == null) {
                hideAnimator = createMenuAnimator(show);
            }
            hideAnimator.start();
        }
        setBackgroundColor(show ? getResources().getColor(R.color.ball_bg_translucent) : Color.TRANSPARENT);
    }

    /**
     * Runs the fraction from 0 to 1 to show and from 1 to 0 to hide. Each item's translation is
     * its offset times the fraction, and its alpha is the fraction; e.g. an offset of -120 at
     * fraction 0.5 gives translationX -60 and alpha 0.5.
     */
    private ValueAnimator createMenuAnimator(final boolean show) {
        final ValueAnimator animator = ValueAnimator.ofFloat(show ? 0f : 1.0f, show ? 1.0f : 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offsetValue = (float) animation.getAnimatedValue();
                menuItemLayout1.setTranslationY(item1OffsetY * offsetValue);
                menuItemLayout1.setTranslationX(item1OffsetX * offsetValue);
                menuItemLayout1.setAlpha(offsetValue);
                menuItemLayout2.setTranslationY(item2OffsetY * offsetValue);
                menuItemLayout2.setTranslationX(item2OffsetX * offsetValue);
                menuItemLayout2.setAlpha(offsetValue);
                menuItemLayout3.setTranslationY(item3OffsetY * offsetValue);
                menuItemLayout3.setTranslationX(item3OffsetX * offsetValue);
                menuItemLayout3.setAlpha(offsetValue);
            }
        });
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After a collapse, the overlay is hidden only if the delete image is also gone.
                // An auto-collapse clears its flag and fades the ball; any other collapse notifies
                // hideListener instead.
                if (!show) {
                    if (deleteImg.getVisibility() == GONE) {
                        setVisibility(GONE);
                    }
                    expandedMenu.setVisibility(GONE);
                    if (autoHidePending) {
                        autoHidePending = false;
                        FloatBallController.getInstance().fadeBall(false);
                    } else {
                        if (hideListener != null) {
                            hideListener.onHide();
                        }
                    }
                } else {
                    // 展开后一段时间自动收起
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            autoHidePending = true;
                            animateMenu(false);
                        }
                    }, hideDelayMs);
                }
            }
        });
        return animator;
    }

    public void setHideListener(HideListener listener) {
        hideListener = listener;
    }

    /**
     * This is the requested state, which can differ from what is on screen while an animation is
     * running or after a request was ignored.
     */
    public boolean getShowingMenu() {
        return showingMenu;
    }

    public boolean getMenuIsVisible() {
        return expandedMenu.getVisibility() == VISIBLE;
    }

    /**
     * Records the delete image's left edge in screen coordinates, for comparison against the
     * ball's position.
     */
    public void updateDeleteImgScreenX() {
        int[] location = new int[2];
        deleteImg.getLocationOnScreen(location);
        deleteImgScreenX = location[0];
    }

    /**
     * Called when the menu finishes collapsing for any reason other than the automatic timer.
     */
    public interface HideListener {
        void onHide();
    }
}
