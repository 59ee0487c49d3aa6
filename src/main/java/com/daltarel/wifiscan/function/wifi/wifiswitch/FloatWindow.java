/*
 * Wraps a WifiSwitchFloatLayout in a full-width overlay window anchored to the top and drives its
 * scan animation, title, status text, icon and result view. The constructor wires the stop button
 * to Listener.onCloseClicked and any touch to onInteract. show adds the view and slides it in;
 * dismiss stops animations, removes the view and calls onDismissed. The showing flag makes a
 * repeated show or dismiss do nothing. The setters change the layout whether or not it is shown.
 */
package com.daltarel.wifiscan.function.wifi.wifiswitch;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.daltarel.wifiscan.R;

/**
 * Overlay window at the top of the screen that shows the scan animation and its result.
 */
public class FloatWindow {

    public interface Listener {
        void onDismissed();

        void onCloseClicked();

        void onInteract();
    }

    private final Context context;
    private final Listener listener;
    private final WindowManager windowManager;
    private final WifiSwitchFloatLayout layout;
    private boolean showing;

    public FloatWindow(Context context, final Listener listener) {
        this.context = context;
        this.listener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layout = (WifiSwitchFloatLayout) LayoutInflater.from(context)
                .inflate(R.layout.wifi_switch_float_window, null);
        layout.getTvStop().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClicked();
            }
        });
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.onInteract();
                // Returning false does not consume the event, so the layout's own touch handling
                // still runs.
                return false;
            }
        });
    }

    public void show() {
        if (showing) {
            return;
        }
        // From Android 8 (API 26) an overlay must use TYPE_APPLICATION_OVERLAY, while older
        // versions use TYPE_PHONE; both need the draw-over-other-apps permission.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager.addView(layout, params);
        // showing is set only after addView returns, so a throwing addView leaves it false.
        showing = true;
        // Each show starts with an empty status and a hidden stop button; showResult brings the
        // button back.
        layout.getStatusView().setText("");
        layout.getTvStop().setVisibility(View.GONE);
        layout.slideIn(null);
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        // Animations stop before removal so none keeps running on a detached view.
        layout.stopAnimations();
        windowManager.removeView(layout);
        showing = false;
        // onDismissed fires only when the window was showing, so at most once per show.
        listener.onDismissed();
    }

    public void setTitleText(String title) {
        layout.getTitleView().setText(title);
    }

    public void setTitleRes(int resId) {
        layout.getTitleView().setText(resId);
    }

    public void startScanAnimation() {
        layout.getIconLoading().setVisibility(View.VISIBLE);
        layout.showExpandCircles();
        layout.startLoadingRotation(null);
    }

    public void stopScanAnimation() {
        layout.stopAnimations();
    }

    public void prepareShowAd() {
        layout.hideStatusLayout(null);
    }

    /**
     * The text of resId, formatted with arg when one is given.
     */
    public void setStatus(int resId, String arg) {
        // With arg, the resource is a format string whose placeholder receives arg; without arg,
        // its text is used as is.
        layout.getStatusView().setText(arg == null ? context.getString(resId) : context.getString(resId, arg));
    }

    public void setIcon(int resId) {
        layout.setIconWifiScan(resId);
    }

    public void showResult() {
        layout.showStopButton();
        // The status block fades in over 300 ms after the stop button appears.
        layout.fadeInView(layout.getStatusLayout(), 300, null);
    }

    public View getLoadingView() {
        return layout.getIconLoading();
    }
}
