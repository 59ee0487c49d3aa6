package com.dravelor.recorder.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dravelor.recorder.RecordApplication;

/**
 * This app's version.
 */
public class AppVersion {

    /**
     * The versionCode of the installed app, 0 when the package can't be read.
     */
    public static int getVersionCode() {
        Context context = RecordApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
