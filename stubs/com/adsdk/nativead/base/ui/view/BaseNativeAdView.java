// Stand-in for the ad SDK's native ad view (com.adsdk): no ad is ever available, so none is built.
package com.adsdk.nativead.base.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class BaseNativeAdView extends FrameLayout {

    public BaseNativeAdView(Context context) {
        super(context);
    }

    public View getAdActionView() {
        return null;
    }
}
