/*
 * Connects VideoPopActivity's fields to views in the inflated layout and sends clicks on six of
 * them to its single onViewClicked handler. The constructor looks up each clickable view as
 * required and casts it into its field. It keeps that view in a private field and gives it a
 * debouncing click listener. The two plain layout views are bound by type only. unbind nulls every
 * target field, then removes the listeners through the kept views and drops those too. Calling
 * unbind a second time throws.
 */
package com.dravelor.recorder.ui.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

public class VideoPopActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
   */
  private VideoPopActivity target;

  /**
   * Held here because unbind nulls the target's fields first and still needs these views to remove
   * their listeners.
   */
  private View viewClose;
  private View viewPreview;
  private View viewEdit;
  private View viewDelete;
  private View viewShare;
  private View viewStart;

  /**
   * The listeners capture this final parameter rather than reading this.target, so they keep
   * calling the activity until unbind removes them.
   */
  public VideoPopActivity_ViewBinding(final VideoPopActivity target, View source) {
    this.target = target;

    View view;
    target.mSuccessText = Utils.findRequiredViewAsType(source, R.id.tv_success, "field 'mSuccessText'", TextView.class);
    // The lookup fails with an error naming this field and method if the layout has no btn_close.
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onViewClicked'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", ImageView.class);
    viewClose = view;
    // The debouncing listener drops repeat clicks until it is re-enabled by a post to the main
    // thread, so a quick double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_banner, "field 'previewBanner' and method 'onViewClicked'");
    target.previewBanner = Utils.castView(view, R.id.preview_banner, "field 'previewBanner'", ImageView.class);
    viewPreview = view;
    // The preview banner shares the handler with the buttons; onViewClicked treats it like
    // btn_start.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'btnEdit' and method 'onViewClicked'");
    target.btnEdit = Utils.castView(view, R.id.btn_edit, "field 'btnEdit'", ImageView.class);
    viewEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onViewClicked'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", ImageView.class);
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onViewClicked'");
    target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", ImageView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btnStart' and method 'onViewClicked'");
    target.btnStart = Utils.castView(view, R.id.btn_start, "field 'btnStart'", ImageView.class);
    viewStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Neither layout view gets a listener, so each is only looked up and typed.
    target.videoPreviewContainer = Utils.findRequiredViewAsType(source, R.id.video_preview_container, "field 'videoPreviewContainer'", RelativeLayout.class);
    target.videoPopRootView = Utils.findRequiredViewAsType(source, R.id.video_pop_root_view, "field 'videoPopRootView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VideoPopActivity target = this.target;
    // Throws on a second call instead of silently clearing already-null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSuccessText = null;
    target.btnClose = null;
    target.previewBanner = null;
    target.btnEdit = null;
    target.btnDelete = null;
    target.btnShare = null;
    target.btnStart = null;
    target.videoPreviewContainer = null;
    target.videoPopRootView = null;

    // Removing the listeners drops the views' references to the captured activity after unbind.
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewPreview.setOnClickListener(null);
    viewPreview = null;
    viewEdit.setOnClickListener(null);
    viewEdit = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewStart.setOnClickListener(null);
    viewStart = null;
  }
}
