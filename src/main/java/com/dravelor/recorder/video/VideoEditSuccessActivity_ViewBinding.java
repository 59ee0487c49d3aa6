/*
 * Wires the views of VideoEditSuccessActivity's layout into the activity's fields and routes their
 * clicks to its handlers. The constructor looks up each id under source and casts it. It stores
 * the view on the target, and for clickable views it also keeps the view in a private field and
 * attaches a debouncing listener. All seven share buttons and share_app_more call onShareClick
 * with the clicked view, so that handler must tell them apart by the view itself. Continue, the
 * video card and back call handlers that take no argument, and unbind undoes both steps once.
 */
package com.dravelor.recorder.video;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravelor.recorder.R;

/**
 * Implements Unbinder so the owner can drop every view reference and listener with a single unbind
 * call.
 */
public class VideoEditSuccessActivity_ViewBinding implements Unbinder {
  /**
   * Used by unbind to detect a second call; the click listeners capture the constructor's target
   * parameter, not this field.
   */
  private VideoEditSuccessActivity target;

  /**
   * Kept only so unbind can remove the listener; the other private View fields below serve the
   * same purpose for their views.
   */
  private View viewShareApp1;

  private View viewShareApp2;

  private View viewShareApp3;

  private View viewShareApp4;

  private View viewShareApp5;

  private View viewShareApp6;

  private View viewShareApp7;

  private View viewBtnContinue;

  private View viewVideoCard;

  private View viewBack;

  private View viewShareAppMore;

