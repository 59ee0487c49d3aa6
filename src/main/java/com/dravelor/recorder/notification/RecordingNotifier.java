/*
 * Builds and posts the ongoing notification that controls screen recording. It has custom
 * collapsed and expanded layouts whose buttons, icons and text follow RecordManager.getState() and
 * CameraController.getState(), and each button is wired to a broadcast handled by
 * NotifyClickReceiver. One lazily created singleton wraps the application context, creates the
 * channel on Android O and later, and posts under a single fixed ID, so show(), startForeground()
 * and cancel() all act on the same notification. Views are rebuilt from the current states on
 * every build, so callers repost after a state change. It also stores a crop rectangle kept apart
 * from the notification.
 */
package com.dravelor.recorder.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.camera.CameraController;
import com.dravelor.recorder.record.RecordManager;

public class RecordingNotifier extends ContextWrapper {
    /**
     * Fixed ID shared by show, startForeground and cancel, and reused as the request code of every
     * click PendingIntent.
     */
    private static final int NOTIF_ID_RECORDING = 8191;
    /**
     * ScreenshotNotifier uses the same channel id string, so both notifiers post into one channel
     * with this name and importance.
     */
    private static final String CHANNEL_ID_RECORDING = "znRecording";
    private NotificationManager notificationManager;
    private static volatile RecordingNotifier instance;
    /**
     * Crop rectangle from setRegion; the fields start at 0 and keep their last values after
     * clearRegion.
     */
    private float cropLeft, cropTop, cropRight, cropBottom;
    private boolean regionSet;

