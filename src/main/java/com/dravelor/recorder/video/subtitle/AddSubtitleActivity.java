/*
 * Screen for adding timed text subtitles to a video being edited, built on a player-backed editing
 * activity. A snippet seek bar and the player are kept in step: moving the bar's center needle
 * seeks the player, and player seek changes move the needle back. Pressing add creates a snippet
 * range at the needle and opens a text editor that is inflated on first use. Finished edits are
 * added to the player, and entries with empty text are removed from both player and bar. Saving
 * merges the player's clip list into the shared PlayerInfoHolder info, posts an action event and
 * finishes.
 */
package com.dravelor.recorder.video.subtitle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.analytics.StatReporter;
import com.dravelor.recorder.event.ActionEvent;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.KeyboardHeightWatcher;
import com.dravelor.recorder.utils.MediaTimeUtils;
import com.dravelor.recorder.utils.ToastUtils;
import com.dravelor.recorder.video.SnippetSeekBarBinder;
import com.dravelor.recorder.video.VideoEditPreviewActivity;
import com.dravelor.recorder.video.VideoEditWithPlayerActivity;
import com.dravelor.recorder.video.container.ContainerView;
import com.dravelor.recorder.video.container.module.Sticker;
import com.dravelor.recorder.video.container.module.TimedTextSticker;
import com.dravelor.recorder.video.player.info.PlayerInfoHolder;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;
import com.dravelor.recorder.widget.SnippetSeekBar;
import com.dravelor.recorder.widget.SnippetSeekBarContainer;

import java.util.Formatter;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also receives clicks for the add and preview buttons and keyboard height changes, which resize
 * or commit the text editor.
 */
