/*
 * Binds the watermark settings screen's views into WatermarkSettingActivity fields and routes four
 * clickable views to its addWatermark handler. The constructor fills twelve fields, two of them as
 * untyped View, and for each clickable id it stores the view it found and attaches a debouncing
 * listener. unbind must run after the constructor and only once; it nulls the fields, then clears
 * each stored view's listener so that no anonymous listener, which captures the activity, stays
 * attached.
 */
package com.dravelor.recorder.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.ui.settings.ShakeSensitivitySeekbar;
import com.dravelor.recorder.widget.ColorView;
import com.dravelor.recorder.widget.HRecyclerView;
import com.dravelor.recorder.widget.WatermarkContainerView;

public class WatermarkSettingActivity_ViewBinding implements Unbinder {
    /**
     * Not null from construction until unbind, which uses null to detect a repeated call.
     */
    private WatermarkSettingActivity target;

    private View viewIvBack;

    private View viewBtnAddTexture;

    private View viewBtnAddPhoto;

    private View viewImageRotate;

    public WatermarkSettingActivity_ViewBinding(final WatermarkSettingActivity target, View source) {
        this.target = target;

        View view;
        target.mFontList = Utils.findRequiredViewAsType(source, R.id.font_list, "field 'mFontList'", HRecyclerView.class);
        // The seekbar, color picker and list are custom widgets; each lookup checks the view
        // against the named class and throws if the id is missing or the class differs.
        target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekbar'", ShakeSensitivitySeekbar.class);
        target.mColorPicker = Utils.findRequiredViewAsType(source, R.id.color_picker, "field 'mColorPicker'", ColorView.class);
        target.mContainerView = Utils.findRequiredViewAsType(source, R.id.watermark_container, "field 'mContainerView'", WatermarkContainerView.class);
        // The loading cover and the mark are needed only as plain View, so they are fetched
        // without a type check.
        target.mLoadingCoverView = Utils.findRequiredView(source, R.id.loading_cover, "field 'mLoadingCoverView'");
        target.mAnimatorView = Utils.findRequiredViewAsType(source, R.id.animator_view, "field 'mAnimatorView'", LottieAnimationView.class);
        target.mSwitchButton = Utils.findRequiredViewAsType(source, R.id.switch_btn, "field 'mSwitchButton'", Switch.class);
        target.mBodyLayout = Utils.findRequiredViewAsType(source, R.id.body_layout, "field 'mBodyLayout'", LinearLayout.class);
        target.mBackground = Utils.findRequiredViewAsType(source, R.id.image_background, "field 'mBackground'", ImageView.class);
        target.mImageLayout = Utils.findRequiredViewAsType(source, R.id.image_layout, "field 'mImageLayout'", RelativeLayout.class);
        target.mOpacityTv = Utils.findRequiredViewAsType(source, R.id.tv_opacity_value, "field 'mOpacityTv'", TextView.class);
        target.mMark = Utils.findRequiredView(source, R.id.mark, "field 'mMark'");
        // None of the four click targets has a field on the activity; back, add texture, add photo
        // and rotate all call addWatermark, which gets the tapped view as its argument.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'addWatermark'");
        viewIvBack = view;
        // Debouncing keeps a quick double tap from reaching addWatermark twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addWatermark(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_add_texture, "method 'addWatermark'");
        viewBtnAddTexture = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addWatermark(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_add_photo, "method 'addWatermark'");
        viewBtnAddPhoto = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addWatermark(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.image_rotate, "method 'addWatermark'");
        viewImageRotate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addWatermark(v);
            }
        });
    }

    @Override
    public void unbind() {
        WatermarkSettingActivity target = this.target;
        // Throws on a second call instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFontList = null;
        target.mSeekbar = null;
        target.mColorPicker = null;
        target.mContainerView = null;
        target.mLoadingCoverView = null;
        target.mAnimatorView = null;
        target.mSwitchButton = null;
        target.mBodyLayout = null;
        target.mBackground = null;
        target.mImageLayout = null;
        target.mOpacityTv = null;
        target.mMark = null;

        // The clickable views are held in this binding's own fields, not the activity's, so they
        // are still here to detach; a view that kept its listener would still reference the
        // activity.
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewBtnAddTexture.setOnClickListener(null);
        viewBtnAddTexture = null;
        viewBtnAddPhoto.setOnClickListener(null);
        viewBtnAddPhoto = null;
        viewImageRotate.setOnClickListener(null);
        viewImageRotate = null;
    }
}
