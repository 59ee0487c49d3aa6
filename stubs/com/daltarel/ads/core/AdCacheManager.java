// Stand-in for the ad SDK's ad cache (com.daltarel.ads.core): no ad network, so the cache stays empty.
package com.daltarel.ads.core;

import android.content.Context;

public class AdCacheManager {
    private static final AdCacheManager INSTANCE = new AdCacheManager();

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    // Requests an ad for key; returns true when one is cached under key. No ad is ever loaded.
    public boolean load(String key, Request request) {
        return false;
    }

    public boolean isAvailable(String key) {
        return false;
    }

    public Object getAd(String key) {
        return null;
    }

    public void remove(String key) {
    }

    public static class Request {
        private String placement;

        public Request setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public Request withInterstitial(Context context) {
            return this;
        }

        public Request withNative(Context context) {
            return this;
        }

        public Request withNativeSize(Context context, int widthDp, int heightDp) {
            return this;
        }

        public Request withBanner(Context context) {
            return this;
        }

        public Request withIcon(Context context) {
            return this;
        }

        public Request withNativeBanner(Context context) {
            return this;
        }
    }
}
