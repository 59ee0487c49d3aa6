/*
 * Shows a Wi-Fi check in a floating window and, when an ad is ready, an ad after it. Entry points
 * (onWifiScanTrigger, the monitor's unlock callback, the unlock receiver and the ad-loaded event)
 * all reach startScan. startScan drops requests while the screen is locked or a scan is running,
 * and 500 ms later opens the window and starts the monitor's scan. Scan states collect in
 * riskFlags and scanResult, and the event-bus ScanEndEvent handler then picks the window's title,
 * icon, status text or ad, and clears scanning. One lazily built instance holds all this state and
 * registers itself on the event bus when it is constructed.
 */
package com.daltarel.wifiscan.function.wifi.wifiswitch;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ox.component.log.Logger;
import com.ox.component.utils.thread.ThreadPool;
import com.daltarel.common.ad.AdLoader;
import com.daltarel.common.receiver.action.UnlockActions;
import com.daltarel.common.stats.EventTracker;
import com.daltarel.common.trigger.scene.wifi.WifiTrigger;
import com.daltarel.wifiscan.R;
import com.daltarel.wifiscan.eventbus.event.AdClickEvent;
import com.daltarel.wifiscan.eventbus.event.OnWifiScanEvent;
import com.daltarel.wifiscan.eventbus.event.PurchaseStatusEvent;
import com.daltarel.wifiscan.eventbus.event.WifiAdLoadedEvent;
import com.daltarel.wifiscan.eventbus.event.WifiAdRequestErrorEvent;
import com.daltarel.wifiscan.function.wifi.WifiAdManager;
import com.daltarel.wifiscan.function.wifi.WifiHelper;
import com.daltarel.wifiscan.function.wifi.WifiMonitor;
import com.daltarel.wifiscan.function.wifi.WifiScanCallbacks;
import com.daltarel.wifiscan.function.wifi.WifiStatsReporter;
import com.daltarel.wifiscan.util.DeviceVersion;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiSwitchDetector implements WifiMonitor.MonitorListener, WifiScanCallbacks.ScanListener{

    /**
     * Set by checkAdStatus to the purchase state; true goes with the monitor listener being
     * removed.
     */
    public boolean wifiSwitchEnabled = false;
    private boolean registered = false;
    /**
     * Built by getInstance; registerMonitor and unregisterMonitor hand this static reference to
     * the monitor.
     */
    private static WifiSwitchDetector instance;
    private static final String TAG = WifiSwitchDetector.class.getName();
    /**
     * Set before the 500 ms delay in startScan and cleared at scan end or when the window is
     * hidden; while it is true, startScan refuses new requests.
     */
    private boolean scanning = false;// 是否正在深度扫描。
    private FloatWindow floatWindow;
    private Context appContext;
    private WifiMonitor wifiMonitor;
    private AdLoader adLoader;

    private int adRetryCount = 0; // 请求广告重试次数

    /**
     * Built by setting bits in onScanStateChanged: state 2 sets 1, state 3 sets 2, and monitor
     * status 1 sets 4. hasRiskFlag reads it as bits. It is reset to 0 when each scan actually starts.
     */
    private int riskFlags = 0;

    /**
     * Last state given to onScanStateChanged, reset to 0 when a delayed scan start runs.
     */
    private int scanResult = 0;

    /**
     * Set to 4 when a scan starts and to 0 at scan end; setState lets other code change it in
     * between.
     */
    private int state = 0;

    /**
     * Cleared by the locked receiver and set by the unlocked receiver; while false, startScan
     * defers instead of scanning.
     */
    private boolean unlocked = true; // 用户是否在解锁状态。

    private String wifiName;

    /**
     * Set when startScan meets a locked screen; the unlocked receiver clears it and retries
     * through tryShowAd.
     */
    private boolean pendingShowAfterUnlock = false;// 标识解锁后再处理

    private boolean pendingScan = false;

    /**
     * True once the close button is pressed in the current window; reset at each scan start and
     * read at scan end to choose the stopped title.
     */
    private boolean scanStopped;

    /**
     * Kept as a single instance so scheduleHide and cancelHide post and cancel the same runnable.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (floatWindow != null) {
                floatWindow.dismiss();
            }
        }
    };


    private WifiSwitchDetector() {
        appContext = WifiHelper.getContext().getApplicationContext();
        wifiMonitor = WifiMonitor.getInstance();
        adLoader = WifiHelper.getAdLoader();
        WifiHelper.getEventBus().register(this);// 注册页面监听
        registered = false;
    }
    private void unregisterMonitor() {
        wifiMonitor.removeMonitorListener(instance);
        registered = false;
    }

    /**
     * Adds this detector as the monitor's listener, so the monitor's callbacks reach it;
     * unregisterMonitor undoes this.
     */
    private void registerMonitor() {
        wifiMonitor.addMonitorListener(instance);
        if (!registered) {
            registered = true;
        }
    }
    /**
     * Synchronized so concurrent first calls build only one detector.
     */
    public static synchronized WifiSwitchDetector getInstance() {
        if (instance == null) {
            instance = new WifiSwitchDetector();
        }
        return instance;
    }
    /**
     * Marks the screen as locked, so later startScan calls are deferred until an unlock broadcast.
     */
    public class WifiSwitchLockedReceiver extends BroadcastReceiver {
        WifiSwitchDetector detector;

        @Override
        public void onReceive(Context context, Intent intent) {
            detector.unlocked = false;
        }
    }

    public class WifiSwitchUnlockedReceiver extends BroadcastReceiver {

        WifiSwitchDetector detector;

        @Override
        public void onReceive(Context context, Intent intent) {
            // For the keyguard-check action, a keyguard still in restricted input mode means the
            // device is not unlocked yet, so the broadcast is ignored and unlocked keeps its
            // value.
            if (UnlockActions.ACTION_KEYGUARD_CHECK.equals(intent.getAction())) {
                KeyguardManager keyguard = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguard.inKeyguardRestrictedInputMode()) {
                    return;
                }
            }
            detector.unlocked = true;
            // Goes on only if a scan was deferred while locked, or if the trigger mode is 0 on SDK
            // 17 or later; for example, mode 0 on SDK 16 with nothing pending returns here, after
            // unlocked is already set.
            if (!detector.pendingShowAfterUnlock
                    && !(WifiHelper.getTriggerMode() == 0 && DeviceVersion.getSdkVersion() >= 17)) {
                return;
            }
            detector.pendingShowAfterUnlock = false;
            // The pending flag is cleared even when Wi-Fi is not connected, so a deferred scan is
            // dropped in that case.
            if (detector.wifiMonitor.isConnected()) {
                detector.tryShowAd();
            }
        }

    }
    public int getScanResult() {
        return scanResult;
    }

    public boolean isScanning() {
        return scanning;
    }

    @Override
    public void onMonitorIdle() {
        // hideFloatWindow also clears scanning, so the next trigger is not refused.
        hideFloatWindow();
    }

    @Override
    public void onUnlocked() {
        tryShowAd();
    }

    @Override
    public void onScanStateChanged(int newState) {
        // Flags only accumulate here, so a risk seen at any point of a scan stays set until the
        // next scan start resets riskFlags; for example, states 2 then 0 leave scanResult at 0 but
        // bit 0x01 set.
        scanResult = newState;
        if (scanResult == 2) {
            riskFlags |= 0x01;
        } else if (scanResult == 3) {
            riskFlags |= 0x02;
        }
        if (wifiMonitor.getStatus() == 1) {
            riskFlags |= 0x04;
        }
        WifiStatsReporter.getInstance().record(1002);
    }

    public boolean hasRiskFlag(int bitmask) {
        int result = 0;
        if ((riskFlags & bitmask) == 0x01) {
            result++;
        }
        if ((riskFlags & 0x02) == 0x02) {
            result++;
        }
        if ((riskFlags & 0x04) == 0x04) {
            result++;
        }
        return result > 0;
    }

    /**
     * Does nothing unless WifiHelper.canTrigger allows it. Otherwise it marks the monitor as
     * triggered, then starts a scan if an ad is already cached, or preloads one when ads are
     * enabled; onWifiAdLoaded then restarts the scan in auto-trigger mode.
     */
    private void tryShowAd() {
        if (!WifiHelper.canTrigger()) {
            return;
        }
        WifiMonitor.getInstance().setTriggered(true);
        if (!WifiAdManager.getInstance().hasAd(appContext)) {
            if (WifiAdManager.getInstance().isAdEnabled()) {
                // 预拉广告
                WifiAdManager.getInstance().loadAd(appContext);
            }
        } else {
            restartScan();
        }
    }

    public void onWifiScanTrigger(String source, final WifiTrigger.Callback callback) {
        // Passes forceAd true, so the scan runs even when ads are disabled, unlike the restartScan
        // path.
        startScan(true);

    }

    /**
     * Checks run in order: a locked screen defers through pendingShowAfterUnlock, a running scan
     * drops the request, and without forceAd disabled ads stop it. If no ad is cached, a load
     * starts so one may be ready by scan end. Each refusal is tracked with the auto or manual
     * style.
     */
    private void startScan(boolean forceAd) {
        if (WifiMonitor.getInstance().isAutoTrigger()) {
            EventTracker.track("wifi_prepare_start_scan", new String[]{"style","auto"});
        }else
        {
            EventTracker.track("wifi_prepare_start_scan", new String[]{"style","manual"});
        }
        if (!unlocked) {
            if (WifiMonitor.getInstance().isAutoTrigger()) {
                EventTracker.track("trigger_fail", new String[]{"wifi","no_unlock"});
            }else
            {
                EventTracker.track("trigger_fail", new String[]{"wifi_manual","no_unlock"});
            }
            pendingShowAfterUnlock = true;
            return;
        }
        // Read before the delay and captured as final for the started event.
        final String bssid = wifiMonitor.getBssid();
        if (scanning) {
            if (WifiMonitor.getInstance().isAutoTrigger()) {
                EventTracker.track("trigger_fail", new String[]{"wifi","scaning"});
            }else
            {
                EventTracker.track("trigger_fail", new String[]{"wifi_manual","scaning"});
            }
            Logger.debug(TAG, "不满足展示条件");
            return ;
        }
        if (!forceAd && !WifiAdManager.getInstance().isAdEnabled()) {
            return ;
        }
        if (!WifiAdManager.getInstance().hasAd(appContext)) {
            WifiAdManager.getInstance().loadAd(appContext);
        }

        // The visible start runs 500 ms later. scanning is set now, so a second request within
        // the delay is dropped.
        scanning = true;
        ThreadPool.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WifiMonitor.getInstance().isAutoTrigger()) {
                    EventTracker.track("wifi_start_scan", new String[]{"style","auto"});
                }else
                {
                    EventTracker.track("wifi_start_scan", new String[]{"style","manual"});
                }
                // Cancels any 5 s hide left from a previous result so it cannot close this new
                // window.
                cancelHide();
                scanning = true;
                // Builds the window once; later scans reuse it.
                initFloatWindow();
                // Per-scan results are reset before the monitor scan starts, so the callbacks from
                // this scan build fresh flags.
                scanResult = 0;
                riskFlags = 0;
                scanStopped = false;
                floatWindow.show();
                wifiName = wifiMonitor.getWifiName();
                floatWindow.setTitleText(wifiName);
                // Passes this detector, a ScanListener, to the monitor's scan.
                wifiMonitor.startScan(WifiSwitchDetector.this);
                state = 4;
                floatWindow.startScanAnimation();
                WifiHelper.onScanStarted();
                WifiHelper.post(OnWifiScanEvent.started(bssid));
            }
        }, 500L);

    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * A purchased state removes the monitor listener; otherwise the listener is added. This runs
     * again on every PurchaseStatusEvent.
     */
    public void checkAdStatus() {
        wifiSwitchEnabled = WifiHelper.isPurchased();
        if (wifiSwitchEnabled) {
            unregisterMonitor();
        }else {
            registerMonitor();
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdClick(AdClickEvent event) {
        // An ad click closes the window and clears scanning.
        hideFloatWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseStatusChanged(PurchaseStatusEvent event) {
        checkAdStatus();
    }
    private void initFloatWindow() {
        if (floatWindow == null) {
            floatWindow = new FloatWindow(appContext, new FloatWindow.Listener() {
                @Override
                public void onDismissed() {
                }

                // Sets scanStopped first, so a status-0 scan end that shows no ad uses the stopped
                // title. The event is posted only while scanning, and the window is hidden right
                // after.
                @Override
                public void onCloseClicked() {
                    // 结束当前WiFi流程
                    scanStopped = true;
                    if (WifiMonitor.getInstance().isAutoTrigger()) {
                        EventTracker.track("wifi_close_click", new String[]{"style", "auto"});
                    }else
                    {
                        EventTracker.track("wifi_close_click", new String[]{"style", "manual"});
                    }
                    if (scanning) {
                        WifiHelper.post(new ScanEndEvent(0));
                    }
                    hideFloatWindow();
                }

                @Override
                public void onInteract() {
                    // User interaction cancels the pending 5 s auto-hide; nothing here reschedules
                    // it.
                    cancelHide();
                }
            });
        }
    }

    private void cancelHide() {
        ThreadPool.cancel(dismissRunnable);
    }

    private void scheduleHide() {
        ThreadPool.postDelayed(dismissRunnable, 5000L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiAdLoaded(WifiAdLoadedEvent event) {
        // Resets the retry count. In auto-trigger mode a loaded ad starts a scan through
        // restartScan, which does not force, so ads must be enabled.
        adRetryCount = 0;
        if (WifiMonitor.getInstance().isAutoTrigger()) {
            restartScan();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiAdRequestError(WifiAdRequestErrorEvent ev) {
        // Only in auto-trigger mode, up to three reloads follow failures before the counter
        // resets. For example, failures 1, 2 and 3 reload with counts 1, 2 and 3; the fourth sets
        // 0 and does not reload, so the next failure starts a new round.
        if (WifiMonitor.getInstance().isAutoTrigger()) {
            if (adRetryCount < 3) {
                adRetryCount++;
                WifiAdManager.getInstance().loadAd(appContext);
            } else {
                adRetryCount = 0;
            }
        }
    }

    private void restartScan() {
        // Clears pendingScan and starts a scan without forceAd.
        pendingScan = false;
        startScan(false);
    }
    // 扫描完成
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiSwitchScanEnd(ScanEndEvent event) {
        // With no window, nothing was shown, so only a trigger_fail event is tracked.
        if (floatWindow == null) {
            if (WifiMonitor.getInstance().isAutoTrigger()) {
                EventTracker.track("trigger_fail", new String[]{"wifi","scan_end_window_null"});
            }else
            {
                EventTracker.track("trigger_fail", new String[]{"wifi-manual","scan_end_window_null"});
            }
            return;
        }
        // Each handled status stops the animation here; the shared tail at the end hides the
        // loading view and clears scanning.
        state = 0;
        floatWindow.stopScanAnimation();

        // Status 0 is the safe outcome, and it is also what onCloseClicked posts.
        if (event.status == 0) {
            if (WifiMonitor.getInstance().isAutoTrigger()) {
                EventTracker.track("trigger_fail", new String[]{"wifi","scan_end_ok"});
            }else
            {
                EventTracker.track("trigger_fail", new String[]{"wifi_manual","scan_end_ok"});
            }
            floatWindow.setTitleRes(R.string.wifi_switch_float_title_safe);
            // 当前状态，安全wifi
            if (WifiAdManager.getInstance().hasInvalidAd()) {
                if (WifiMonitor.getInstance().isAutoTrigger()) {
                    EventTracker.track("trigger_fail", new String[]{"wifi","has_ad_but_invalid"});
                }else
                {
                    EventTracker.track("trigger_fail", new String[]{"wifi_manual","has_ad_but_invalid"});
                }
            }

            // When an ad is cached and allowed, the ad takes the place of the result view and no
            // auto-hide is scheduled.
            if (WifiAdManager.getInstance().hasAd(appContext) && WifiHelper.canShowAd()) {
                floatWindow.prepareShowAd();
                WifiStatsReporter.getInstance().recordAdShow();
                if (WifiMonitor.getInstance().isAutoTrigger()) {
                    EventTracker.track("wifi_ready_show_ad", new String[]{"style","auto"});
                }else
                {
                    EventTracker.track("wifi_ready_show_ad", new String[]{"style","manual"});
                }
                // 如果已经拉取了广告，则立即展示，
                WifiAdManager.getInstance().showAd(appContext);
            } else {
                if (WifiMonitor.getInstance().isAutoTrigger()) {
                    EventTracker.track("trigger_fail", new String[]{"wifi","scan_end_no_ad"});
                }else
                {
                    EventTracker.track("trigger_fail", new String[]{"wifi_manual","scan_end_no_ad"});
                }
                // The title shows the stop text if the user closed the scan, and otherwise the
                // speed from WifiStatsReporter.
                if (scanStopped) {
                    floatWindow.setTitleRes(R.string.wifi_switch_float_stop_scan);
                } else {
                    floatWindow.setTitleText("Speed " + WifiStatsReporter.getInstance().getSpeed());
                }
                // Risk bits gathered during this scan choose between the unsafe and safe event,
                // status text and icon.
                if (hasRiskFlag(4)) {
                    WifiHelper.post(OnWifiScanEvent.unsafe(wifiMonitor.getBssid()));
                    floatWindow.setStatus(R.string.wifi_switch_float_has_risk, null);
                    floatWindow.setIcon(R.drawable.wifi_icon_unsafe);
                } else {
                    WifiHelper.post(OnWifiScanEvent.safe(wifiMonitor.getBssid()));
                    floatWindow.setStatus(R.string.wifi_switch_float_enjoy, null);
                    floatWindow.setIcon(R.drawable.wifi_icon_safe);
                }
                // The result stays for 5 s unless the user interacts.
                floatWindow.showResult();
                // 自动隐藏
                scheduleHide();
            }
        } else if (event.status == 1) {
            // Status 1 shows the risk title with a description that includes the Wi-Fi name
            // captured at scan start.
            if (WifiMonitor.getInstance().isAutoTrigger()) {
                EventTracker.track("trigger_fail", new String[]{"wifi","scan_end_has_a_problem"});
            }else
            {
                EventTracker.track("trigger_fail", new String[]{"wifi_manual","scan_end_has_a_problem"});
            }
            // 扫描有风险
            floatWindow.setTitleRes(R.string.wifi_switch_float_title_risk);
            floatWindow.setIcon(R.drawable.wifi_icon_unsafe);
            floatWindow.setStatus(R.string.wifi_scanning_result_desc_need_portal, wifiName);
            floatWindow.showResult();
            // 自动隐藏
            scheduleHide();
        } else  if (event.status == 2){
            // Status 2 depends on the current connection: when disconnected it shows the
            // disconnect tip, and when connected it shows the same risk view as status 1. Both
            // auto-hide.
            if (!wifiMonitor.isConnected()) {
                if (WifiMonitor.getInstance().isAutoTrigger()) {
                    EventTracker.track("trigger_fail", new String[]{"wifi","scan_end_wifi_isdisconn"});
                }else
                {
                    EventTracker.track("trigger_fail", new String[]{"wifi_manual","scan_end_wifi_isdisconn"});
                }
                floatWindow.setTitleRes(R.string.wifi_switch_float_wifi_disconnected);
                floatWindow.setIcon(R.drawable.wifi_icon_unsafe);
                floatWindow.setStatus(R.string.wifi_switch_float_wifi_disconnected_tip, null);
                floatWindow.showResult();
            }else {
                if (WifiMonitor.getInstance().isAutoTrigger()) {
                    EventTracker.track("trigger_fail", new String[]{"wifi","scan_end_has_a_problem2"});
                }else
                {
                    EventTracker.track("trigger_fail", new String[]{"wifi_manual","scan_end_has_a_problem2"});
                }
                // 扫描有风险
                floatWindow.setTitleRes(R.string.wifi_switch_float_title_risk);
                floatWindow.setIcon(R.drawable.wifi_icon_unsafe);
                floatWindow.setStatus(R.string.wifi_scanning_result_desc_need_portal, wifiName);
                floatWindow.showResult();
            }
            // 自动隐藏
            scheduleHide();
        }
        // Any other status value skips every branch and reaches only this tail.
        floatWindow.getLoadingView().setVisibility(View.GONE);
        scanning = false;
    }

    public void hideFloatWindow() {
        // scanning is cleared only when a window exists; with no window it keeps its value.
        if (floatWindow != null) {
            floatWindow.dismiss();
            scanning = false;
        }
    }
    public boolean isScanStopped() {
        return scanStopped;
    }
}
