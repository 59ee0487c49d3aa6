// Stand-in for the core SDK's debug switches (com.daltarel.core): never debug, no flag set.
package com.daltarel.core;

public class Debugger {

    public static class DebugFlags {

        public static boolean isDebug() {
            return false;
        }

        public static boolean isDebugEnabled() {
            return false;
        }

        public static boolean isEnabled() {
            return false;
        }

        public static String get(String name) {
            return null;
        }
    }
}
