// Stand-in for the ad SDK's native ad view builder (com.adsdk): with no ad there is no view to build.
package com.adsdk.nativead.base.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class NativeAdViewBuilder {
    private final int templateId;
    private Intent intent;

    private NativeAdViewBuilder(int templateId) {
        this.templateId = templateId;
    }

    public static NativeAdViewBuilder create(int templateId, Context context) {
        return new NativeAdViewBuilder(templateId);
    }

    public NativeAdViewBuilder setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    // No ad: nothing is built.
    public View build(boolean attach, boolean paddingAdMask) {
        return null;
    }

    public BaseNativeAdView getNativeAdView() {
        return null;
    }
}
