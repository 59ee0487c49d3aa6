/*
 * Shows the update, loading and no-network dialogs for UpdateChecker, keeping a reference only to
 * the latest update dialog so its visibility can be queried.
 */
package com.dravelor.recorder.utils.update;

import android.content.Context;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.update.UpdateChecker.UpdateInfo;
import com.dravelor.recorder.utils.update.dialog.UpdateAvailableDialog;
import com.dravelor.recorder.utils.update.dialog.UpdateUnavailableDialog;

public class UpdateDialogHelper {
    private UpdateAvailableDialog dialog;

    private Context context = null;
    private UpdateInfo updateInfo;

    public UpdateDialogHelper(Context cx) {
        context = cx;
    }

    /**
     * Returns silently without a context or update info; each call builds a new dialog and
     * replaces the stored one.
     */
    public void showUpdateDialog(String title, String content, UpdateInfo upInfo) {
        if (context == null || upInfo == null) {
            return;
        }

        updateInfo = upInfo;
        dialog = new UpdateAvailableDialog(context, updateInfo);
        dialog.setMessageText(content);
        dialog.setTitleText(title);
        dialog.show();
    }

    /**
     * Reports only the update dialog; loading and no-network dialogs are not tracked.
     */
    public boolean isDialogShowing() {
        return (dialog != null && dialog.isShowing());
    }

    public void showLoadingDialog() {
        new UpdateUnavailableDialog(context).show();
    }

    public void showNoNetworkDialog() {
        UpdateUnavailableDialog dialog = new UpdateUnavailableDialog(context);
        dialog.setContentText(R.string.no_network);
        dialog.show();
    }

}
