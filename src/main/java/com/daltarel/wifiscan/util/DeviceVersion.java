/*
 * Returns the device's Android API level, read from Build.VERSION.SDK_INT.
 */
package com.daltarel.wifiscan.util;

import android.os.Build;

public class DeviceVersion {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
