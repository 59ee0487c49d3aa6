/*
 * Process-wide holder of the recorder-complete interstitial ad, created lazily by the nested
 * holder class on the first getInstance call. showAd preloads when today's limit allows.
 * showAdOrCallback runs the task itself whenever the ad is not shown.
 */
package com.dravelor.recorder.ad;

import com.daltarel.sdk.util.DelayedTask;

public class RecorderAdManager {

    private static class SingletonHolder {
        private static final RecorderAdManager INSTANCE = new RecorderAdManager();
    }

    public static RecorderAdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final InterstitialAdManager recorderAd;

    private RecorderAdManager() {
        recorderAd = new InterstitialAdManager("recorder_complete", "13733_25938", -1);
    }

    public void showAd() {
        if (recorderAd.canShowToday()) {
            recorderAd.loadAd();
        }
    }

    public void showAdOrCallback(DelayedTask dt, String reportSource) {
        if (!recorderAd.show(dt, reportSource)) {
            if (dt != null) {
                dt.run();
            }
        }
    }
}
