/*
 * A ContentProvider registered for the MediaStore authority that keeps a video table in in-memory
 * SQLite, plus static helpers that use it. install must run before addVideo or rows, because both
 * go through the content resolver, which reaches this provider only once it is registered.
 * addVideo writes a small file and inserts its row. It also registers the same duration with
 * Robolectric's MediaMetadataRetriever and MediaPlayer shadows, so code that reads the file sees
 * the same length as the row. query, update and delete narrow the selection to an id when the URI
 * ends in one.
 */
package com.dravelor.recorder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helper: a small MediaStore video table under the "media" authority, and video files
 * written to the app's folders with the metadata Robolectric's media shadows hand out.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Opened in onCreate and used by every query, insert, update and delete.
     */
    private SQLiteDatabase db;

    public static void install() {
        // Creates the provider, runs its onCreate and binds it to the "media" authority.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a file, registers its MediaStore row and its media metadata; returns the path. */
    public static String addVideo(String dir, String name, int durationMs, long dateModified) throws IOException {
        File file = new File(dir, name);
        // Creates any folders that are missing; its return value is ignored.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // 2048 zero bytes give the file a non-zero length, which becomes the SIZE column.
        out.write(new byte[2048]);
        out.close();
        String path = file.getAbsolutePath();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, dateModified);
        // Goes through the resolver to this provider's insert.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        // Every video is reported as 1280x720 with no rotation.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // The second MediaInfo argument is the preparation delay, 0 here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return path;
    }

    /** The row count for a path. */
    public static int rows(String path) {
        // Exact match on the DATA column, so a path with no row counts 0.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Override
    public boolean onCreate() {
        // A null name makes SQLiteOpenHelper build an in-memory database, so the table is created
        // on the first getWritableDatabase call.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Column names match the MediaStore constants used by addVideo and by app queries,
                // such as _data and duration.
                db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                        + " _size INTEGER, duration INTEGER, date_modified INTEGER, datetaken INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String where(Uri uri, String selection) {
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        if (id == null) {
            return selection;
        }
        // For id 7 and selection "_data=?" this yields "_id=7 AND (_data=?)"; a last segment that
        // is not a number throws NumberFormatException.
        return "_id=" + Long.parseLong(id) + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("video", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the URI; if SQLite fails to insert, db.insert returns -1
        // and that is appended instead.
        return ContentUris.withAppendedId(uri, db.insert("video", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("video", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("video", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the same type.
        return "video/mp4";
    }
}
