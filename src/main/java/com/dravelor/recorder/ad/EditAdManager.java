/*
 * Manages the interstitial ad for the edit-complete slot through one InterstitialAdManager, set up
 * with a maximum show count of 8. showAd preloads only when the helper allows showing today.
 * saveComplete and onEditAction both pass through handleAdResult, where result 1 reports and tries
 * to show the ad, and any other result just runs the task.
 */
package com.dravelor.recorder.ad;

import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.ReportUtils;
import com.daltarel.sdk.user.BuyUserManager;
import com.daltarel.sdk.util.ArrayHelper;
import com.daltarel.sdk.util.DelayedTask;
import com.umeng.statistics.StatisticsUtils;

public class EditAdManager {
    private static final String TAG = EditAdManager.class.getSimpleName();

    private final InterstitialAdManager adHelper;

    public EditAdManager() {
        adHelper = new InterstitialAdManager("edit_complete", "13733_33879", -1);
        adHelper.setMaxShowCount(8);
    }

    public void showAd() {
        if (adHelper.canShowToday()) {
            adHelper.loadAd();
        }
    }

    public boolean showCompleteAd(DelayedTask dt) {
        return adHelper.show(dt, "editcomplete");
    }

    public void destroy() {
        adHelper.reset();
    }

    /**
     * Appends the user type pair to the caller's pairs, so ("save", "where", "home") sends
     * "where", "home", "usertype", and the type to the "fun_edit" group; nothing is sent when
     * reporting is not allowed.
     */
    public static void reportEvent(String event, String... param) {
        if (ReportUtils.canReport(AppContextHolder.getContext())) {
            StatisticsUtils.statisics("fun_edit", event,
                (String[]) ArrayHelper.concat(param,
                new String[]{"usertype", String.valueOf(BuyUserManager.getInstance().getUserType())}));

        }
    }

    // A result of 1 reports the event and tries to show the ad; anything else just runs the task
    public void handleAdResult(int result, DelayedTask dt,  String reportEvent, String... reportParam) {
        switch (result) {
            case 1:
                // The report is skipped when the event name is empty or no parameter array is
                // given.
                if (!TextUtils.isEmpty(reportEvent) && reportParam != null) {
                    EditAdManager.reportEvent(reportEvent, reportParam);
                }
                // If the ad is not shown, the task runs at once, so the caller's follow-up still
                // happens.
                if (!showCompleteAd(dt)) {
                    if (dt != null) {
                        dt.run();
                    }
                }
                break;

            default:
                if (dt != null) {
                    dt.run();
                }
                break;
        }
    }

    public void saveComplete(DelayedTask dt, String where) {
        // Always takes the ad path and reports "save" with the caller's location.
        handleAdResult(1, dt, "save", "where", where);
    }

    public void onEditAction(DelayedTask dt) {
        // Result 2 falls to the default branch, so an edit action only runs the task and never
        // shows the ad.
        handleAdResult(2, dt, "");
    }
}
