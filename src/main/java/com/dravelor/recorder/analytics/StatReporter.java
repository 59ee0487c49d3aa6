/*
 * Sends analytics events to StatisticsUtils, always adding the buyer value and the VIP flag as
 * "usertype" ("true" or "false"). The shorter overloads chain into the longer ones: report("a",
 * "b") becomes ("fun", "video_edit", "a", "b") and report("tap") becomes ("fun", "rate_guide",
 * "action", "tap").
 */
package com.dravelor.recorder.analytics;

import android.text.TextUtils;

import com.daltarel.sdk.Debugger;
import com.daltarel.sdk.user.BuyUserManager;
import com.umeng.statistics.StatisticsUtils;

public class StatReporter {

    public static void report(String main, String sub, String key, String value) {
        String buyUser = BuyUserManager.getInstance().getBuyUser();
        // The key/value pair is dropped when either one is empty.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            StatisticsUtils.statisics(main, sub, key, value, "buyuser", buyUser, "usertype", String.valueOf(isVip()));
        } else {
            StatisticsUtils.statisics(main, sub, "buyuser", buyUser, "usertype", String.valueOf(isVip()));
        }
    }

    public static void report(String event, String key, String value) {
        report("fun", event, key, value);
    }

    public static void report(String key, String value) {
        report("video_edit", key, value);
    }

    public static void report(String sub) {
        report("rate_guide", "action", sub);
    }

    public static boolean isVip() {
        return Debugger.getInstance().isVip();
    }
}
