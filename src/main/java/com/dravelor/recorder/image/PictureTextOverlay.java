/*
 * Full-screen text entry overlay added directly through the WindowManager, with an edit field, a
 * cancel button and a confirm button. show fills the field, attaches the window if it is not
 * attached yet and raises the keyboard. Confirm passes the typed text to the
 * OnTextConfirmListener, and cancel, confirm or a tap on the backdrop hide the keyboard and remove
 * the window 200 ms later. The views, window manager and layout params are built once in the
 * constructor and reused on every show call.
 */
package com.dravelor.recorder.image;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.image.compose.CustomizedEditText;
import com.dravelor.recorder.utils.KeyboardUtils;

public class PictureTextOverlay {
    private FrameLayout rootView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    private Context context;
    private CustomizedEditText editText;
    private ImageView cancelButton;
    private ImageView confirmButton;
    /**
     * May be null; confirm then only hides the keyboard and dismisses.
     */
    private OnTextConfirmListener callback;

    public PictureTextOverlay(Context context, OnTextConfirmListener callback) {
        this.context = context;
        this.callback = callback;
        initViews();
    }

    /**
     * Each part is created only while its field is still null.
     */
    private void initViews() {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (rootView == null) {
            rootView = (FrameLayout) LayoutInflater.from(context).inflate(
                    R.layout.picture_text_shade_layout, null, false);
            cancelButton = rootView.findViewById(R.id.cancel);
            confirmButton = rootView.findViewById(R.id.confirm);
            editText = rootView.findViewById(R.id.edit_text);
            editText.requestFocus();
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            // One listener serves the two buttons and the root, telling them apart by id; the last
            // branch handles taps on the backdrop. A second tap within the 200 ms delay still sees
            // the root attached and posts another removal, and dismiss swallows that removal's
            // failure.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.cancel) {
                        if (rootView.getParent() != null) {
                            KeyboardUtils.hideKeyboard(com.ox.component.AppContextHolder.getContext(), editText);
                            dismiss();
                        }
                    } else if (view.getId() == R.id.confirm) {
                        if (callback != null) {
                            callback.onConfirm(editText.getText().toString());
                        }
                        KeyboardUtils.hideKeyboard(com.ox.component.AppContextHolder.getContext(), editText);
                        if (rootView.getParent() != null) {
                            dismiss();
                        }
                    } else {
                        if (rootView.getParent() != null) {
                            KeyboardUtils.hideKeyboard(com.ox.component.AppContextHolder.getContext(), editText);
                            dismiss();
                        }
                    }
                }
            };
            cancelButton.setOnClickListener(listener);
            confirmButton.setOnClickListener(listener);
            rootView.setOnClickListener(listener);
        }
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = PixelFormat.RGBA_8888;
            // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach windows behind it,
            // though at MATCH_PARENT size nearly every touch lands here.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.alpha = 1f;
            // ADJUST_RESIZE shrinks the window while the keyboard is open; STATE_HIDDEN keeps the
            // keyboard from opening by itself, which leaves raising it to show.
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        }
    }

    /**
     * A null text is treated as empty, and the cursor goes to the end, e.g. "abc" puts it at index
     * 3. Calling show again adds no second window, because the view is added only while rootView
     * has no parent.
     */
    public void show(String text) {
        if (text == null) {
            text = "";
        }
        editText.setText(text);
        editText.setSelection(text.length());

        if (rootView.getParent() == null) {
            windowManager.addView(rootView, layoutParams);
        }
        KeyboardUtils.showKeyboard(com.ox.component.AppContextHolder.getContext(), editText);
    }

    // Removes the overlay window after a short delay
    private void dismiss() {
        ThreadPool.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An exception from removeView, such as when an earlier posted removal already
                // detached the view, is discarded.
                try {
                    windowManager.removeView(rootView);
                } catch (Exception e) {
                }
            }
        }, 200);
    }

    public interface OnTextConfirmListener {
        void onConfirm(String text);
    }
}
