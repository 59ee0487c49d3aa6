package com.dravelor.recorder.ui.welcome;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class WelcomeGuideSecondFragment_ViewBinding implements Unbinder {
  private WelcomeGuideSecondFragment target;

  /**
   * All six ids must exist in source with these types, or construction throws.
   */
  public WelcomeGuideSecondFragment_ViewBinding(WelcomeGuideSecondFragment target, View source) {
    this.target = target;

    target.mFwClose = Utils.findRequiredViewAsType(source, R.id.fw_close, "field 'mFwClose'", ImageView.class);
    target.mCloseLayout = Utils.findRequiredViewAsType(source, R.id.rly_close, "field 'mCloseLayout'", RelativeLayout.class);
    target.mFloatCenterIconview = Utils.findRequiredViewAsType(source, R.id.float_center_iconview, "field 'mFloatCenterIconview'", ImageView.class);
    target.mFloatCenterLayout = Utils.findRequiredViewAsType(source, R.id.float_center_layout, "field 'mFloatCenterLayout'", FrameLayout.class);
    target.mGuideFinger = Utils.findRequiredViewAsType(source, R.id.guide_finger, "field 'mGuideFinger'", ImageView.class);
    target.mGuideTrack = Utils.findRequiredViewAsType(source, R.id.guide_track, "field 'mGuideTrack'", ImageView.class);
  }

  @Override
  public void unbind() {
    WelcomeGuideSecondFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFwClose = null;
    target.mCloseLayout = null;
    target.mFloatCenterIconview = null;
    target.mFloatCenterLayout = null;
    target.mGuideFinger = null;
    target.mGuideTrack = null;
  }
}
