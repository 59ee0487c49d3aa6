/*
 * Fills RecordFragment's four view fields from the inflated layout and clears them again on
 * unbind. ButterKnife.bind in onCreateView creates it, and onDestroyView calls unbind.
 */
package com.dravelor.recorder.ui.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.widget.EmptyRecyclerView;

public class RecordFragment_ViewBinding implements Unbinder {
  private RecordFragment target;

  public RecordFragment_ViewBinding(RecordFragment target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing or the view has a different type.
    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", EmptyRecyclerView.class);
    target.mSdCardInfoView = Utils.findRequiredViewAsType(source, R.id.tv_sdcard_info, "field 'mSdCardInfoView'", TextView.class);
    target.mNoVideosView = Utils.findRequiredViewAsType(source, R.id.lly_no_videos, "field 'mNoVideosView'", LinearLayout.class);
    target.mEmptyText = Utils.findRequiredViewAsType(source, R.id.tv_no_videos, "field 'mEmptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    RecordFragment target = this.target;
    // The target is cleared first, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRv = null;
    target.mSdCardInfoView = null;
    target.mNoVideosView = null;
    target.mEmptyText = null;
  }
}
