// Stand-in for the maker's com.ox.component.utils.AppInfo (not served by any registry): the
// identifier of this app, its package name.
package com.ox.component.utils;

import android.content.Context;

public class AppInfo {

    public static String getIdentifier(Context context) {
        return context.getPackageName();
    }
}
