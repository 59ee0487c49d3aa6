/*
 * Loads and shows a full-screen ad for one place and keeps daily and time-gap limits in global
 * preferences. Per-place keys store how often the ad was shown and when it was last shown; shared
 * keys store the same for all places together. canShowToday reads or resets the per-place count
 * into showCount, and show later writes that value plus one, so canShowToday should run first.
 * loadAd runs one interstitial load at a time and show launches the ad activity with the cached
 * ad. The shared listener clears loading, runs the close callback and resets the loader when the
 * ad closes.
 */
package com.dravelor.recorder.ad;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.b1.b2.b3.ui.activity.InterstitialDailySentenceActivity;
import com.ox.component.AppContextHolder;
import com.ox.component.log.LogSink;
import com.ox.component.utils.DebugMode;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.daltarel.ads.Debugger;
import com.daltarel.ads.core.AdCacheManager;
import com.daltarel.ads.core.InterstitialLauncher;
import com.daltarel.ads.util.DelayedTask;
import com.daltarel.ads.util.TimeUtils;
import com.umeng.statistics.StatisticsUtils;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdManager {

    private final AdLoader adLoader;

    private String placeId;
    private String adKey;
    private int loadLimit;
    private int showCount;
    /**
     * Preference key prefixes; placeId is appended so each place keeps its own count and last show
     * time.
     */
    private final String showCountKey = "AD_SHOW_AD_COUNT";
    private final String prevShowTimeKey = "AD_DAILY_SHOW_AD_PREV_TIME";

    /**
     * Defaults: at most 5 shows per place per day and 3 minutes between shows of the same place.
     */
    private int maxShowCount = 5;
    private int minIntervalMinutes = 3;
    private Class activityClass;
    private int layoutId;
    private Map<String, Object> extras;
    private boolean enabled;

    /**
     * Evaluated once at construction, so later changes to either debug flag do not affect this
     * instance.
     */
    private final boolean debugLogging = DebugMode.isEnabled() || Debugger.DebugFlags.isLogEnabled();
    private boolean loading = false;
    private DelayedTask callback;
    private String entrance;

    /**
     * True from a successful show until the close callback; while it is set, reset leaves the
     * loader alone.
     */
    private boolean showing = false;

    public InterstitialAdManager(String place, String key, int limit) {
        enabled = true;
        extras = new HashMap<>();
        activityClass = InterstitialDailySentenceActivity.class;
        layoutId = R.layout.commercialize_ad_style_5;

        placeId = place;
        adKey = key;
        loadLimit = limit;
        adLoader = AdLoader.of(placeId, adKey, loadLimit);
        adLoader.setAdType(2);
    }

    public void setMaxShowCount(int max) {
        maxShowCount = max;
    }

    /**
     * A missing timestamp means no earlier show, and a timestamp from another day resets the
     * stored count to 0. Example with the default limit: 4 shows today gives true, 5 gives false.
     */
    public boolean canShowToday() {
        Preferences preferences = Preferences.getGlobal();

        long now = System.currentTimeMillis();
        long prev = preferences.getLong(prevShowTimeKey + placeId, 0L);
        if (prev == 0) {
            showCount = 0;
            if (debugLogging) {
                LogSink.log("FullScreen", "first show " + placeId);
            }
        } else {
            if (!TimeUtils.isSameDay(now, prev)) {
                preferences.setInt(showCountKey + placeId, 0);
                showCount = 0;
                if (debugLogging) {
                    LogSink.log("FullScreen", "new day for " + placeId);
                }
            } else {
                showCount = preferences.getInt(showCountKey + placeId, 0);
                if (debugLogging) {
                    LogSink.log("FullScreen", placeId + " already show ad times:" + showCount);
                }
            }

        }

        if (showCount >= maxShowCount) {
            if (debugLogging) {
                LogSink.log("FullScreen", "the maximum number of times for " + placeId);
            }
        } else {
            return true;
        }
        return false;
    }

    public void loadAd() {
        // Returns early when the loader already holds an ad, when there is no ad key, or while a
        // load is in progress, so at most one load runs at a time.
        if (adLoader.hasAd()) {
            if (debugLogging) {
                LogSink.log("FullScreen", "has ad");
            }
            return;
        }

        if (TextUtils.isEmpty(adKey)) {
            return;
        }

        if (loading) {
            if (debugLogging) {
                LogSink.log("FullScreen", "ad loading...");
            }
            return;
        }

        // Set before the request so that a second call during loading returns early; both the
        // loaded and the load-failed callbacks clear it.
        loading = true;

        AdCacheManager.Request builder = new AdCacheManager.Request();
        Context context = AppContextHolder.getContext();
        builder.setPlacement(placeId).withInterstitial(context);
        adLoader.setListener(loadListener);
        adLoader.loadWith(builder);

    }

    private AdLoader.AdLoadListener loadListener = new AdLoader.AdLoadListener() {
        @Override
        public void onLoaded(String key) {
            loading = false;
            super.onLoaded(key);
        }

        @Override
        public void onLoadFailed(String key) {
            loading = false;
            super.onLoadFailed(key);
        }

        @Override
        public void onClosed(String msg) {
            // showing is cleared before reset so that reset goes on to destroy the loader; the
            // callback runs once and is then dropped.
            showing = false;
            if (callback != null) {
                callback.run();
                callback = null;
            }
            setAllShowCount(Preferences.getGlobal().getInt("ALL_AD_SHOW_AD_COUNT", 0));
            reset();

            super.onClosed(msg);
        }

        @Override
        public void onShown(String msg) {
            super.onShown(msg);
            // Records the show with the caller's entrance, or "unknown" when none was given.
            StatisticsUtils.statisics("fun", "interstitial",
                    new String[]{"entrance", TextUtils.isEmpty(entrance) ? "unknown" : entrance});
        }
    };

    private void setAllShowCount(int count) {

    }


    public boolean show(DelayedTask callback, String from) {
        Preferences preferences = Preferences.getGlobal();
        long now = System.currentTimeMillis();
        long prevAllAdTime = preferences.getLong("ALL_AD_DAILY_SHOW_AD_PREV_TIME", 0L);
        // An interstitial shown by any place within the last 60000 ms blocks this one. On the
        // first call the stored time is 0, so the gap is always large enough.
        if (now - prevAllAdTime < 60000L * 1) {
            if (debugLogging) {
                LogSink.log("FullScreen", placeId + " show ad but 1 min interval...");
            }
            return false;
        }

        long time = preferences.getLong(prevShowTimeKey + placeId, 0L);
        // Example: a last show for this place 120000 ms ago is less than 60 * 1000 * 3 = 180000,
        // so false is returned.
        if (now - time < 60 * 1000 * minIntervalMinutes) {
            if (debugLogging) {
                LogSink.log("FullScreen", placeId + " show ad but " + minIntervalMinutes + " min interval...");
            }
            return false;
        }
        boolean isOk = false;
        String key = "";
        if (adLoader.hasAd()) {
            //如果成功
            key = adLoader.getAdKey();
            if (AdCacheManager.getInstance().isAvailable(key)) {
                isOk = true;
            } else {
                isOk = false;
            }
        }

        // Only an ad that the loader reports and the cache still lists as available is shown.
        if (!isOk) {
            return false;
        }

        Object ad = AdCacheManager.getInstance().getAd(key);

        if (ad == null) {
            return false;
        }

        if (debugLogging) {
            LogSink.log("FullScreen", placeId + " show ad");
        }
        adLoader.setListener(loadListener);


        // Stored before launching so onClosed and onShown can use them; they are cleared again if
        // the launch fails.
        this.callback = callback;
        this.entrance = from;

        Context context = AppContextHolder.getContext();
        InterstitialLauncher.Builder builder = new InterstitialLauncher.Builder(context, activityClass);
        Intent intent = builder.getIntent();
        // Integer extras keep their type, and every other value, null included, is passed as its
        // String.valueOf text; extras are cleared after every attempt that gets this far.
        for (String exKey : extras.keySet()) {
            Object value = extras.get(exKey);
            if (value instanceof Integer) {
                intent.putExtra(exKey, (Integer) value);
            } else {
                intent.putExtra(exKey, String.valueOf(value));
            }
        }
        extras.clear();
        builder.setCancelable(false)
                .setAdKey(key)
                .setLayoutId(layoutId)
                .setDefaultImage(R.drawable.default_image);

        // Only the default style 5 layout caps the cover height, at 200dp in pixels.
        if (layoutId == R.layout.commercialize_ad_style_5) {
            builder.setNeedLimitAdHeight(true).setMaxCoverHeight(DisplayUtils.dpToPx(200.0F));
        }

        isOk = builder.show(ad);
        if (!isOk) {
            this.callback = null;
            this.entrance = null;
        } else {
            showing = true;
            // Writes back the showCount that canShowToday last set, plus one.
            preferences.setInt(showCountKey + placeId, showCount + 1);
            preferences.setLong(prevShowTimeKey + placeId, now);
            int allAdDailyShowCount = preferences.getInt("ALL_AD_SHOW_AD_COUNT", 0);
            // The shared count grows only when the previous shared show was on the same day;
            // otherwise it restarts at 1, which also covers the first show, when the stored time
            // is 0.
            if (TimeUtils.isSameDay(prevAllAdTime, now)) {
                allAdDailyShowCount++;
                preferences.setInt("ALL_AD_SHOW_AD_COUNT", allAdDailyShowCount);
            } else {
                preferences.setInt("ALL_AD_SHOW_AD_COUNT", 1);
            }
            preferences.setLong("ALL_AD_DAILY_SHOW_AD_PREV_TIME", now);
        }
        return isOk;
    }

    /**
     * Does nothing while an ad is on screen; otherwise it clears the loading flag so loadAd is not
     * blocked by it, and destroys the loader.
     */
    public void reset() {
        if (showing) {
            return;
        }
        loading = false;
        adLoader.destroy();
    }
}
