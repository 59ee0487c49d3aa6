// Stand-in for the SDK's native ad cache (com.daltarel.sdk.ad): no ad network, so the cache stays empty.
package com.daltarel.sdk.ad;

import com.allinone.ads.Ad;

public class AdCacheManager {
    private static final AdCacheManager INSTANCE = new AdCacheManager();

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    public Ad getAd(String key) {
        return null;
    }

    public void destroyAd(String key) {
    }

    public boolean hasAd(String key) {
        return false;
    }

    public boolean hasAdAndInvalid(String key) {
        return false;
    }

    public static boolean isSameAd(Ad ad1, Ad ad2) {
        return ad1 != null && ad1 == ad2;
    }
}
