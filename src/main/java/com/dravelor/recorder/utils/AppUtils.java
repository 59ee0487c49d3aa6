/*
 * Static helpers that read app and device state from a Context: the installed version code,
 * whether this app's process is in the foreground, and whether a network is connected. A further
 * helper opens a link in an external viewer. The methods are independent and keep no state.
 * Failures are caught and turned into a default result or a toast rather than thrown.
 */
package com.dravelor.recorder.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.util.List;

public final class AppUtils {

  /**
   * get app version
   *
   * @param context context
   * @return get version code
   */
  public static String getVersionCode(Context context) {
    // Returned unchanged when the package lookup throws or yields null.
    String versionCodeName = "unknown";
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
              context.getPackageName(), PackageManager.GET_ACTIVITIES);
      if (packageInfo != null) {
        // The integer code becomes text by string concatenation, so 42 becomes "42".
        versionCodeName = packageInfo.versionCode + "";
      }
    } catch (Exception e) {
    }
    return versionCodeName;
  }

  /**
   * jump to browser
   *
   * @param context context
   * @param url     the url which you want to jump
   */
  public static void openUrl(Context context, String url) {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    Uri content_url = Uri.parse(url);
    intent.setData(content_url);
    if (Build.VERSION.SDK_INT < 21)
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    else
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    // A failed start, such as no activity able to handle the URI, ends in a long toast instead of
    // a crash.
    try {
      context.startActivity(intent);
    } catch (Exception e) {
      Toast.makeText(context, "sorry,your mobile can't be supported", Toast.LENGTH_LONG).show();
    }
  }

  public static boolean isAppInForeground(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    String packageName = context.getPackageName();
    //获取运行的app进程
    List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = am.getRunningAppProcesses();
    if (appProcessInfoList != null) {
      // A match needs both exact equality of process name and package name and foreground
      // importance, so an app process whose name carries an extra suffix never matches.
      for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
        if (appProcessInfo.processName.equals(packageName) &&
                appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isNetworkConnected(Context context) {
    if (context != null) {
      try {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
          NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
          if (mNetworkInfo != null) {
            // Only the active network is checked: a null service, no active network or a caught
            // NoSuchFieldError all yield false.
            return mNetworkInfo.isConnected();
          }
        }
      } catch (NoSuchFieldError e) {
        e.printStackTrace();
      }
    }
    return false;
  }
}
