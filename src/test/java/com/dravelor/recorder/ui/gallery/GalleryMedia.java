/*
 * Sets up gallery test media: install registers Robolectric's FakeMediaProvider under the
 * MediaStore authority, and it must run before addPhoto or addVideo, which need that provider.
 * Each add inserts a row through insert, reads back the DATA path the provider assigned, and then
 * writes a real file there. Photos get a 40x30 red PNG and videos get 1024 zero bytes. waitFor
 * lets tests wait for background loads by turning the main looper until a condition holds.
 */
package com.dravelor.recorder.ui.gallery;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test media: rows in Robolectric's fake MediaStore plus the files they name.
 */
public class GalleryMedia {
    public static void install() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** A PNG photo in relativePath (e.g. "DCIM/Camera/") taken at takenMs; returns its path. */
    public static String addPhoto(String relativePath, String name, long takenMs) throws IOException {
        // The row goes in first because only the provider decides the file path; the bitmap is
        // written to whatever path it returns.
        String path = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, relativePath, name, "image/png", takenMs, 0);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return path;
    }

    public static String addVideo(String relativePath, String name, long takenMs, long durationMs) throws IOException {
        return addVideo(relativePath, name, "video/mp4", takenMs, durationMs);
    }

    /** A video of the given MIME type; the fake MediaStore gives the file that type's extension. */
    public static String addVideo(String relativePath, String name, String mime, long takenMs, long durationMs) throws IOException {
        // The returned path already carries the extension the provider picked for mime, so the
        // file is written under that name.
        String path = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, relativePath, name, mime, takenMs, durationMs);
        FileOutputStream out = new FileOutputStream(path);
        out.write(new byte[1024]);
        out.close();
        return path;
    }

    private static String insert(Uri base, String relativePath, String name, String mime, long takenMs, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, takenMs);
        // A duration of zero or less leaves the DURATION column unset rather than storing 0, which
        // is how photos are inserted.
        if (durationMs > 0) {
            values.put(MediaStore.MediaColumns.DURATION, durationMs);
        }
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(base, values);
        // The DATA column is queried back because insert returns only a content Uri, not the
        // on-disk path.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // There is exactly one row for a freshly inserted Uri, so the first row is the new item.
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        // The provider only names the path, so its folders are created here; without them the
        // caller's FileOutputStream would fail.
        new File(path).getParentFile().mkdirs();
        return path;
    }

    /**
     * Runs the main looper, frames included, until the condition holds (background loads post
     * their results).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // This polls at most 200 times, each time sleeping 20 ms and advancing the looper 20 ms,
        // so it gives up after about 4 seconds of looper time. If the condition never holds it
        // returns without throwing, so the caller's own assertion reports the failure.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
