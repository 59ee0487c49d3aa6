/*
 * Connects WelcomeGuideFirstFragment to the views of its inflated layout and later disconnects it.
 * The constructor looks up ten views by id inside source and stores each one in a field of the
 * target, while unbind clears those same fields and can succeed only once per binding object.
 */
package com.dravelor.recorder.ui.welcome;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.FontTextView;

public class WelcomeGuideFirstFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; its null state is what marks the binding as
   * already cleared.
   */
  private WelcomeGuideFirstFragment target;

  public WelcomeGuideFirstFragment_ViewBinding(WelcomeGuideFirstFragment target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with that id or the view is not of the requested
    // class; the quoted field name is only used in that error message.
    target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.lly_top, "field 'mTopLayout'", LinearLayout.class);
    target.mTopTipsLayout = Utils.findRequiredViewAsType(source, R.id.lly_top_tips, "field 'mTopTipsLayout'", LinearLayout.class);
    target.mTopTips = Utils.findRequiredViewAsType(source, R.id.tv_top_tips, "field 'mTopTips'", FontTextView.class);
    target.mMemu = Utils.findRequiredViewAsType(source, R.id.iv_center, "field 'mMemu'", ImageView.class);
    target.mMenuItem1 = Utils.findRequiredViewAsType(source, R.id.menu_item1, "field 'mMenuItem1'", LinearLayout.class);
    target.mMenuItem2 = Utils.findRequiredViewAsType(source, R.id.menu_item2, "field 'mMenuItem2'", LinearLayout.class);
    target.mMenuItem3 = Utils.findRequiredViewAsType(source, R.id.menu_item3, "field 'mMenuItem3'", LinearLayout.class);
    target.mItemTips1 = Utils.findRequiredViewAsType(source, R.id.tv_item_tips1, "field 'mItemTips1'", FontTextView.class);
    target.mItemTips2 = Utils.findRequiredViewAsType(source, R.id.tv_item_tips2, "field 'mItemTips2'", FontTextView.class);
    target.mItemTips3 = Utils.findRequiredViewAsType(source, R.id.tv_item_tips3, "field 'mItemTips3'", FontTextView.class);
  }

  @Override
  public void unbind() {
    WelcomeGuideFirstFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind hits the check above instead of clearing
    // the fields a second time.
    this.target = null;

    target.mTopLayout = null;
    target.mTopTipsLayout = null;
    target.mTopTips = null;
    target.mMemu = null;
    target.mMenuItem1 = null;
    target.mMenuItem2 = null;
    target.mMenuItem3 = null;
    target.mItemTips1 = null;
    target.mItemTips2 = null;
    target.mItemTips3 = null;
  }
}
