/*
 * Provides one configurable row of the settings screen: the constructor builds it from a shared
 * layout and reads its look from XML attributes, and once inflation finishes, initViews arranges
 * the child views and fills title, description, value and toggle from Preferences, picked by the
 * row's own view id. onClick uses that same id to flip a preference and update the toggle image,
 * open a screen or show a dialog. Dialogs are shown through the FragmentManager of the Fragment
 * given to setFragmentContext, so that call has to come before any dialog row is tapped. The open
 * SettingsDialogFragment is kept in dialog so the host can later call updateDialog or
 * dismissDialog.
 */
package com.dravelor.recorder.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ox.component.AppContextHolder;
import com.ox.component.ui.widget.ripple.RippleRelativeLayout;
import com.ox.component.utils.DisplayUtils;
import com.ox.component.utils.PackageUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.floatmenu.FloatBallController;
import com.dravelor.recorder.floatmenu.view.CountdownDialog;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.WatermarkSettingActivity;
import com.dravelor.recorder.ui.record.ShareDialog;
import com.dravelor.recorder.utils.AppUtils;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.RateSettings;
import com.dravelor.recorder.utils.ScreenUtils;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.widget.rate.RateManager;
import com.daltarel.ads.consent.AdConsentHelper;

public class SettingsItem extends RippleRelativeLayout implements View.OnClickListener {

    private RelativeLayout contentLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView valueView;
    private ImageView toggleIcon;
    private ImageView jumpIcon;
    private View dividerView;

    private int iconResId;
    private boolean showValue;
    private boolean showDescription;
    private boolean showToggle;
    private boolean showJumpIcon;
    private boolean showDivider;
    private String title;

    /**
     * Fragment whose FragmentManager shows this row's dialogs; it stays null until
     * setFragmentContext is called.
     */
    private Fragment fragmentContext;

    /**
     * Settings dialog currently opened from this row, or null; showVideoSettingDialog sets it and
     * dismissDialog or updateDialog clears it.
     */
    private SettingsDialogFragment dialog;

