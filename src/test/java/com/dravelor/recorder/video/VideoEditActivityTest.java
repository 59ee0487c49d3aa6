/*
 * Drives the video editor's save paths under Robolectric, with the extractor, muxer and media
 * scanner replaced by shadows so a cut, rotation or overlay export can run on the host. setUp
 * registers one clip and a fake track for its path. Each test stores an edit in PlayerInfoHolder
 * before opening the editor, clicks save, then polls the main looper until the next screen starts
 * or the saving view hides. The muxer records what it received, and the tests count those samples.
 * Every static that a test can change is reset in tearDown, because later tests read the same
 * class fields.
 */
package com.dravelor.recorder.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.TestMediaStore;
import com.dravelor.recorder.event.ActionEvent;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.video.container.module.TimedTextSticker;
import com.dravelor.recorder.video.player.info.PlayerInfoHolder;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;
import com.dravelor.recorder.video.rotate.RotateVideoActivity;
import com.ox.av.muxer.ShadowFakeExtractor;
import com.ox.av.muxer.ShadowRecordingMuxer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFakeExtractor.class, ShadowRecordingMuxer.class, ShadowCallingScanner.class})
public class VideoEditActivityTest {
    // Key under which both the media store and the fake extractor know the clip, so the editor's
    // extractor finds the track for exactly this path.
    private String path;
    private Activity caller;
    // Every controller built by launched, kept so tearDown can take each one down even when an
    // assertion failed halfway.
    private final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The muxer's writes and hints lists are static, so they are emptied here or counts from
        // the previous test would add to this one.
        ShadowRecordingMuxer.clear();
        TestMediaStore.install();
        path = TestMediaStore.addVideo(RecordPaths.getOriginalDir(), "clip.mp4", 5000, 100);
        // 5 s of video, one key frame per second; sample i holds the byte i.
        ShadowFakeExtractor.Track video = new ShadowFakeExtractor.Track(MediaFormat.createVideoFormat("video/avc", 64, 64));
        for (int i = 0; i < 5; i++) {
            // Timestamps are in microseconds: i from 0 to 4 gives 0, 1000000 up to 4000000, so
            // 1000 ms edit bounds line up with whole samples.
            video.sample(i * 1000000L, new byte[]{(byte) i}, true);
        }
        ShadowFakeExtractor.addFile(path, video);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Destroying unregisters each screen from the event bus.
        // Lets ButterKnife take clicks again (it waits for the main thread after each click).
        shadowOf(Looper.getMainLooper()).idle();
        // A failing lifecycle step is swallowed so the remaining controllers are still destroyed
        // and the fake extractor and holders below are still reset.
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        ShadowFakeExtractor.reset();
        PlayerInfoHolder.clearInfo();
        // Set by the preview screen's save, and static, so it would leak into the next test.
        VideoEditActivity.isExporting = false;
    }

    // Consumes the next intent the shadow recorded, checks its target class, builds that screen
    // from the intent through the full setup lifecycle, registers it for tearDown, and runs posted
    // main-thread work before handing it back.
    private <T extends Activity> ActivityController<T> launched(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private VideoEditActivity openEditor() {
        VideoEditActivity.startEditor(caller, path);
        return launched(caller, VideoEditActivity.class).get();
    }

    /** Idles the main looper until the activity starts another one (or 10 s pass). */
    private Intent awaitStart(Activity activity) throws InterruptedException {
        // peekNextStartedActivity leaves the intent in place, so launched can consume the same
        // intent later. Each round runs pending main-thread work and then sleeps 20 ms so the
        // background save can progress. After 10 s it returns null.
        long until = System.currentTimeMillis() + 10000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(activity).peekNextStartedActivity();
    }

    private void awaitSavingViewHidden(VideoEditActivity editor) throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        // Returns quietly on timeout as well, so the caller's own visibility assertion reports a
        // save that never ends.
        while (editor.findViewById(R.id.save_anim_view).getVisibility() == View.VISIBLE && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void savingATrimWritesTheEditedFileAndTheSuccessScreenShowsIt() throws Exception {
        VideoEditPlayerInfo info = new VideoEditPlayerInfo();
        info.trimInfo = new VideoEditPlayerInfo.TrimInfo();
        // Trim bounds are in milliseconds: 1000 to 3000 keeps the samples stamped 1, 2 and 3 s of
        // the five.
        info.trimInfo.start = 1000;
        info.trimInfo.end = 3000;
        PlayerInfoHolder.setInfo(info);
        VideoEditActivity editor = openEditor();
        EventBus.getDefault().post(ActionEvent.createCode110());
        editor.findViewById(R.id.tv_save).performClick();
        // The saving view is shown within the click itself, before any background work has run.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.save_anim_view).getVisibility());

        Intent success = awaitStart(editor);
        assertNotNull(success);
        String saved = success.getStringExtra("VIDEO_PATH");
        // The edited copy goes to the edited folder with the _edited.mp4 suffix, and the length
        // check shows the muxer shadow really wrote the file.
        assertTrue(saved.startsWith(RecordPaths.getEditedDir()) && saved.endsWith("_edited.mp4"));
        assertTrue(new File(saved).length() > 0);
        // Only the samples of 1..3 s were kept, moved to start at 0.
        assertEquals(3, ShadowRecordingMuxer.writes.size());
        assertTrue(editor.isFinishing());

        // The written file carries no readable metadata here, so a 2000 ms duration is registered
        // for both the retriever and the player. The success screen turns it into "00:02".
        ShadowMediaMetadataRetriever.addMetadata(saved, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Consumes the intent that awaitStart only peeked at.
        VideoEditSuccessActivity done = launched(editor, VideoEditSuccessActivity.class).get();
        assertEquals("00:02", ((TextView) done.findViewById(R.id.video_duration)).getText().toString());
        done.findViewById(R.id.iv_back).performClick();
        Intent back = shadowOf(done).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), back.getComponent().getClassName());
        // Back from the success screen reopens the editor on the saved file, passed under a
        // different extra key than the one the success screen received.
        assertEquals(saved, back.getStringExtra("extra_video_path"));
    }

    @Test
    public void aRotationMadeInTheRotateScreenIsSavedWithAHintTheMuxerAccepts() throws Exception {
        VideoEditActivity editor = openEditor();
        editor.findViewById(R.id.ll_tool_rotate).performClick();
        RotateVideoActivity rotate = launched(editor, RotateVideoActivity.class).get();
        // One press of the rotate button gives 90 degrees, checked below through the shared holder
        // after the rotate screen finishes.
        rotate.findViewById(R.id.rotate_btn).performClick();
        rotate.findViewById(R.id.tv_save).performClick();
        assertTrue(rotate.isFinishing());
        assertEquals(90, PlayerInfoHolder.getInfo().rotationInfo.rotation);

        // ButterKnife takes clicks again once the main thread has run.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.tv_save).performClick();
        assertNotNull(awaitStart(editor));
        // No trim is set, so all five samples are written, and the rotation reaches the muxer as a
        // single hint of 90.
        assertEquals(Collections.singletonList(90), ShadowRecordingMuxer.hints);
        assertEquals(5, ShadowRecordingMuxer.writes.size());
    }

    @Test
    public void theFullScreenPreviewsSaveReachesTheEditorsSave() throws Exception {
        VideoEditPlayerInfo info = new VideoEditPlayerInfo();
        info.removeMidInfo = new VideoEditPlayerInfo.RemoveMidInfo();
        info.removeMidInfo.start = 1000;
        // Removing 1000 to 3000 ms drops the samples at 1 and 2 s.
        info.removeMidInfo.end = 3000;
        PlayerInfoHolder.setInfo(info);
        VideoEditActivity editor = openEditor();
        VideoEditPreviewActivity.launch(editor, path, true, 1, 0, false);
        VideoEditPreviewActivity preview = launched(editor, VideoEditPreviewActivity.class).get();
        // A landscape video turns the screen first; the player comes 500 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Saving from the preview closes it and starts the editor's export, which shows up here as
        // the static isExporting flag.
        preview.findViewById(R.id.media_controller_save).performClick();
        assertTrue(preview.isFinishing());
        assertTrue(VideoEditActivity.isExporting);

        assertNotNull(awaitStart(editor));
        // Remove-middle kept the samples at 0, 3 and 4 s.
        assertEquals(3, ShadowRecordingMuxer.writes.size());
        // Element 1 of each write is its time in microseconds. The samples at 3 s and 4 s move
        // back by the 2 s that were removed, to 1000000 and 2000000.
        assertEquals(Arrays.asList(0L, 1000000L, 2000000L), Arrays.asList(ShadowRecordingMuxer.writes.get(0)[1],
                ShadowRecordingMuxer.writes.get(1)[1], ShadowRecordingMuxer.writes.get(2)[1]));
    }

    @Test
    public void aSubtitleExportThatFailsHidesTheSavingViewAndSaysSo() throws Exception {
        // The overlay pass needs GL, which the host cannot give: the processor reports failure.
        VideoEditPlayerInfo info = new VideoEditPlayerInfo();
        info.clipListInfo = new VideoEditPlayerInfo.ClipListInfo();
        info.clipListInfo.clips = new java.util.ArrayList<>();
        // A single timed text sticker puts a clip list in the edit, which sends the save through
        // the overlay pass instead of a plain cut.
        info.clipListInfo.clips.add(new TimedTextSticker("Hello", new RectF(10, 10, 200, 60), 0, Color.WHITE,
                0, 2000, 1, Typeface.DEFAULT, null, 0, new RectF(10, 10, 200, 60)));
        PlayerInfoHolder.setInfo(info);
        VideoEditActivity editor = openEditor();
        EventBus.getDefault().post(ActionEvent.createCode113());
        editor.findViewById(R.id.tv_save).performClick();

        awaitSavingViewHidden(editor);
        assertEquals(View.GONE, editor.findViewById(R.id.save_anim_view).getVisibility());
        // The failure shows as the failed_to_save toast, after the saving view has gone.
        assertEquals(editor.getString(R.string.failed_to_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedCutHidesTheSavingViewAndSaysSo() throws Exception {
        VideoEditPlayerInfo info = new VideoEditPlayerInfo();
        info.trimInfo = new VideoEditPlayerInfo.TrimInfo();
        info.trimInfo.start = 1000;
        info.trimInfo.end = 3000;
        PlayerInfoHolder.setInfo(info);
        VideoEditActivity editor = openEditor();
        // Clearing the fake tracks after the editor opened leaves the save's extractor with
        // nothing for the path, so the cut fails partway through the save.
        ShadowFakeExtractor.reset();
        editor.findViewById(R.id.tv_save).performClick();

        awaitSavingViewHidden(editor);
        assertEquals(View.GONE, editor.findViewById(R.id.save_anim_view).getVisibility());
        assertEquals(editor.getString(R.string.failed_to_save), ShadowToast.getTextOfLatestToast());
        // The back button, hidden while saving, is visible again so the user can leave.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_back).getVisibility());
        // After the failure, back leaves the editor again.
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }
}
