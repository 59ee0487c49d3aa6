// Stand-in for the ad SDK's debug switches (com.daltarel.ads): never debug.
package com.daltarel.ads;

public class Debugger {

    public static class DebugFlags {

        public static boolean isLogEnabled() {
            return false;
        }
    }
}
