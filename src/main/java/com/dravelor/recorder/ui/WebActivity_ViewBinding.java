/*
 * Binds WebActivity's single web container field from the given source view and clears it on
 * unbind.
 */
package com.dravelor.recorder.ui;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity target;

    public WebActivity_ViewBinding(WebActivity target, View source) {
        this.target = target;

        // Throws if the layout has no web_contain view, or if that view is not a FrameLayout.
        target.mWebContain = Utils.findRequiredViewAsType(source, R.id.web_contain, "field 'mWebContain'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        WebActivity target = this.target;
        // A second unbind finds the target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebContain = null;
    }
}
