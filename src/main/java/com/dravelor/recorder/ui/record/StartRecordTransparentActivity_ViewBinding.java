/*
 * Binds the countdown TextView of StartRecordTransparentActivity from the inflated view, failing
 * if tv_countdown is missing, and clears that field again on unbind.
 */
package com.dravelor.recorder.ui.record;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class StartRecordTransparentActivity_ViewBinding implements Unbinder {
  private StartRecordTransparentActivity target;

  public StartRecordTransparentActivity_ViewBinding(StartRecordTransparentActivity target,
      View source) {
    this.target = target;

    target.tvCountdown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'tvCountdown'", TextView.class);
  }

  @Override
  public void unbind() {
    StartRecordTransparentActivity target = this.target;
    // A null target marks bindings already cleared, so a second unbind throws rather than clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCountdown = null;
  }
}
