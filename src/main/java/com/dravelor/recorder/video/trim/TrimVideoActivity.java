/*
 * Lets the user pick a time range on a seek bar that is either kept (edit type 1, trim) or cut out
 * (any other type, shown as remove middle) and stores it in a copy of the shared player info.
 * parseIntent reads the type and the video length, copies the info from PlayerInfoHolder and seeds
 * the range. setupTitleBar hands that range to the seek bar, whose listener seeks the player and
 * tracks whether the range changed. onSave, also reached through a PreviewSaveEvent, checks the
 * range and writes it. It then remaps music and timed text stickers onto the new timeline,
 * publishes the info and posts an ActionEvent.
 */
package com.dravelor.recorder.video.trim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelor.recorder.R;
import com.dravelor.recorder.analytics.StatReporter;
import com.dravelor.recorder.event.ActionEvent;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.MediaTimeUtils;
import com.dravelor.recorder.video.VideoEditPreviewActivity;
import com.dravelor.recorder.video.VideoEditWithPlayerActivity;
import com.dravelor.recorder.video.container.module.TimedTextSticker;
import com.dravelor.recorder.video.player.info.PlayerInfoHolder;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrimVideoActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {

    /**
     * Video length in milliseconds, used as the full range and to measure what a remove-middle
     * edit leaves.
     */
    private int videoDuration;
    /**
     * Range loaded from the saved edit; onRangeSelected compares the seek bar against it to decide
     * whether anything changed.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * Stay null until a range has been saved for that type; onSave finishes without writing when
     * both are null and nothing changed.
     */
    private VideoEditPlayerInfo.TrimInfo trimRange;
    private VideoEditPlayerInfo.RemoveMidInfo removeRange;

    private int editType;
    private VideoEditPlayerInfo editInfo;

    /**
     * The extras are read back in parseIntent; 1 means trim, and parseIntent treats any other
     * value as remove middle.
     */
    public static void launch(Context ctx, String videoPath, int editType) {
        Intent intent = new Intent(ctx, TrimVideoActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra("key_type", editType);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Type 2 is reported as remove and type 1 as trim; any other value sends no report.
        if (editType == 2) {
            StatReporter.report("video_edit", "video_edit_remove", "remove_in");
        } else if (editType == 1) {
            StatReporter.report("video_edit", "video_edit_trim", "trim_in");
        }

    }

    @Override
    protected void parseIntent() {
        super.parseIntent();
        // A missing extra defaults to trim.
        editType = intent.getIntExtra("key_type", 1);
        videoDuration = MediaTimeUtils.getDurationMillis(videoPath);
        // Edits go into a copy, so the shared info only changes when onSave calls setInfo.
        editInfo = PlayerInfoHolder.copyInfo();

        if (editType == 1) {
            trimRange = editInfo.trimInfo;
            if (trimRange != null) {
                rangeStart = trimRange.start;
                rangeEnd = trimRange.end;
            }
        } else {
            removeRange = editInfo.removeMidInfo;
            if (removeRange != null) {
                rangeStart = removeRange.start;
                rangeEnd = removeRange.end;
            }
        }
        // An end of 0 means no saved range, so the whole video is selected: with no saved info and
        // a duration of 8000, the range becomes 0..8000.
        if (rangeEnd == 0) {
            rangeEnd = videoDuration;
        }
    }

    @Override
    protected VideoEditPlayerInfo createPlayerOptions() {
        VideoEditPlayerInfo playerInfo = super.createPlayerOptions();
        // Only the saved rotation is carried into the player options; the trim and remove-middle
        // settings in editInfo are not copied here.
        playerInfo.rotationInfo = editInfo.rotationInfo;
        return playerInfo;
    }

    @Override
    protected int getTitleRes() {
        return editType == 1 ? R.string.common_trim : R.string.remove_middle;
    }

    /**
     * With priority 1 and POSTING mode this subscriber runs on the posting thread ahead of
     * lower-priority ones, which EventBus requires for cancelling delivery, so they never see the
     * event.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(PreviewSaveEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        onSave();
    }

    @Override
    protected void onSave() {
        // A result shorter than a second shows a toast and keeps the screen open.
        if (!isRangeValid()) {
            return;
        }

        if (!hasChanges && trimRange == null && removeRange == null) {
            finish();
            return;
        }

        if (editType == 2) {
            StatReporter.report("video_edit", "video_edit_remove", "remove_save");
        } else if (editType == 1) {
            StatReporter.report("video_edit", "video_edit_trim", "trim_save");
        }
        if (editType == 1) {
            if (trimRange == null) {
                trimRange = new VideoEditPlayerInfo.TrimInfo();
            }
            trimRange.start = rangeSeekBar.getStartTime();
            trimRange.end = rangeSeekBar.getEndTime();
            // A trim is kept only if it cuts something: with a duration of 10000, the range
            // 0..9950 leaves just 50 ms at the end and clears trimInfo.
            if (trimRange.start != 0 || videoDuration - trimRange.end > 100) {
                editInfo.trimInfo = trimRange;
            } else {
                editInfo.trimInfo = null;
            }
        } else {
            if (removeRange == null) {
                removeRange = new VideoEditPlayerInfo.RemoveMidInfo();
            }
            removeRange.start = rangeSeekBar.getStartTime();
            removeRange.end = rangeSeekBar.getEndTime();
            editInfo.removeMidInfo = removeRange;
        }
        // Must run after the range fields are set and before setInfo, because it maps sticker
        // times through the info still held by PlayerInfoHolder.
        showExitDialog();

        PlayerInfoHolder.setInfo(editInfo);

        if (editType == 1) {
            // Each edit type posts its own event code after the new info is in place.
            EventBus.getDefault().post(ActionEvent.createCode110());
        } else {
            EventBus.getDefault().post(ActionEvent.createCode111());
        }

        finish();

    }

    /**
     * Despite the name no dialog is shown; it clamps the first music item to the new length and
     * moves each timed text sticker from the old edited timeline onto the new one.
     */
    public void showExitDialog() {
        if (editInfo.musicInfo != null && editInfo.musicInfo.items != null && !editInfo.musicInfo.items
                .isEmpty()) {
            VideoEditPlayerInfo.MusicItem item = editInfo.musicInfo.items.get(0);
            if (item != null) {
                // Remaining length: for a remove edit with duration 10000 and range 3000..5000 it
                // is 10000 - 5000 + 3000 = 8000.
                long newDuration = editType == 1 ? trimRange.end - trimRange.start :
                        videoDuration - removeRange.end + removeRange.start;
                item.positionLeft = Math.min(item.positionLeft, newDuration);
            }
        }

        if (editInfo.clipListInfo != null && editInfo.clipListInfo.clips != null && !editInfo.clipListInfo
                .clips.isEmpty()) {
            Iterator<TimedTextSticker> iterator = editInfo.clipListInfo.clips.iterator();
            while (iterator.hasNext()) {
                TimedTextSticker item = iterator.next();
                // Sticker times are relative to the previously saved edit, so they are first
                // mapped back to original media time with that older info.
                long itemStart = toOriginalTime(PlayerInfoHolder.getInfo(),
                        item.getStartTime());
                long itemEnd = toOriginalTime(PlayerInfoHolder.getInfo(),
                        item.getEndTime());

                if (editType == 1) {
                    // Reject item out of trimming range, also trim the boundaries.
                    if (itemStart > trimRange.end || itemEnd < trimRange.start) {
                        iterator.remove();
                    } else {
                        // The sticker is clipped to the kept range and then shifted: with a trim
                        // of 2000..6000, a sticker at 1000..3000 becomes 2000..3000 and then
                        // 0..1000.
                        long start = Math.max(itemStart, trimRange.start);
                        long end = Math.min(itemEnd, trimRange.end);

                        item.setStartTime(toEditedTime(editInfo, (int) start));
                        item.setEndTime(toEditedTime(editInfo, (int) end));
                    }
                } else {
                    // Only stickers entirely inside the removed span are dropped; with a removal
                    // of 3000..5000, a sticker at 4000..7000 is kept and becomes 3000..5000.
                    if (itemStart >= removeRange.start && itemEnd <= removeRange.end) {
                        iterator.remove();
                    } else {
                        item.setStartTime(toEditedTime(editInfo, (int) itemStart));
                        item.setEndTime(toEditedTime(editInfo, (int) itemEnd));
                    }
                }
            }
        }
    }

    /**
     * Maps a time on the edited timeline to original media time; a set trim wins over remove
     * middle, and a null info returns the time unchanged.
     */
    public static long toOriginalTime(VideoEditPlayerInfo info, long editedTime) {
        if (info != null && info.trimInfo != null && info.trimInfo.isSet()) {
            // time in edited clip ---> time in origin media
            editedTime += info.trimInfo.start;
        } else if (info != null && info.removeMidInfo != null && info.removeMidInfo.isSet()) {
            // Only times after the cut point jump past the removed span: with a removal of
            // 3000..5000, time 4000 maps to 6000 and time 3000 stays 3000.
            if (editedTime > info.removeMidInfo.start) {
                editedTime = info.removeMidInfo.end + (editedTime - info.removeMidInfo.start);
            }
        }
        return editedTime;
    }

    private long toEditedTime(VideoEditPlayerInfo info, int originTime) {
        // Inverse direction of toOriginalTime, with the same precedence: the remove-middle branch
        // is used only when no trim is set.
        if (info != null && info.trimInfo != null && info.trimInfo.isSet()) {
            int start = (int) info.trimInfo.start;
            int end = (int) info.trimInfo.end;

            // If originTime between start and end, so time = originTime-start,
            // else if originTime < start , time = 0,
            // else if originTime > end , time = end
            return originTime < start ? 0 : (originTime > end ? end : originTime - start);

        } else if (info != null && info.removeMidInfo != null && info.removeMidInfo.isSet()) {

            int start = (int) info.removeMidInfo.start;
            int end = (int) info.removeMidInfo.end;

            // If originTime between start and end, so time = start,
            // else if originTime <= start , time unchanged,
            // else if originTime >= end , time=originTime-(end-start)
            return originTime > start && originTime < end ? start :
                    (originTime >= end ? originTime - (end - start) : originTime);

        } else {
            // Without a set edit the timelines coincide.
            return originTime;
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        setToolLayout(R.layout.video_edit_trim_layout);

        rangeSeekBar = (TrimRangeSeekBar) findViewById(R.id.trim_range_seek_bar);
        // The seek bar starts at the saved range, or at the full video when none was saved.
        rangeSeekBar.setVideo(videoPath, videoDuration, rangeStart, rangeEnd);
        rangeSeekBar.setOnRangeChangeCallBack(rangeListener);
        rangeSeekBar.setType(editType);

        rangeContainer = (RangeSeekBarContainer) findViewById(R.id.trim_range_seek_bar_container);
        rangeContainer.setRange(rangeStart, rangeEnd);

        previewButton = findViewById(R.id.trim_preview_btn);
        previewButton.setOnClickListener(this);

        mVideoEditPlayer.setClick2Start(true);
        FontUtils.applyRegularFont((TextView) findViewById(R.id.tv_trim_preview));
    }

    @Override
    protected void onVideoReady() {
        // Waits 300 ms before showing the range start; the isDestroyed check skips the seek if the
        // activity is gone by then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    mVideoEditPlayer.seekToPosition((int) rangeStart);
                }
            }
        }, 300);
    }

    private RangeSeekBarContainer rangeContainer;
    private TrimRangeSeekBar rangeSeekBar;
    private View previewButton;
    /**
     * While a handle is dragged, the frame under that handle is shown by seeking to its time.
     */
    private TrimRangeSeekBar.OnRangeChangeListener rangeListener = new TrimRangeSeekBar.OnRangeChangeListener() {
        @Override
        public void onRangeChanging(boolean isMin, long start, long end) {
            rangeContainer.setRange(start, end);
            if (isMin) {
                mVideoEditPlayer.seekToPosition((int) start);
            } else {
                mVideoEditPlayer.seekToPosition((int) end);
            }
        }

        @Override
        public void onRangeSelected(long start, long end) {
            // Dragging back to the initial range clears the change flag again.
            if (start != rangeStart || end != rangeEnd) {
                setHasChanges(true);
            } else {
                setHasChanges(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (!isRangeValid()) {
            return;
        }

        // The preview gets a fresh info holding only rotation and the chosen range, so music and
        // stickers from editInfo are left out.
        VideoEditPlayerInfo previewInfo = new VideoEditPlayerInfo();
        if (previewInfo.rotationInfo != null) {
            // Rotation is copied only if the new info already holds a rotation object.
            previewInfo.rotationInfo.copyFrom(editInfo.rotationInfo);
        }

        if (editType == 1) {
            VideoEditPlayerInfo.TrimInfo info = new VideoEditPlayerInfo.TrimInfo();
            info.start = rangeSeekBar.getStartTime();
            info.end = rangeSeekBar.getEndTime();
            previewInfo.trimInfo = info;
        } else {
            VideoEditPlayerInfo.RemoveMidInfo info = new VideoEditPlayerInfo.RemoveMidInfo();
            info.start = rangeSeekBar.getStartTime();
            info.end = rangeSeekBar.getEndTime();
            previewInfo.removeMidInfo = info;
        }

        VideoEditPreviewActivity.setSourceInfo(previewInfo);
        // The preview mode is 2 for trim and 3 for remove middle.
        VideoEditPreviewActivity.launch(this, videoPath, true, editType == 1 ? 2 : 3, -1, true);
    }

    private boolean isRangeValid() {
        boolean valid = true;
        // Length of video that would remain: for a remove edit with duration 5000 and range
        // 500..4800 it is 700, which is below 1000 and rejected.
        long editValue = editType == 1 ?
                rangeSeekBar.getEndTime() - rangeSeekBar.getStartTime()
                : videoDuration - rangeSeekBar.getEndTime() + rangeSeekBar.getStartTime();
        if (editValue < 1000) {
            Toast.makeText(this, R.string.at_least_one_second_of_video, Toast.LENGTH_SHORT)
                    .show();
            valid = false;
        }
        return valid;
    }

    @Override
    protected void handleBack() {
        if (editType == 2) {
            StatReporter.report("video_edit", "video_edit_remove", "remove_back");
        } else if (editType == 1) {
            StatReporter.report("video_edit", "video_edit_trim", "trim_back");
        }
        // The exit report is sent before the base class handles the back action.
        super.handleBack();
    }

}