  public VideoEditSuccessActivity_ViewBinding(VideoEditSuccessActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the quoted field if the id is
    // missing under source or the view has another type, so a layout change fails at bind time
    // rather than on first use.
    target.mTitleName = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleName'", TextView.class);
    target.mVideoThumbView = Utils.findRequiredViewAsType(source, R.id.video_thumb_view, "field 'mVideoThumbView'", ImageView.class);
    target.mVideoDuration = Utils.findRequiredViewAsType(source, R.id.video_duration, "field 'mVideoDuration'", TextView.class);
    target.mShareAppIcon1 = Utils.findRequiredViewAsType(source, R.id.share_app1_icon, "field 'mShareAppIcon1'", ImageView.class);
    target.mShareAppIcon2 = Utils.findRequiredViewAsType(source, R.id.share_app2_icon, "field 'mShareAppIcon2'", ImageView.class);
    target.mShareAppIcon3 = Utils.findRequiredViewAsType(source, R.id.share_app3_icon, "field 'mShareAppIcon3'", ImageView.class);
    target.mShareAppIcon4 = Utils.findRequiredViewAsType(source, R.id.share_app4_icon, "field 'mShareAppIcon4'", ImageView.class);
    target.mShareAppIcon5 = Utils.findRequiredViewAsType(source, R.id.share_app5_icon, "field 'mShareAppIcon5'", ImageView.class);
    target.mShareAppIcon6 = Utils.findRequiredViewAsType(source, R.id.share_app6_icon, "field 'mShareAppIcon6'", ImageView.class);
    target.mShareAppIcon7 = Utils.findRequiredViewAsType(source, R.id.share_app7_icon, "field 'mShareAppIcon7'", ImageView.class);
    // Two-step form: findRequiredView fetches the view once and castView types it for the field.
    // The same untyped view then gets the listener, and the quoted text is used only in the
    // exception message.
    view = Utils.findRequiredView(source, R.id.share_app1, "field 'mShareApp1' and method 'onShareClick'");
    target.mShareApp1 = Utils.castView(view, R.id.share_app1, "field 'mShareApp1'", LinearLayout.class);
    viewShareApp1 = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // has handled the current one, so a double tap reaches onShareClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShareClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app2, "field 'mShareApp2' and method 'onShareClick'");
    target.mShareApp2 = Utils.castView(view, R.id.share_app2, "field 'mShareApp2'", LinearLayout.class);
    viewShareApp2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShareClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app3, "field 'mShareApp3' and method 'onShareClick'");
    target.mShareApp3 = Utils.castView(view, R.id.share_app3, "field 'mShareApp3'", LinearLayout.class);
    viewShareApp3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShareClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app4, "field 'mShareApp4' and method 'onShareClick'");
    target.mShareApp4 = Utils.castView(view, R.id.share_app4, "field 'mShareApp4'", LinearLayout.class);
    viewShareApp4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShareClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app5, "field 'mShareApp5' and method 'onShareClick'");
    target.mShareApp5 = Utils.castView(view, R.id.share_app5, "field 'mShareApp5'", LinearLayout.class);
    viewShareApp5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShareClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_app6, "field 'mShareApp6' and method 'onShareClick'");
    target.mShareApp6 = Utils.castView(view, R.id.share_app6, "field 'mShareApp6'", LinearLayout.class);
    viewShareApp6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShareClick(clicked);
      }
    });
    // Button 7 uses the same onShareClick as buttons 1 to 6.
    view = Utils.findRequiredView(source, R.id.share_app7, "field 'mShareApp7' and method 'onShareClick'");
    target.mShareApp7 = Utils.castView(view, R.id.share_app7, "field 'mShareApp7'", LinearLayout.class);
    viewShareApp7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShareClick(clicked);
      }
    });
    target.mTvShareTitle = Utils.findRequiredViewAsType(source, R.id.tv_share_title, "field 'mTvShareTitle'", TextView.class);
    target.shareContentLine1 = Utils.findRequiredViewAsType(source, R.id.share_content_line_1, "field 'shareContentLine1'", LinearLayout.class);
    // The continue handler takes no view argument, so the clicked view is dropped.
    view = Utils.findRequiredView(source, R.id.btn_continue, "field 'mBtnContinue' and method 'onContinueClick'");
    target.mBtnContinue = Utils.castView(view, R.id.btn_continue, "field 'mBtnContinue'", Button.class);
    viewBtnContinue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onContinueClick();
      }
    });
    // The video card, back icon and share_app_more are bound only for clicks and no activity field
    // receives them, so the private fields are the only way unbind can reach them.
    view = Utils.findRequiredView(source, R.id.video_card, "method 'onPlayVideoClick'");
    viewVideoCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPlayVideoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick();
      }
    });
    // share_app_more reaches the same onShareClick as the seven app buttons, but it has no icon or
    // field on the target.
    view = Utils.findRequiredView(source, R.id.share_app_more, "method 'onShareClick'");
    viewShareAppMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onShareClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    VideoEditSuccessActivity target = this.target;
    // Clearing this.target right after this check is what makes a second unbind throw here instead
    // of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity outlive its view hierarchy without holding on to it.
    target.mTitleName = null;
    target.mVideoThumbView = null;
    target.mVideoDuration = null;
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
    target.mTvShareTitle = null;
    target.shareContentLine1 = null;
    target.mBtnContinue = null;

    // Each listener captured the activity, so removing it stops a view that is still alive from
    // calling the handlers after unbind.
    viewShareApp1.setOnClickListener(null);
    viewShareApp1 = null;
    viewShareApp2.setOnClickListener(null);
    viewShareApp2 = null;
    viewShareApp3.setOnClickListener(null);
    viewShareApp3 = null;
    viewShareApp4.setOnClickListener(null);
    viewShareApp4 = null;
    viewShareApp5.setOnClickListener(null);
    viewShareApp5 = null;
    viewShareApp6.setOnClickListener(null);
    viewShareApp6 = null;
    viewShareApp7.setOnClickListener(null);
    viewShareApp7 = null;
    viewBtnContinue.setOnClickListener(null);
    viewBtnContinue = null;
    viewVideoCard.setOnClickListener(null);
    viewVideoCard = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewShareAppMore.setOnClickListener(null);
    viewShareAppMore = null;
  }
}
