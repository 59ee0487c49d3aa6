// Stand-in for the core SDK's remote config (com.daltarel.core.config.remote): no config is set.
package com.daltarel.core.config.remote;

public class RemoteConfigCenter {
    private static final RemoteConfigCenter INSTANCE = new RemoteConfigCenter();

    public static RemoteConfigCenter getInstance() {
        return INSTANCE;
    }

    public Object getConfig(int id, Class configClass) {
        return null;
    }
}
