/*
 * Runs a timed, two-step Wi-Fi security scan on the main thread and reports the connected
 * network's BSSID, SSID and connection state. startScan asks WifiManager for fresh results and
 * posts a ScanTask. After CHECK_DELAY the task rates the connected access point, reports that
 * state to the caller's ScanListener and reposts itself; after END_DELAY more it posts
 * ScanEndEvent(0). A lost connection at either step ends the scan with ScanEndEvent(2). The
 * scanning flag, status and the pending task are shared by these steps and by stopScan, which
 * cancels the task and notifies the MonitorListeners.
 */
package com.daltarel.wifiscan.function.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.daltarel.wifiscan.function.wifi.wifiswitch.ScanEndEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the connected Wi-Fi network and runs the security scan over WifiManager: it asks for a
 * fresh scan, finds the connected access point in the results and rates its encryption.
 */
public class WifiMonitor {
    /**
     * This is the wait before scan results are read, so rating happens 1.5 s after startScan.
     */
    private static final long CHECK_DELAY = 1500L;
    /**
     * This is the pause between reporting the rating and posting the end event, so a connected
     * scan takes 2.5 s in all.
     */
    private static final long END_DELAY = 1000L;

    private static WifiMonitor instance;

    /**
     * stopScan iterates over a copy of this list, so a listener may remove itself inside
     * onMonitorIdle.
     */
    private final List<MonitorListener> listeners = new ArrayList<>();
    /**
     * ScanTask runs on the main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scanning;
    private boolean autoTrigger;
    private boolean triggered;
    private int status;
    private ScanTask scanTask;

    public interface MonitorListener {
        void onMonitorIdle();

        void onUnlocked();
    }

    public static synchronized WifiMonitor getInstance() {
        if (instance == null) {
            instance = new WifiMonitor();
        }
        return instance;
    }

    private WifiManager getWifiManager() {
        return (WifiManager) WifiHelper.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Ends a running scan without a result and tells the listeners the monitor is idle.
     */
    public void stopScan() {
        if (!scanning) {
            return;
        }
        handler.removeCallbacks(scanTask);
        scanning = false;
        for (MonitorListener listener : new ArrayList<>(listeners)) {
            listener.onMonitorIdle();
        }
    }

    public boolean isAutoTrigger() {
        return autoTrigger;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    public void addMonitorListener(MonitorListener listener) {
        // Duplicates are ignored, so each listener hears onMonitorIdle once per stopScan.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMonitorListener(MonitorListener listener) {
        listeners.remove(listener);
    }

    public String getBssid() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /**
     * 1 when the connected network is open or uses WEP, else 0.
     */
    public int getStatus() {
        return status;
    }

    public String getWifiName() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // The platform wraps a UTF-8 SSID in quotes, so "Home" becomes Home. The length check
        // keeps a lone quote from reaching substring(1, 0), which would throw.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public boolean isConnected() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        // A networkId of -1 means no network is associated, so an enabled radio alone does not
        // count as connected.
        return getWifiManager().isWifiEnabled() && info != null && info.getNetworkId() != -1;
    }

    /**
     * Rates the connected network after a short scan and reports the state to listener, then
     * posts ScanEndEvent: 0 when rated, 2 when no network is connected.
     */
    public void startScan(WifiScanCallbacks.ScanListener listener) {
        // This drops a task from an earlier scan so two tasks never interleave. On the first call
        // scanTask is null, which removeCallbacks ignores.
        handler.removeCallbacks(scanTask);
        scanning = true;
        // status is reset so the previous scan's value is not read as current while this scan
        // runs.
        status = 0;
        // The return value is not checked; the task reads whatever results are present once the
        // delay has passed.
        getWifiManager().startScan();
        scanTask = new ScanTask(listener);
        handler.postDelayed(scanTask, CHECK_DELAY);
    }

    private int rateNetwork() {
        String bssid = getBssid();
        List<ScanResult> results = getWifiManager().getScanResults();
        // With no BSSID or no results, the network rates as secured (1).
        if (bssid == null || results == null) {
            return 1;
        }
        for (ScanResult result : results) {
            // Only the connected access point's entry is rated, and the first match decides.
            if (bssid.equalsIgnoreCase(result.BSSID)) {
                String caps = result.capabilities == null ? "" : result.capabilities;
                // WEP is checked first, so a capabilities string naming both WEP and WPA rates 2.
                if (caps.contains("WEP")) {
                    return 2;
                }
                // For example, "[ESS]" has none of these tokens and rates 3 (open), while
                // "[WPA2-PSK-CCMP][ESS]" contains WPA and rates 1.
                if (!caps.contains("WPA") && !caps.contains("RSN") && !caps.contains("SAE")) {
                    return 3;
                }
                return 1;
            }
        }
        // A connected BSSID that is absent from the results also rates 1.
        return 1;
    }

    private class ScanTask implements Runnable {
        private final WifiScanCallbacks.ScanListener listener;
        /**
         * This flag picks the step the next run performs: false rates the network, true ends the
         * scan. The same instance is reposted.
         */
        private boolean rated;

        ScanTask(WifiScanCallbacks.ScanListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // This is checked on both runs. A disconnect ends the scan with status 2, and no
            // rating reaches the listener if it happens first.
            if (!isConnected()) {
                scanning = false;
                WifiHelper.post(new ScanEndEvent(2));
                return;
            }
            if (!rated) {
                rated = true;
                int state = rateNetwork();
                // This maps the 1..3 rating to getStatus: 1 gives 0, while WEP or open gives 1.
                status = state == 1 ? 0 : 1;
                if (listener != null) {
                    listener.onScanStateChanged(state);
                }
                // Reposting this instance keeps rated true, so the next run takes the end branch.
                handler.postDelayed(this, END_DELAY);
                return;
            }
            scanning = false;
            WifiHelper.post(new ScanEndEvent(0));
        }
    }
}
