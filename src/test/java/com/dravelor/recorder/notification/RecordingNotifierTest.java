/*
 * Robolectric tests of the recording notification. One test shows the idle notification and
 * inflates its RemoteViews to check the text and button visibility, then checks that the record
 * button's broadcast is addressed to this package. The other test sends the close action to
 * NotifyClickReceiver and checks three results: RecordService gets the close command, the
 * notification is cancelled and the process is killed. setUp clears the shared singletons first,
 * so each test gets a new notifier.
 */
package com.dravelor.recorder.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.record.RecordService;
import com.dravelor.recorder.record.RecordTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingNotifierTest {
    private Application app;
    private NotificationManager manager;

    /**
     * reset() must run before getInstance() is used, so each test builds a new notifier for its
     * own application instead of reusing one left over from an earlier test.
     */
    @Before
    public void setUp() {
        RecordTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Job 14: the idle notification stays put, shows record/close and its buttons reach the receiver. */
    @Test
    public void idleNotificationButtonsBroadcastToOwnReceiver() {
        RecordingNotifier.getInstance().show();
        // The close test later expects this same id to be cancelled; null here would mean show()
        // posted nothing.
        Notification notification = shadowOf(manager).getNotification(8191);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // apply() inflates the notification's RemoteViews into a real view tree, so text and
        // visibility can be read as shown; the FrameLayout only serves as the parent.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.notification_default),
                ((TextView) view.findViewById(R.id.notification_normal_tv_content)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.btn_rec_stop).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_close_notify).getVisibility());

        // The click fires the button's PendingIntent, and Robolectric records the resulting
        // broadcast, so the last recorded broadcast comes from this click.
        view.findViewById(R.id.btn_rec_start).performClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent start = broadcasts.get(broadcasts.size() - 1);
        assertEquals(NotifyClickReceiver.START_SCREEN_RECORDING, start.getAction());
        // setPackage makes the broadcast explicit to this app, so receivers in other packages
        // cannot get it.
        assertEquals(app.getPackageName(), start.getPackage());
    }

    /** Close app from the notification: service told to stop, notification gone, process killed. */
    @Test
    public void closeFromNotificationStopsServiceAndKillsProcess() {
        RecordingNotifier.getInstance().show();
        // The receiver is called directly rather than through a broadcast, so its work finishes
        // before the next line reads its effects.
        new NotifyClickReceiver().onReceive(app, new Intent(NotifyClickReceiver.ACTION_CLOSE_NOTIFICATION));
        // getNextStartedService hands back, and consumes, the oldest recorded startService intent.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(RecordService.class.getName(), command.getComponent().getClassName());
        assertEquals(NotifyClickReceiver.ACTION_CLOSE_NOTIFICATION, command.getAction());
        assertNull(shadowOf(manager).getNotification(8191));
        // ShadowProcess only records the kill; the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
