/*
 * Drives a RecordSession directly and checks pause by file size. The session gets a projection
 * built from RecordTestSupport.consentData, 1280x720 video and audio encoders, and an output file
 * in the cache directory. The file must grow after start, keep the same length while paused and
 * grow again after resume.
 */
package com.dravelor.recorder.record.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.dravelor.recorder.record.RecordTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordSessionTest {

    /** While paused no sample reaches the file; after resume they do again. */
    @Test
    public void pauseDropsSamplesUntilResume() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // RECORD_AUDIO is granted before the session is built, because the session is given an
        // audio encoder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // MediaProjectionManager turns the consent intent into a MediaProjection through the
        // binder stored in its extra.
        MediaProjection projection = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(Activity.RESULT_OK, RecordTestSupport.consentData());
        File file = new File(app.getCacheDir(), "session.mp4");
        RecordSession session = new RecordSession(new VideoEncoder(1280, 720, 4000000, 30, 1, null, "video/avc", null),
                new AudioEncoder(null, "audio/mp4a-latm", 128000, 44100, 1, 2), 320, projection, file.getAbsolutePath(), null);
        session.start();
        RecordTestSupport.waitFor(() -> file.length() > 0);

        session.pause();
        // The first 100 ms let data already in flight reach the file before the paused length is
        // read; the following 300 ms is the window in which the length must not change.
        Thread.sleep(100);
        long paused = file.length();
        Thread.sleep(300);
        assertEquals(paused, file.length());

        session.resume();
        // waitFor throws after 10 s if the file never grows past the paused length.
        RecordTestSupport.waitFor(() -> file.length() > paused);
        session.stop();
        assertTrue(file.length() > paused);
    }
}
