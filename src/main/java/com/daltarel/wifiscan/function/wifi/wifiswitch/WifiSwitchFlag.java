/*
 * Holds one enabled flag, false until setEnabled changes it.
 */
package com.daltarel.wifiscan.function.wifi.wifiswitch;

public class WifiSwitchFlag {

    private boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
