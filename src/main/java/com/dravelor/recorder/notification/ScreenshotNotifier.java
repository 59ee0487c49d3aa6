/*
 * Posts the notification shown after a screenshot. Both layouts load the image at a URI held in a
 * static field, and a tap broadcasts ACTION_START_PHOTO, which NotifyClickReceiver answers by
 * opening the photo and calling cancel(). setPhotoUri must be called before show(), since the
 * views read that field at build time. Singleton setup, channel and PendingIntent handling match
 * RecordingNotifier, but with their own notification ID.
 */
package com.dravelor.recorder.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dravelor.recorder.R;
import com.dravelor.recorder.RecordApplication;
import com.dravelor.recorder.record.RecordManager;

public class ScreenshotNotifier extends ContextWrapper {
    /**
     * Differs from the recording notification's ID, so both can be posted at the same time.
     */
    private static final int screenshot_id = 12287;
    /**
     * Same channel id as RecordingNotifier, so both notifications share that channel.
     */
    private static final String screenshot_id_str = "znRecording";
    private NotificationManager notificationManager;
    private static volatile ScreenshotNotifier instance;

    /**
     * Static, so it is independent of the singleton; NotifyClickReceiver reads it when the
     * notification is tapped.
     */
    private static String photoUri;

    /**
     * Locks RecordManager.class, the same lock RecordingNotifier uses for its own creation.
     */
    public static ScreenshotNotifier getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new ScreenshotNotifier();
                }
            }
        }
        return instance;
    }

    private ScreenshotNotifier() {
        super(RecordApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationChannel channel = new NotificationChannel(
               screenshot_id_str,
                "zn Screen Recorder Notifications",
                NotificationManager.IMPORTANCE_LOW
        );
        getNotificationManager().createNotificationChannel(channel);
    }

    public NotificationCompat.Builder buildNotification() {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, screenshot_id_str);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        RemoteViews collapsed = new RemoteViews(getPackageName(), R.layout.screenshots_notification_header);
        RemoteViews expanded = new RemoteViews(getPackageName(), R.layout.screenshots_notification_container_big);

        bindImageUris(collapsed);
        bindImageUris(expanded);
        builder.setCustomContentView(collapsed);
        builder.setCustomBigContentView(expanded);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // Ongoing keeps "clear all" from removing the notification. It goes away only
        // through cancel(), which the receiver calls after a tap.
        builder.setOngoing(true);
        builder.setDefaults(0);
        builder.setVibrate(new long[]{-1});

        return builder;
    }

    public void show() {
        NotificationCompat.Builder builder = buildNotification();
        // Reposting under the same ID replaces the previous screenshot notification with one
        // showing the current URI.
        getNotificationManager().notify(screenshot_id, builder.build());
    }

    /**
     * Uri.parse rejects null, so photoUri must be set before building; both image views show the
     * same image.
     */
    private void bindImageUris(RemoteViews views) {

        views.setImageViewUri(R.id.notification_normal_iv_icon, Uri.parse(photoUri));
        views.setImageViewUri(R.id.screenshot_notification_banner, Uri.parse(photoUri));

        bindClickIntents(views);
    }

    /**
     * Header and container both send ACTION_START_PHOTO, so a tap on either layout opens the
     * photo.
     */
    private final void bindClickIntents(RemoteViews views) {

        views.setOnClickPendingIntent(
                R.id.screenshot_notification_header,
                createPendingIntent(new Intent(NotifyClickReceiver.ACTION_START_PHOTO))
        );

        views.setOnClickPendingIntent(
                R.id.screenshot_notification_container,
                createPendingIntent(new Intent(NotifyClickReceiver.ACTION_START_PHOTO))
        );
    }

    public void cancel() {
        getNotificationManager().cancel(screenshot_id);
    }

    /**
     * Both click intents have the same action and share the request code, so they resolve to one
     * PendingIntent. setPackage keeps the broadcast within this app.
     */
    private final PendingIntent createPendingIntent(Intent intent) {
        intent.setPackage(getPackageName());
        return PendingIntent.getBroadcast(this, screenshot_id, intent,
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

    public static String getPhotoUri() {
        return photoUri;
    }

    /**
     * Affects later builds only; an already posted notification keeps its old image until show()
     * runs again.
     */
    public static void setPhotoUri(String photoUri) {
        ScreenshotNotifier.photoUri = photoUri;
    }
}
