/*
 * The ButterKnife binding for WebShareActivity. The constructor looks up the three views and the
 * back button in the given view tree and wires the button's click to backPressed, and unbind
 * clears those references.
 */
package com.dravelor.recorder.webShare;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class WebShareActivity_ViewBinding implements Unbinder {
  private WebShareActivity target;

  private View viewBackLayout;

  public WebShareActivity_ViewBinding(final WebShareActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups fail at bind time if a view id is missing or has another type.
    target.vWifiName = Utils.findRequiredViewAsType(source, R.id.wifi_name, "field 'vWifiName'", TextView.class);
    target.vNetAddress = Utils.findRequiredViewAsType(source, R.id.net_address, "field 'vNetAddress'", TextView.class);
    target.vAddressLayout = Utils.findRequiredViewAsType(source, R.id.address_layout, "field 'vAddressLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.back_layout, "method 'backPressed'");
    viewBackLayout = view;
    // DebouncingOnClickListener suppresses clicks that arrive right after another one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backPressed(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WebShareActivity target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vWifiName = null;
    target.vNetAddress = null;
    target.vAddressLayout = null;

    viewBackLayout.setOnClickListener(null);
    viewBackLayout = null;
  }
}
