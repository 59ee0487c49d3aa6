/*
 * Tests the trim screen's two modes on a 5 s fake video. In the first, the start handle is dragged
 * and the editor then saves; only key frames from the new start onward reach the muxer, retimed to
 * it. In the second, a middle span is removed and a subtitle placed before it keeps its times.
 * Handles are moved with synthetic touch events at x positions taken from timeToX. tearDown
 * destroys every opened screen and resets the extractor, player info and export flag.
 */
package com.dravelor.recorder.video.trim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dravelor.recorder.R;
import com.dravelor.recorder.TestMediaStore;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.video.ShadowCallingScanner;
import com.dravelor.recorder.video.VideoEditActivity;
import com.dravelor.recorder.video.container.module.TimedTextSticker;
import com.dravelor.recorder.video.player.info.PlayerInfoHolder;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;
import com.ox.av.muxer.ShadowFakeExtractor;
import com.ox.av.muxer.ShadowRecordingMuxer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFakeExtractor.class, ShadowRecordingMuxer.class, ShadowCallingScanner.class})
public class TrimVideoActivityTest {
    private String path;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShadowRecordingMuxer.clear();
        TestMediaStore.install();
        // The returned path is the key the extractor shadow is registered under.
        path = TestMediaStore.addVideo(RecordPaths.getOriginalDir(), "clip.mp4", 5000, 100);
        // 5 s of video, one key frame per second and a non-key frame (byte 9) at 1.9 s; sample i
        // holds the byte i.
        ShadowFakeExtractor.Track video = new ShadowFakeExtractor.Track(MediaFormat.createVideoFormat("video/avc", 64, 64));
        // Samples land at 0, 1, 1.9, 2, 3 and 4 s with the bytes 0, 1, 9, 2, 3 and 4. Only the 1.9
        // s sample is not a key frame.
        for (int i = 0; i < 5; i++) {
            video.sample(i * 1000000L, new byte[]{(byte) i}, true);
            if (i == 1) {
                video.sample(1900000L, new byte[]{9}, false);
            }
        }
        // The file has a video track only, so every muxer write below is video.
        ShadowFakeExtractor.addFile(path, video);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying unregisters each screen from the event bus.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        ShadowFakeExtractor.reset();
        PlayerInfoHolder.clearInfo();
        VideoEditActivity.isExporting = false;
    }

    private <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    // Sends a single-pointer event at x on the bar's vertical middle, then recycles it, since
    // MotionEvent.obtain takes one from a pool.
    private static void touch(TrimRangeSeekBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theFramesBeforeTheDraggedStartAreCutAwayWhenTheEditorSaves() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoEditActivity.startEditor(caller, path);
        VideoEditActivity editor = open(shadowOf(caller).getNextStartedActivity(), VideoEditActivity.class);
        editor.findViewById(R.id.ll_tool_trim).performClick();
        TrimVideoActivity trim = open(shadowOf(editor).getNextStartedActivity(), TrimVideoActivity.class);

        // Drags the left handle from 0 to about 1.5 s.
        TrimRangeSeekBar bar = trim.findViewById(R.id.trim_range_seek_bar);
        // Starts one pixel left of the 0 ms x; the move is then offset by the width of 1500 ms.
        int from = bar.timeToX(0) - 1;
        int to = from + bar.timeToX(1500) - bar.timeToX(0);
        touch(bar, MotionEvent.ACTION_DOWN, from);
        touch(bar, MotionEvent.ACTION_MOVE, to);
        touch(bar, MotionEvent.ACTION_UP, to);
        long start = bar.getStartTime();
        // Pixel rounding makes the exact time uncertain, so the test checks only that the start is
        // between 1 and 2 s.
        assertTrue(start > 1000 && start < 2000);
        trim.findViewById(R.id.tv_save).performClick();
        assertTrue(trim.isFinishing());

        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.tv_save).performClick();
        // The save finishes asynchronously, so the test idles and sleeps until the editor starts
        // its next screen, for at most 10 s.
        long until = System.currentTimeMillis() + 10000;
        while (shadowOf(editor).peekNextStartedActivity() == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(shadowOf(editor).peekNextStartedActivity());
        // Only the key frames at 2, 3 and 4 s were kept (the output starts on a key frame), moved
        // back by the new start.
        assertEquals(3, ShadowRecordingMuxer.data.size());
        assertEquals(2, ShadowRecordingMuxer.data.get(0)[0]);
        // Timestamps are in microseconds and start is in ms. For example, a start of 1500 gives
        // 2000000 − 1500000 = 500000 and 1500000.
        assertEquals(Arrays.asList(2000000 - start * 1000, 3000000 - start * 1000),
                Arrays.asList(ShadowRecordingMuxer.writes.get(0)[1], ShadowRecordingMuxer.writes.get(1)[1]));
    }

    @Test
    public void removingAMiddleSpanKeepsAnEarlierSubtitleAtItsTimes() throws Exception {
        VideoEditPlayerInfo info = new VideoEditPlayerInfo();
        info.clipListInfo = new VideoEditPlayerInfo.ClipListInfo();
        info.clipListInfo.clips = new ArrayList<>();
        // A subtitle from 500 to 1000 ms lies wholly before the span to be removed.
        info.clipListInfo.clips.add(new TimedTextSticker("Hi", new RectF(10, 10, 200, 60), 0, Color.WHITE,
                500, 1000, 1, Typeface.DEFAULT, null, 0, new RectF(10, 10, 200, 60)));
        PlayerInfoHolder.setInfo(info);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoEditActivity.startEditor(caller, path);
        VideoEditActivity editor = open(shadowOf(caller).getNextStartedActivity(), VideoEditActivity.class);
        editor.findViewById(R.id.ll_tool_remove_mid).performClick();
        TrimVideoActivity trim = open(shadowOf(editor).getNextStartedActivity(), TrimVideoActivity.class);

        // Drags the handles from 0..5 s to about 2..4 s.
        TrimRangeSeekBar bar = trim.findViewById(R.id.trim_range_seek_bar);
        // left and right are one pixel outside the 0 and 5000 ms positions; second is the pixel
        // width of 1000 ms.
        int left = bar.timeToX(0) - 1, right = bar.timeToX(5000) + 1, second = bar.timeToX(1000) - bar.timeToX(0);
        // The left handle moves 2 s right and the right handle 1 s left, leaving about 2–4 s as
        // the span to remove.
        for (int[] drag : new int[][]{{left, left + 2 * second}, {right, right - second}}) {
            touch(bar, MotionEvent.ACTION_DOWN, drag[0]);
            touch(bar, MotionEvent.ACTION_MOVE, drag[1]);
            touch(bar, MotionEvent.ACTION_UP, drag[1]);
        }
        assertTrue(bar.getStartTime() > 1000 && bar.getEndTime() < 5000);
        trim.findViewById(R.id.tv_save).performClick();
        assertTrue(trim.isFinishing());

        TimedTextSticker subtitle = PlayerInfoHolder.getInfo().clipListInfo.clips.get(0);
        // Removing a later span must not move the subtitle: it keeps 500 and 1000.
        assertEquals(Arrays.asList(500L, 1000L), Arrays.asList(subtitle.getStartTime(), subtitle.getEndTime()));
    }
}
