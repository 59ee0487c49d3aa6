// Stand-in for the debug SDK's switches (com.daltarel.debug): never debug.
package com.daltarel.debug;

public class Debugger {
    public static final Flags flags = new Flags();

    public static class Flags {

        public boolean isDebugEnabled() {
            return false;
        }
    }
}
