// Stand-in for the maker's com.ox.component.utils.DebugMode (not served by any registry): the
// maker's debug switch, which is never on in this build.
package com.ox.component.utils;

public class DebugMode {

    public static boolean isEnabled() {
        return false;
    }

    public static boolean isDebug() {
        return false;
    }
}
