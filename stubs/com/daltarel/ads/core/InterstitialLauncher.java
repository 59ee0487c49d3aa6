// Stand-in for the ad SDK's interstitial launcher (com.daltarel.ads.core): with no ad nothing is shown.
package com.daltarel.ads.core;

import android.content.Context;
import android.content.Intent;

public class InterstitialLauncher {

    public static class Builder {
        private final Intent intent;

        public Builder(Context context, Class activityClass) {
            intent = new Intent(context, activityClass);
        }

        public Intent getIntent() {
            return intent;
        }

        public Builder setCancelable(boolean cancelable) {
            return this;
        }

        public Builder setAdKey(String adKey) {
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            return this;
        }

        public Builder setDefaultImage(int resId) {
            return this;
        }

        public Builder setNeedLimitAdHeight(boolean limit) {
            return this;
        }

        public Builder setMaxCoverHeight(int height) {
            return this;
        }

        // Returns whether the ad was shown: never, as no ad exists.
        public boolean show(Object ad) {
            return false;
        }
    }
}
