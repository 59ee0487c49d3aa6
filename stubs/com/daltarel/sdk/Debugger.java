// Stand-in for the SDK's debug/VIP switches (com.daltarel.sdk): never VIP.
package com.daltarel.sdk;

public class Debugger {
    private static final Debugger INSTANCE = new Debugger();

    public static Debugger getInstance() {
        return INSTANCE;
    }

    public boolean isVip() {
        return false;
    }
}
