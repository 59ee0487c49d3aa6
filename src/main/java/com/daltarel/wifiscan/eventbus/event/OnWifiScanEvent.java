package com.daltarel.wifiscan.eventbus.event;

/**
 * Posted when a scan starts and when it ends safe or unsafe, with the BSSID of the scanned network.
 */
public class OnWifiScanEvent {
    public static final int STARTED = 0;
    public static final int SAFE = 1;
    public static final int UNSAFE = 2;

    public final int type;
    public final String bssid;

    private OnWifiScanEvent(int type, String bssid) {
        this.type = type;
        this.bssid = bssid;
    }

    public static OnWifiScanEvent started(String bssid) {
        return new OnWifiScanEvent(STARTED, bssid);
    }

    public static OnWifiScanEvent safe(String bssid) {
        return new OnWifiScanEvent(SAFE, bssid);
    }

    public static OnWifiScanEvent unsafe(String bssid) {
        return new OnWifiScanEvent(UNSAFE, bssid);
    }
}
