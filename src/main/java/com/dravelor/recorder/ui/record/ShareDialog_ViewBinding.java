/*
 * Connects ShareDialog's annotated fields and its onShareClick handler to views inside a given
 * root view, and unbind undoes this. The constructor looks up each required view by id and assigns
 * it to the dialog's fields. For the seven slots and the more button, it also installs a
 * debouncing click listener that passes the tapped view to onShareClick. It keeps its own
 * references to those clickable views, so unbind can detach the listeners after the dialog's
 * fields are cleared. ButterKnife.bind(this) in ShareDialog.onCreate finds this class by its name,
 * so the class name and the target type must stay in step with ShareDialog.
 */
package com.dravelor.recorder.ui.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class ShareDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound. unbind sets it to null, which is how a second unbind is detected.
   */
  private ShareDialog target;

  private View shareApp1View;

  private View shareApp2View;

  private View shareApp3View;

  private View shareApp4View;

  private View shareApp5View;

  private View shareApp6View;

  private View shareApp7View;

  /**
   * The more button has no field on the dialog, so this is the only reference to it, kept only for
   * unbind.
   */
  private View shareMoreView;

  public ShareDialog_ViewBinding(final ShareDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the quoted field if the id is missing or
    // the view is not an ImageView, so a layout without these ids cannot be bound.
    target.mShareAppIcon1 = Utils.findRequiredViewAsType(source, R.id.share_app1_icon, "field 'mShareAppIcon1'", ImageView.class);
    target.mShareAppIcon2 = Utils.findRequiredViewAsType(source, R.id.share_app2_icon, "field 'mShareAppIcon2'", ImageView.class);
    target.mShareAppIcon3 = Utils.findRequiredViewAsType(source, R.id.share_app3_icon, "field 'mShareAppIcon3'", ImageView.class);
    target.mShareAppIcon4 = Utils.findRequiredViewAsType(source, R.id.share_app4_icon, "field 'mShareAppIcon4'", ImageView.class);
    target.mShareAppIcon5 = Utils.findRequiredViewAsType(source, R.id.share_app5_icon, "field 'mShareAppIcon5'", ImageView.class);
    target.mShareAppIcon6 = Utils.findRequiredViewAsType(source, R.id.share_app6_icon, "field 'mShareAppIcon6'", ImageView.class);
    target.mShareAppIcon7 = Utils.findRequiredViewAsType(source, R.id.share_app7_icon, "field 'mShareAppIcon7'", ImageView.class);
    // Looked up once as a plain View so the same object receives both the field cast and the
    // listener; the description string names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.share_app1, "field 'mShareApp1' and method 'onShareClick'");
    target.mShareApp1 = Utils.castView(view, R.id.share_app1, "field 'mShareApp1'", LinearLayout.class);
    shareApp1View = view;
    // DebouncingOnClickListener suppresses a rapid repeat click, so a double tap gives one
    // onShareClick call. Setting the listener also makes the slot clickable until
    // ShareDialog.setupShareIcons turns empty slots off.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app2, "field 'mShareApp2' and method 'onShareClick'");
    target.mShareApp2 = Utils.castView(view, R.id.share_app2, "field 'mShareApp2'", LinearLayout.class);
    shareApp2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app3, "field 'mShareApp3' and method 'onShareClick'");
    target.mShareApp3 = Utils.castView(view, R.id.share_app3, "field 'mShareApp3'", LinearLayout.class);
    shareApp3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app4, "field 'mShareApp4' and method 'onShareClick'");
    target.mShareApp4 = Utils.castView(view, R.id.share_app4, "field 'mShareApp4'", LinearLayout.class);
    shareApp4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app5, "field 'mShareApp5' and method 'onShareClick'");
    target.mShareApp5 = Utils.castView(view, R.id.share_app5, "field 'mShareApp5'", LinearLayout.class);
    shareApp5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app6, "field 'mShareApp6' and method 'onShareClick'");
    target.mShareApp6 = Utils.castView(view, R.id.share_app6, "field 'mShareApp6'", LinearLayout.class);
    shareApp6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app7, "field 'mShareApp7' and method 'onShareClick'");
    target.mShareApp7 = Utils.castView(view, R.id.share_app7, "field 'mShareApp7'", LinearLayout.class);
    shareApp7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick(v);
      }
    });
    // The title has no click handler; it is only looked up and assigned.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleView'", TextView.class);
    // Bound only to the method, so no cast is needed and no dialog field is set.
    view = Utils.findRequiredView(source, R.id.share_app_more, "method 'onShareClick'");
    shareMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ShareDialog target = this.target;
    // Calling unbind a second time throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The dialog's view fields are nulled, so setupShareIcons, which reads them, must not run
    // after unbind.
    target.mShareAppIcon1 = null;
    target.mShareAppIcon2 = null;
    target.mShareAppIcon3 = null;
    target.mShareAppIcon4 = null;
    target.mShareAppIcon5 = null;
    target.mShareAppIcon6 = null;
    target.mShareAppIcon7 = null;
    target.mShareApp1 = null;
    target.mShareApp2 = null;
    target.mShareApp3 = null;
    target.mShareApp4 = null;
    target.mShareApp5 = null;
    target.mShareApp6 = null;
    target.mShareApp7 = null;
    target.mTitleView = null;

    // Listeners are removed through the references kept here, because the dialog's fields were
    // just nulled and the more button never had a field.
    shareApp1View.setOnClickListener(null);
    shareApp1View = null;
    shareApp2View.setOnClickListener(null);
    shareApp2View = null;
    shareApp3View.setOnClickListener(null);
    shareApp3View = null;
    shareApp4View.setOnClickListener(null);
    shareApp4View = null;
    shareApp5View.setOnClickListener(null);
    shareApp5View = null;
    shareApp6View.setOnClickListener(null);
    shareApp6View = null;
    shareApp7View.setOnClickListener(null);
    shareApp7View = null;
    shareMoreView.setOnClickListener(null);
    shareMoreView = null;
  }
}
