/*
 * Robolectric tests of RecordService, driven the way the app drives it. RecordManager asks for the
 * service, the recorded start intent builds the service, and notification or menu actions pass
 * through NotifyClickReceiver before they reach onStartCommand. The tests check the state
 * RecordManager reports after pause, resume and stop, and the notification text. They also check
 * the popup opened on the saved file, the shake-to-stop broadcast, a start without a projection
 * token, and the edit path of the game popup. Before each test, setUp resets RecordManager's state
 * and the shared singletons and turns audio recording off.
 */
package com.dravelor.recorder.record;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.notification.NotifyClickReceiver;
import com.dravelor.recorder.ui.record.VideoPopActivity;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.video.VideoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {
    private Application app;

    @Before
    public void setUp() {
        RecordTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        Preferences.setRecordAudio(false);
    }

    /**
     * startRecordingWithProjection only requests the service, so the intent it recorded is taken
     * from Robolectric and used to build, create and start the service. The method then idles the
     * main looper until the state reads 2, the value the pause test expects while recording.
     * waitFor throws if that takes more than 10 s.
     */
    private RecordService startRecording() throws Exception {
        RecordManager.startRecordingWithProjection(app, RecordTestSupport.consentData(), -1);
        RecordService service = Robolectric.buildService(RecordService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        RecordTestSupport.waitFor(() -> RecordManager.getState() == 2);
        return service;
    }

    /** Routes a notification or menu button's broadcast through the receiver into the service. */
    private void press(RecordService service, String action) {
        // The receiver answers the broadcast by starting RecordService with the same action; the
        // next two lines take that recorded intent and check its action.
        new NotifyClickReceiver().onReceive(app, new Intent(action).setPackage(app.getPackageName()));
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(action, command.getAction());
        // Robolectric only records startService, so the command is handed to the already-created
        // service by hand; 3 is just a start id.
        service.onStartCommand(command, 0, 3);
    }

    /**
     * Inflates the RemoteViews of the notification posted under 8191 and returns its content text;
     * if nothing is posted, getNotification returns null and the call fails with a
     * NullPointerException.
     */
    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(8191);
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.notification_normal_tv_content)).getText().toString();
    }

    /** Job 13: pause, resume and stop from the notification; the popup opens on the new file. */
    @Test
    public void pauseResumeStopThroughReceiverOpenPopup() throws Exception {
        RecordService service = startRecording();

        // After pause the state must read 3 and the notification must show the resume tip.
        press(service, NotifyClickReceiver.ACTION_PAUSE_SCREEN_RECORDING);
        assertEquals(3, RecordManager.getState());
        assertEquals(app.getString(R.string.notification_resume_tip), notificationText());

        press(service, NotifyClickReceiver.ACTION_RESUME_SCREEN_RECORDING);
        assertEquals(2, RecordManager.getState());
        assertEquals(app.getString(R.string.notification_recording), notificationText());

        press(service, NotifyClickReceiver.ACTION_STOP_SCREEN_RECORDING);
        // Stop puts the state back to 1, the same value reset() sets, and the service must have
        // stopped itself.
        assertEquals(1, RecordManager.getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The popup starts only after the file is saved, so the test idles until some activity
        // start is recorded before reading it.
        RecordTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPopActivity.class.getName(), popup.getComponent().getClassName());
        File video = new File(popup.getStringExtra("KEY_VIDEO_PATH"));
        assertTrue(video.exists());
        // The saved video must sit directly in the folder RecordPaths.getOriginalDir returns.
        assertEquals(new File(RecordPaths.getOriginalDir()), video.getParentFile());
    }

    /** Shake to stop: three strong shakes send the stop broadcast to this app's receiver. */
    @Test
    public void shakeSendsStopToOwnReceiver() throws Exception {
        // Turned on before startRecording, so the setting is already on when the service starts.
        Preferences.setShakeToStop(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered with the shadow sensor manager, so the service has a
        // sensor to listen to.
        shadowSensors.addSensor(accelerometer);
        startRecording();

        // Four readings alternate 40 and 0 on the x axis; the 120 ms sleep before each one spaces
        // them in wall-clock time.
        for (float value : new float[]{40f, 0f, 40f, 0f}) {
            Thread.sleep(120);
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{value, 0f, 0f}).build());
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last recorded broadcast must be the stop action, addressed to this package.
        Intent stop = broadcasts.get(broadcasts.size() - 1);
        assertEquals(NotifyClickReceiver.ACTION_STOP_SCREEN_RECORDING, stop.getAction());
        assertEquals(app.getPackageName(), stop.getPackage());
    }

    /** Without a projection token (no consent) the start action records nothing. */
    @Test
    public void startWithoutConsentTokenDoesNothing() {
        // The empty Intent carries no projection extra. The service is still created and started,
        // but the state stays 1 and no foreground notification is posted.
        RecordManager.startRecordingWithProjection(app, new Intent(), -1);
        RecordService service = Robolectric.buildService(RecordService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        assertEquals(1, RecordManager.getState());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    /** A game recording's popup: edit hands the file to the editor, so closing the popup keeps it. */
    @Test
    public void gamePopupEditKeepsTheRecordingAfterThePopupCloses() throws Exception {
        // createNewFile returns false if game.mp4 already exists, and the test then fails here.
        File video = new File(RecordPaths.getOriginalDir(), "game.mp4");
        assertTrue(video.createNewFile());
        // true is the flag this test uses for a game recording. The popup's start intent is then
        // taken from Robolectric to build the activity.
        VideoPopActivity.start(app, video.getAbsolutePath(), true);
        ActivityController<VideoPopActivity> popup =
                Robolectric.buildActivity(VideoPopActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        popup.get().findViewById(R.id.btn_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets the click debouncer enable clicks again
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), editor.getStringExtra("extra_video_path"));
        // Pause, stop and destroy take the popup through its closing path, where a recording that
        // was not handed on could be deleted.
        popup.pause().stop().destroy();
        Thread.sleep(300); // the popup's delete, if any, runs on the pool right away
        // The file must still exist, because the edit button handed its path to the editor.
        assertTrue("the file handed to the editor was deleted", video.exists());
    }
}
