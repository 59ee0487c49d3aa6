package com.dravelor.recorder.ad;

import android.content.Context;

import com.ox.component.AppContextHolder;
import com.daltarel.ads.core.AdCacheManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads ads of one placement into the SDK's ad cache and tells its listener the result. A loaded ad
 * is kept in the cache under getAdKey() until destroy().
 */
public class AdLoader {

    private final String place;
    private final String key;
    private final int limit;
    private String tag;
    private int adType;
    private final Map<String, String> params = new HashMap<>();
    private String loadedKey;
    private final Set<String> loadedKeys = new HashSet<>();
    private AdLoadListener listener;

    private AdLoader(String place, String key, int limit, String tag) {
        this.place = place;
        this.key = key;
        this.limit = limit;
        this.tag = tag;
    }

    public static AdLoader of(String place, String key, int limit) {
        return new AdLoader(place, key, limit, null);
    }

    public static AdLoader create(String place, String key, int limit, String tag) {
        return new AdLoader(place, key, limit, tag);
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Requests a native ad for this placement.
     */
    public void load() {
        Context context = AppContextHolder.getContext();
        loadWith(new AdCacheManager.Request().setPlacement(place).withNative(context));
    }

    /**
     * The ad is cached under the key plus the tag, so each tag of one placement holds its own ad.
     */
    public void loadWith(AdCacheManager.Request request) {
        String cacheKey = tag == null ? key : key + "_" + tag;
        if (AdCacheManager.getInstance().load(cacheKey, request)) {
            loadedKey = cacheKey;
            loadedKeys.add(cacheKey);
            if (listener != null) {
                listener.onLoaded(cacheKey);
            }
        } else if (listener != null) {
            listener.onLoadFailed(cacheKey);
        }
    }

    public boolean hasAd() {
        return loadedKey != null;
    }

    public String getAdKey() {
        return loadedKey;
    }

    public void destroy() {
        // Every tag loaded since the last destroy holds its own ad in the cache.
        for (String loaded : loadedKeys) {
            AdCacheManager.getInstance().remove(loaded);
        }
        loadedKeys.clear();
        loadedKey = null;
    }

    /**
     * Every callback does nothing by default, so a listener overrides only the ones it needs.
     */
    public static class AdLoadListener {

        public void onLoaded(String key) {
        }

        public void onLoadFailed(String key) {
        }

        public void onShown(String key) {
        }

        public void onClicked(String key) {
        }

        public void onClosed(String key) {
        }
    }
}
