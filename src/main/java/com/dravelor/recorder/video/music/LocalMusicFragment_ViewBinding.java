/*
 * ButterKnife binding for LocalMusicFragment. The constructor finds R.id.list as a RecyclerView
 * and stores it in mRv. unbind clears mRv and throws if the bindings were already cleared.
 */
package com.dravelor.recorder.video.music;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class LocalMusicFragment_ViewBinding implements Unbinder {
  private LocalMusicFragment target;

  public LocalMusicFragment_ViewBinding(LocalMusicFragment target, View source) {
    this.target = target;

    target.mRv = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LocalMusicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRv = null;
  }
}
