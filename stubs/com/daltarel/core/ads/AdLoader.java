// Stand-in for the core SDK's ad settings store (com.daltarel.core.ads): the ad SDK is absent, so
// values are not kept.
package com.daltarel.core.ads;

public class AdLoader {
    private static final AdLoader INSTANCE = new AdLoader();

    public static AdLoader getInstance() {
        return INSTANCE;
    }

    public void putLong(String key, long value) {
    }
}
