/*
 * Calls MusicMixer.mix directly, with fake extractors and pass-through codecs, so the audio handed
 * to the recording muxer is the mixed PCM itself. The video file has a two-sample video track and
 * a raw audio track at 3000; the music has a raw track at 1000. Each covers 200 ms at 1000 Hz in
 * two 100-frame samples. The tests check the volume mix, silence before a music item that starts
 * later, and that a cleared export flag stops the mix before any write.
 */
package com.dravelor.recorder.video.music;

import android.media.MediaFormat;

import com.dravelor.recorder.video.VideoEditActivity;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;
import com.ox.av.muxer.ShadowFakeExtractor;
import com.ox.av.muxer.ShadowRecordingMuxer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFakeExtractor.class, ShadowRecordingMuxer.class})
public class MusicMixerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String video;
    private String music;
    // A music item reset in setUp; each test changes only the field it exercises.
    private VideoEditPlayerInfo.MusicItem item;

    /** 100 frames of 16-bit mono PCM, all of one value. */
    private static byte[] pcm(int value) {
        byte[] b = new byte[200];
        for (int i = 0; i < b.length; i += 2) {
            b[i] = (byte) value;
            b[i + 1] = (byte) (value >> 8);
        }
        return b;
    }

    private static MediaFormat rawAudio() {
        // Mono at 1000 Hz, so each 200-byte sample from pcm lasts 100 ms.
        return MediaFormat.createAudioFormat("audio/raw", 1000, 1);
    }

    @Before
    public void setUp() throws Exception {
        ShadowRecordingMuxer.clear();
        // The "codecs" pass the bytes through, so the written audio is the mixed PCM itself.
        ShadowMediaCodec.CodecConfig identity = new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                });
        ShadowMediaCodec.addDecoder("audio/raw", identity);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, identity);
        // 200 ms at 1000 Hz: the video's own audio is 3000, the music 1000.
        video = tmp.newFile("video.mp4").getAbsolutePath();
        music = tmp.newFile("music.mp3").getAbsolutePath();
        ShadowFakeExtractor.addFile(video,
                new ShadowFakeExtractor.Track(MediaFormat.createVideoFormat("video/avc", 64, 64))
                        .sample(0, new byte[]{7}, true).sample(100000, new byte[]{8}, false),
                new ShadowFakeExtractor.Track(rawAudio())
                        .sample(0, pcm(3000), true).sample(100000, pcm(3000), true));
        ShadowFakeExtractor.addFile(music, new ShadowFakeExtractor.Track(rawAudio())
                .sample(0, pcm(1000), true).sample(100000, pcm(1000), true));
        // The whole 0–200 ms of the music is placed at 0–200 ms of the video, at volume 0.5 with
        // gain 1.0.
        item = new VideoEditPlayerInfo.MusicItem();
        item.musicPath = music;
        item.musicStartTime = 0;
        item.musicEndTime = 200;
        item.positionLeft = 0;
        item.positionRight = 200;
        item.musicVolume = 0.5f;
        item.gain = 1.0f;
        // mix reads this flag; it must be true for the mix to proceed, and the cancel test clears
        // it.
        VideoEditActivity.isExporting = true;
    }

    @After
    public void tearDown() {
        ShadowFakeExtractor.reset();
        ShadowMediaCodec.clearCodecs();
        VideoEditActivity.isExporting = false;
    }

    // Joins, in write order, the bytes of every muxer write whose first record value equals the
    // track index.
    private byte[] written(int track) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < ShadowRecordingMuxer.writes.size(); i++) {
            if (ShadowRecordingMuxer.writes.get(i)[0] == track) {
                out.write(ShadowRecordingMuxer.data.get(i), 0, ShadowRecordingMuxer.data.get(i).length);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void musicAtHalfVolumeIsMixedWithTheVideoAudioAndMuxedWithTheVideo() {
        String out = new File(tmp.getRoot(), "music").getAbsolutePath();
        // The last argument is passed as null; mix returns true when it completes.
        assertTrue(MusicMixer.mix(item, video, tmp.getRoot() + "/musicTemp1", tmp.getRoot() + "/musicTemp2", out, null));

        // The video track is copied as it is, the audio is (1000 * 0.5 + 3000 * 1.0) / 2.
        assertArrayEquals(new byte[]{7, 8}, written(0));
        // (1000 × 0.5 + 3000 × 1.0) / 2 = (500 + 3000) / 2 = 1750, for each of the two 100-frame
        // samples.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(pcm(1750), 0, 200);
        expected.write(pcm(1750), 0, 200);
        assertArrayEquals(expected.toByteArray(), written(1));
        assertTrue(new File(out).exists());
    }

    @Test
    public void musicStartingLaterIsPrecededBySilence() {
        // Moves the music's placement to 100 ms, so the first 100 ms of the video has no music.
        item.positionLeft = 100;
        String out = new File(tmp.getRoot(), "music").getAbsolutePath();
        assertTrue(MusicMixer.mix(item, video, tmp.getRoot() + "/musicTemp1", tmp.getRoot() + "/musicTemp2", out, null));

        byte[] audio = written(1);
        // The output keeps the video's 200 ms length (400 bytes) even though the music starts
        // later.
        assertEquals(400, audio.length);
        // First 100 ms: silence mixed with 3000 gives 1500; then the music comes in.
        assertEquals(1500, (short) ((audio[0] & 0xff) | audio[1] << 8));
        // Byte 200 is frame 100, at 100 ms, where the music starts: the mixed value there is 1750
        // again.
        assertEquals(1750, (short) ((audio[200] & 0xff) | audio[201] << 8));
    }

    @Test
    public void aCancelledSaveStopsTheMix() {
        // With the export flag cleared, mix returns false and nothing reaches the muxer.
        VideoEditActivity.isExporting = false;
        assertFalse(MusicMixer.mix(item, video, tmp.getRoot() + "/musicTemp1", tmp.getRoot() + "/musicTemp2",
                new File(tmp.getRoot(), "music").getAbsolutePath(), null));
        assertTrue(ShadowRecordingMuxer.writes.isEmpty());
    }
}
