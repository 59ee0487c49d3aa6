/*
 * Drives the background-music flow from the editor through to a saved video, all under
 * Robolectric. StoreWithMusic lists one video and one song. The fake extractors hold 16-bit mono
 * PCM at 1000 Hz, and pass-through codecs make every muxed audio sample equal the mixed value.
 * Each test starts the editor from a plain caller activity, opens Add music, picks the list's
 * first song and confirms the music dialog. The first test then saves from the editor and reads
 * the first written audio sample; the second checks that the music starts where the playhead was.
 * Static state (muxer records, extractor files, codecs, player info, the export flag) is reset in
 * setUp and tearDown.
 */
package com.dravelor.recorder.video.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.TestMediaStore;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.settings.ShakeSensitivitySeekbar;
import com.dravelor.recorder.video.ShadowCallingScanner;
import com.dravelor.recorder.video.VideoEditActivity;
import com.dravelor.recorder.video.player.info.PlayerInfoHolder;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFakeExtractor.class, ShadowRecordingMuxer.class, ShadowCallingScanner.class})
public class AddBGMusicActivityTest {
    // Static because Robolectric creates StoreWithMusic itself; setUp must assign it before any
    // audio query reaches the store.
    private static String musicPath;

    /** The video table plus one on-device song in the audio table. */
    public static class StoreWithMusic extends TestMediaStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only audio-table queries get the song row; every other URI falls through to the
            // video table of TestMediaStore.
            if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                return super.query(uri, projection, selection, args, sortOrder);
            }
            // MatrixCursor rejects a row whose length differs from its column count, so the
            // querying code must ask for exactly seven columns, in the order these values are laid
            // out.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "song.mp3", musicPath, "", "someone", 200, 400});
            return cursor;
        }
    }

    /** 100 frames of 16-bit mono PCM, all of one value. */
    private static byte[] pcm(int value) {
        // 200 bytes are 100 two-byte frames, which is 100 ms at the 1000 Hz rate used below. Each
        // frame is little-endian: for 3000 (0x0BB8) the bytes are 0xB8 then 0x0B.
        byte[] b = new byte[200];
        for (int i = 0; i < b.length; i += 2) {
            b[i] = (byte) value;
            b[i + 1] = (byte) (value >> 8);
        }
        return b;
    }

    private String path;
    // Every controller opened during a test, so tearDown can take each one down.
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The muxer records are static, so they are cleared here to let the lookups below see only
        // this test's writes.
        ShadowRecordingMuxer.clear();
        // Installs StoreWithMusic as the provider for the MediaStore authority, so both the video
        // and the song resolve through it.
        Robolectric.setupContentProvider(StoreWithMusic.class, MediaStore.AUTHORITY);
        path = TestMediaStore.addVideo(RecordPaths.getOriginalDir(), "clip.mp4", 5000, 100);
        musicPath = new File(RecordPaths.getOriginalDir(), "song.mp3").getAbsolutePath();
        // The song only needs to exist on disk; its samples come from the extractor shadow.
        new File(musicPath).createNewFile();
        // The metadata retriever and the player both report 200 ms for the song, which matches its
        // two 100 ms samples below.
        ShadowMediaMetadataRetriever.addMetadata(musicPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "200");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(musicPath), new ShadowMediaPlayer.MediaInfo(200, 0));
        // The "codecs" pass the bytes through, so the written audio is the mixed PCM itself.
        ShadowMediaCodec.CodecConfig identity = new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                });
        // One identity config serves both directions: raw audio is decoded and AAC is encoded as
        // the same bytes.
        ShadowMediaCodec.addDecoder("audio/raw", identity);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, identity);
        // The video's own audio is 3000, the music 1000.
        ShadowFakeExtractor.addFile(path,
                new ShadowFakeExtractor.Track(MediaFormat.createVideoFormat("video/avc", 64, 64))
                        .sample(0, new byte[]{7}, true).sample(100000, new byte[]{8}, false),
                new ShadowFakeExtractor.Track(MediaFormat.createAudioFormat("audio/raw", 1000, 1))
                        .sample(0, pcm(3000), true).sample(100000, pcm(3000), true));
        // The song has two samples of 1000, at 0 and 100 ms, the same timing as the video's audio
        // track.
        ShadowFakeExtractor.addFile(musicPath, new ShadowFakeExtractor.Track(MediaFormat.createAudioFormat("audio/raw", 1000, 1))
                .sample(0, pcm(1000), true).sample(100000, pcm(1000), true));
    }

    @After
    public void tearDown() {
        // Pending main-thread work runs first, so nothing posted by a screen runs after it has
        // been destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying unregisters each screen from the event bus.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // Clears the shared fakes and the export flag so the next test starts from empty state.
        ShadowFakeExtractor.reset();
        ShadowMediaCodec.clearCodecs();
        PlayerInfoHolder.clearInfo();
        VideoEditActivity.isExporting = false;
    }

    private <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails early if the screen under test started some other activity than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        // setup() drives create, start and resume; idling afterwards runs anything those steps
        // posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** From the editor, opens Add music and picks the list's first song. */
    private AddBGMusicActivity pickTheFirstSong(VideoEditActivity editor) {
        editor.findViewById(R.id.ll_tool_add_music).performClick();
        AddBGMusicActivity add = open(shadowOf(editor).getNextStartedActivity(), AddBGMusicActivity.class);

        add.findViewById(R.id.add_music_btn).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        MusicListActivity list = open(pick, MusicListActivity.class);
        RecyclerView rows = list.findViewById(R.id.local_music);
        // Clicks the add button on the first row; the list closing itself shows the pick went
        // through.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_add).performClick();
        assertTrue(list.isFinishing());
        // The list's result is not delivered across activities that were built separately, so its
        // result code and intent are handed to Add music by hand, with the original pick intent as
        // the request.
        shadowOf(add).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return add;
    }

    @Test
    public void musicPickedFromTheListAndSetInTheDialogIsMixedIntoTheSavedVideo() throws Exception {
        // A plain activity stands in as the caller; the editor intent that startEditor fires is
        // read back from its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoEditActivity.startEditor(caller, path);
        VideoEditActivity editor = open(shadowOf(caller).getNextStartedActivity(), VideoEditActivity.class);
        AddBGMusicActivity add = pickTheFirstSong(editor);

        // The dialog opens on the new song: the music at 80, the video's own sound left at 50.
        Dialog bgm = ShadowDialog.getLatestDialog();
        // The negative button works as a preview toggle: a first click switches its label to stop,
        // a second switches it back to preview.
        TextView preview = bgm.findViewById(R.id.neg_btn);
        assertEquals(add.getString(R.string.ok), ((TextView) bgm.findViewById(R.id.pos_btn)).getText().toString());
        preview.performClick();
        assertEquals(add.getString(R.string.notification_stop), preview.getText().toString());
        preview.performClick();
        assertEquals(add.getString(R.string.common_preview), preview.getText().toString());
        ((ShakeSensitivitySeekbar) bgm.findViewById(R.id.bgm_music_seekbar)).setShakeSensitivity(80);
        // Confirms the dialog after the music volume has been set to 80.
        bgm.findViewById(R.id.pos_btn).performClick();
        // Runs what the dialog posted before saving, so the saved music carries the new setting.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.tv_save).performClick();
        assertTrue(add.isFinishing());

        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.tv_save).performClick();
        // The save finishes asynchronously. The loop keeps idling the main looper and sleeping
        // until the editor starts its next screen, for at most 10 s.
        long until = System.currentTimeMillis() + 10000;
        while (shadowOf(editor).peekNextStartedActivity() == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A started activity marks a finished save; if it is null, the save timed out.
        assertNotNull(shadowOf(editor).peekNextStartedActivity());
        // The saved audio is (1000 * 0.8 + 3000 * 0.5) / 2.
        int first = -1;
        // Each writes entry holds the track index first; track 1 is the audio. The loop stops at
        // the first audio write.
        for (int i = 0; i < ShadowRecordingMuxer.writes.size() && first < 0; i++) {
            if (ShadowRecordingMuxer.writes.get(i)[0] == 1) {
                first = i;
            }
        }
        byte[] audio = ShadowRecordingMuxer.data.get(first);
        // Decodes the first little-endian 16-bit sample, with the high byte sign-extended by the
        // shift. (1000 × 0.8 + 3000 × 0.5) / 2 = (800 + 1500) / 2 = 1150.
        assertEquals(1150, (short) ((audio[0] & 0xff) | audio[1] << 8));
    }

    @Test
    public void reopeningTheMusicDialogAtAMovedPlayheadSavesTheMusicFromThere() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoEditActivity.startEditor(caller, path);
        VideoEditActivity editor = open(shadowOf(caller).getNextStartedActivity(), VideoEditActivity.class);
        AddBGMusicActivity add = pickTheFirstSong(editor);
        ShadowDialog.getLatestDialog().findViewById(R.id.pos_btn).performClick();

        // Drags the playhead to 2 s, then opens and closes the music dialog there.
        SeekBar bar = add.findViewById(R.id.edit_media_controller_progress);
        // Calls the listener directly, as if the user had dragged to 2000; fromUser is true so the
        // screen treats it as a seek.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
        // Reopens the music dialog at the new playhead; confirming without changes must still
        // record that position.
        add.findViewById(R.id.edit_music_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pos_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.tv_save).performClick();
        assertTrue(add.isFinishing());
        // The saved item's left position follows the playhead, so the music is placed from 2000
        // onward.
        assertEquals(2000, PlayerInfoHolder.getInfo().musicInfo.items.get(0).positionLeft);
    }
}
