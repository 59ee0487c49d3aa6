// Stand-in for the core SDK's rate-dialog remote config item (com.daltarel.core.config.remote.item).
package com.daltarel.core.config.remote.item;

public class RateRemoteConfig {

    public static class RateRemoteConfigItem {
        private String rateSwitch;
        private String virtualRateSwitch;
        private int minStoreRating;

        public String getRateSwitch() {
            return rateSwitch;
        }

        public String getVirtualRateSwitch() {
            return virtualRateSwitch;
        }

        public int getMinStoreRating() {
            return minStoreRating;
        }
    }
}
