/*
 * Shows a square camera preview in a system overlay window that can be dragged and resized, and
 * keeps whether it is open in a static flag. A lazily created singleton inflates the views once
 * and builds one WindowManager.LayoutParams object. Every move, resize and rotation edits that
 * object and pushes it through OverlayUtils.updateView. show adds the overlay, first restoring a
 * region saved in RecordingNotifier if one exists; hide writes the current region back, removes
 * the overlay and clears the singleton so the next getInstance builds fresh views. Touches on the
 * container drag the window, and touches on the scale handle resize the inner content.
 */
package com.dravelor.recorder.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.analytics.StatReporter;
import com.dravelor.recorder.floatmenu.FloatBallController;
import com.dravelor.recorder.notification.RecordingNotifier;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.utils.OverlayUtils;
import com.dravelor.recorder.utils.ScreenUtils;

public class CameraController implements View.OnTouchListener {
    private CameraView container;
    private RelativeLayout content;
    private RelativeLayout.LayoutParams contentParams;

    private CameraPreview preview;
    private View scaleView;


    /**
     * The single params object shared by show, drag, resize and rotation; x and y are the window's
     * top-left corner in screen pixels.
     */
    private WindowManager.LayoutParams windowParams;
    private Context context;

    private float scaleDownRawX;
    private float scaleDownRawY;

    private final int initialX;
    private final int initialY;

    private int screenWidth;
    private int screenHeight;

    /**
     * defaultSize is the smallest edge a resize may leave, and maxSize is the largest.
     */
    private int defaultSize;
    private int maxSize;

    private int childWidth;

    private OnCloseListener closeListener;

    /**
     * Public and static, and set back to null by hide, so callers must go through getInstance
     * again after closing.
     */
    public static CameraController instance;

    /**
     * Stays -1 only until the constructor reads the current configuration, after which
     * onOrientationChanged compares against it.
     */
    private int orientation = -1;

    // 1: camera window shown, 2: camera window hidden
    private static int state = 2;


