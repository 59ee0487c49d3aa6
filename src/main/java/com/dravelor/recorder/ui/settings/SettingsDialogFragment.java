/*
 * Shows one settings choice list in a full-screen dialog, picked by the DIALOG_TYPE argument: 0
 * resolution, 1 quality, 2 frame rate, 3 orientation, 4 countdown. onCreateView reads the type.
 * loadOptions binds the views and fills the static options array, marking bitrates and frame rates
 * the first AVC encoder rejects. populateRadioItems then turns each remaining label into a
 * SettingDlgRadioItem checked against the stored preference. Closing normally just dismisses. For
 * resolution, if the stored value differs from the one read at open, ApplySettingsTask first
 * regenerates two watermarks behind a loading animation and then dismisses.
 */
package com.dravelor.recorder.ui.settings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.ScreenUtils;
import com.dravelor.recorder.utils.WatermarkUtils;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.prefs.UserPrefs;
import com.dravelor.recorder.utils.video.Pair;
import com.dravelor.recorder.utils.video.VideoResolutionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own key and click listener; the view fields below are bound in loadOptions, so they
 * stay null until onCreateView has run with a valid type.
 */
public class SettingsDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {
    private ScrollView contentScroll;
    private TextView titleView;
    private ImageView closeIcon;
    private LinearLayout radioGroup;

    private RelativeLayout rootLayout;
    private View loadingCover;
    private LottieAnimationView animatorView;

    private int dialogType;
    private Bundle arguments;
    private long lastBackPressTime;

    /**
     * Labels for the current type, held statically so the latest dialog replaces them for every
     * reader; an unsupported label is overwritten with the marker "INVALIDE_DATA" rather than
     * removed, so indexes keep matching the stored choices used in markChecked.
     */
    public static String[] options = null;
    /**
     * Rebuilt for type 0 only: index i of VideoResolutionHelper.getResolutions() maps to the
     * pair's second value, "x", then its first, e.g. a pair with first 1280 and second 720 gives
     * "720x1280"; the map stays empty when the helper returns null.
     */
    public static HashMap<Integer, String> resolutionMap = null;

