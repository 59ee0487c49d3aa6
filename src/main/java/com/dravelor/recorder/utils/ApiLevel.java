/*
 * Reports whether the running Android platform is at API level 11 or higher.
 */
package com.dravelor.recorder.utils;

import android.os.Build;

public class ApiLevel {
	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= 11;
	}
}