    /**
     * Creates a controller on the first call and again after hide has cleared instance, so each
     * open after a close gets new views.
     */
    public static CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }

        return instance;


    }

    public CameraController() {
        context = RecordApplication.getAppContext();
        initialX = DisplayUtils.dpToPx(context, 50.0f);
        initialY = DisplayUtils.dpToPx(context, 50.0f);
        defaultSize = DisplayUtils.dpToPx(context, 100.0f);

        orientation = context.getResources().getConfiguration().orientation;

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Screen size and maxSize are set before the params, and the params before the views, so
        // windowParams is never null when a touch handler in initViews reads it.
        updateScreenSize();
        initLayoutParams();
        initViews();
    }

    private void updateScreenSize() {
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        // The cap is 80% of the shorter screen side; for example, 1080x1920 gives a maxSize of
        // 864.
        maxSize = (int) (Math.min(screenWidth, screenHeight) * 0.8f);
    }

    public void initViews() {
        container = (CameraView) LayoutInflater.from(context).inflate(R.layout.camera_container, null);
        content = (RelativeLayout) container.findViewById(R.id.rly_content);

        scaleView = container.findViewById(R.id.camera_view_scale);
        // The resize handler: the window grows to full screen while the finger is down, the
        // content grows square by the drag distance, and the window shrinks to the content on
        // release.
        scaleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // The window takes the content's width on both axes, keeping it square.
                    // contentParams is the same object the move step clamped, so the min and max
                    // limits take effect here.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        contentParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                        windowParams.width = contentParams.width;
                        windowParams.height = contentParams.width;
                        OverlayUtils.updateView(container, windowParams);
                        content.setLayoutParams(contentParams);
                        break;
                    // The window is stretched to the whole screen so the content can grow past its
                    // old bounds, while the content is pinned to the old window size so nothing
                    // jumps on screen.
                    case MotionEvent.ACTION_DOWN:
                        scaleDownRawX = event.getRawX();
                        scaleDownRawY = event.getRawY();

                        int tempWidth = windowParams.width;
                        int tempHeight = windowParams.height;
                        windowParams.width = screenWidth;
                        windowParams.height = screenHeight;
                        OverlayUtils.updateView(container, windowParams);

                        contentParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                        contentParams.width = tempWidth;
                        contentParams.height = tempHeight;
                        content.setLayoutParams(contentParams);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float deltaX = event.getRawX() - scaleDownRawX;
                        final float deltaY = event.getRawY() - scaleDownRawY;
                        // The larger of the two deltas drives both sides. For example, deltaX 30
                        // and deltaY 10 give dz 30, so width and height both grow by 30 pixels.
                        final float dz = Math.max(deltaX, deltaY);
                        if (moved || Math.abs(dz) > touchSlop) {
                            moved = true;

                            childWidth = content.getWidth();
                            // A step that would push the content's right or bottom edge past the
                            // screen is ignored, and the event is still consumed.
                            if (windowParams.x + dz + childWidth > screenWidth || windowParams.y + dz + childWidth > screenHeight)
                                return true;

                            contentParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                            contentParams.width += dz;
                            contentParams.height += dz;
                            content.setLayoutParams(contentParams);

                            // The anchor is reset after each applied step, so the next dz is
                            // measured from here and not from the original press.
                            scaleDownRawX = event.getRawX();
                            scaleDownRawY = event.getRawY();

                            // Width and height are held between defaultSize and maxSize on the
                            // params object; ACTION_UP reads them back.
                            if (contentParams.width < defaultSize) {
                                contentParams.width = defaultSize;
                                contentParams.height = defaultSize;
                            } else if (contentParams.width > maxSize) {
                                contentParams.width = maxSize;
                                contentParams.height = maxSize;
                            }
                        }
                        break;
                }
                return true;
            }
        });

        preview = (CameraPreview) container.findViewById(R.id.camera_preview);
        // Touches the scale handle consumes do not reach this drag listener, which keeps dragging
        // and resizing apart.
        container.setOnTouchListener(this);
    }

    private void initLayoutParams() {
        windowParams = new WindowManager.LayoutParams();
        // API levels from O use TYPE_APPLICATION_OVERLAY, N_MR1 uses TYPE_PHONE, and N and lower
        // use TYPE_TOAST.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }


        windowParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input and touches outside the preview pass to
        // the app beneath.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.x = initialX;
        windowParams.y = initialY;
        windowParams.width = defaultSize;
        windowParams.height = defaultSize;
    }

    public void show() {
        // Does nothing if the window is already shown, so repeat calls never add the view twice.
        if (state != 1) {
            StatReporter.report("float_ball", "open_camera", "open");

            RecordingNotifier notifier = RecordingNotifier.getInstance();
            // A region saved by a previous hide replaces the default position and size.
            if (RecordingNotifier.getInstance().isRegionSet()) {
                int x = (int) notifier.getCropLeft();
                int y = (int) notifier.getCropTop();
                int cropWidth = (int) notifier.getCropRight();
                int cropHeight = (int) notifier.getCropBottom();

                windowParams.x = x;
                windowParams.y = y;
                windowParams.width = cropWidth;
                windowParams.height = cropHeight;
            }

            OverlayUtils.addView(container, windowParams);

            setState(1);

            FloatBallController.getInstance().showCameraOpen();
            RecordingNotifier.getInstance().show();
        }

    }

    public void hide() {
        if (state != 2) {
            // The position and the container's current size are saved so the next show, on a new
            // instance, reopens at the same place.
            RecordingNotifier.getInstance().setRegion(windowParams.x, windowParams.y, container.getWidth(), container.getHeight());

            // The listener runs before the view is removed from the window.
            if (closeListener != null) {
                closeListener.onClose();
            }
            OverlayUtils.removeView(container);

            instance = null;
            setState(2);

            FloatBallController.getInstance().showCameraClosed();
            RecordingNotifier.getInstance().show();
        }
    }

    public void setCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    //////////////  touch event

    private float touchSlop;
    private float downRawX;
    private float downRawY;

    /**
     * Shared by both touch handlers. Only the container's ACTION_DOWN resets it to false.
     */
    private boolean moved;    //是否移动到一定的阈值


    /**
     * A static two-element buffer that getLocationOnScreen fills on each release.
     */
    private static int[] screenLocation = new int[2];

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release that never passed the touch slop counts as a tap on the container.
                if (!moved) {
                    container.onTap();
                }
                container.getLocationOnScreen(screenLocation);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveRawX = event.getRawX();
                float moveRawY = event.getRawY();
                final float deltaX = moveRawX - downRawX;
                final float deltaY = moveRawY - downRawY;

                // Once the slop is passed, moved stays true, so later small steps still move the
                // window.
                if (moved || Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                    moved = true;
                    // The start values come from the current window each time, and the anchor is
                    // reset below, so each event moves the window by the distance since the last
                    // event.
                    startX = windowParams.x;
                    startY = windowParams.y;
                    startWidth = windowParams.width;

                    int _x = (int) (startX + deltaX);
                    int _y = (int) (startY + deltaY);
                    moveTo(_x, _y);

                    downRawX = moveRawX;
                    downRawY = moveRawY;
                }
                break;
        }
        return true;
    }

    /**
     * moveTo uses this one width for both axes because the window is kept square.
     */
    private int startWidth;    //记录开始的宽
    private int startX;        //记录开始的x
    private int startY;        //记录开始的y

    /**
     * Each axis is accepted only if the whole window stays on screen; otherwise that axis keeps
     * its old value. For example, with screenWidth 1080 and startWidth 300, x 800 is rejected
     * because 800+300 > 1080, while y can still change.
     */
    private void moveTo(int x, int y) {
        if (x >= 0 && x + startWidth <= screenWidth) {
            startX = x;
        }
        if (y >= 0 && y + startWidth <= screenHeight) {
            startY = y;
        }

        windowParams.x = startX;
        windowParams.y = startY;
        OverlayUtils.updateView(container, windowParams);
    }


    /**
     * Acts only while the window is shown and the orientation has really changed. It then
     * recomputes the screen size and maxSize and pulls the window back inside the new bounds.
     */
    public void onOrientationChanged() {
        if (state == 1) {
            int mOrientation = context.getResources().getConfiguration().orientation;
            if (mOrientation == orientation) return;

            orientation = mOrientation;
            updateScreenSize();
            // For example, after a turn to a 1080-wide portrait screen, a 300-wide window at x
            // 1500 moves to x 780.
            if (windowParams.x + windowParams.width > screenWidth) {
                windowParams.x = screenWidth - windowParams.width;
            }
            if (windowParams.y + windowParams.height > screenHeight) {
                windowParams.y = screenHeight - windowParams.height;
            }
            OverlayUtils.updateView(container, windowParams);

            preview.onOrientationChanged();
        }
    }

    //////////////////  api

    public interface OnCloseListener {
        void onClose();
    }

    /////////////////  get  set

    public static int getState() {
        return state;
    }

    /**
     * state is static, so it outlives the instance that hide clears.
     */
    public static void setState(int paramState) {
        state = paramState;
    }
}
