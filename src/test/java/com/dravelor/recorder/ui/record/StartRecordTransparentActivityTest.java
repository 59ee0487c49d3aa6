package com.dravelor.recorder.ui.record;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartRecordTransparentActivityTest {
    private Application app;

    @Before
    public void setUp() {
        RecordTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
    }

    /** Job 12: start broadcast, consent, 3 s countdown, service, session, MP4 in the output dir. */
    @Test
    public void startBroadcastRecordsIntoOutputDir() throws Exception {
        Preferences.setRecordAudio(true);
        Preferences.setCountDownTime(3);
        List<String> before = Arrays.asList(new File(RecordPaths.getOriginalDir()).list());
        new NotifyClickReceiver().onReceive(app, new Intent(NotifyClickReceiver.START_SCREEN_RECORDING));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StartRecordTransparentActivity.class.getName(), started.getComponent().getClassName());

        StartRecordTransparentActivity activity = Robolectric.buildActivity(StartRecordTransparentActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, consent.requestCode);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, RecordTestSupport.consentData());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());

        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(NotifyClickReceiver.START_SCREEN_RECORDING, command.getAction());
        RecordService service = Robolectric.buildService(RecordService.class, command).create().startCommand(0, 1).get();
        RecordTestSupport.waitFor(() -> RecordManager.getState() == 2);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Auto orientation (the default) on the portrait test screen records a portrait frame
        String[] frame = ReflectionHelpers.<String>getField(service, "recordParams").split("_");
        assertTrue(Integer.parseInt(frame[0]) < Integer.parseInt(frame[1]));

        service.onStartCommand(new Intent(NotifyClickReceiver.ACTION_STOP_SCREEN_RECORDING), 0, 2);
        assertEquals(1, RecordManager.getState());
        List<String> files = new ArrayList<>(Arrays.asList(new File(RecordPaths.getOriginalDir()).list()));
        files.removeAll(before);
        assertEquals(1, files.size());
        assertTrue(files.get(0).matches("\\d{8}_\\d{6}\\.mp4"));
        assertTrue(new File(RecordPaths.getOriginalDir(), files.get(0)).length() > 0);
    }

    /** A cancelled consent screen finishes without starting the service. */
    @Test
    public void cancelledConsentFinishesWithoutRecording() {
        Preferences.setRecordAudio(false);
        StartRecordTransparentActivity activity = Robolectric.buildActivity(StartRecordTransparentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
