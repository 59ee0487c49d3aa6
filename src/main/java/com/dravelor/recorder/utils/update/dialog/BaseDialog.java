/*
 * Base for the update dialogs: the constructor calls the initContent hook, so a subclass inflates
 * its layout and fills titleView, messageView and rootView before its own constructor body runs.
 * show picks a system alert window when no Activity lies behind the dialog, and the text setters
 * ignore empty input so the layout's own text stays.
 */
package com.dravelor.recorder.utils.update.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravelor.recorder.R;

public class BaseDialog extends Dialog {
    protected TextView messageView;
    protected TextView titleView;
    protected View rootView;
    private boolean keyBlocked;

    public BaseDialog(Context context) {
        this(context, R.style.base_dialog_style);
    }

    public BaseDialog(Context context, int themeId) {
        super(context, themeId);
        keyBlocked = false;
        // Called from the constructor, so an override runs before the subclass constructor body
        // and before any field assignments made there.
        initContent(context);
    }

    @Override
    public void show() {
        Context context = getContext();
        if (context instanceof ContextThemeWrapper) {
            // A themed dialog's context is a wrapper, so unwrap it to see whether an Activity lies
            // beneath.
            context = ((ContextThemeWrapper) context).getBaseContext();
        }
        // Without an Activity the dialog needs a system alert window.
        if (!(context instanceof Activity)) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Any exception from showing is printed and swallowed, so callers carry on.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initContent(Context context) {

    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        rootView = view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        rootView = view;
    }

    @Override
    public void setTitle(int resid) {
        // Resource ids of 0 or below are ignored, leaving the title as it was.
        if (titleView != null && resid > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(resid);
        }
    }

    public void setTitleText(String title) {
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setMessageText(String title) {
        if (messageView != null && !TextUtils.isEmpty(title)) {
            messageView.setText(title);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (keyBlocked) {
            return false;
        }
        return super.dispatchKeyEvent(event);

    }

}
