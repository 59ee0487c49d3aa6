/*
 * Places views in a system overlay window at chosen screen coordinates. The constructor picks the
 * window type by API level and fills one LayoutParams object. addView and updateView write new x
 * and y into that same object before calling WindowManager, so every view handled by one
 * FloatWindow shares its flags, size and last position. Removal goes through OverlayUtils, not
 * through the WindowManager fetched here.
 */
package com.dravelor.recorder.floatmenu;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.utils.OverlayUtils;

public class FloatWindow {
    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;

    private Context context;

    public FloatWindow(int x, int y, boolean matchParent) {
        context = RecordApplication.getAppContext();

        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Below KITKAT and on N_MR1 the type is TYPE_PHONE. KITKAT through N use TYPE_TOAST, and O
        // and later use TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input and touches outside the window go to
        // whatever lies beneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = x;
        layoutParams.y = y;
        // When matchParent is true the window fills the screen; otherwise it wraps its view.
        layoutParams.width = matchParent ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = matchParent ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
    }


    /**
     * Returns true whenever getSystemService returned a WindowManager; it does not tell whether
     * any view is currently shown.
     */
    public boolean isAttached() {
        return windowManager != null;
    }

    public void addView(View view, int x, int y) {
        if (!isAttached())
            return;
        // A view that already has a parent is skipped instead of being added again. Failures while
        // adding are printed and swallowed.
        if (view.getParent() != null)
            return;
        try {
            layoutParams.x = x;
            layoutParams.y = y;
            windowManager.addView(view, layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void removeView(View view) {
        OverlayUtils.removeView(view);
    }

    /**
     * There is no parent check here, and the new x and y stay in layoutParams even if
     * updateViewLayout throws.
     */
    public void updateView(View view, int x, int y) {
        try {
            layoutParams.x = x;
            layoutParams.y = y;
            windowManager.updateViewLayout(view, layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Point getPosition() {
        return new Point(layoutParams.x, layoutParams.y);
    }

    public int getX() {
        return layoutParams.x;
    }

    public int getY() {
        return layoutParams.y;
    }
}
