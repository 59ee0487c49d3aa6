package com.daltarel.wifiscan.function.wifi;

import com.daltarel.common.trigger.scene.wifi.WifiTrigger;
import com.daltarel.wifiscan.function.wifi.wifiswitch.WifiSwitchDetector;

/**
 * Entry point for a scan asked for by the user.
 */
public class WifiScanManager {
    private static WifiScanManager instance;

    public static synchronized WifiScanManager getInstance() {
        if (instance == null) {
            instance = new WifiScanManager();
        }
        return instance;
    }

    public void startScan(String source, WifiTrigger.Callback callback) {
        WifiSwitchDetector detector = WifiSwitchDetector.getInstance();
        // Joins the detector to the monitor unless purchased, then shows the scan window.
        detector.checkAdStatus();
        detector.onWifiScanTrigger(source, callback);
    }
}
