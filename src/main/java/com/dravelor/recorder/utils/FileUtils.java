package com.dravelor.recorder.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Saved media files and the system media index.
 */
public class FileUtils {

    public interface SaveCallback {
        /**
         * @param path      the saved file
         * @param uri       its row in the media index, null when it could not be added
         * @param sizeInKB  the file size in KB
         */
        void onSaved(String path, Uri uri, int sizeInKB);
    }

    /**
     * Adds a saved file to the media index, so that galleries and the video list find it, and
     * reports the result through the callback. A null mimeType is taken from the file extension.
     * When the row can't be written directly, the media scanner adds it and the callback follows
     * its scan.
     */
    public static void scanFile(Context context, File file, String mimeType, final SaveCallback callback) {
        final String path = file.getAbsolutePath();
        final int sizeInKB = (int) (file.length() / 1024);
        String mime = mimeType;
        if (mime == null) {
            MediaFormats.MediaFormat2 format = MediaFormats.getMediaFormat(file.getName());
            mime = format != null ? format.mimeType : null;
        }
        Uri collection;
        if (mime != null && mime.startsWith("video/")) {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (mime != null && mime.startsWith("image/")) {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            collection = MediaStore.Files.getContentUri("external");
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(collection, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri != null) {
            if (callback != null) {
                callback.onSaved(path, uri, sizeInKB);
            }
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, mime == null ? null : new String[]{mime},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, Uri scannedUri) {
                        if (callback != null) {
                            callback.onSaved(scannedPath, scannedUri, sizeInKB);
                        }
                    }
                });
    }

    /**
     * Whether the name has a video file extension.
     */
    public static boolean isVideoFile(String fileName) {
        MediaFormats.MediaFormat2 format = MediaFormats.getMediaFormat(fileName);
        return format != null && MediaFormats.isVideoCode(format.code);
    }
}
