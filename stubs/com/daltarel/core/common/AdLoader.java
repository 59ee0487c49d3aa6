// Stand-in for the core SDK's shared settings store (com.daltarel.core.common): the SDK is absent,
// so values are not kept.
package com.daltarel.core.common;

public class AdLoader {
    private static final AdLoader INSTANCE = new AdLoader();

    public static AdLoader getInstance() {
        return INSTANCE;
    }

    public void putString(String key, String value) {
    }
}