    public SettingsItem(Context context) {
        this(context, null);
    }

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With attachToRoot true, inflate returns the root, so contentLayout is this item itself
        // and the layout's views become its children.
        contentLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.layout_setting_item, this, true);

        // Attributes are read by index within the SettingsItem styleable. By default value,
        // description and divider are shown, toggle and jump icon are hidden, and a fallback icon
        // is used.
        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.SettingsItem);
        iconResId = typedArr.getResourceId(6,
                R.drawable.item_unselete);
        showValue = typedArr.getBoolean(0, true);
        showDescription = typedArr.getBoolean(1,
                true);
        showToggle = typedArr.getBoolean(2, false);
        showJumpIcon = typedArr.getBoolean(3, false);
        showDivider = typedArr.getBoolean(4, true);
        title = typedArr.getString(5);
        // The TypedArray is returned to the pool here and must not be read afterwards.
        typedArr.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate only runs for XML-inflated items, so an item made with the one-argument
        // constructor never runs initViews and its view fields stay null; setValue checks for
        // that.
        initViews();
    }

    @Override
    public void onClick(View view) {
        /* Ignore clicks while the countdown is showing */
        if (CountdownDialog.showing) {
            return;
        }

        // initViews registers only this item as its own listener, so the case is chosen by the
        // row's XML id; ids not listed here ignore the tap.
        switch (view.getId()) {
            case R.id.item_stop_recording:
                showShakeDialog();
                break;
            case R.id.item_watermark:
                // Flip the stored flag, then show the image for the new state so the row matches
                // it without being rebuilt.
                if (Preferences.isWatermark()) {
                    Preferences.setWatermark(false);
                    toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
                } else {
                    Preferences.setWatermark(true);
                    toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
                }
                break;
            case R.id.item_personalize_watermark:
                WatermarkSettingActivity.start(getContext());
                break;
            case R.id.item_record_audio:
                if (Preferences.isRecordAudio()) {
                    Preferences.setRecordAudio(false);
                    // The image is changed only when the row is set up as a toggle.
                    if (showToggle) {
                        toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
                    }
                } else {
                    Preferences.setRecordAudio(true);
                    if (showToggle) {
                        toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
                    }
                }
                break;
            case R.id.item_hide_float_window_when_record:
                if (Preferences.isHideFloatingWindow()) {
                    Preferences.setHideFloatingWindow(false);
                    // Turning the hide option off brings the floating ball back at once if it is
                    // not visible.
                    if (!FloatBallController.getInstance().isBallVisible()) {
                        FloatBallController.getInstance().showBall();
                    }
                    toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
                } else {
                    Preferences.setHideFloatingWindow(true);
                    toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
                }
                break;
            case R.id.item_video_resolution:
                // Dialog type codes as used here: 0 resolution, 1 quality, 2 frame rate, 3
                // orientation, 4 countdown.
                showVideoSettingDialog(0);
                break;
            case R.id.item_video_quality:
                showVideoSettingDialog(1);
                break;
            case R.id.item_count_down:
                showVideoSettingDialog(4);
                break;
            case R.id.item_video_orientation:
                showVideoSettingDialog(3);
                break;
            case R.id.item_video_fps:
                showVideoSettingDialog(2);
                break;
            case R.id.item_about:
                getContext().startActivity(new Intent(getContext(), AboutActivity.class));
                break;
            case R.id.item_rate_us:
                RateManager.showRateDialog(AppContextHolder.getActivity());
                break;
            case R.id.item_feedback:
                RateSettings.sendFeedback(AppContextHolder.getContext());
                break;
            case R.id.item_share:
                final ShareDialog shareDialog = new ShareDialog(getContext());
                shareDialog.show();
                // The window attributes are changed after show(): the width becomes the full
                // screen width and the background dim is lowered to 0.2.
                Window shareWindow = shareDialog.getWindow();
                WindowManager.LayoutParams layoutParams = shareWindow.getAttributes();
                layoutParams.width = ScreenUtils.getScreenWidth(getContext());
                shareWindow.setAttributes(layoutParams);
                shareDialog.getWindow().setDimAmount(0.2F);
                break;
            case R.id.item_ad_setting:
                // The consent form is opened only when a network is available, otherwise a toast
                // is shown; onSettingClicked runs in both cases.
                if (AppUtils.isNetworkConnected(getContext())) {
                    AdConsentHelper.getInstance().show(getContext(), null);
                } else {
                    ToastUtils.show(R.string.network_failed);
                }
                AdConsentHelper.onSettingClicked();
                break;
        }
    }

    /**
     * Does nothing when initViews has not run.
     */
    public void setValue(String value) {
        if (valueView != null) {
            valueView.setText(value);
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Closes the open dialog when hasChangedValue is false; otherwise leaves it open and has it
     * apply its selection.
     */
    public void updateDialog() {
        if (dialog != null) {
            if (!hasChangedValue()) {
                dialog.dismiss();
                dialog = null;
            } else {
                dialog.applySelection();
            }
        }
    }

    /**
     * The type goes to the dialog in its arguments under DIALOG_TYPE; fragmentContext must already
     * be set, because its FragmentManager is used to show it.
     */
    private void showVideoSettingDialog(int dialogType) {
        // Save the dialog reference
        dialog = new SettingsDialogFragment();

        Bundle args = new Bundle();
        args.putInt("DIALOG_TYPE", dialogType);
        dialog.setArguments(args);
        dialog.show(fragmentContext.getFragmentManager(), "VIDEO_SETTING_DLG");
    }

    private void showShakeDialog() {
        // This dialog is not stored, so dismissDialog and updateDialog do not reach it.
        ShakeToStopDialog newFragment = new ShakeToStopDialog();
        newFragment.show(fragmentContext.getFragmentManager(), "SHAKE_TO_STOP_DLG");
    }

    private void initViews() {
        // The whole row is the click target, which is why onClick can dispatch on getId().
        setOnClickListener(this);

        iconView = (ImageView) contentLayout.findViewById(R.id.iv_item_icon);
        titleView = (TextView) contentLayout.findViewById(R.id.tv_item_name);
        descriptionView = (TextView) contentLayout.findViewById(R.id.tv_item_description);
        valueView = (TextView) contentLayout.findViewById(R.id.tv_item_value);
        toggleIcon = (ImageView) contentLayout.findViewById(R.id.iv_icon_toggle);
        jumpIcon = (ImageView) contentLayout.findViewById(R.id.iv_icon_jump);
        dividerView = contentLayout.findViewById(R.id.v_item_divider);

        FontUtils.applyRegularFonts(titleView, descriptionView, valueView);

        iconView.setImageResource(iconResId);

        // Description hidden but value shown: the value is placed directly under the title. When
        // both are shown, the layout's own rules are kept.
        if (!showDescription && showValue) {
            descriptionView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams valueViewParams = (RelativeLayout.LayoutParams) valueView
                    .getLayoutParams();
            valueViewParams.addRule(RelativeLayout.BELOW, R.id.tv_item_name);
        } else if (showDescription && !showValue) {
            valueView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams dividerViewParams = (RelativeLayout.LayoutParams) dividerView
                    .getLayoutParams();
            dividerViewParams.addRule(RelativeLayout.BELOW, R.id.tv_item_description);
        } else if (!showDescription && !showValue) {
            descriptionView.setVisibility(View.GONE);
            valueView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams dividerViewParams = (RelativeLayout.LayoutParams) dividerView
                    .getLayoutParams();
            dividerViewParams.removeRule(RelativeLayout.BELOW);
            dividerViewParams.addRule(RelativeLayout.BELOW, R.id.tv_item_name);
        }

        // Toggle and jump icon are exclusive; if both or neither are requested, neither is made
        // visible here.
        if (showToggle && !showJumpIcon) {
            toggleIcon.setVisibility(View.VISIBLE);
        } else if (!showToggle && showJumpIcon) {
            jumpIcon.setVisibility(View.VISIBLE);
        }

        // Without a divider, the last visible text gets a 12dp bottom margin: the title if value
        // and description are hidden, else the value. With only the description shown, no margin
        // is added.
        if (!showDivider) {
            dividerView.setVisibility(View.GONE);
            if (!showValue && !showDescription) {
                RelativeLayout.LayoutParams titleViewParams = (RelativeLayout.LayoutParams) titleView
                        .getLayoutParams();
                titleViewParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 12F);
            } else if (showValue) {
                RelativeLayout.LayoutParams valueViewParams = (RelativeLayout.LayoutParams) valueView
                        .getLayoutParams();
                valueViewParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 12F);
            }
        }

        // A missing or empty title attribute falls back to a generic resource string.
        if (title == null || title.equals("")) {
            title = getResources().getString(R.string.undefined_item_name);
        }
        titleView.setText(title);

        if (showDescription) {
            // Descriptions are chosen by row id; rows not listed keep the layout's text.
            switch (getId()) {
                case R.id.item_version:
                    String appVersion = PackageUtils.getVersionName(getContext(),
                            getContext().getPackageName());
                    descriptionView.setText(appVersion);
                    break;
                case R.id.item_feedback:
                    descriptionView
                            .setText(getResources().getString(R.string.feedback_description));
                    break;
                case R.id.item_video_quality:
                    descriptionView.setText(getResources().getString(
                            R.string.video_quality_description));
                    break;
                case R.id.item_video_fps:
                    descriptionView.setText(getResources().getString(
                            R.string.video_frame_description));
                    break;
                case R.id.item_record_audio:
                    descriptionView.setText(getResources().getString(
                            R.string.record_audio_description));
                    break;
                case R.id.item_count_down:
                    descriptionView.setText(getResources().getString(R.string.count_down_description));
                    break;
                case R.id.item_save_location:
                    descriptionView.setText(RecordPaths.getSavePath());
                    break;
                case R.id.item_stop_recording:
                    descriptionView.setText(R.string.shake_to_stop_description);
                    break;
                case R.id.item_hide_float_window_when_record:
                    descriptionView.setText(R.string.hide_floating_window_desctiption);
                    break;
                case R.id.item_watermark:
                    descriptionView.setText(R.string.watermark_description);
                    break;
            }
        }

        if (showValue) {
            String valueText;
            switch (getId()) {
                case R.id.item_video_resolution:
                    valueText = Preferences.getVideoResolution();
                    valueView.setText(valueText);
                    break;
                case R.id.item_video_quality:
                    valueText = Preferences.getBitRateString();
                    valueView.setText(valueText);
                    // When quality is on the automatic option, the bitrate is recalculated from
                    // the resolution and stored, so it follows the current resolution each time
                    // the row is built.
                    if (valueText.equals("Auto(Recommended)")) {
                        int recommendedBitrate = SettingDlgRadioItem.getBitrateBasedOnResolution();
                        Preferences.setBitRate(recommendedBitrate);
                    }
                    break;
                case R.id.item_count_down:
                    int countDownValue = Preferences.getCountDownTime();

                    // A stored 0 is shown as "No countdown"; any other value, for example 5,
                    // becomes "5s".
                    if (countDownValue == 0) {
                        valueView.setText("No countdown");
                    } else {
                        valueText = String.valueOf(countDownValue) + "s";
                        valueView.setText(valueText);
                    }
                    break;
                case R.id.item_video_orientation:
                    int videoRotation = Preferences.getRecordOrientation();
                    // -1 means automatic, 90 landscape, anything else portrait
                    if (videoRotation == -1) {
                        valueText = "Auto";
                    } else if (videoRotation == 90) {
                        valueText = "Landscape";
                    } else {
                        valueText = "Portait";
                    }
                    valueView.setText(valueText);
                    break;
                case R.id.item_video_fps:
                    int fps = Preferences.getFrameRate();
                    // For example, a frame rate of 30 is shown as "30 FPS".
                    valueText = String.valueOf(fps) + " FPS";
                    valueView.setText(valueText);
                    break;
                case R.id.item_stop_recording:
                    if (Preferences.isShakeToStop()) {
                        valueText = getResources().getString(R.string.enable_shake_to_stop_record);
                        valueView.setText(valueText);
                    } else {
                        valueText = getResources()
                                .getString(R.string.disable_shake_to_stop_record);
                        valueView.setText(valueText);
                    }
                    break;
                case R.id.item_save_location:
                    String saveLocationText = RecordPaths.getTotalSpace(getContext());
                    String recorderText = RecordPaths.getAvailableSpace(getContext());
                    // Shows available space first, then total space, separated by " / ".
                    valueText = recorderText + " / " + saveLocationText;
                    valueView.setText(valueText);
                    break;
            }
        }

        // Sets the toggle's starting image from the stored flag of the matching row.
        if (showToggle) {
            switch (getId()) {
                case R.id.item_record_audio:
                    if (Preferences.isRecordAudio()) {
                        toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
                    } else {
                        toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
                    }
                    break;
                case R.id.item_hide_float_window_when_record:
                    if (Preferences.isHideFloatingWindow()) {
                        toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
                    } else {
                        toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
                    }
                    break;
                case R.id.item_watermark:
                    if (Preferences.isWatermark()) {
                        toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
                    } else {
                        toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the ad settings row releases the consent helper instance when it is detached.
        if (getId() == R.id.item_ad_setting) {
            AdConsentHelper.getInstance().destroy();
        }
    }

    public void setFragmentContext(Fragment frag) {
        fragmentContext = frag;
    }

    /**
     * Returns false when the dialog reports no original value (null or empty). Otherwise it
     * compares that value with the stored resolution: an original "720p" against a stored "1080p"
     * gives true, so updateDialog keeps the dialog and applies the selection.
     */
    private boolean hasChangedValue() {
        String originalValue = dialog.getOriginalValue();

        if (originalValue == null || originalValue.equals("")) {
            return false;
        }

        return !originalValue.equals(Preferences.getVideoResolution());
    }

}
