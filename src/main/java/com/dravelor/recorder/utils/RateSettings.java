package com.dravelor.recorder.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.prefs.Preferences;

/**
 * Feedback and rating answers of the user.
 */
public class RateSettings {

    /**
     * Opens a mail app with a feedback mail that names the app version and the device.
     */
    public static void sendFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "\n\nVersion: " + AppUtils.getVersionCode(context)
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No mail app found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "Later" starts the 24-hour wait of the rate prompt again.
     */
    public static void onRateLater(Context context) {
        Preferences.getGlobal().setLong("RATE_DIALOG_LAST_SHOWN_TIME", System.currentTimeMillis());
    }
}