    /**
     * Resolution read when a type 0 dialog opened; the close paths compare it with the stored
     * value to decide whether watermarks must be regenerated.
     */
    private String originalValue;
    private String[] titles = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Outside taps do not cancel the dialog, leaving closing to the click and key handlers.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        arguments = getArguments();
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.layout_setting_video_dlg, container);
        // Without a DIALOG_TYPE argument no options are loaded and no view is returned.
        if (arguments.getInt("DIALOG_TYPE", -1) == -1) {
            return null;
        }
        dialogType = arguments.getInt("DIALOG_TYPE");
        // loadOptions must run first, since it binds radioGroup and fills options, both read by
        // populateRadioItems.
        loadOptions();
        populateRadioItems();
        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

            // 设置dialog 背景为透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            getDialog().setOnKeyListener(this);
            // Once the item count reaches the configured limit, the scroll area is fixed at a
            // maximum height so a long list scrolls instead of growing the dialog.
            if (radioGroup.getChildCount() >= getResources().getInteger(R.integer.setting_dlg_child_limit)) {
                contentScroll.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.setting_dlg_max_height);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The close icon and any click reaching the root layout take the same path.
        if (v.getId() == R.id.iv_setting_dlg_close_icon) {
            if (dialogType == 0) {
                // Watermarks are regenerated only when the stored resolution changed since the
                // dialog opened; an empty original value skips this and just dismisses.
                if (!TextUtils.isEmpty(originalValue) && !originalValue.equals(Preferences.getVideoResolution())) {
                    new ApplySettingsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[0]);
                } else {
                    dismiss();
                }
            } else {
                dismiss();
            }
        } else {
            if (dialogType == 0) {
                if (!TextUtils.isEmpty(originalValue) && !originalValue.equals(Preferences.getVideoResolution())) {
                    new ApplySettingsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[0]);
                } else {
                    dismiss();
                }
            } else {
                dismiss();
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only Back on a resolution dialog is intercepted; every other key or type returns false
        // so the dialog handles it as usual.
        if (dialogType == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
            long current = System.currentTimeMillis();
            // A Back event within 200 ms of the previous one is swallowed, and the timestamp moves
            // either way: events at 1000, 1150 and 1300 ms act only once, since each gap is 150
            // ms. This also collapses the down and up events of one quick press.
            if (current - lastBackPressTime < 200) {
                lastBackPressTime = current;
                return true;
            } else {
                lastBackPressTime = current;
            }
            if (!TextUtils.isEmpty(originalValue) && !originalValue.equals(Preferences.getVideoResolution())) {
                new ApplySettingsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[0]);
            } else {
                dismiss();
            }
            // Consuming Back means the dialog closes only through dismiss or the task.
            return true;
        }

        return false;
    }

    private void loadOptions() {
        contentScroll = (ScrollView) rootLayout.findViewById(R.id.setting_dlg_content);
        titleView = (TextView) rootLayout.findViewById(R.id.tv_setting_dlg_title);
        closeIcon = (ImageView) rootLayout.findViewById(R.id.iv_setting_dlg_close_icon);
        radioGroup = (LinearLayout) rootLayout.findViewById(R.id.setting_dlg_radio_group);
        loadingCover = rootLayout.findViewById(R.id.loading_cover);
        animatorView = (LottieAnimationView) rootLayout.findViewById(R.id.animator_view);

        FontUtils.applyRegularFont(titleView);
        closeIcon.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        // The title array is indexed by dialogType, so its order must follow the type numbers in
        // the switch below.
        titles = getContext().getResources().getStringArray(R.array.video_settings_item_title);
        titleView.setText(titles[dialogType]);

        switch (dialogType) {
            case 0:
                // get the previous resolution value
                originalValue = Preferences.getVideoResolution();
                float height = ScreenUtils.getScreenHeight(getContext()) * 1.0f;
                float width = ScreenUtils.getScreenWidth(getContext()) * 1.0f;
                float screenRatio = (height > width) ? height / width : width / height;

                options = getResources().getStringArray(R.array.video_resolutions);
                resolutionMap = new HashMap<>();

                // Entries are cast to Pair, so the helper's list must hold only Pair objects.
                List rs = VideoResolutionHelper.getResolutions();
                if (rs != null) {
                    for (int i = 0, len = rs.size(); i < len; i++) {
                        resolutionMap.put(i, ((Pair) rs.get(i)).second + "x" + ((Pair) rs.get(i)).first);
                    }
                }
                break;
            case 1:
                options = getResources().getStringArray(R.array.video_quality);
                String[] ratio = getResources().getStringArray(R.array.video_quality_in_bit);
                // Index 0 is never tested and always shown; each later quality stays only if the
                // integer after the first "a" in the matching video_quality_in_bit entry lies in
                // the encoder's bitrate range.
                for (int i = 1; i < options.length; i++) {
                    int bitrate = Integer.valueOf(ratio[i].split("a")[1]);
                    boolean supported = isBitrateSupported(bitrate);
                    if (!supported) {
                        options[i] = "INVALIDE_DATA";
                    }
                }
                break;
            case 2:
                options = getResources().getStringArray(R.array.video_frame);
                // Frame rates come from the digits in each label, so the label text must carry the
                // number.
                for (int i = 0; i < options.length; i++) {
                    int fps = SettingDlgRadioItem.parseDigits(options[i]);
                    boolean supported = isFrameRateSupported(fps);
                    if (!supported) {
                        options[i] = "INVALIDE_DATA";
                    }
                }
                break;
            case 3:
                options = getResources().getStringArray(R.array.video_orientation);
                break;
            case 4:
                options = getResources().getStringArray(R.array.count_down_time);
                break;
            default:
                break;
        }
    }

    private void populateRadioItems() {
        // Clearing first keeps a repeated call from duplicating items.
        if (radioGroup.getChildCount() > 0) {
            radioGroup.removeAllViews();
        }
        for (int i = 0; i < options.length; i++) {
            // Skipped labels still advance i, so markChecked gets the label's original index.
            if (options[i].equals("INVALIDE_DATA")) {
                continue;
            }
            SettingDlgRadioItem item = new SettingDlgRadioItem(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            item.setRadioGroup(radioGroup);
            item.setType(dialogType);
            item.setName(options[i]);
            radioGroup.addView(item, lp);
            markChecked(i, item);
        }
    }

    private void markChecked(int i, SettingDlgRadioItem item) {
        switch (dialogType) {
            case 0:
                // Resolution compares the original option index with the stored choice directly.
                item.setChecked(i == UserPrefs.getUserResChoice());
                break;
            case 1:
                // Quality is offset by one: stored choice 0 checks option 1.
                int quality = UserPrefs.getUserQualityChoice();
                item.setChecked((i == (quality + 1)));
                break;
            case 2:
                int fps = SettingDlgRadioItem.parseDigits(options[i]);
                // Frame rate and countdown match by value, so no item is checked when the stored
                // value has no matching label.
                if (fps == Preferences.getFrameRate()) {
                    item.setChecked(true);
                }
                break;
            case 3:
                int orientation = Preferences.getRecordOrientation();
                // Stored -1 checks option 0, 0 option 1 and 90 option 2.
                item.setChecked((i == (orientation == 90 ? 2 : orientation + 1)));
                break;
            case 4:
                int time = Preferences.getCountDownTime();
                // A stored 5 becomes "5s"; 0 must equal the label "No countdown" exactly.
                String timeOption = time != 0 ? String.valueOf(time) + "s" : "No countdown";
                if (options[i].equals(timeOption)) {
                    item.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Collects each encoder among all codecs that reports capabilities for mime;
     * getCapabilitiesForType throws IllegalArgumentException for a type the codec lacks, which
     * counts as unsupported. The array is empty when no encoder qualifies.
     */
    static MediaCodecInfo[] getEncoderInfos(String mime) {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        List<MediaCodecInfo> infos = new ArrayList<>();
        for (MediaCodecInfo info : codecList.getCodecInfos()) {
            if (!info.isEncoder()) continue;
            try {
                if (info.getCapabilitiesForType(mime) == null) continue;
            } catch (IllegalArgumentException e) {
                // unsupported
                continue;
            }
            infos.add(info);
        }
        return infos.toArray(new MediaCodecInfo[infos.size()]);
    }

    /**
     * Only the first matching AVC encoder is consulted; with none, every tested option is reported
     * unsupported and hidden.
     */
    private boolean isBitrateSupported(int bps) {
        MediaCodecInfo[] infos = getEncoderInfos("video/avc");
        if (infos.length == 0) return false;
        return infos[0].getCapabilitiesForType("video/avc")
                .getVideoCapabilities()
                .getBitrateRange()
                .contains(bps);
    }

    /**
     * Same encoder choice as isBitrateSupported, checked against its supported frame-rate range.
     */
    private boolean isFrameRateSupported(int fps) {
        MediaCodecInfo[] infos = getEncoderInfos("video/avc");
        if (infos.length == 0) return false;
        return infos[0].getCapabilitiesForType("video/avc")
                .getVideoCapabilities()
                .getSupportedFrameRates()
                .contains(fps);
    }

    public void showLoading() {
        loadingCover.setVisibility(View.VISIBLE);
        animatorView.setVisibility(View.VISIBLE);
        animatorView.playAnimation();
    }

    public void hideLoading() {
        loadingCover.setVisibility(View.GONE);
        animatorView.cancelAnimation();
        animatorView.setVisibility(View.GONE);
    }

    public String getOriginalValue() {
        return originalValue;
    }

    /**
     * Runs the same regeneration as a changed resolution, without checking for a change, and
     * dismisses when done.
     */
    public void applySelection() {
        new ApplySettingsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[0]);
    }

    /**
     * Run on the thread pool executor: loading shows first, watermarks for arguments 0 and 1 are
     * generated in doInBackground, then loading hides and the dialog closes.
     */
    class ApplySettingsTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params are passed on, but prepareData ignores them.
            return prepareData(params);
        }

        protected Void prepareData(Object... ags) {
            WatermarkUtils.generateWatermark(0);
            WatermarkUtils.generateWatermark(1);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            hideLoading();
            // The user may have left the app meanwhile: a dialog whose state was saved closes
            // without a commit that would throw, and a dialog already torn down is left alone.
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        }
    }
}
