/*
 * Decides whether to prompt the user about a newer app version, using update data that
 * saveUpdateInfo writes to global preferences and loadUpdateInfo reads back into an UpdateInfo.
 * tryShowUpdate rebuilds that info and requires a version above 10 plus either a forced flag or a
 * positive frequency count. It then compares the offered version with the installed version code
 * and shows the dialog through UpdateDialogHelper. Each shown prompt lowers the stored frequency
 * by one, and openUpdatePage sets it to zero, so a non-forced prompt stops after either.
 * openUpdatePage opens the configured URL or a Play Store page.
 */
package com.dravelor.recorder.utils.update;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.ox.component.log.LogSink;
import com.ox.component.log.Logger;
import com.dravelor.recorder.utils.prefs.Preferences;

import java.util.HashMap;
import java.util.Map;

public class UpdateChecker {
    /**
     * Holds update settings as string key/value pairs; version, msgId and frequency are copied out
     * of them only when Builder.build runs.
     */
    public static class UpdateInfo {
        private Map<String, String> params;

        private int version;
        private String msgId;
        private int frequency;

        /**
         * A present key returns its trimmed value, or "" if that value is null or empty, so the
         * default applies only to absent keys: {"title":""} with default "x" gives "".
         */
        public String getString(String key, String defaultValue) {
            if (params.containsKey(key)) {
                defaultValue = TextUtils.isEmpty(params.get(key)) ? "" : params.get(key).trim();
            }
            return defaultValue;
        }

        /**
         * Only the exact strings "true" and "false" change the result; any other value, including
         * "TRUE", keeps the default.
         */
        public boolean getBoolean(String key, boolean defaultValue) {
            if (params.containsKey(key)) {
                String param = params.get(key);
                if (TextUtils.equals(param, "true")) {
                    defaultValue = true;
                } else if (TextUtils.equals(param, "false")) {
                    defaultValue = false;
                }
            }
            return defaultValue;
        }

        /**
         * A value that is null or not a plain integer (for example "12.0") throws
         * NumberFormatException inside parseInt, which is swallowed so the default is returned.
         */
        public int getInt(String key, int defaultValue) {
            if (params.containsKey(key)) {
                String param = params.get(key);
                try {
                    defaultValue = Integer.parseInt(param);
                } catch (NumberFormatException e) {
                }
            }
            return defaultValue;
        }

        public int getVersion() {
            return version;
        }

        public String getTitle() {
            return getString("title", "");
        }

        public String getContent() {
            return getString("content", "");
        }

        public boolean isForced() {
            return getBoolean("forcibly", false);
        }

        public String getMsgId() {
            return msgId;
        }

        /**
         * True when the given installed version code is below the offered version, e.g.
         * isOlderThan(20) is true for version 25.
         */
        public boolean isOlderThan(int ver) {
            return ver < version;
        }

        public static class Builder {
            UpdateInfo info;

            public Builder() {
                info = new UpdateInfo();
                info.params = new HashMap<>();
            }

            public Builder putAll(Map<String, String> params) {
                info.params.putAll(params);
                return this;
            }

            public Builder put(String key, String value) {
                info.params.put(key, value);
                return this;
            }

            /**
             * Derived fields are read from params at this point, so keys put after build() do not
             * update them; frequency falls back to 1 when missing or not an integer.
             */
            public UpdateInfo build() {
                info.version = info.getInt("version", 0);
                info.msgId = info.getString("msgid", "");
                info.frequency = info.getInt("frequency", 1);
                return info;
            }
        }
    }

    private UpdateInfo updateInfo = null;

    private final int ACTION_LOADING = 0;
    private final int ACTION_UPDATE = 1;
    private final int ACTION_RETRY = 2;
    private final int ACTION_NO_NETWORK = 3;