public class AddSubtitleActivity extends VideoEditWithPlayerActivity implements
        View.OnClickListener, KeyboardHeightWatcher.KeyboardHeightListener {

    private TextEditView textEditView;

    private SnippetSeekBarContainer snippetBarContainer;
    private SnippetSeekBarBinder subtitleEditor;
    private TextView progressView;
    private TextView leftTimeView;
    private TextView rightTimeView;

    /**
     * Length in ms of the timeline the snippet bar shows, derived in onCreate from any trim or
     * middle-removal info.
     */
    private long videoDuration;
    /**
     * Needle position in ms, kept current by the bar's center listener and onSeekChanged; a new
     * subtitle starts here.
     */
    private long currentPosition;
    /**
     * formatTime reuses this builder and the formatter below, clearing the builder before each
     * call so the result holds only one time.
     */
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;

    /**
     * The video path travels under the "extra_video_path" extra.
     */
    public static void launch(Activity context, String file) {
        Intent i = new Intent(context, AddSubtitleActivity.class);
        i.putExtra("extra_video_path", file);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views looked up below come from this tool layout, so it must be set before any
        // findViewById for them.
        setToolLayout(R.layout.layout_video_edit_add_subtitle);
        // Registers this activity for onKeyboardShown and onKeyboardHidden.
        KeyboardHeightWatcher.attach(this, this);

        currentPosition = 0;
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

        snippetBarContainer = (SnippetSeekBarContainer) findViewById(R.id.snippet_bar_container);

        progressView = (TextView) findViewById(R.id.tv_subtitle_progress);
        leftTimeView = (TextView) findViewById(R.id.tv_subtitle_left);
        rightTimeView = (TextView) findViewById(R.id.tv_subtitle_right);

        findViewById(R.id.btn_subtitle_add).setOnClickListener(this);
        findViewById(R.id.btn_subtitle_preview).setOnClickListener(this);

        FontUtils.applyRegularFonts(
                progressView, leftTimeView, rightTimeView,
                (TextView) findViewById(R.id.tv_subtitle_add),
                (TextView) findViewById(R.id.tv_subtitle_preview));

        // The timeline length depends on the edit applied. With trim start 2000 and end 9000 it is
        // 7000. With a 20000 ms file and 5000..8000 removed it is 20000 - 8000 + 5000 = 17000.
        // With neither, the whole file is used and the bar starts at offset 0.
        VideoEditPlayerInfo info = PlayerInfoHolder.getInfo();
        if (info != null && info.trimInfo != null) {
            videoDuration = info.trimInfo.end - info.trimInfo.start;
            subtitleEditor = new SnippetSeekBarBinder(snippetBarContainer,
                    videoPath, videoDuration, info.trimInfo.start);
        } else if (info != null && info.removeMidInfo != null) {
            long totalDur = MediaTimeUtils.getDurationMillis(videoPath);
            videoDuration = totalDur - info.removeMidInfo.end + info.removeMidInfo.start;
            subtitleEditor = new SnippetSeekBarBinder(snippetBarContainer,
                    videoPath, videoDuration, info.removeMidInfo.start, info.removeMidInfo.end);
        } else {
            videoDuration = MediaTimeUtils.getDurationMillis(videoPath);
            subtitleEditor = new SnippetSeekBarBinder(snippetBarContainer,
                    videoPath, videoDuration, 0L);
        }

        // Dragging the bar updates the time label and seeks the player; the ms value is narrowed
        // to int for the seek.
        snippetBarContainer.setCenterValueChangeListener(new SnippetSeekBar.CenterValueListener() {
            @Override
            public void onCenterValueChanged(long value) {
                currentPosition = value;
                progressView.setText(formatTime(value));
                mVideoEditPlayer.seekToProgress((int) value);
            }
        });

        // When the needle enters a snippet, the player is told which subtitle id is current.
        snippetBarContainer.setCenterSnippetListener(new SnippetSeekBar.CenterSnippetListener() {
            @Override
            public void onCenterSnippetEntered(SnippetSeekBar.Snippet snippet) {
                mVideoEditPlayer.updateSubtitleTime(snippet.id);
            }

            @Override
            public void onCenterSnippetLeft(SnippetSeekBar.Snippet snippet) {

            }
        });

        // Type 1 drives the left time label and type 2 the right one; each label is only visible
        // while its handle is dragged.
        snippetBarContainer.setSlideListener(new SnippetSeekBar.SlideListener() {
            @Override
            public void onSlideStart(int type) {
                if (type == 1) {
                    leftTimeView.setVisibility(View.VISIBLE);
                } else if (type == 2) {
                    rightTimeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlideMove(int type, long value) {
                if (type == 1) {
                    leftTimeView.setText(formatTime(value));
                } else if (type == 2) {
                    rightTimeView.setText(formatTime(value));
                }
            }

            // Ending a slide hides and resets both labels, then passes the snippet at the center
            // to the player so its edited range takes effect.
            @Override
            public void onSlideEnd(int type) {
                leftTimeView.setVisibility(View.GONE);
                rightTimeView.setVisibility(View.GONE);

                leftTimeView.setText(formatTime(0L));
                rightTimeView.setText(formatTime(0L));

                mVideoEditPlayer.addSnippet(snippetBarContainer.getSnippetAtCenter());
            }
        });

        // Only TimedTextSticker events matter here. A sticker's getDuration() value is the id its
        // snippet was added under, so it is the key for selecting or removing the matching snippet
        // and subtitle.
        mVideoEditPlayer.setSubtitleViewListener(new ContainerView.ContainerListener() {
            @Override
            public void onTouchDown() {

            }

            @Override
            public void onBeanRotateEnd(Sticker sticker) {

            }

            @Override
            public void onBeanSelected(Sticker sticker) {
                if (sticker != null && sticker instanceof TimedTextSticker) {
                    snippetBarContainer.setSelSnippet(
                            ((TimedTextSticker) sticker).getDuration());
                }
            }

            @Override
            public void onBeanTransformStart() {

            }

            // The subtitle leaves both the player and the bar; the change flag then stays set only
            // while any snippet remains.
            @Override
            public void onBeanRemoved(int totalNum, Sticker sticker) {
                if (sticker instanceof TimedTextSticker) {
                    mVideoEditPlayer.removeSubtitle(((TimedTextSticker) sticker).getDuration());
                    snippetBarContainer.removeSnippet(((TimedTextSticker) sticker).getDuration());
                    setHasChanges(snippetBarContainer.hasSnippets());
                }
            }

            // An editable release pauses playback and opens the editor; otherwise it just
            // highlights the sticker's snippet.
            @Override
            public void onBeanReleased(Sticker sticker, boolean isEditable) {
                if (sticker != null && sticker instanceof TimedTextSticker) {
                    if (isEditable) {
                        mVideoEditPlayer.pause();
                        showTextEditor((TimedTextSticker) sticker);
                    } else {
                        snippetBarContainer.setSelSnippet(
                                ((TimedTextSticker) sticker).getDuration());
                    }
                }
            }

            @Override
            public void onBeanAdded(Sticker sticker) {

            }

            // A delete request opens the editor instead of removing the sticker, so removal goes
            // through the empty-text path in onEditFinished.
            @Override
            public void onBeanDeleteRequested(Sticker sticker) {
                if (sticker != null && sticker instanceof TimedTextSticker) {
                    mVideoEditPlayer.pause();
                    showTextEditor((TimedTextSticker) sticker);
                }
            }

            @Override
            public void onEditFinished() {

            }

        });

        // Runs 300 ms after creation. It enables subtitle editing and restores earlier saved clips
        // into both player and bar. Each snippet is re-added under the clip's existing id so later
        // lookups by getDuration() still match.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoEditPlayer.setSubtitleEditable(true);
                VideoEditPlayerInfo info = PlayerInfoHolder.copyInfo();
                if (info.clipListInfo != null &&
                        info.clipListInfo.clips != null &&
                        !info.clipListInfo.clips.isEmpty()) {
                    setHasChanges(true);
                    mVideoEditPlayer.setSubtitleInfoList(info.clipListInfo);
                    for (TimedTextSticker s : info.clipListInfo.clips) {
                        snippetBarContainer.addSnippetWithId(s.getDuration(),
                                s.getStartTime(),
                                s.getEndTime());
                    }
                }
            }
        }, 300L);

        StatReporter.report("video_edit_text", "text_in");
    }

    /**
     * Carries over trim and middle removal only when set, plus rotation and music. No clip list is
     * passed here; saved subtitles are loaded by the delayed task in onCreate.
     */
    @Override
    protected VideoEditPlayerInfo createPlayerOptions() {
        VideoEditPlayerInfo options = new VideoEditPlayerInfo();
        VideoEditPlayerInfo info = PlayerInfoHolder.copyInfo();
        if (info.trimInfo != null && info.trimInfo.isSet()) {
            options.trimInfo = info.trimInfo;
        }
        if (info.removeMidInfo != null && info.removeMidInfo.isSet()) {
            options.removeMidInfo = info.removeMidInfo;
        }
        if (info.rotationInfo != null) {
            options.rotationInfo = info.rotationInfo;
        }
        if (info.musicInfo != null) {
            options.musicInfo = info.musicInfo;
        }
        return options;
    }

    /**
     * The fields are only assigned after super.onCreate returns, so the null checks cover any call
     * made before that.
     */
    @Override
    protected void onSeekChanged(SeekBar seekBar, int progress) {
        currentPosition = progress;
        if (progressView != null) {
            progressView.setText(formatTime(progress));
        }
        if (snippetBarContainer != null) {
            snippetBarContainer.setCenterNeedleValue(progress);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.video_edit_tool_add_subtitle;
    }

    /**
     * With priority 1 this subscriber is reached before lower-priority ones and cancels delivery
     * so they never see the event. EventBus allows cancelEventDelivery only from a POSTING
     * handler.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(PreviewSaveEvent event) {
        EventBus.getDefault().cancelEventDelivery(event);
        onSave();
    }

    /**
     * The player's clip list is copied into a copy of the shared info, which is stored back before
     * the action event is posted. Durations are bucketed for stats: 3000 ms gives "text_save_0_5",
     * exactly 5000 gives "text_save_5", 7500 gives "text_save_5_10", and anything over 10000
     * reports nothing. The activity finishes even when there is no clip list.
     */
    @Override
    protected void onSave() {
        VideoEditPlayerInfo.ClipListInfo newClipListInfo = mVideoEditPlayer.getPlayerInfo().clipListInfo;
        if (newClipListInfo != null) {
            VideoEditPlayerInfo playerInfo = PlayerInfoHolder.copyInfo();
            if (playerInfo.clipListInfo == null) {
                playerInfo.clipListInfo = new VideoEditPlayerInfo.ClipListInfo();
            }
            playerInfo.clipListInfo.copyFrom(newClipListInfo);
            PlayerInfoHolder.setInfo(playerInfo);
            EventBus.getDefault().post(ActionEvent.createCode113());

            for (TimedTextSticker subtitle : newClipListInfo.clips) {
                long subDur = subtitle.getEndTime() - subtitle.getStartTime();
                if (subDur >= 0 && subDur < 5000) {
                    StatReporter.report("video_edit_text", "text_save_0_5");

                } else if (subDur == 5000) {
                    StatReporter.report("video_edit_text", "text_save_5");

                } else if (subDur > 5000 && subDur <= 10000) {
                    StatReporter.report("video_edit_text", "text_save_5_10");
                }
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_subtitle_add:
                // At least one second must remain after the needle: with duration 10000 and
                // position 9500 only 500 remain, so a toast is shown and nothing is added.
                if (videoDuration - currentPosition < 1000) {
                    ToastUtils.show(R.string.at_least_one_second_of_video);
                    return;
                }
                mVideoEditPlayer.stopPlayback();
                // The default length is 5 s, capped at the video end: position 8000 in a 10000 ms
                // video gives end 10000. The snippet is added first so its returned id can be
                // given to the new sticker.
                long defaultEnd = Math.min(videoDuration, currentPosition + 5000);
                long beanId = snippetBarContainer.addSnippet(currentPosition, defaultEnd);

                // The sticker starts with empty text, so closing the editor without typing drops
                // it again in onEditFinished.
                TimedTextSticker textBean = new TimedTextSticker("",
                        new RectF(), 0.0f, Color.WHITE,
                        currentPosition, defaultEnd, beanId, null, "", 0, null);
                showTextEditor(textBean);
                break;

            case R.id.btn_subtitle_preview:
                VideoEditPreviewActivity.setSourceInfo(mVideoEditPlayer.getPlayerInfo());
                VideoEditPreviewActivity.launch(this, videoPath, true, 5, -1, true);
                break;
        }
    }

    /**
     * The editor is inflated from its ViewStub only on the first call; the listener and initViews
     * are also set up only then, and later calls just show it with the new sticker.
     */
    private void showTextEditor(TimedTextSticker bean) {
        if (textEditView == null) {
            textEditView = (TextEditView) ((ViewStub) findViewById(R.id.viewstub_add_text_layout)).inflate();
            textEditView.setTextViewListener(new TextEditView.OnTextEditListener() {
                @Override
                public void onEditStarted() {
                }

                @Override
                public void onEditFinished(TimedTextSticker subtitle) {
                    if (subtitle != null) {
                        if (!TextUtils.isEmpty(subtitle.getText())) {
                            mVideoEditPlayer.addSubtitle(subtitle);
                        } else {
                            // drop subtitles whose text is empty
                            mVideoEditPlayer.removeSubtitle(subtitle.getDuration());
                            snippetBarContainer.removeSnippet(subtitle.getDuration());
                        }
                        // The change flag follows whether any snippet is left after the add or
                        // removal.
                        setHasChanges(snippetBarContainer.hasSnippets());
                    }
                }

                @Override
                public void onEditClosed() {
                }
            });

            textEditView.initViews();
        }
        textEditView.showEditor(bean);

    }

    /**
     * Produces tenths, not milliseconds, after the dot. 65400 ms gives 65 s, so 1 minute, 5
     * seconds and tenth 4, shown as "01:05.4". 3723456 ms gives 3723 s, so 1 hour, 2 minutes, 3
     * seconds and tenth 4, shown as "1:02:03.4".
     */
    public String formatTime(long timeMs) {
        long ms = timeMs / 100 % 10;
        long seconds = timeMs / 1000;
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = seconds / 3600;

        // The Formatter appends to timeBuilder, so clearing it first keeps earlier results out of
        // the returned string.
        timeBuilder.setLength(0);
        return h > 0 ? timeFormatter.format("%d:%02d:%02d.%1d", h, m, s, ms).toString()
                : timeFormatter.format("%02d:%02d.%1d", m, s, ms).toString();
    }

    /**
     * The editor fills the width (-1 is MATCH_PARENT) and the screen height above the keyboard: a
     * 2000 px screen with an 800 px keyboard gives 1200 px.
     */
    @Override
    public void onKeyboardShown(int height) {
        if (textEditView != null) {
            FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(-1, -1);
            pl.height = DisplayUtils.getScreenHeight(AppContextHolder.getContext()) - height;
            textEditView.setLayoutParams(pl);
        }
    }

    /**
     * Hiding the keyboard while the editor is visible commits the text and closes the editor,
     * which reaches onEditFinished.
     */
    @Override
    public void onKeyboardHidden(int height) {
        if (textEditView != null
                && textEditView.getVisibility() == View.VISIBLE) {
            textEditView.commitAndHide();
        }
    }

    /**
     * The "text_back" stat is reported after the base exit handling runs.
     */
    @Override
    protected void exitActivity() {
        super.exitActivity();
        StatReporter.report("video_edit_text", "text_back");
    }
}
