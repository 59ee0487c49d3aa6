// Stand-in for the maker's com.ox.component.utils.ProcessUtils (not served by any registry):
// whether this is the app's main process (its process name is the package name).
package com.ox.component.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {

    /** True when the process name is the package name, or when the name cannot be found. */
    public static boolean isMainProcess(Context context) {
        String name = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    name = info.processName;
                    break;
                }
            }
        }
        return name == null || name.equals(context.getPackageName());
    }
}
