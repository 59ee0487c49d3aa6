// Stand-in for the ad SDK's consent manager (com.daltarel.ads.consent): the user is outside the EEA.
package com.daltarel.ads.consent;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;

public class ConsentManager {

    public static boolean isInEea() {
        return false;
    }

    public static boolean isTestMode() {
        return false;
    }

    // Test mode is never on, so the forced flag is not kept.
    public static void setTestInEea(boolean inEea) {
    }

    public static void requestConsentInfoUpdate(ConsentInfoUpdateListener listener) {
        if (listener != null) {
            listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
        }
    }
}
