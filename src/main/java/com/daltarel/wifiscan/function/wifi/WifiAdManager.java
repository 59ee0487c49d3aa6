package com.daltarel.wifiscan.function.wifi;

import android.content.Context;

import com.daltarel.wifiscan.eventbus.event.WifiAdRequestErrorEvent;

/**
 * Ad slot shown after a Wi-Fi scan. No ad network is joined, so no ad is ever available: a load
 * request ends with WifiAdRequestErrorEvent.
 */
public class WifiAdManager {
    private static WifiAdManager instance;

    public static synchronized WifiAdManager getInstance() {
        if (instance == null) {
            instance = new WifiAdManager();
        }
        return instance;
    }

    public boolean hasAd(Context context) {
        return false;
    }

    public boolean isAdEnabled() {
        return false;
    }

    public void loadAd(Context context) {
        WifiHelper.post(new WifiAdRequestErrorEvent());
    }

    public boolean hasInvalidAd() {
        return false;
    }

    public void showAd(Context context) {
    }
}
