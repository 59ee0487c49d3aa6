// Stand-in for the maker's com.ox.component.utils.ReportUtils (not served by any registry):
// whether statistics may be reported; not from debug builds.
package com.ox.component.utils;

import android.content.Context;

public class ReportUtils {

    public static boolean canReport(Context context) {
        return context != null && !DebugMode.isDebug();
    }
}
