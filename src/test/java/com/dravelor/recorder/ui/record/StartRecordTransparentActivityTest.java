/*
 * Drives screen recording end to end under Robolectric, from the start broadcast through the
 * consent screen and countdown to the service and the saved MP4. A second case covers a cancelled
 * consent. The first test reaches into the service and its session by reflection. It swaps the
 * encoder's input surface for an ImageReader the test owns, draws one frame into the capture
 * surface, and reads the composed frame back to check that the watermark is drawn over it. Both
 * tests start from RecordTestSupport.reset(), so state left by earlier tests does not leak in.
 */
package com.dravelor.recorder.ui.record;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.view.Surface;

import com.dravelor.recorder.notification.NotifyClickReceiver;
import com.dravelor.recorder.record.RecordManager;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.record.RecordService;
import com.dravelor.recorder.record.RecordTestSupport;
import com.dravelor.recorder.utils.prefs.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real Bitmap, Canvas, Surface and ImageReader pixels, which the frame
 * and watermark checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRecordTransparentActivityTest {
    /**
     * The Robolectric application, set again before each test, used for broadcasts, permissions
     * and the started activity and service queues.
     */
    private Application app;

    @Before
    public void setUp() {
        // Clears the shared recording state and preferences, so each test sees the same starting
        // values.
        RecordTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Grants audio permission and reports a microphone, so the emulated device allows audio
        // capture, which the first test turns on.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
    }

    /** A watermark picture: its top half in this colour, the rest clear. */
    private static void saveWatermark(String dir, int color) throws Exception {
        // A 10 by 10 ARGB bitmap starts fully transparent, so every pixel left undrawn reads as 0.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The clip limits drawColor to rows 0 to 4, so only the top half takes the colour.
        canvas.clipRect(0, 0, 10, 5);
        canvas.drawColor(color);
        try (OutputStream out = new FileOutputStream(new File(dir, "watermark.zn"))) {
            // PNG is lossless and ignores the quality value, so the exact colour survives the
            // round trip.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Job 12: start broadcast, consent, 3 s countdown, service, session, MP4 in the output dir;
     * with the watermark on, each captured frame reaches the encoder with the portrait watermark over it.
     */
    @Test
    public void startBroadcastRecordsIntoOutputDir() throws Exception {
        Preferences.setRecordAudio(true);
        Preferences.setCountDownTime(3);
        Preferences.setWatermark(true);
        // Different colours for portrait and landscape let the colour read back later show which
        // watermark was applied.
        saveWatermark(RecordPaths.getPortraitDir(), Color.RED);
        saveWatermark(RecordPaths.getLandscapeDir(), Color.GREEN);
        // Names already in the output dir are kept, so the one new recording can be picked out
        // after the stop.
        List<String> before = Arrays.asList(new File(RecordPaths.getOriginalDir()).list());
        new NotifyClickReceiver().onReceive(app, new Intent(NotifyClickReceiver.START_SCREEN_RECORDING));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StartRecordTransparentActivity.class.getName(), started.getComponent().getClassName());

        StartRecordTransparentActivity activity = Robolectric.buildActivity(StartRecordTransparentActivity.class, started).setup().get();
        // Half a second of main-looper time lets the activity send its consent request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // The activity must ask for consent with request code 101.
        assertEquals(101, consent.requestCode);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, RecordTestSupport.consentData());
        // Five seconds covers the 3 second countdown set above, after which the activity starts
        // the service and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());

        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(NotifyClickReceiver.START_SCREEN_RECORDING, command.getAction());
        // Flags 0 and start id 1; the stop command later uses start id 2.
        RecordService service = Robolectric.buildService(RecordService.class, command).create().startCommand(0, 1).get();
        // Waits until the manager reports state 2 before the session fields are read.
        RecordTestSupport.waitFor(() -> RecordManager.getState() == 2);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Auto orientation (the default) on the portrait test screen records a portrait frame
        String[] frame = ReflectionHelpers.<String>getField(service, "recordParams").split("_");
        int width = Integer.parseInt(frame[0]);
        int height = Integer.parseInt(frame[1]);
        assertTrue(width < height);

        // The host's display draws nothing and its encoder has no surface: a frame is drawn into the
        // session's capture surface, and the encoder's surface is a reader of the test's own.
        Object session = ReflectionHelpers.getField(service, "recorder");
        // Room for two images, since the reader may also receive blank frames before the drawn
        // one.
        ImageReader encoder = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // The session now writes its output into this reader, where the test can read the pixels.
        ReflectionHelpers.setField(session, "inputSurface", encoder.getSurface());
        // Drawing into the session's own reader surface stands in for a frame from the display.
        Surface capture = ReflectionHelpers.<ImageReader>getField(session, "imageReader").getSurface();
        Canvas canvas = capture.lockHardwareCanvas();
        canvas.drawColor(Color.BLUE);
        capture.unlockCanvasAndPost(canvas);
        // The reader also hands out blank images: the one wanted has the watermark's colour on top.
        int[] drawn = new int[2];
        RecordTestSupport.waitFor(() -> {
            Image image = encoder.acquireNextImage();
            if (image == null) {
                return false;
            }
            Image.Plane plane = image.getPlanes()[0];
            // Rows may be padded, so the bitmap is as wide as the row stride in pixels. For
            // example, a stride of 2880 bytes at 4 bytes a pixel gives 720 columns. Reads at width
            // / 2 still fall inside each row.
            Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(plane.getBuffer());
            image.close();
            // A quarter of the way down lies in the watermark's coloured top half, and three
            // quarters down in its clear half, where the blue frame shows through.
            drawn[0] = bitmap.getPixel(width / 2, height / 4);
            drawn[1] = bitmap.getPixel(width / 2, height * 3 / 4);
            // A blank image reads 0 (transparent) at the top sample, so polling goes on until a
            // composed frame arrives.
            return drawn[0] != 0;
        });
        assertEquals(Color.RED, drawn[0]);
        assertEquals(Color.BLUE, drawn[1]);

        // The stop action goes through the same onStartCommand path as the start.
        service.onStartCommand(new Intent(NotifyClickReceiver.ACTION_STOP_SCREEN_RECORDING), 0, 2);
        assertEquals(1, RecordManager.getState());
        List<String> files = new ArrayList<>(Arrays.asList(new File(RecordPaths.getOriginalDir()).list()));
        files.removeAll(before);
        assertEquals(1, files.size());
        // The new file must be named with 8 digits, an underscore and 6 digits, then .mp4, and
        // must not be empty.
        assertTrue(files.get(0).matches("\\d{8}_\\d{6}\\.mp4"));
        assertTrue(new File(RecordPaths.getOriginalDir(), files.get(0)).length() > 0);
    }

    /** A cancelled consent screen finishes without starting the service. */
    @Test
    public void cancelledConsentFinishesWithoutRecording() {
        // With audio off, the microphone setup plays no part in this case.
        Preferences.setRecordAudio(false);
        // Built without the broadcast's intent, since only the consent step is under test.
        StartRecordTransparentActivity activity = Robolectric.buildActivity(StartRecordTransparentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result comes with no data intent.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
