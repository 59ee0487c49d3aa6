package com.daltarel.wifiscan.function.wifi.wifiswitch;

/**
 * End of a scan. status 0: finished or closed, 1: the network needs a sign-in page, 2: a problem
 * such as a lost connection.
 */
public class ScanEndEvent {
    public int status;

    public ScanEndEvent(int status) {
        this.status = status;
    }
}
