/*
 * Checks the screenshot flow from the screenshot broadcast through consent and one captured frame
 * to a PNG in the screenshot dir. It also checks the notification that follows and the tap that
 * opens the photo screen. The test subscribes itself to the default EventBus to catch the
 * ValueEvent with the saved file's path, and uses that path to check the file and the photo
 * intent. The frame is handed to the activity directly through onImageAvailable on its own
 * ImageReader.
 */
package com.dravelor.recorder.ui.screenShots;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.ImageReader;
import android.os.Environment;

import com.dravelor.recorder.event.ValueEvent;
import com.dravelor.recorder.notification.NotifyClickReceiver;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.record.RecordTestSupport;
import com.dravelor.recorder.ui.main.photo.PhotoActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenshotTransparentActivityTest {
    private Application app;
    /**
     * The path carried by the last ValueEvent. It stays null if no event is posted while the test
     * is registered.
     */
    private String posted;

    /**
     * EventBus's default thread mode delivers on the posting thread, so the field is set during
     * the onImageAvailable call.
     */
    @Subscribe
    public void onValue(ValueEvent event) {
        posted = event.getValue();
    }

    @Before
    public void setUp() {
        RecordTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // The emulated external storage reports as mounted before anything is saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Job 16: broadcast, consent, one frame, PNG in the screenshot dir, notification, tap opens the photo. */
    @Test
    public void screenshotSavedNotifiedAndOpened() throws Exception {
        new NotifyClickReceiver().onReceive(app, new Intent(NotifyClickReceiver.ACTION_SCREENSHOTS));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StartScreenshotTransparentActivity.class.getName(), started.getComponent().getClassName());
        StartScreenshotTransparentActivity activity = Robolectric.buildActivity(StartScreenshotTransparentActivity.class, started).setup().get();
        // Unlike recording, the consent request is checked right after setup, with no looper
        // idling.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, RecordTestSupport.consentData());

        // Registering only around the frame handoff, and unregistering in finally, keeps the test
        // off the shared default bus even if the call throws.
        EventBus.getDefault().register(this);
        try {
            // The virtual display's frame: the host draws none, so the reader's image is handed over here.
            ImageReader reader = ReflectionHelpers.getField(activity, "imageReader");
            activity.onImageAvailable(reader);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(activity.isFinishing());
        File png = new File(posted);
        assertEquals(new File(RecordPaths.getScreenshotDir()), png.getParentFile());
        assertTrue(png.getName().matches("\\d{8}_\\d{6}\\.png"));
        byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
        // The first four bytes must be the PNG signature: 0x89 followed by the letters P, N and G.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The save must post a notification with id 12287.
        assertNotNull(shadowOf(manager).getNotification(12287));

        // Tapping the notification is simulated by sending its broadcast straight to the receiver.
        new NotifyClickReceiver().onReceive(app, new Intent(NotifyClickReceiver.ACTION_START_PHOTO));
        Intent photo = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(posted, photo.getStringExtra("key_photo_path"));
        // Opening the photo also removes the screenshot notification.
        assertNull(shadowOf(manager).getNotification(12287));
    }
}
