// Stand-in for the SDK's ad intent helper (com.daltarel.sdk.ad): no ad, so no intent.
package com.daltarel.sdk.ad;

import android.content.Intent;

import com.allinone.ads.Ad;

public class AdIntentHelper {

    public static Intent createAdIntent(String adKey, Ad ad) {
        return null;
    }
}
