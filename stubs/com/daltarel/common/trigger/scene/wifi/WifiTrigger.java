// Stand-in for the common SDK's Wi-Fi trigger scene (com.daltarel.common.trigger.scene.wifi): only
// the callback type is used, and no member of it is called.
package com.daltarel.common.trigger.scene.wifi;

public class WifiTrigger {

    public interface Callback {
    }
}