    /**
     * Double-checked lazy singleton; volatile makes the published instance visible across threads.
     * The lock is RecordManager.class, the same one ScreenshotNotifier uses, so first creation of
     * either serializes with any code holding that lock.
     */
    public static RecordingNotifier getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordingNotifier();
                }
            }
        }
        return instance;
    }

    private RecordingNotifier() {
        // Wraps the application instance, which must already exist when getInstance is first
        // called.
        super(RecordApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID_RECORDING,
                "zn Screen Recorder Notifications",
                NotificationManager.IMPORTANCE_LOW
        );
        // Creating a channel whose id already exists does not add a second channel.
        getNotificationManager().createNotificationChannel(channel);
    }

    public NotificationCompat.Builder buildNotification() {
        NotificationCompat.Builder builder;
        // Builders before Android O take no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, CHANNEL_ID_RECORDING);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        // Collapsed and expanded layouts are bound separately with the same state-driven
        // visibility, text and click targets.
        RemoteViews collapsed = new RemoteViews(getPackageName(), R.layout.recording_notification_container);
        RemoteViews expanded = new RemoteViews(getPackageName(), R.layout.recording_notification_container_big);

        bindStatusViews(collapsed);
        bindStatusViews(expanded);
        builder.setCustomContentView(collapsed);
        builder.setCustomBigContentView(expanded);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // Set on the builder: each build() makes a new Notification.
        builder.setOngoing(true);
        // Zero applies no default sound, vibration or lights.
        builder.setDefaults(0);
        builder.setVibrate(new long[]{-1});

        return builder;
    }

    public void show() {
        NotificationCompat.Builder builder = buildNotification();
        // Posting under the same ID replaces the previous recording notification.
        getNotificationManager().notify(NOTIF_ID_RECORDING, builder.build());
    }

    /**
     * Resets five buttons to visible, then hides some per state. For example, state 2 hides start,
     * list and close and shows the pause button with the cut_stop image, and state 1 hides stop
     * and pause and shows close. btn_close_notify is not reset first, so for a state other than 1,
     * 2 or 3 it keeps its layout visibility.
     */
    private void bindStatusViews(RemoteViews views) {
        int state = RecordManager.getState();

        int isCameraOpen = CameraController.getState();

        views.setViewVisibility(R.id.btn_rec_stop, View.VISIBLE);

        views.setViewVisibility(R.id.btn_rec_pause_or_resume, View.VISIBLE);

        views.setViewVisibility(R.id.btn_rec_start, View.VISIBLE);

        views.setViewVisibility(R.id.btn_rec_lst, View.VISIBLE);

        views.setViewVisibility(R.id.btn_rec_camera, View.VISIBLE);

        switch (state) {
            case 1:
                views.setViewVisibility(R.id.btn_rec_stop, View.GONE);
                views.setViewVisibility(R.id.btn_rec_pause_or_resume, View.GONE);
                views.setViewVisibility(R.id.btn_close_notify, View.VISIBLE);
                views.setTextViewText(R.id.notification_normal_tv_content,this.getString(R.string.notification_default));
                views.setTextViewText(R.id.notification_normal_iv_start,this.getString(R.string.notification_record));
                break;
            case 2:
                views.setImageViewResource(R.id.btn_rec_pause_or_resume, R.drawable.cut_stop);
                views.setViewVisibility(R.id.btn_rec_start, View.GONE);
                views.setViewVisibility(R.id.btn_rec_lst, View.GONE);
                views.setViewVisibility(R.id.btn_close_notify, View.GONE);
                views.setTextViewText(R.id.notification_normal_tv_content,this.getString(R.string.notification_recording));
                views.setTextViewText(R.id.notification_normal_iv_start,this.getString(R.string.notification_stop));
                break;
            case 3:
                views.setImageViewResource(R.id.btn_rec_pause_or_resume, R.drawable.cut_resume);
                views.setViewVisibility(R.id.btn_close_notify, View.GONE);
                views.setViewVisibility(R.id.btn_rec_start, View.GONE);
                views.setViewVisibility(R.id.btn_rec_lst, View.GONE);
                views.setTextViewText(R.id.notification_normal_tv_content,this.getString(R.string.notification_resume_tip));
                views.setTextViewText(R.id.notification_normal_iv_start,this.getString(R.string.notification_resume));
                break;
        }

        // Camera state 1 selects the open icon; any other value shows the closed icon.
        if(isCameraOpen == 1){
            views.setImageViewResource(R.id.btn_rec_camera, R.drawable.float_menu_camera_open);
        }else{
            views.setImageViewResource(R.id.btn_rec_camera, R.drawable.float_menu_camera_close);
        }

        // Click targets are bound last, on the same view set.
        bindClickIntents(views);
    }

    /**
     * Promotes the service with the same ID and content as show(), so later show() calls update
     * that foreground notification. A null service is skipped, and any Throwable during build or
     * promotion is swallowed, leaving the service unpromoted with no signal to the caller.
     */
    public final void startForeground(Service service) {
        try {
            NotificationCompat.Builder builder = buildNotification();
            if (service != null) {
                service.startForeground(NOTIF_ID_RECORDING, builder.build());
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Reads both states again rather than receiving them from bindStatusViews.
     */
    private final void bindClickIntents(RemoteViews views) {
        int state = RecordManager.getState();

        int isCameraOpen = CameraController.getState();

        views.setOnClickPendingIntent(
                R.id.btn_rec_lst,
                createPendingIntent(new Intent(NotifyClickReceiver.ACTION_OPEN_VIDEO_LST))
        );

        views.setOnClickPendingIntent(
                R.id.btn_rec_start,
                createPendingIntent(new Intent(NotifyClickReceiver.START_SCREEN_RECORDING))
        );

        views.setOnClickPendingIntent(
                R.id.btn_rec_stop,
                createPendingIntent(new Intent(NotifyClickReceiver.ACTION_STOP_SCREEN_RECORDING))
        );

        // Example: in state 3 the button sends resume; in state 1, 2 or any other value it sends
        // pause.
        views.setOnClickPendingIntent(
                R.id.btn_rec_pause_or_resume,
                createPendingIntent(state == 3
                        ? new Intent(NotifyClickReceiver.ACTION_RESUME_SCREEN_RECORDING)
                        : new Intent(NotifyClickReceiver.ACTION_PAUSE_SCREEN_RECORDING)
                )
        );

        views.setOnClickPendingIntent(
                R.id.btn_close_notify,
                createPendingIntent(new Intent(NotifyClickReceiver.ACTION_CLOSE_NOTIFICATION))
        );

        views.setOnClickPendingIntent(
                R.id.btn_rec_camera,
                createPendingIntent(isCameraOpen == 2
                        ? new Intent(NotifyClickReceiver.ACTION_OPEN_CAMERA)
                        : new Intent(NotifyClickReceiver.ACTION_CLOSE_CAMERA)
                )
        );

        // The start label and the main area below get the same action per state: 1 starts, 3
        // resumes, any other value stops.
        switch (state) {
            case 1:
                views.setOnClickPendingIntent(
                        R.id.notification_normal_iv_start,
                        createPendingIntent(new Intent(NotifyClickReceiver.START_SCREEN_RECORDING))
                );
                break;
            case 3:
                views.setOnClickPendingIntent(
                        R.id.notification_normal_iv_start,
                        createPendingIntent(new Intent(NotifyClickReceiver.ACTION_RESUME_SCREEN_RECORDING))
                );
                break;
            default:
                views.setOnClickPendingIntent(
                        R.id.notification_normal_iv_start,
                        createPendingIntent(new Intent(NotifyClickReceiver.ACTION_STOP_SCREEN_RECORDING))
                );
                break;
        }

        switch (state) {
            case 1:
                views.setOnClickPendingIntent(
                        R.id.lly_main,
                        createPendingIntent(new Intent(NotifyClickReceiver.START_SCREEN_RECORDING))
                );
                break;
            case 3:
                views.setOnClickPendingIntent(
                        R.id.lly_main,
                        createPendingIntent(new Intent(NotifyClickReceiver.ACTION_RESUME_SCREEN_RECORDING))
                );
                break;
            default:
                views.setOnClickPendingIntent(
                        R.id.lly_main,
                        createPendingIntent(new Intent(NotifyClickReceiver.ACTION_STOP_SCREEN_RECORDING))
                );
                break;
        }
    }

    public void cancel() {
        getNotificationManager().cancel(NOTIF_ID_RECORDING);
    }

    /**
     * Every PendingIntent shares the request code NOTIF_ID_RECORDING, but the system matches them
     * by intent identity, and each action string differs, so each button keeps its own broadcast.
     * FLAG_UPDATE_CURRENT reuses a matching one instead of creating another. setPackage limits
     * delivery to receivers in this app.
     */
    private final PendingIntent createPendingIntent(Intent intent) {
        intent.setPackage(getPackageName());
        return PendingIntent.getBroadcast(this, NOTIF_ID_RECORDING, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Fetched on first use and cached, without locking.
     */
    NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public void setRegion(float left, float top, float right, float bottom) {
        this.cropLeft = left;
        this.cropTop = top;
        this.cropRight = right;
        this.cropBottom = bottom;
        // Stores the values as given, with no ordering or range check, and marks the rectangle as
        // set.
        this.regionSet = true;
    }

    public void clearRegion() {
        // Only the flag is reset; the getters keep returning the old coordinates.
        this.regionSet = false;
    }

    public float getCropLeft() {
        return cropLeft;
    }

    public float getCropTop() {
        return cropTop;
    }

    public float getCropRight() {
        return cropRight;
    }

    public float getCropBottom() {
        return cropBottom;
    }

    public boolean isRegionSet() {
        return regionSet;
    }
}
