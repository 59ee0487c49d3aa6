/*
 * Provides one selectable row of a settings choice dialog: a label and a radio button that reacts
 * only through the whole row. A tap unchecks every sibling row in the attached group, checks this
 * one, then applies the choice by type (0 resolution, 1 quality, 2 frame rate, 3 orientation, 4
 * countdown) and writes it to the preferences. Each choice matches the label against
 * SettingsDialogFragment.options or parses digits from it. It then posts a SettingEvent with the
 * same type and the label on the default EventBus, and the first three also report a statistic.
 */
package com.dravelor.recorder.ui.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.R;
import com.dravelor.recorder.analytics.StatReporter;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.prefs.UserPrefs;

import java.util.HashMap;

public class SettingDlgRadioItem extends RelativeLayout implements View.OnClickListener {

    private TextView nameText;
    private RadioButton radioButton;
    private RelativeLayout itemView;
    private LinearLayout radioGroup;
    /**
     * Selects which branch of applySelection runs. It must be set with setType before the row is
     * tapped; otherwise it stays 0 and the tap is treated as a resolution choice.
     */
    private int type;

    private HashMap<String, String> attributes = new HashMap<>();

    public SettingDlgRadioItem(Context context) {
        this(context, null);
    }

    public SettingDlgRadioItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.layout_setting_radio_item, this, true);
        initViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.radio_item) {
            // Every child of the group is cast to this class, so the group must hold only these
            // rows. With no group set, nothing is checked or unchecked, but the choice is still
            // applied.
            if (radioGroup != null && radioGroup.getChildCount() > 0) {
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    SettingDlgRadioItem item = (SettingDlgRadioItem) radioGroup.getChildAt(i);
                    if (item.isChecked()) {
                        item.setChecked(false);
                    }
                }
                setChecked(true);
            }
            applySelection();
        }
    }

    private void initViews() {
        nameText = itemView.findViewById(R.id.radio_name);
        radioButton = itemView.findViewById(R.id.radio_btn);
        radioButton.setButtonDrawable(R.drawable.setting_radio_state);
        // The button is not clickable, so taps reach the row listener and the check state changes
        // only through setChecked.
        radioButton.setClickable(false);
        itemView.findViewById(R.id.radio_item).setOnClickListener(this);

        FontUtils.applyRegularFont(nameText);
    }

    private void applySelection() {
        switch (type) {
            case 0:
                // Resolution.
                String resolution = nameText.getText().toString();
                int position = 0;
                // The label's index in SettingsDialogFragment.options becomes the saved choice. If
                // there is no match, index 0 is kept.
                for (int i = 0; i < SettingsDialogFragment.options.length; i++) {
                    if (SettingsDialogFragment.options[i].equals(resolution)) {
                        position = i;
                        break;
                    }
                }
                UserPrefs.setUserResChoice(position);

                String widthXheight = SettingsDialogFragment.resolutionMap.get(position);
                int index = position;

                // Skip entries marked as invalid.
                while (widthXheight.equals("INVALIDE_DATA")) {
                    // Walks forward from the chosen index until a real entry turns up, so a choice
                    // whose own entry is INVALIDE_DATA takes the next valid size.
                    widthXheight = SettingsDialogFragment.resolutionMap.get(++index);
                }

                // Values are two numbers joined by x; for 720x1280, part 0 is 720 and part 1 is
                // 1280.
                String[] widthXheighti = widthXheight.split("x");

                int settingScreenOrientation = Preferences.getRecordOrientation();

                // A record orientation of 0 keeps the parts in order, and any other fixed value
                // swaps them; with 720x1280 and orientation 90, the width becomes 1280 and the
                // height 720. With -1 the current screen orientation decides instead, and if it is
                // neither landscape nor portrait, the size is left unchanged.
                if (settingScreenOrientation != -1) {
                    if (settingScreenOrientation == 0) {
                        Preferences.setVideoWidth(Integer.valueOf(widthXheighti[0]));
                        Preferences.setVideoHeight(Integer.valueOf(widthXheighti[1]));
                    } else {
                        Preferences.setVideoWidth(Integer.valueOf(widthXheighti[1]));
                        Preferences.setVideoHeight(Integer.valueOf(widthXheighti[0]));
                    }
                } else {
                    int orientation = AppContextHolder.getContext().getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        //横屏
                        Preferences.setVideoWidth(Integer.valueOf(widthXheighti[1]));
                        Preferences.setVideoHeight(Integer.valueOf(widthXheighti[0]));
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        //竖屏
                        Preferences.setVideoWidth(Integer.valueOf(widthXheighti[0]));
                        Preferences.setVideoHeight(Integer.valueOf(widthXheighti[1]));
                    }
                }

                // The resolution must be saved before getBitrateBasedOnResolution runs, because
                // that method reads it back from the preferences. The bit rate is recomputed only
                // while the quality is still the automatic setting.
                Preferences.setVideoResolution(resolution);
                if (Preferences.getBitRateString().equals("Auto(Recommended)")) {
                    int newBitrate = getBitrateBasedOnResolution();
                    Preferences.setBitRate(newBitrate);
                }

                postEvent(0, resolution);

                StatReporter.report("settings",
                        "select_resolution_freq",
                        resolution);

                break;
            case 1:
                // Quality.
                String quality = nameText.getText().toString();
                // Stores the match index minus one, so index 2 saves 1. Both index 0 and no match
                // save -1.
                int kPosition = -1;
                for (int i = 0; i < SettingsDialogFragment.options.length; i++) {
                    if (quality.equals(SettingsDialogFragment.options[i])) {
                        kPosition = i;
                        kPosition--;
                        break;
                    }
                }
                UserPrefs.setUserQualityChoice(kPosition);
                // The row and the dialog read the label back under this key.
                Preferences.getGlobal().setString("BIT_RATE_IN_STRING", quality);

                postEvent(1, quality);

                StatReporter.report("settings",
                        "select_quality_freq",
                        quality);

                break;
            case 2:
                // FPS.
                String fps = nameText.getText().toString();
                // The frame rate is the digits of the label, so a label such as 30 FPS saves 30.
                Preferences.setFrameRate(parseDigits(fps));
                postEvent(2, fps);

                StatReporter.report("settings",
                        "select_FPS_freq",
                        fps);

                break;
            case 3:
                // Orientation.
                String orientationString = nameText.getText().toString();
                // Index 0 is auto (-1), 1 portrait (0) and 2 landscape (90), the values the
                // readers expect; no match stores -1.
                int newOrientation = -1;
                for (int i = 0; i < SettingsDialogFragment.options.length; i++) {
                    if (orientationString.equals(SettingsDialogFragment.options[i])) {
                        newOrientation = i;
                        newOrientation--;
                        break;
                    }
                }
                // Saving the orientation also rearranges the stored width and height to match it.
                setOrientationAndVideoSize(newOrientation == 1 ? 90 : newOrientation);
                postEvent(3, orientationString);
                break;
            case 4:
                // Counter.
                String trimTime = nameText.getText().toString();
                int newDelay = 0;
                // Any label other than No countdown must contain digits; a label such as 5s saves
                // 5.
                if (!trimTime.equals("No countdown")) {
                    String modifiedTime = parseDigits(trimTime) + "";
                    newDelay = Integer.valueOf(modifiedTime);
                }
                Preferences.setCountDownTime(newDelay);
                postEvent(4, trimTime);
                break;
        }
    }

    /**
     * Keeps the stored width and height pair but reorders it: portrait puts the smaller side first
     * as the width, and landscape puts the larger. If 1280x720 is stored and portrait is chosen,
     * the width becomes 720 and the height 1280. The orientation is saved before the sizes; any
     * value other than 0, 90 or -1 saves the orientation but leaves the sizes alone.
     */
    private void setOrientationAndVideoSize(int newOrientation) {
        int width = Preferences.getVideoWidth();
        int height = Preferences.getVideoHeight();

        int max = width > height ? width : height;
        int min = width > height ? height : width;
        Preferences.setRecordOrientation(newOrientation);

        switch (newOrientation) {
            case 0:
                // Portrait
                Preferences.setVideoWidth(min);
                Preferences.setVideoHeight(max);
                break;
            case 90:
                // Landscape
                Preferences.setVideoWidth(max);
                Preferences.setVideoHeight(min);
                break;
            case -1:
                // Auto
                int uiOrientation = AppContextHolder.getContext().getResources().getConfiguration().orientation;
                if (uiOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //横屏
                    Preferences.setVideoWidth(max);
                    Preferences.setVideoHeight(min);
                } else if (uiOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    //竖屏
                    Preferences.setVideoWidth(min);
                    Preferences.setVideoHeight(max);
                }
                break;
        }
    }

    /**
     * Maps the saved resolution label to a bit rate in multiples of 1024*1024. Unlisted labels get
     * 1, 360p gets 1.5 (1572864), and the values rise to 12 for 2160p (12582912).
     */
    public static int getBitrateBasedOnResolution() {
        int bitrate = 1024 * 1024; // 240
        switch (Preferences.getVideoResolution()) {
            case "360p": //360p
                bitrate = 1024 * 1024 * 3 / 2;
                break;
            case "480p": //480p
                bitrate = 1024 * 1024 * 2;
                break;
            case "540p": //540p
                bitrate = 1024 * 1024 * 3;
                break;
            case "720p": //720p
                bitrate = 1024 * 1024 * 4;
                break;
            case "1080p": //1080p
                bitrate = 1024 * 1024 * 5;
                break;
            case "1440p": //1440p
                bitrate = 1024 * 1024 * 8;
                break;
            case "2160p": //2160p
                bitrate = 1024 * 1024 * 12;
                break;
        }
        return bitrate;
    }

    /**
     * Subscribers tell choices apart by the type number, which here matches the case in
     * applySelection.
     */
    private void postEvent(int type, String value) {
        SettingEvent event = new SettingEvent(type, value);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    public boolean isChecked() {
        return radioButton.isChecked();
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    public void setRadioGroup(LinearLayout group) {
        radioGroup = group;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Concatenates every digit character in the string wherever it appears, so 1a2 gives 12 and 30
     * FPS gives 30. A string with no digits leaves an empty string, and Integer.valueOf then
     * throws NumberFormatException.
     */
    public static int parseDigits(String s) {
        String digits = "";
        s = s.trim();
        if (s != null && !"".equals(s)) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) >= '0' && s.charAt(i) <= '9') {
                    digits += s.charAt(i);
                }
            }
        }
        return Integer.valueOf(digits);
    }
}
