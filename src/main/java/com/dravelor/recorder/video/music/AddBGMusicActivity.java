/*
 * Lets the user attach one background track to the video being edited, working on a copy of the
 * shared player info until save. parseIntent copies the info from PlayerInfoHolder and works out
 * how long the edited video is, and setupTitleBar builds a snippet bar over that span.
 * initSnippetSeekBar reads playerEditInfo, so parseIntent must run before setupTitleBar. A track
 * picked in MusicListActivity becomes a MusicItem, is drawn as a snippet and is tuned in
 * BgmDialog. Each change runs updateSaveState, which pushes the list to the player and compares it
 * with the saved item; onSave writes the copy back.
 */
package com.dravelor.recorder.video.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.analytics.StatReporter;
import com.dravelor.recorder.event.ActionEvent;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.MediaTimeUtils;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.video.SnippetSeekBarBinder;
import com.dravelor.recorder.video.VideoEditPreviewActivity;
import com.dravelor.recorder.video.VideoEditWithPlayerActivity;
import com.dravelor.recorder.video.player.info.PlayerInfoHolder;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;
import com.dravelor.recorder.widget.SnippetSeekBar;
import com.dravelor.recorder.widget.SnippetSeekBarContainer;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddBGMusicActivity extends VideoEditWithPlayerActivity implements View.OnClickListener {

    /**
     * The video path travels in the intent under "extra_video_path".
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, AddBGMusicActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        context.startActivity(intent);
    }

    private TextView progressTimeText;
    private TextView rightTimeText;

    private VideoEditPlayerInfo playerEditInfo;

    /**
     * Full length in ms of the selected track; BgmDialog gets it as the track's total duration.
     */
    private long musicDuration;

    private View musicInfoContainer;
    private TextView musicNameText;
    private TextView leftTimeText;
    private TextView addMusicLabel;
    private ImageView leftButton;

    private SnippetSeekBarContainer snippetContainer;
    /**
     * Handle returned by addSnippet; findSnippet and removeSnippet need it to reach the music
     * snippet again.
     */
    private long snippetRange;
    private SnippetSeekBarBinder snippetHelper;
    /**
     * Length in ms of the video left after a trim or mid-cut, which is the span the snippet bar
     * covers.
     */
    private long availableDuration;

    private View addMusicButton;

    /**
     * Same object as playerEditInfo.musicInfo once parseIntent has run, so edits land in the
     * working copy; this screen only reads and replaces its first item.
     */
    private VideoEditPlayerInfo.MusicInfo musicClipList;
    private VideoEditPlayerInfo.MusicItem selectedMusic;

    /**
     * Set by detectAudioTrack when the video has an "audio/" track, and passed on to BgmDialog.
     */
    private boolean hasAudioTrack;

    /**
     * Last player position from onSeekChanged; new or reset music snippets start here.
     */
    private int progress;

    /**
     * End in ms of the music snippet, computed in parseIntent from the saved trim or mid-cut.
     */
    private int maxDuration;

    @Override
    protected int getTitleRes() {
        return R.string.add_music;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        setToolLayout(R.layout.video_edit_add_music_layout);
        leftTimeText = findViewById(R.id.music_snippetbar_left_time);
        rightTimeText = findViewById(R.id.music_snippetbar_right_time);
        musicInfoContainer = findViewById(R.id.add_music_info_container);
        musicNameText = findViewById(R.id.add_music_mp3_name);
        findViewById(R.id.add_music_delete_mp3).setOnClickListener(this);
        findViewById(R.id.add_music_preview_btn).setOnClickListener(this);
        addMusicButton = findViewById(R.id.add_music_btn);
        addMusicButton.setOnClickListener(this);
        findViewById(R.id.edit_music_btn).setOnClickListener(this);
        leftButton = findViewById(R.id.add_music_left_btn);

        addMusicLabel = (TextView) findViewById(R.id.tv_add_music);
        snippetContainer = findViewById(R.id.snippetbar_container);
        progressTimeText = findViewById(R.id.music_snippetbar_time);
        mVideoEditPlayer.setClick2Start(true);
        // Reads playerEditInfo, so this call depends on parseIntent having already filled it.
        initSnippetSeekBar();
        FontUtils.applyRegularFonts(addMusicLabel, musicNameText, progressTimeText);
    }

    /**
     * Sizes the snippet bar to the playable part of the video and binds it to the player. With a
     * trim of 2000–7000 ms it covers 5000 ms from offset 2000. With a 10000 ms video and 3000–5000
     * cut out, it covers 10000 − 5000 + 3000 = 8000 ms and is also given both cut bounds.
     */
    private void initSnippetSeekBar() {
        VideoEditPlayerInfo.TrimInfo trimInfo = playerEditInfo.trimInfo;
        VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = playerEditInfo.removeMidInfo;
        if (trimInfo != null) {
            availableDuration = trimInfo.end - trimInfo.start;
            snippetHelper = new SnippetSeekBarBinder(snippetContainer, videoPath, availableDuration, trimInfo.start);
        } else if (removeMidInfo != null) {
            availableDuration = MediaTimeUtils.getDurationMillis(videoPath)
                    - removeMidInfo.end + removeMidInfo.start;
            snippetHelper = new SnippetSeekBarBinder(snippetContainer,
                    videoPath, availableDuration, removeMidInfo.start, removeMidInfo.end);
        } else {
            availableDuration = MediaTimeUtils.getDurationMillis(videoPath);
            snippetHelper = new SnippetSeekBarBinder(snippetContainer, videoPath, availableDuration, 0L);
        }
        snippetContainer.setCenterValueChangeListener(new SnippetSeekBar.CenterValueListener() {
            @Override
            public void onCenterValueChanged(long centerValue) {
                // Moving the needle seeks the player, with the long cut down to int.
                mVideoEditPlayer.seekToProgress((int) centerValue);
            }
        });
        snippetContainer.setSlideListener(new SnippetSeekBar.SlideListener() {
            @Override
            public void onSlideStart(int pos) {
                // Handle 1 drives the left time label and handle 2 the right one; any other value
                // changes nothing.
                if (pos == 1) {
                    leftTimeText.setVisibility(View.VISIBLE);
                } else if (pos == 2) {
                    rightTimeText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlideMove(int pos, long value) {
                if (pos == 1) {
                    leftTimeText.setText(MediaTimeUtils.formatWithTenths(value));
                } else if (pos == 2) {
                    rightTimeText.setText(MediaTimeUtils.formatWithTenths(value));
                }
            }

            @Override
            public void onSlideEnd(int pos) {
                // Only with music selected and its snippet still found are the handle bounds
                // copied into positionLeft and positionRight; otherwise the time labels stay
                // visible.
                if (selectedMusic != null) {
                    SnippetSeekBar.Snippet snippet = snippetContainer.findSnippet(snippetRange);
                    if (snippet != null) {
                        leftTimeText.setVisibility(View.GONE);
                        rightTimeText.setVisibility(View.GONE);
                        leftTimeText.setText(MediaTimeUtils.formatWithTenths(0L));
                        rightTimeText.setText(MediaTimeUtils.formatWithTenths(0L));
                        selectedMusic.positionLeft = snippet.start;
                        selectedMusic.positionRight = snippet.end;
                        updateSaveState();
                    }

                }
            }
        });
    }

    @Override
    protected void onSeekChanged(SeekBar seekBar, int progress) {
        // Cached so a newly added or reset music snippet starts at the current playback point.
        this.progress = progress;
        progressTimeText.setText(MediaTimeUtils.formatWithTenths((long) progress));
        if (snippetContainer != null) {
            snippetContainer.setCenterNeedleValue(progress);
        }
    }

    /**
     * Priority 1 plus cancelEventDelivery stops lower-priority subscribers from also getting the
     * save event; EventBus only lets a subscriber cancel from ThreadMode.POSTING.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(PreviewSaveEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        onSave();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_music_btn:
                // Music needs at least 1000 ms of video after the current position: with 5000 ms
                // available and the player at 4500, 500 < 1000 and only the toast shows.
                if (availableDuration - mVideoEditPlayer.getShowProgress() < 1000) {
                    ToastUtils.show(R.string.at_least_one_second_of_video);
                } else {
                    // Request code 0x43 is the one onActivityResult checks for.
                    startActivityForResult(new Intent(this, MusicListActivity.class), 0x43);
                }
                break;
            case R.id.add_music_delete_mp3:
                if (musicClipList != null) {
                    musicClipList.items.remove(0);
                }
                // Clearing selectedMusic makes updateSaveState and onSlideEnd treat the video as
                // having no music.
                selectedMusic = null;
                musicNameText.setVisibility(View.INVISIBLE);
                musicInfoContainer.setVisibility(View.INVISIBLE);
                addMusicLabel.setAlpha(1.0f);
                leftButton.setAlpha(1.0f);
                snippetContainer.removeSnippet(snippetRange);
                // Re-enables adding music, which onCreate and onActivityResult turn off while a
                // track is attached.
                addMusicButton.setClickable(true);
                mVideoEditPlayer.pause();
                updateSaveState();
                break;
            case R.id.add_music_preview_btn:
                // The preview screen reads the player's current info, so unsaved music edits show
                // in it.
                VideoEditPreviewActivity.setSourceInfo(mVideoEditPlayer.getPlayerInfo());
                VideoEditPreviewActivity.launch(this, videoPath, true, 4, -1, true);
                break;
            case R.id.edit_music_btn:
                if (availableDuration - mVideoEditPlayer.getShowProgress() < 1000) {
                    ToastUtils.show(R.string.at_least_one_second_of_video);
                } else {
                    showMusicEditDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * maxDuration starts as the full video length, then comes from the saved info: a trim sets it
     * to end − start, and a mid-cut subtracts the removed span, for example 10000 − (5000 − 3000)
     * = 8000. The trim and cut are read from the saved info, while playerEditInfo is a separate
     * copy.
     */
    @Override
    protected void parseIntent() {
        super.parseIntent();
        maxDuration = (int) MediaTimeUtils.getDurationMillis(videoPath);
        detectAudioTrack();
        playerEditInfo = PlayerInfoHolder.copyInfo();
        musicClipList = playerEditInfo.musicInfo;
        VideoEditPlayerInfo orgInfo = PlayerInfoHolder.getInfo();
        if (orgInfo != null) {
            VideoEditPlayerInfo.TrimInfo trimInfo = orgInfo.trimInfo;
            VideoEditPlayerInfo.RemoveMidInfo removeMidInfo = orgInfo.removeMidInfo;
            if (trimInfo != null) {
                maxDuration = (int) (trimInfo.end - trimInfo.start);
            } else if (removeMidInfo != null) {
                maxDuration -= removeMidInfo.end - removeMidInfo.start;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores a track saved earlier: its first item becomes the selection, adding is
        // disabled, and its snippet is redrawn from the stored positions.
        if (musicClipList != null && musicClipList.items != null
                && musicClipList.items.size() > 0) {
            selectedMusic = musicClipList.items.get(0);
            addMusicLabel.setAlpha(0.5f);
            leftButton.setAlpha(0.5f);
            addMusicButton.setClickable(false);
            musicNameText.setText(selectedMusic.musicName);
            musicInfoContainer.setVisibility(View.VISIBLE);
            musicDuration = MediaTimeUtils.getDurationMillis(selectedMusic.musicPath);
            snippetRange = snippetContainer.addSnippet(selectedMusic.positionLeft, selectedMusic.positionRight);

        }
        StatReporter.report("video_edit", "video_edit_add_music", " music_in");
    }

    /**
     * The player is built from the working copy, not from the saved info in PlayerInfoHolder.
     */
    @Override
    protected VideoEditPlayerInfo createPlayerOptions() {
        return playerEditInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Builds a fresh MusicItem that replaces any earlier one, since the list is cleared first.
        // Defaults are half gain, half music volume and looping on. It spans the current position
        // to maxDuration: at progress 2000 with maxDuration 8000 the snippet runs 2000–8000.
        if (requestCode == 0x43 && resultCode == RESULT_OK) {
            MusicBean music = (MusicBean) data.getSerializableExtra("KEY_SELECT_ITEM_INFO");

            musicNameText.setText(music.getName());
            musicNameText.setVisibility(View.VISIBLE);
            musicInfoContainer.setVisibility(View.VISIBLE);
            addMusicLabel.setAlpha(0.5f);
            leftButton.setAlpha(0.5f);
            addMusicButton.setClickable(false);
            if (musicClipList == null) {
                musicClipList = new VideoEditPlayerInfo.MusicInfo();
                musicClipList.items = new ArrayList<>();
            }
            musicClipList.items.clear();
            musicDuration = MediaTimeUtils.getDurationMillis(music.getPath());
            selectedMusic = new VideoEditPlayerInfo.MusicItem();
            selectedMusic.musicPath = music.getPath();
            selectedMusic.musicName = music.getName();
            selectedMusic.gain = 0.5f;
            selectedMusic.musicVolume = 0.5f;
            selectedMusic.positionLeft = progress;
            selectedMusic.positionRight = maxDuration;
            selectedMusic.musicEndTime = musicDuration;
            selectedMusic.looper = true;
            musicClipList.items.add(selectedMusic);
            mVideoEditPlayer.getDuration();
            snippetRange = snippetContainer.addSnippet(progress, maxDuration);
            // The edit dialog opens at once so the new track can be tuned straight away.
            showMusicEditDialog();
        }
    }

    /**
     * Does nothing without a selection; the player is paused so the dialog's own preview plays
     * alone. On dismiss the snippet is rebuilt from the edited item and the save state is checked
     * again.
     */
    private void showMusicEditDialog() {
        if (selectedMusic != null) {
            mVideoEditPlayer.pause();
            BgmDialog bgmDialog = new BgmDialog(this, selectedMusic, musicDuration,
                    videoPath, hasAudioTrack);
            bgmDialog.show();
            bgmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    resetSnippetRange();
                    updateSaveState();
                }
            });
        }
    }

    // Compares the current music with the saved one to decide whether there are unsaved changes
    private void updateSaveState() {
        VideoEditPlayerInfo.MusicInfo originMusicClipList = null;
        if (musicClipList != null) {
            // Pushing the list here keeps the player's music in step with every edit, not only at
            // save time.
            mVideoEditPlayer.setMusicInfoList(musicClipList);
        }
        VideoEditPlayerInfo orgInfo = PlayerInfoHolder.getInfo();
        VideoEditPlayerInfo.MusicItem orgItem = null;
        if (orgInfo != null) {
            originMusicClipList = orgInfo.musicInfo;
        }
        if (originMusicClipList != null && originMusicClipList.items != null
                && originMusicClipList.items.size() > 0) {
            orgItem = originMusicClipList.items.get(0);
        }
        // No track before or now means no change; a track added or removed means a change; with
        // both present, every field is compared, floats with ==.
        if (orgItem == null && selectedMusic == null) {
            setHasChanges(false);
        } else if (orgItem != null && selectedMusic == null) {
            setHasChanges(true);
        } else if (orgItem == null && selectedMusic != null) {
            setHasChanges(true);
        } else if (orgItem != null && selectedMusic != null) {
            if (TextUtils.equals(selectedMusic.musicName, orgItem.musicName)
                    && TextUtils.equals(selectedMusic.musicPath, orgItem.musicPath)
                    && selectedMusic.gain == orgItem.gain
                    && selectedMusic.musicVolume == orgItem.musicVolume
                    && selectedMusic.looper == orgItem.looper
                    && selectedMusic.musicEndTime == orgItem.musicEndTime
                    && selectedMusic.musicStartTime == orgItem.musicStartTime
                    && selectedMusic.positionLeft == orgItem.positionLeft
                    && selectedMusic.positionRight == orgItem.positionRight) {
                setHasChanges(false);
            } else {
                setHasChanges(true);
            }
        }
    }

    /**
     * Redraws the snippet from the current position after the dialog has edited the item. A
     * looping track fills up to maxDuration. Otherwise it lasts musicEndTime − musicStartTime,
     * capped at maxDuration: a 3000–9000 clip at progress 4000 wants 10000 and is cut to 8000 when
     * maxDuration is 8000. Expects selectedMusic to be non-null.
     */
    private void resetSnippetRange() {
        snippetContainer.removeSnippet(snippetRange);
        if (selectedMusic.looper) {
            snippetRange = snippetContainer.addSnippet(progress, maxDuration);
        } else {
            long duration = selectedMusic.musicEndTime - selectedMusic.musicStartTime;
            long right = progress + duration;
            if (right > maxDuration) {
                right = maxDuration;
            }
            snippetRange = snippetContainer.addSnippet(progress, right);
        }
        // Positions are taken from the snippet the container reports, not from the requested
        // values.
        SnippetSeekBar.Snippet snippet = snippetContainer.findSnippet(snippetRange);
        if (snippet != null) {
            selectedMusic.positionLeft = snippet.start;
            selectedMusic.positionRight = snippet.end;
        }
    }

    /**
     * Looks for an "audio/" MIME track. format is cleared after each non-audio track, so it stays
     * non-null only when the loop breaks on an audio track. If setDataSource throws, format stays
     * null and hasAudioTrack stays false.
     */
    private void detectAudioTrack() {
        MediaExtractor extractor = new MediaExtractor();
        MediaFormat format = null;
        try {
            extractor.setDataSource(videoPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    break;
                }
                format = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }

        if (format != null) {
            hasAudioTrack = true;
        }
    }

    /**
     * With no music list there is nothing to store, so the screen just closes. Otherwise the list
     * goes into the copy, the copy replaces the shared info, and an action event is posted before
     * closing.
     */
    @Override
    protected void onSave() {
        if (musicClipList == null) {
            finish();
            return;
        }
        StatReporter.report("video_edit", "video_edit_add_music", "music_save");
        playerEditInfo.musicInfo = musicClipList;
        PlayerInfoHolder.setInfo(playerEditInfo);
        EventBus.getDefault().post(ActionEvent.createCode112());
        finish();
    }

    @Override
    protected void handleBack() {
        StatReporter.report("video_edit", "video_edit_add_music", "music_back");
        super.handleBack();
    }
}
