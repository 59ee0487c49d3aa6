// Stand-in for the maker's com.ox.component.log.LogSink (not served by any registry): static
// log lines written to android.util.Log.
package com.ox.component.log;

import android.util.Log;

public class LogSink {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
