/*
 * Sends scan analytics through EventTracker under one event name, carrying either a numeric id or
 * an ad-shown marker, and formats the link speed of the connected network. A lazily created
 * singleton serves callers.
 */
package com.daltarel.wifiscan.function.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.daltarel.common.stats.EventTracker;

/**
 * Reports scan events and reads the link speed of the connected network.
 */
public class WifiStatsReporter {
    private static WifiStatsReporter instance;

    public static synchronized WifiStatsReporter getInstance() {
        if (instance == null) {
            instance = new WifiStatsReporter();
        }
        return instance;
    }

    public void record(int event) {
        EventTracker.track("wifi_scan_event", "id", String.valueOf(event));
    }

    public void recordAdShow() {
        EventTracker.track("wifi_scan_event", "ad", "show");
    }

    /**
     * Link speed as "54 Mbps"; "0 Mbps" when not connected.
     */
    public String getSpeed() {
        WifiManager wifiManager = (WifiManager) WifiHelper.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // getLinkSpeed returns -1 when the speed is unknown; Math.max clamps that to 0, which
        // gives "0 Mbps".
        int speed = info == null ? 0 : Math.max(info.getLinkSpeed(), 0);
        return speed + " " + WifiInfo.LINK_SPEED_UNITS;
    }
}
