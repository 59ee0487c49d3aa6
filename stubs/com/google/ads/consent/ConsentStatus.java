// Stand-in for Google's consent SDK status (com.google.ads.consent).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
