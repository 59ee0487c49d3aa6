// Stand-in for the maker's com.ox.imageutil.NativeImageUtil (native code, not served by any
// registry): the key that CryptTool uses for the store payload and cache. The stand-in's key is a
// constant of its own; the store stand-in server encrypts with the same one.
package com.ox.imageutil;

public class NativeImageUtil {

    private static final String KEY = "screen-recorder-stand-in-key";

    public static String getOxString() {
        return KEY;
    }
}
