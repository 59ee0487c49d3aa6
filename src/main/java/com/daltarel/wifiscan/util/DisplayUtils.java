/*
 * Converts dp to pixels and reads the screen width from the app context's display metrics.
 */
package com.daltarel.wifiscan.util;

import android.content.Context;

import com.daltarel.wifiscan.function.wifi.WifiHelper;

public class DisplayUtils {

    public static int dpToPx(float dp, Context context) {
        // Adding 0.5f rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which
        // becomes 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return WifiHelper.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
