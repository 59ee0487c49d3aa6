/*
 * Connects a DeleteDialogActivity to its layout. The constructor looks up the title view and both
 * buttons in the given root and stores the title in the activity's field. It routes both button
 * clicks through debouncing listeners to onViewClicked. It keeps the buttons so that unbind can
 * later clear their listeners and drop the activity reference; a second unbind throws because the
 * target is already null.
 */
package com.dravelor.recorder.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class DeleteDialogActivity_ViewBinding implements Unbinder {
  private DeleteDialogActivity target;

  private View cancelView;

  private View confirmView;

  public DeleteDialogActivity_ViewBinding(final DeleteDialogActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    cancelView = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a quick double tap on confirm does not run the delete twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onViewClicked'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    DeleteDialogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
