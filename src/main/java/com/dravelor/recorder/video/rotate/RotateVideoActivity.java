/*
 * Lets the user rotate a video and saves the resulting rotation into the edit state shared through
 * PlayerInfoHolder. The player starts with the trim, remove-middle and rotation sections already
 * held there, so earlier edits show while rotating. Rotate presses are counted modulo 4 to set
 * hasChanges. onSave, which a PreviewSaveEvent also triggers, writes the player's rotation back,
 * posts an action event and closes the screen.
 */
package com.dravelor.recorder.video.rotate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.analytics.StatReporter;
import com.dravelor.recorder.event.ActionEvent;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.video.VideoEditPreviewActivity;
import com.dravelor.recorder.video.VideoEditWithPlayerActivity;
import com.dravelor.recorder.video.player.info.PlayerInfoHolder;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RotateVideoActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {

    /**
     * Rotate presses modulo 4; hasChanges is true only while this is non-zero.
     */
    private int rotateCount = 0;

    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, RotateVideoActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        context.startActivity(intent);
    }

    @Override
    protected VideoEditPlayerInfo createPlayerOptions() {
        VideoEditPlayerInfo options = new VideoEditPlayerInfo();

        // Works on a copy, so the sections placed into options are not the held instance's own
        // objects.
        VideoEditPlayerInfo src = PlayerInfoHolder.copyInfo();
        // Trim and remove-middle are carried only when they have non-zero bounds; rotation is
        // carried whenever present. Music, crop and the other sections are left out of this
        // player.
        if (src.trimInfo != null && src.trimInfo.isSet()) {
            options.trimInfo = src.trimInfo;
        }
        if (src.removeMidInfo != null && src.removeMidInfo.isSet()) {
            options.removeMidInfo = src.removeMidInfo;
        }
        if (src.rotationInfo != null) {
            options.rotationInfo = src.rotationInfo;
        }
        return options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Save is enabled from the start, whatever hasChanges says.
        saveView.setAlpha(1.0f);
        saveView.setEnabled(true);
        saveView.setClickable(true);
        StatReporter.report("video_edit", "video_edit_rotate", "rotate_in");
    }

    @Override
    protected int getTitleRes() {
        return R.string.common_rotate;
    }

    /**
     * priority 1 places this subscriber before default-priority ones. EventBus allows
     * cancelEventDelivery only in POSTING mode, which is why that mode is used here.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onPreviewSaveEvent(PreviewSaveEvent event) {
        // Delivery to the lower-priority editor is cancelled before saving.
        EventBus.getDefault().cancelEventDelivery(event);
        onSave();
    }

    @Override
    protected void onSave() {
        // If the player has no rotation, nothing is stored, but the screen still finishes.
        VideoEditPlayerInfo.RotationInfo info = mVideoEditPlayer.getPlayerInfo().rotationInfo;
        if (info != null) {
            // Copy the held state, replace only the rotation, then store it back through setInfo,
            // which copies into the held instance so the other sections keep their values.
            VideoEditPlayerInfo vp = PlayerInfoHolder.copyInfo();
            if (vp.rotationInfo == null) {
                vp.rotationInfo = new VideoEditPlayerInfo.RotationInfo();
            }
            vp.rotationInfo.copyFrom(info);
            PlayerInfoHolder.setInfo(vp);
            EventBus.getDefault().post(ActionEvent.createCode114());
            StatReporter.report("video_edit", "video_edit_rotate", "rotate_save");
        }
        finish();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        setToolLayout(R.layout.video_edit_rotate_video_layout);
        findViewById(R.id.rotate_btn).setOnClickListener(this);
        findViewById(R.id.preview_btn).setOnClickListener(this);
        FontUtils.applyRegularFonts((TextView) findViewById(R.id.tv_preview), (TextView) findViewById(R.id.tv_rotate));
        mVideoEditPlayer.setClick2Start(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_btn:
                // The preview gets the player's live info, including any rotation not yet saved.
                VideoEditPreviewActivity.setSourceInfo(mVideoEditPlayer.getPlayerInfo());
                VideoEditPreviewActivity.launch(this, videoPath, true, 6, -1, true);
                break;
            case R.id.rotate_btn:
                mVideoEditPlayer.rotate();
                // For example, four presses step the count 1, 2, 3, 0, so hasChanges turns false
                // again after a full cycle.
                rotateCount = (rotateCount + 1) % 4;
                hasChanges = rotateCount != 0;
                break;
        }
    }

    @Override
    protected void handleBack() {
        // Reported before the base class handles back, which may close the screen.
        StatReporter.report("video_edit", "video_edit_rotate", "rotate_back");
        super.handleBack();
    }
}
