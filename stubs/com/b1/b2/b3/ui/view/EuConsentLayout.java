// Stand-in for the ad SDK's EU consent layout: the user is outside the EEA, so it shows nothing.
package com.b1.b2.b3.ui.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class EuConsentLayout extends FrameLayout {

    public EuConsentLayout(Context context) {
        super(context);
    }

    public void dismiss() {
        setVisibility(GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
