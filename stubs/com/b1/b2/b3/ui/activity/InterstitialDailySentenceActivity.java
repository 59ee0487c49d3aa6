// Stand-in for the ad SDK's interstitial activity: no ad is ever available, so it closes at once.
package com.b1.b2.b3.ui.activity;

import android.app.Activity;
import android.os.Bundle;

public class InterstitialDailySentenceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
