package com.daltarel.wifiscan.function.wifi;

public class WifiScanCallbacks {

    /**
     * States: 1 secured network, 2 weak encryption (WEP), 3 open network.
     */
    public interface ScanListener {
        void onScanStateChanged(int state);
    }
}
