// Stand-in for the maker's com.ox.component.utils.PackageUtils (not served by any registry):
// an installed package's version name from PackageManager.
package com.ox.component.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /** The version name, or null when the package is not installed. */
    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