    private Activity activity = null;
    private UpdateDialogHelper dialogHelper;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
        this.dialogHelper = new UpdateDialogHelper(this.activity);
    }

    public boolean isDialogShowing() {
        return dialogHelper != null && dialogHelper.isDialogShowing();
    }

    public boolean isForceUpdate() {
        return (updateInfo != null && updateInfo.isForced());
    }

    /**
     * Returns true only when the update dialog was requested; the loaded info is kept in
     * updateInfo so isForceUpdate reflects it.
     */
    public boolean tryShowUpdate() {
        boolean showUpdate = false;
        UpdateInfo upInfo = loadUpdateInfo();
        // Reduces to: version above 10 and (forced or frequency > 0); a non-forced entry with
        // frequency 0 or less is never shown.
        if (upInfo != null && upInfo.getVersion() > 10
                && (upInfo.isForced() || !upInfo.isForced() && upInfo.frequency > 0)) {
            updateInfo = upInfo;
            // When the version code cannot be read this is -1, which is below any accepted
            // version, so the dialog still shows.
            int vc = getVersionCode();
            if (updateInfo.isOlderThan(vc)) {
                performAction(ACTION_UPDATE);
                showUpdate = true;
            }
        }
        return showUpdate;
    }

    /**
     * Persists every field that loadUpdateInfo later reads; an entry whose non-empty msgId equals
     * the last stored one is ignored, so a repeated config does not reset the frequency countdown
     * already spent.
     */
    public static void saveUpdateInfo(UpdateInfo upInfo) {
        String id = Preferences.getGlobal().getString("LAST_UPDATE_INFO_ID");
        if (!TextUtils.isEmpty(id) && TextUtils.equals(id, upInfo.msgId)) {
            Logger.log("UpdateUtil", "重复id");
        } else {
            Preferences.getGlobal().setString("LAST_UPDATE_INFO_ID", upInfo.msgId);
            Preferences.getGlobal().setBoolean("IS_FORCE_UPDATE", upInfo.isForced());

            String pkgName = upInfo.getString("packagename", "");
            Preferences.getGlobal().setString("UPDATE_PKGNAME", pkgName);

            Preferences.getGlobal().setString("UPDATE_CONTENT", upInfo.getContent());
            Preferences.getGlobal().setString("UPDATE_TITLE", upInfo.getTitle());

            String url = upInfo.getString("url", "");
            Preferences.getGlobal().setString("UPDATE_URL", url);

            Preferences.getGlobal().setInt("UPDATE_VERSION", upInfo.getVersion());
            // Frequency is stored as text and parsed back through getInt in loadUpdateInfo.
            Preferences.getGlobal().setString("UPDATE_FREQUENCY", String.valueOf(upInfo.frequency));

            String cBtn = upInfo.getString("confirm", "ok");
            Preferences.getGlobal().setString("UPDATE_CONFIRM", cBtn);

            String cAncel = upInfo.getString("cancel", "cancel");
            Preferences.getGlobal().setString("UPDATE_CANCEL", cAncel);
        }
    }

    private UpdateInfo loadUpdateInfo() {
        boolean isForced = Preferences.getGlobal().getBoolean("IS_FORCE_UPDATE", false);
        UpdateInfo upInfo = new UpdateInfo.Builder()
                .put("packagename", Preferences.getGlobal().getString("UPDATE_PKGNAME"))
                .put("content", Preferences.getGlobal().getString("UPDATE_CONTENT"))
                .put("title", Preferences.getGlobal().getString("UPDATE_TITLE"))
                .put("url", Preferences.getGlobal().getString("UPDATE_URL"))
                .put("forcibly", isForced ? "true" : "false")
                .put("frequency", Preferences.getGlobal().getString("UPDATE_FREQUENCY"))
                .put("msgid", Preferences.getGlobal().getString("LAST_UPDATE_INFO_ID"))
                .put("confirm", Preferences.getGlobal().getString("UPDATE_CONFIRM"))
                .put("cancel", Preferences.getGlobal().getString("UPDATE_CANCEL"))
                .build();
        // Version is stored with setInt rather than in the params, so it is set after build(),
        // replacing the value build() derived from the absent "version" key.
        upInfo.version = Preferences.getGlobal().getInt("UPDATE_VERSION");
        return upInfo;
    }

    /**
     * Setting frequency to 0 first means a non-forced prompt will not be shown again once the user
     * has been sent to update.
     */
    public static void openUpdatePage(UpdateInfo updateInfo, Context context) {
        if (updateInfo != null) {
            Preferences.getGlobal().setString("UPDATE_FREQUENCY", String.valueOf(0));
            String url = updateInfo.getString("url", "");
            if (!TextUtils.isEmpty(url)) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String pkgName = updateInfo.getString("packagename", "");
                if (TextUtils.isEmpty(pkgName)) {
                    pkgName = AppContextHolder.getPackageName();
                }
                try {
                    // getLaunchIntentForPackage returns null when the Play Store app is missing;
                    // the following call then throws, and the catch falls back to the web store
                    // page.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
                    intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                    intent.setData(Uri.parse("market://details?id=" + pkgName));
                    context.startActivity(intent);
                } catch (Exception e) {
                    LogSink.log("UpdateUtil", "Google Play client is not found!");
                    String gPlayUrl = "http://play.google.com/store/apps/details?id=" + pkgName;
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gPlayUrl)));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns -1 when there is no activity or the package lookup fails, so callers must treat -1
     * as unknown.
     */
    private int getVersionCode() {
        if (activity == null) {
            return -1;
        }
        PackageManager pm = activity.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
        return pkgInfo.versionCode;
    }

    /**
     * Only the loading, update and no-network actions do anything; other values fall through the
     * switch unhandled.
     */
    private void performAction(int action) {
        switch (action) {
            case ACTION_LOADING:
                dialogHelper.showLoadingDialog();
                break;
            case ACTION_UPDATE:
                Preferences.getGlobal().setString("LAST_UPDATE_INFO_ID", updateInfo.getMsgId());
                // Counts down the remaining shows: a stored frequency of 2 becomes 1, then 0,
                // after which tryShowUpdate rejects non-forced entries.
                Preferences.getGlobal().setString("UPDATE_FREQUENCY", String.valueOf(updateInfo.frequency - 1));
                dialogHelper.showUpdateDialog(updateInfo.getTitle(), updateInfo.getContent(), updateInfo);
                break;
            case ACTION_NO_NETWORK:
                dialogHelper.showNoNetworkDialog();
                break;
        }
    }
}
