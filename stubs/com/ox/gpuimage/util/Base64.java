// Stand-in for the maker's com.ox.gpuimage.util.Base64 (not served by any registry): standard
// Base64 over android.util.Base64, and a URL-safe form of encoded text.
package com.ox.gpuimage.util;

public class Base64 {

    /** Decodes standard Base64; line breaks are ignored. Bad input throws IllegalArgumentException. */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }

    /** Standard Base64 with padding; breakLines wraps the text every 76 characters. */
    public static String encodeBytes(byte[] data, boolean breakLines) {
        return android.util.Base64.encodeToString(data,
                breakLines ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
    }

    /** Base64 text made safe in a URL: '+' becomes '.', '/' becomes '_', padding is dropped. */
    public static String replaceIllegalUrlString(String text) {
        if (text == null) {
            return null;
        }
        return text.replace('+', '.').replace('/', '_').replace("=", "").replace("\n", "");
    }
}
