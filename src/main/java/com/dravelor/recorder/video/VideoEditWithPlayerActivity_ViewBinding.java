/*
 * Binds VideoEditWithPlayerActivity's title bar, panels, player and saving view into its fields.
 * It sends clicks on iv_back, tv_save and iv_save to the single onViewClicked method, which tells
 * them apart by view id. Each lookup throws if its id is missing or has the wrong type, so the
 * layout must contain every listed id, including both save controls even though only one is shown.
 * unbind can run once; it clears the fields and removes the three listeners.
 */
package com.dravelor.recorder.video;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;
import com.dravelor.recorder.video.player.VideoEditPlayer;

public class VideoEditWithPlayerActivity_ViewBinding implements Unbinder {
  private VideoEditWithPlayerActivity target;

  /**
   * The three View fields exist only so unbind can detach their listeners; tv_save and iv_save
   * have no field on the activity.
   */
  private View viewBack;

  private View viewTextSave;

  private View viewIconSave;

  public VideoEditWithPlayerActivity_ViewBinding(VideoEditWithPlayerActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = Utils.castView(view, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    viewBack = view;
    // Debouncing listener, so a double tap on back calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEditVideoToolsPanel = Utils.findRequiredViewAsType(source, R.id.edit_video_tools_panel, "field 'mEditVideoToolsPanel'", FrameLayout.class);
    target.mEditVideoLoading = Utils.findRequiredViewAsType(source, R.id.edit_video_loading, "field 'mEditVideoLoading'", FrameLayout.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRootView'", FrameLayout.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", FrameLayout.class);
    target.mVideoEditPlayer = Utils.findRequiredViewAsType(source, R.id.edit_video_player, "field 'mVideoEditPlayer'", VideoEditPlayer.class);
    target.mSavingAnimView = Utils.findRequiredViewAsType(source, R.id.save_anim_view, "field 'mSavingAnimView'", VideoEditSavingView.class);
    view = Utils.findRequiredView(source, R.id.tv_save, "method 'onViewClicked'");
    viewTextSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_save, "method 'onViewClicked'");
    viewIconSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    VideoEditWithPlayerActivity target = this.target;
    // Clearing this.target right after this check makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBack = null;
    target.mTvTitle = null;
    target.mToolbar = null;
    target.mEditVideoToolsPanel = null;
    target.mEditVideoLoading = null;
    target.mRootView = null;
    target.mTitleBar = null;
    target.mVideoEditPlayer = null;
    target.mSavingAnimView = null;

    // The listeners capture the activity, so they are removed to stop clicks from reaching it
    // after unbind.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewTextSave.setOnClickListener(null);
    viewTextSave = null;
    viewIconSave.setOnClickListener(null);
    viewIconSave = null;
  }
}
