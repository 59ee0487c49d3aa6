/*
 * Builds Android share intents for recorded videos and for text, and collects the icons and
 * package names of apps offered as share targets. The file shares attach a content Uri with read
 * permission, then report a statistic whose label includes a duration bucket read from the file.
 * The two collect methods fill lists supplied by the caller. First they add apps named in a string
 * resource array, in that array's order and with bundled icons. Then they add other resolved apps
 * until seven are tracked. Each share method catches and drops exceptions.
 */
package com.dravelor.recorder.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.R;
import com.dravelor.recorder.analytics.StatReporter;

import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

  /**
   * Paired by index with the share_file_app string array, so entry i of that array gets icon i and
   * the two orders must match.
   */
  private static final int[] shareAppIcons = {
          R.drawable.youtube,
          R.drawable.facebook,
          R.drawable.twitch,
          R.drawable.instagram,
          R.drawable.whatsapp,
          R.drawable.twitter,
          R.drawable.line,
          R.drawable.messenger,
          R.drawable.gmail,
          R.drawable.messaging,
          R.drawable.bluetooth
  };

  /**
   * Paired by index with the share_link_app array in the same way, and must follow its order.
   */
  private static final int[] shareLinkIcons = {
          R.drawable.facebook,
          R.drawable.twitch,
          R.drawable.instagram,
          R.drawable.whatsapp,
          R.drawable.twitter,
          R.drawable.line,
          R.drawable.messenger,
          R.drawable.gmail,
          R.drawable.messaging,
          R.drawable.bluetooth
  };

  public static void shareFile(Context context, String path, String mimeType) {
    try {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      // The caller's MIME type decides which apps the chooser offers.
      shareIntent.setType(mimeType);
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_description));
      shareIntent.putExtra(Intent.EXTRA_TEXT,context.getString(R.string.share_tags));
      // A content Uri from the permission library's FileProvider: file:// is refused from API 24.
      shareIntent.putExtra(Intent.EXTRA_STREAM, AndPermission.getFileUri(context, new File(path)));
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // The chooser asks the user for a target each time instead of using a default app.
      context.startActivity(Intent.createChooser(shareIntent, "Share Video"));

      // report the share click
      int duration = MediaTimeUtils.getDurationMillis(path);
      // Buckets by whole seconds: 45000 ms gives "<= 1m", 60999 ms is still 60 s and gives "<=
      // 1m", 61000 ms gives "1m - 10m", and 600000 ms gives ">= 10m".
      String duration_s = ((duration / 1000) <= 60) ? "<= 1m" : (((duration / 1000) > 60) && ((duration / 1000) < 600)) ? "1m - 10m" : ">= 10m";
      StatReporter.report("share_dialog", "share_click", "system/" + duration_s);
    } catch (Exception e) {

    }
  }


  public static void shareFileToPackage(Context context, String packageName, String path) {
    try {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("video/*");
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_description));
      shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_tags));
      // A content Uri from the permission library's FileProvider: file:// is refused from API 24.
      shareIntent.putExtra(Intent.EXTRA_STREAM, AndPermission.getFileUri(context, new File(path)));
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // Setting the package delivers straight to that app with no chooser. If the app is absent,
      // startActivity throws and the catch skips both the share and its report.
      shareIntent.setPackage(packageName);
      context.startActivity(shareIntent);

      // report the share click
      int duration = MediaTimeUtils.getDurationMillis(path);
      String duration_s = ((duration / 1000) <= 60) ? "<= 1m" : (((duration / 1000) > 60) && ((duration / 1000) < 600)) ? "1m - 10m" : ">= 10m";
      // Same duration buckets as shareFile, but the label starts with the target package instead
      // of "system".
      StatReporter.report("share_dialog", "share_click", packageName + "/" + duration_s);
    } catch (Exception e) {

    }
  }

  public static void shareApp(Context context,  String text) {
    try {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_description));
      shareIntent.putExtra(Intent.EXTRA_TEXT,context.getString(R.string.share_tags));
      shareIntent.putExtra(Intent.EXTRA_TEXT, text);
      context.startActivity(Intent.createChooser(shareIntent, "Share App"));

      // report the share click
      StatReporter.report("share_dialog", "share_click", "system/app");
    } catch (Exception e) {

    }
  }



  public static void shareTextToPackage(Context context , String packageName,  String text) {
    try {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_description));
      shareIntent.putExtra(Intent.EXTRA_TEXT, text);
      shareIntent.setPackage(packageName);
      // Delivered directly to the named package like shareFileToPackage, and reported with an
      // "/app" label.
      context.startActivity(shareIntent);
      // report the share click
      StatReporter.report("share_dialog", "share_click", packageName + "/app");
    } catch (Exception e) {

    }
  }

  public static void collectShareAppIcons(final Context context, ArrayList<Drawable> icons, ArrayList<String> packageNames) {
    ArrayList<String>translatePack = new ArrayList<>();
    // Preferred package names in display order; each is lower-cased before it is compared with
    // resolved names.
    String[] shareApp = context.getResources().getStringArray(R.array.share_file_app);
    final Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("video/*");
    // Apps able to receive a video send; both passes below read this list.
    final List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);

    try {
      // With no resolved apps, get(0) throws, the catch ends the method, and both caller lists
      // stay unchanged.
      AppContextHolder.getContext().getPackageManager().getApplicationIcon(resolveInfo.get(0).activityInfo.applicationInfo);
      if (!resolveInfo.isEmpty()) {
        // Reads only the first seven preferred names, so the array and shareAppIcons need at least
        // seven entries.
        for (int i = 0; i < 7; i++) {
          String app = shareApp[i].toLowerCase();
          for (int j = 0; j < resolveInfo.size(); j++) {
            String packageName = resolveInfo.get(j).activityInfo.packageName;
            if (TextUtils.equals(packageName, app)) {
              // Skips packages already in the caller's list, so repeated resolver entries for one
              // app add a single icon.
              if (!packageNames.contains(packageName)) {
                icons.add(context.getDrawable(shareAppIcons[i]));
                packageNames.add(packageName);
                translatePack.add(packageName);
              }
            }
          }
        }

        int resolveCount = resolveInfo.size();
        int iconCount = icons.size();

        // The second pass tops up with other resolved apps, in resolver order and with their own
        // icons, until seven names are tracked. For example, 3 preferred matches and 10 resolved
        // apps add 4 more.
        if (iconCount < 7) {
          if (resolveCount > iconCount) {
            // fill with the remaining resolved apps
            for (ResolveInfo resolve : resolveInfo) {
              // The lower-cased name is used only for the duplicate check against names stored in
              // lower case.
              String packageName = resolve.activityInfo.packageName.toLowerCase();
              if (!translatePack.contains(packageName)) {
                icons.add(resolve.loadIcon(context.getPackageManager()));
                packageNames.add(resolve.activityInfo.packageName);
                translatePack.add(packageName);
              }
              // The cap counts only entries added by this call, not any that the caller's lists
              // held before.
              if (translatePack.size() >= 7) {
                break;
              }
            }
          }
        }
      }
    } catch (Exception e) {

    }
  }


  /**
   * Same two-pass fill as collectShareAppIcons, but the preferred names come from share_link_app
   * and the icons from shareLinkIcons. The resolver query still uses the video MIME type.
   */
  public static void collectShareLinkIcons(final Context context, ArrayList<Drawable> icons, ArrayList<String> packageNames) {
    ArrayList<String>packs = new ArrayList<>();
    String[] shareApp = context.getResources().getStringArray(R.array.share_link_app);
    final Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("video/*");
    final List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);

    try {
      AppContextHolder.getContext().getPackageManager().getApplicationIcon(resolveInfo.get(0).activityInfo.applicationInfo);
      if (!resolveInfo.isEmpty()) {
        for (int i = 0; i < 7; i++) {
          String app = shareApp[i].toLowerCase();
          for (int j = 0; j < resolveInfo.size(); j++) {
            String packageName = resolveInfo.get(j).activityInfo.packageName;
            if (TextUtils.equals(packageName, app)) {
              if (!packageNames.contains(packageName)) {
                icons.add(context.getDrawable(shareLinkIcons[i]));
                packageNames.add(packageName);
                packs.add(packageName);
              }
            }
          }
        }

        int resolveCount = resolveInfo.size();
        int iconCount = icons.size();

        if (iconCount < 7) {
          if (resolveCount > iconCount) {
            // fill with the remaining resolved apps
            for (ResolveInfo resolve : resolveInfo) {
              // Lower-cased only for the duplicate check against packs; packageNames receives the
              // name in its original case.
              String packageName = resolve.activityInfo.packageName.toLowerCase();
              if (!packs.contains(packageName)) {
                icons.add(resolve.loadIcon(context.getPackageManager()));
                packageNames.add(resolve.activityInfo.packageName);
                packs.add(packageName);
              }
              if (packs.size() >= 7) {
                break;
              }
            }
          }
        }
      }
    } catch (Exception e) {

    }
  }
}
