// Stand-in for the ad SDK's consent helper (com.daltarel.ads.consent): answers as for a user outside
// the EEA, for whom no consent is needed or collected.
package com.daltarel.ads.consent;

import android.content.Context;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;

public class AdConsentHelper {
    private static final AdConsentHelper INSTANCE = new AdConsentHelper();

    public static AdConsentHelper getInstance() {
        return INSTANCE;
    }

    public static boolean isConsentNeeded() {
        return false;
    }

    public static void setTestMode(boolean testMode) {
    }

    public static void requestConsentInfo(ConsentInfoUpdateListener listener) {
        if (listener != null) {
            listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
        }
    }

    public static boolean hasConsent() {
        return false;
    }

    public static void onSettingClicked() {
    }

    // Outside the EEA there is no consent form to show; onDismiss runs at once.
    public void show(Context context, Runnable onDismiss) {
        if (onDismiss != null) {
            onDismiss.run();
        }
    }

    public void destroy() {
    }
}
