package com.daltarel.wifiscan.function.wifi;

import android.content.Context;

import com.ox.component.AppContextHolder;
import com.daltarel.common.ad.AdLoader;
import com.daltarel.wifiscan.eventbus.event.PurchaseStatusEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Host services for the Wi-Fi scan: context, event bus, ad loader and purchase state. The app
 * sells nothing here, so the purchase state answers unpaid unless setPurchased changes it.
 */
public class WifiHelper {
    private static final AdLoader adLoader = new AdLoader();
    private static boolean purchased = false;
    private static int scanCount = 0;

    public static Context getContext() {
        return AppContextHolder.getContext();
    }

    public static AdLoader getAdLoader() {
        return adLoader;
    }

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /**
     * 0: a scan is offered after unlock as well as on request.
     */
    public static int getTriggerMode() {
        return 0;
    }

    public static boolean canTrigger() {
        return !purchased;
    }

    public static boolean canShowAd() {
        return !purchased;
    }

    public static boolean isPurchased() {
        return purchased;
    }

    public static void setPurchased(boolean isPurchased) {
        purchased = isPurchased;
        post(new PurchaseStatusEvent());
    }

    public static void onScanStarted() {
        scanCount++;
        WifiStatsReporter.getInstance().record(1001);
    }

    public static void post(Object event) {
        getEventBus().post(event);
    }
}
