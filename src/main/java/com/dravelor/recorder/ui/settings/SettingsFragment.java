/*
 * Builds the settings screen from a layout whose video and control sections hold SettingsItem
 * rows, each handed this fragment. From onCreateView until onDestroy the fragment is subscribed to
 * the default EventBus and receives SettingEvent objects on the main thread. The event type picks
 * the row that gets the new value; types 0 to 4 match SettingsDialogFragment's dialog types, and
 * that row's dialog is then updated or dismissed. An ad settings row is shown only when
 * ConsentManager reports the user in the EEA. In consent test mode, two extra views switch that
 * test state and refresh the row.
 */
package com.dravelor.recorder.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.ToastUtils;
import com.daltarel.ads.consent.ConsentManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends Fragment {

    private LinearLayout mVideoLl;
    private LinearLayout mControlLl;
    private TextView mVideoTitle;
    private TextView mControlTitle;
    private TextView mOtherTitle;
    private LinearLayout rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again when the view is recreated while the fragment lives, and
        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootView = (LinearLayout) inflater.inflate(R.layout.layout_settings, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDialogSurface(SettingEvent settingEvent) {

        int type = settingEvent.getType();
        String value = settingEvent.getValue();

        switch (type) {
            case 0:
                // Resolution, quality, frame rate and orientation rows are looked up in the video
                // section; countdown and stop-recording rows are in the control section.
                SettingsItem siv_rs = (SettingsItem) mVideoLl.findViewById(R.id.item_video_resolution);
                siv_rs.setValue(value);
                siv_rs.updateDialog();
                break;
            case 1:
                SettingsItem siv_vq = (SettingsItem) mVideoLl.findViewById(R.id.item_video_quality);
                siv_vq.setValue(value);
                siv_vq.dismissDialog();
                break;
            case 2:
                SettingsItem siv_fps = (SettingsItem) mVideoLl.findViewById(R.id.item_video_fps);
                siv_fps.setValue(value);
                siv_fps.dismissDialog();
                break;
            case 3:
                SettingsItem siv_oritation = (SettingsItem) mVideoLl.findViewById(R.id.item_video_orientation);
                siv_oritation.setValue(value);
                siv_oritation.dismissDialog();
                break;
            case 4:
                SettingsItem count_down_time = (SettingsItem) mControlLl.findViewById(R.id.item_count_down);
                count_down_time.setValue(value);
                count_down_time.dismissDialog();
                break;
            case 5:
                SettingsItem siv_stop_recording = (SettingsItem) mControlLl.findViewById(R.id.item_stop_recording);
                siv_stop_recording.setValue(value);
                break;
            default:
                break;
        }
    }

    private void initViews() {

        // The ad settings row is visible only inside the EEA.
        if (ConsentManager.isInEea()) {
            rootView.findViewById(R.id.item_ad_setting).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.item_ad_setting).setVisibility(View.GONE);
        }
        // Test mode exposes two views that force the test geography and request a consent update.
        // On success the row is shown or hidden, with a toast, only if isInEea now agrees. A
        // failed update leaves the row as it was.
        if (ConsentManager.isTestMode()) {
            View inEea = rootView.findViewById(R.id.tv_test_in_eea);
            View notInEea = rootView.findViewById(R.id.tv_test_not_in_eea);
            inEea.setVisibility(View.VISIBLE);
            notInEea.setVisibility(View.VISIBLE);

            inEea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConsentManager.setTestInEea(true);
                    ConsentManager.requestConsentInfoUpdate(new ConsentInfoUpdateListener() {
                        @Override
                        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                            if (ConsentManager.isInEea()) {
                                rootView.findViewById(R.id.item_ad_setting).setVisibility(View.VISIBLE);
                                ToastUtils.show("修改成功");
                            }
                        }

                        @Override
                        public void onFailedToUpdateConsentInfo(String errorDescription) {

                        }
                    });
                }
            });

            notInEea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConsentManager.setTestInEea(false);
                    ConsentManager.requestConsentInfoUpdate(new ConsentInfoUpdateListener() {
                        @Override
                        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                            if (!ConsentManager.isInEea()) {
                                rootView.findViewById(R.id.item_ad_setting).setVisibility(View.GONE);
                                ToastUtils.show("修改成功");
                            }
                        }

                        @Override
                        public void onFailedToUpdateConsentInfo(String errorDescription) {

                        }
                    });
                }
            });
        }

        mVideoLl = (LinearLayout) rootView.findViewById(R.id.video_settings_items);
        mControlLl = (LinearLayout) rootView.findViewById(R.id.control_settings_items);

        mVideoTitle = (TextView) rootView.findViewById(R.id.tv_title_video_setting);
        mControlTitle = (TextView) rootView.findViewById(R.id.tv_title_control_setting);
        mOtherTitle = (TextView) rootView.findViewById(R.id.tv_title_other_setting);

        FontUtils.applyRegularFonts(mVideoTitle, mControlTitle, mOtherTitle);
        bindItems(mVideoLl);
        bindItems(mControlLl);
    }

    /**
     * Every child is cast to SettingsItem, so both sections may hold only SettingsItem views or
     * this throws ClassCastException.
     */
    private void bindItems(LinearLayout layout) {
        if (layout.getChildCount() == 0) return;

        for (int i = 0; i < layout.getChildCount(); i++) {
            SettingsItem item = (SettingsItem) layout.getChildAt(i);
            item.setFragmentContext(this);
        }
    }

}
