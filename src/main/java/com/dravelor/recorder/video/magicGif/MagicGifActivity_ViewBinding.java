/*
 * Connects MagicGifActivity's bound fields and its onViewClicked handler to views found under the
 * source view, and undoes that in unbind. The constructor looks up each id as a required view,
 * casts the ones that back a field, and gives every clickable view a DebouncingOnClickListener
 * that forwards the clicked view to onViewClicked. Each clickable view is also kept in a view
 * field, because unbind needs it to detach the listener. unbind clears target first, then nulls
 * the activity fields and removes the listeners.
 */
package com.dravelor.recorder.video.magicGif;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.video.videotrimmer.view.VideoFrameListView;

public class MagicGifActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs; null marks the bindings as already cleared.
   */
  private MagicGifActivity target;

  /**
   * The view fields are kept only so unbind can remove their click listeners; back, save, the undo
   * cancel/ok and zoom buttons have no activity field at all.
   */
  private View viewZoomBtn;

  private View viewSaveBtn;

  private View viewBackBtn;

  private View viewPlayBtn;

  private View viewUndoCancel;

  private View viewUndoOk;

  private View viewZoomClose;

  private View viewZoomOk;

  private View viewUndoBtn;

  public MagicGifActivity_ViewBinding(MagicGifActivity target, View source) {
    this.target = target;

    // The required lookups throw when the id is missing or has the wrong type, and the quoted text
    // names the field in that error message.
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LottieAnimationView.class);
    target.mMagicGifContainer = Utils.findRequiredViewAsType(source, R.id.magic_gif_container, "field 'mMagicGifContainer'", MagicGifContainer.class);
    View view;
    // Play and undo are both fields and click targets, so one lookup is cast into the activity
    // field and also receives the listener.
    view = Utils.findRequiredView(source, R.id.magic_gif_play_btn, "field 'mBtnPlay' and method 'onViewClicked'");
    target.mBtnPlay = Utils.castView(view, R.id.magic_gif_play_btn, "field 'mBtnPlay'", ImageView.class);
    viewPlayBtn = view;
    // ButterKnife's debouncing listener suppresses repeat taps until the main thread re-enables
    // clicks, then calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mFrameList = Utils.findRequiredViewAsType(source, R.id.frameList, "field 'mFrameList'", VideoFrameListView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.magic_gif_seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mMagicGifUndoLayout = Utils.findRequiredViewAsType(source, R.id.magic_gif_undo_layout, "field 'mMagicGifUndoLayout'", MagicGifUndoLayout.class);
    view = Utils.findRequiredView(source, R.id.magic_gif_undo_btn, "field 'mBtnUndo' and method 'onViewClicked'");
    target.mBtnUndo = Utils.castView(view, R.id.magic_gif_undo_btn, "field 'mBtnUndo'", ImageView.class);
    viewUndoBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mMagicGifZoomLayout = Utils.findRequiredViewAsType(source, R.id.magic_gif_zoom_layout, "field 'mMagicGifZoomLayout'", MagicGifZoomLayout.class);
    target.mZoomView = Utils.findRequiredViewAsType(source, R.id.zoom_view, "field 'mZoomView'", SeekBar.class);
    target.mTvZoomSize = Utils.findRequiredViewAsType(source, R.id.magic_gif_zoom_size, "field 'mTvZoomSize'", TextView.class);
    // Back button binds only the click handler, so it is found but never assigned to an activity
    // field.
    view = Utils.findRequiredView(source, R.id.magic_gif_back_btn, "method 'onViewClicked'");
    viewBackBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.magic_gif_save_btn, "method 'onViewClicked'");
    viewSaveBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.magic_gif_undo_cancel, "method 'onViewClicked'");
    viewUndoCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.magic_gif_undo_ok, "method 'onViewClicked'");
    viewUndoOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.magic_gif_zoom_btn, "method 'onViewClicked'");
    viewZoomBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.magic_gif_zoom_close, "method 'onViewClicked'");
    viewZoomClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.magic_gif_zoom_ok, "method 'onViewClicked'");
    viewZoomOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    MagicGifActivity target = this.target;
    // A second unbind call throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the activity's references to its views; any use of them after
    // unbind sees null.
    target.mLoadingView = null;
    target.mMagicGifContainer = null;
    target.mBtnPlay = null;
    target.mFrameList = null;
    target.mSeekBar = null;
    target.mMagicGifUndoLayout = null;
    target.mBtnUndo = null;
    target.mMagicGifZoomLayout = null;
    target.mZoomView = null;
    target.mTvZoomSize = null;

    // Each listener is removed before its reference is dropped, so the views no longer call back
    // into the activity.
    viewPlayBtn.setOnClickListener(null);
    viewPlayBtn = null;
    viewUndoBtn.setOnClickListener(null);
    viewUndoBtn = null;
    viewBackBtn.setOnClickListener(null);
    viewBackBtn = null;
    viewSaveBtn.setOnClickListener(null);
    viewSaveBtn = null;
    viewUndoCancel.setOnClickListener(null);
    viewUndoCancel = null;
    viewUndoOk.setOnClickListener(null);
    viewUndoOk = null;
    viewZoomBtn.setOnClickListener(null);
    viewZoomBtn = null;
    viewZoomClose.setOnClickListener(null);
    viewZoomClose = null;
    viewZoomOk.setOnClickListener(null);
    viewZoomOk = null;
  }
}
