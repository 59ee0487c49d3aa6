/*
 * Prompts the user to update, with labels and a forced mode taken from an
 * UpdateChecker.UpdateInfo. The base constructor calls initContent first, which inflates the
 * layout, finds the views and wires the buttons; this constructor then applies the forced settings
 * and button labels. The update button opens the update page through UpdateChecker and reports a
 * download, while showing and cancelling report their own events through StatReporter.
 */
package com.dravelor.recorder.utils.update.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.analytics.StatReporter;
import com.dravelor.recorder.utils.update.UpdateChecker;

public class UpdateAvailableDialog extends BaseDialog {
    TextView laterButton;
    View divider;
    TextView updateNowButton;
    UpdateChecker.UpdateInfo config;

    public UpdateAvailableDialog(final Context context, UpdateChecker.UpdateInfo config) {
        super(context);
        if (config != null) {
            this.config = config;
            boolean forced = config.isForced();
            if (forced) {
                setCancelable(forced);
                setCanceledOnTouchOutside(!forced);
                // The views already exist here because initContent ran inside the base
                // constructor.
                if (laterButton != null) {
                    laterButton.setVisibility(View.GONE);
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                }
                setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        // Back key sends the task to the background instead of closing the dialog.
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getRepeatCount() == 0) {
                            if (context instanceof Activity) {
                                ((Activity) context).moveTaskToBack(true);
                            }
                            return true;
                        }

                        return false;
                    }
                });
            }

            // An empty label, including one for a missing key, leaves the layout's button text in
            // place.
            String confirm = config.getString("confirm", "");
            String cancel = config.getString("cancel", "");

            setConfirmText(confirm);
            setCancelText(cancel);
        }
    }

    public void setConfirmText(String text) {
        if (updateNowButton != null && !TextUtils.isEmpty(text)) {
            updateNowButton.setText(text);
        }
    }

    public void setCancelText(String text) {
        if (laterButton != null && !TextUtils.isEmpty(text)) {
            laterButton.setText(text);
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs even when the base show caught an exception, since that call never throws.
        StatReporter.report("app_update", "action", "display");
    }

    @Override
    public void initContent(final Context context) {
        super.initContent(context);
        setContentView(R.layout.update_avaliable_layout);
        // The layout-id overload of setContentView is not overridden, so rootView is set by hand.
        rootView = findViewById(R.id.update_avalible_root);
        updateNowButton = (TextView) findViewById(R.id.update_now);
        laterButton = (TextView) findViewById(R.id.update_later);
        divider = findViewById(R.id.divider);
        messageView = (TextView) findViewById(R.id.message);
        titleView = (TextView) findViewById(R.id.title);
        updateNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads config at click time, so the value stored after initContent returns is the
                // one used.
                UpdateChecker.openUpdatePage(config, getContext());
                StatReporter.report("app_update", "action", "download");
                // dismiss does not fire the cancel listener, so a download is never also counted
                // as a cancel.
                dismiss();
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // Fires for the later button and for any other cancel the dialog allows.
        OnCancelListener onCancelListener = new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface v) {
                StatReporter.report("app_update", "action", "cancle");
            }
        };
        this.setOnCancelListener(onCancelListener);
    }

}
