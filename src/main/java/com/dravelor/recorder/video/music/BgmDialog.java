/*
 * Shows a dialog for setting the background-music range, the music and original-audio volumes, and
 * whether the music loops. The constructor builds the layout and points the positive button at
 * confirmListener and the negative button at previewClickListener. initRangePicker then sets up
 * the seekbars, the loop switch and the BGMRangePickView. Until confirm is clicked, the choices
 * live only in the views and in loopEnabled. confirmListener copies them into the passed MusicItem
 * and dismisses the dialog, so closing any other way leaves config unchanged.
 */
package com.dravelor.recorder.video.music;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ui.settings.ShakeSensitivitySeekbar;
import com.dravelor.recorder.utils.ScreenUtils;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;
import com.dravelor.recorder.widget.BaseDialog;

/**
 * 音乐区间设置
 */

public class BgmDialog extends BaseDialog {

    /**
     * When false, the original-audio volume row (bgm_audio_item) is hidden.
     */
    private boolean showAudioItem;

    /**
     * The range view reports that playback has ended, so the button label goes back to preview
     * text. The next click in previewClickListener then starts playback again.
     */
    private BGMRangePickView.OnVideoPlayStopListener playStopCallback = new BGMRangePickView.OnVideoPlayStopListener() {
        @Override
        public void onVideoPlayStop() {
            negativeButton.setText(previewText);
        }
    };

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            config.musicStartTime = rangePickView.getStartTime();
            config.musicEndTime = rangePickView.getEndTime();
            // Seekbar values are divided by 100 for storage, so a seekbar at 50 stores 0.5f.
            config.musicVolume = bgmVolumeSeekBar.getShakeSensitivity() / 100f;
            config.gain = videoVolumeSeekBar.getShakeSensitivity() / 100f;
            config.looper = loopEnabled;
            dismiss();
        }
    };

    private View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button label itself is the preview state: the preview text means nothing is
            // playing.
            if (previewText.equals(negativeButton.getText().toString())) {
                negativeButton.setText(stopText);
                // Looping is applied each time a preview starts, so flipping the loop switch takes
                // effect on the next preview.
                rangePickView.setMediaPlayLoop(loopEnabled);
                rangePickView.startPreview();
            } else {
                negativeButton.setText(previewText);
                rangePickView.stopPreview();
            }
        }
    };

    private final String previewText;
    private final String stopText;
    private VideoEditPlayerInfo.MusicItem config;
    private long duration;
    private String musicPath;
    private BGMRangePickView rangePickView;
    private ShakeSensitivitySeekbar bgmVolumeSeekBar;
    private ShakeSensitivitySeekbar videoVolumeSeekBar;
    private ImageView loopSwitch;
    private boolean loopEnabled;
    private TextView videoRateText;
    private TextView musicRateText;

    public BgmDialog(Context context,VideoEditPlayerInfo.MusicItem config, long duration, String musicPath,boolean showAudioItem) {
        super(context);
        this.loopEnabled = config.looper;
        this.config = config;
        this.duration = duration;
        this.musicPath = musicPath;
        this.showAudioItem = showAudioItem;
        previewText = context.getResources().getString(R.string.common_preview);
        stopText = context.getResources().getString(R.string.notification_stop);
        // The dialog is 90% of the screen width, for example 972 px on a 1080 px screen.
        container.getLayoutParams().width = (int)(ScreenUtils.getScreenWidth(context) * 0.9f);
        setContentLayout(R.layout.bgm_dialog);
        showButtons();
        showTitleBar();
        setTitleText(context.getResources().getString(R.string.background_music));
        setPositiveListener(confirmListener);
        setNegativeListener(previewClickListener);
        initRangePicker();
    }

    private void initRangePicker() {
        initVolumeSeekBars();
        initLoopSwitch();
        rangePickView = (BGMRangePickView) findViewById(R.id.bgm_range_panel);
        // The range view gets the same MusicItem, the duration and the file path, and draws the
        // initial range from them.
        rangePickView.setData(config, duration, musicPath);
        rangePickView.setOnVideoPlayStopCallBack(playStopCallback);
        View audioItem = findViewById(R.id.bgm_audio_item );
        if(!showAudioItem){
            audioItem.setVisibility(View.GONE);
        }
    }

    private void initVolumeSeekBars() {
        bgmVolumeSeekBar = (ShakeSensitivitySeekbar) findViewById(R.id.bgm_music_seekbar);
        videoVolumeSeekBar = (ShakeSensitivitySeekbar) findViewById(R.id.bgm_audio_seekbar);
        videoRateText = (TextView) findViewById(R.id.tv_video_rate);
        musicRateText = (TextView) findViewById(R.id.tv_music_rate);
        bgmVolumeSeekBar.setCanDrag(true);
        videoVolumeSeekBar.setCanDrag(true);
        bgmVolumeSeekBar.setOnSeekbarValueChangeListener(new ShakeSensitivitySeekbar.OnSeekbarValueChangeListener() {
            @Override
            public void onProgressChanged(float progress) {
                // Changes reach the range view at once, so a running preview plays at the new
                // volume before confirm.
                rangePickView.setBgmVolue(progress / 100f);
                // The label shows twice the seekbar value, so 50 reads "100%".
                musicRateText.setText(2 * (int)progress +"%");
            }

            @Override
            public void onStopTrackingTouch(float progress) {

            }
        });
        videoVolumeSeekBar.setOnSeekbarValueChangeListener(new ShakeSensitivitySeekbar.OnSeekbarValueChangeListener() {
            @Override
            public void onProgressChanged(float progress) {
                rangePickView.setVideoVolue(progress / 100f);
                videoRateText.setText(2 * (int)progress +"%");
            }

            @Override
            public void onStopTrackingTouch(float progress) {

            }
        });
        // Restores the stored fraction onto the 0..100 seekbar, for example 0.5f becomes 50.
        bgmVolumeSeekBar.setShakeSensitivity((int)(config.musicVolume * 100f));
        videoVolumeSeekBar.setShakeSensitivity((int)(config.gain * 100f));
        // Uses the same doubling as the change listener, so a stored 0.5f shows "100%".
        musicRateText.setText((int)(2 * config.musicVolume * 100f) +"%");
        videoRateText.setText((int)(2 * config.gain * 100f) +"%");
    }

    private void initLoopSwitch() {
        loopSwitch = (ImageView) findViewById(R.id.bgm_loop_switch);
        // The icon starts from config.looper. Clicks change only loopEnabled, which
        // confirmListener writes back.
        if (loopEnabled) {
            loopSwitch.setImageResource(R.drawable.icon_setting_button_on);
        } else {
            loopSwitch.setImageResource(R.drawable.icon_setting_button_off);
        }

        loopSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loopEnabled) {
                    loopEnabled = false;
                    loopSwitch.setImageResource(R.drawable.icon_setting_button_off);
                } else {
                    loopEnabled = true;
                    loopSwitch.setImageResource(R.drawable.icon_setting_button_on);
                }
            }
        });
    }
}
