/*
 * Robolectric tests of VideoCutter with both fake shadows in place: ShadowFakeExtractor serves a
 * made-up source and ShadowRecordingMuxer captures the output. setUp registers a 5 s video with a
 * one-byte key frame each second. The captured bytes therefore name the kept source samples, and
 * the captured times show how they were retimed. cut runs the cutter and waits up to 10 s on a
 * latch for its callback.
 */
package com.ox.av.muxer;

import android.media.MediaFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFakeExtractor.class, ShadowRecordingMuxer.class})
public class VideoCutterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File src;
    private File dst;

    @Before
    public void setUp() throws Exception {
        ShadowRecordingMuxer.clear();
        // The file exists only to give a valid absolute path, since the extractor shadow supplies
        // the media for that path.
        src = tmp.newFile("src.mp4");
        dst = new File(tmp.getRoot(), "trim");
        // A 5 s video: one key frame per second, sample i holds the byte i.
        ShadowFakeExtractor.Track video = new ShadowFakeExtractor.Track(MediaFormat.createVideoFormat("video/avc", 64, 64));
        for (int i = 0; i < 5; i++) {
            video.sample(i * 1000000L, new byte[]{(byte) i}, true);
        }
        ShadowFakeExtractor.addFile(src.getAbsolutePath(), video);
    }

    @After
    public void tearDown() {
        ShadowFakeExtractor.reset();
    }

    /** Runs the cutter and returns the output file, or null when it failed. */
    private File cut(int rotation, long startMs, long endMs, int actionType) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The callback may come on another thread, so its result passes through a one-slot array
        // and the latch makes the test wait. onFailed leaves the slot null.
        final File[] result = new File[1];
        new VideoCutter(src, dst, rotation, startMs, endMs, actionType, new VideoCutter.CutCallback() {
            @Override
            public void onFailed() {
                done.countDown();
            }

            @Override
            public void onSuccess(File dstFile) {
                result[0] = dstFile;
                done.countDown();
            }
        }).start();
        // Fails the test if neither callback arrives within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    private List<Long> writtenTimes() {
        List<Long> times = new ArrayList<>();
        for (long[] w : ShadowRecordingMuxer.writes) {
            times.add(w[1]);
        }
        return times;
    }

    private byte[] writtenBytes() {
        byte[] out = new byte[ShadowRecordingMuxer.data.size()];
        for (int i = 0; i < out.length; i++) {
            // Each fake sample is one byte, so the first byte of each write tells which source
            // sample it was.
            out[i] = ShadowRecordingMuxer.data.get(i)[0];
        }
        return out;
    }

    @Test
    public void trimKeepsOnlyTheSamplesInsideTheRangeFromZero() throws Exception {
        // Trimming 1–3 s keeps the samples at 1, 2 and 3 s, so the end is inclusive. Each is moved
        // back by 1 s, giving 0, 1 and 2 s.
        assertEquals(dst, cut(0, 1000, 3000, 1));
        assertArrayEquals(new byte[]{1, 2, 3}, writtenBytes());
        assertEquals(java.util.Arrays.asList(0L, 1000000L, 2000000L), writtenTimes());
        assertTrue(dst.length() > 0);
    }

    @Test
    public void removeMiddleDropsTheRangeClosesTheGapAndResumesOnAKeyFrame() throws Exception {
        cut(0, 1000, 3000, 2);
        // Removing 1–3 s drops samples 1 and 2. The key frame at 3 s resumes, and samples 3 and 4
        // move back by the removed 2 s to 1 s and 2 s.
        assertArrayEquals(new byte[]{0, 3, 4}, writtenBytes());
        assertEquals(java.util.Arrays.asList(0L, 1000000L, 2000000L), writtenTimes());

        // with no key frame at 3 s, the part after the cut starts at the one at 4 s
        ShadowRecordingMuxer.clear();
        // Re-registering the same path replaces the source for the second cut.
        ShadowFakeExtractor.addFile(src.getAbsolutePath(), new ShadowFakeExtractor.Track(MediaFormat.createVideoFormat("video/avc", 64, 64))
                .sample(0, new byte[]{0}, true).sample(2000000L, new byte[]{2}, true).sample(3000000L, new byte[]{3}, false).sample(4000000L, new byte[]{4}, true));
        cut(0, 1000, 3000, 2);
        assertArrayEquals(new byte[]{0, 4}, writtenBytes());
        // The 2 s sample lies inside the removed range, and the 3 s one is skipped for lack of a
        // key flag. The 4 s key frame moves back by the removed 2 s, to 2 s.
        assertEquals(java.util.Arrays.asList(0L, 2000000L), writtenTimes());
    }

    @Test
    public void rotationIsFoldedIntoAHintTheMuxerAccepts() throws Exception {
        // A rotation of 450 must reach the muxer as 90, one full turn less. Action 0 over 0–5 s
        // writes all five samples.
        cut(90 + 360, 0, 5000, 0);
        assertEquals(java.util.Collections.singletonList(90), ShadowRecordingMuxer.hints);
        assertEquals(5, ShadowRecordingMuxer.writes.size());
    }

    @Test
    public void unreadableSourceReportsFailure() throws Exception {
        src = new File(tmp.getRoot(), "missing.mp4");
        // No file is registered under this path, so setDataSource throws IOException. The cutter
        // must then call onFailed, which leaves cut's result null.
        assertNull(cut(0, 0, 1000, 1));
    }
}
