/*
 * Two kinds of helpers share this class. scanFile registers a finished recording in the
 * MediaStore: it picks a video, image or generic collection from the MIME type, falls back to
 * MediaScannerConnection when the direct insert yields no row, and reports path, Uri and size
 * through SaveCallback. The rest are standalone file helpers that write, read, create, copy and
 * delete files. Most report failure by returning false or null after printing the stack trace;
 * readStream and copyFile can throw IOException instead.
 */
package com.dravelor.recorder.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

/**
 * Saved media files and the system media index, and plain file helpers.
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
        // Integer division rounds down: a 1536-byte file reports 1 KB, and anything under 1024
        // bytes reports 0.
        final int sizeInKB = (int) (file.length() / 1024);
        String mime = mimeType;
        // Guessed from the name only when the caller gives none; an unknown extension leaves mime
        // null, which selects the generic Files collection below.
        if (mime == null) {
            MediaFormats.MediaFormat format = MediaFormats.getMediaFormat(file.getName());
            mime = format != null ? format.mimeType : null;
        }
        Uri collection;
        // Prefix matching sends e.g. video/mp4 to the video table and image/png to the images
        // table.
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
        // MediaStore dates are in seconds, hence the division of both millisecond values.
        values.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        Uri uri = null;
        try {
            // Any provider failure is caught so that the scanner path below can still add the
            // file.
            uri = context.getContentResolver().insert(collection, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A row means the file is indexed: the callback fires at once on the calling thread with
        // the insert's Uri, and the scanner is skipped.
        if (uri != null) {
            if (callback != null) {
                callback.onSaved(path, uri, sizeInKB);
            }
            return;
        }
        // Fallback: the scanner indexes the file itself and the callback receives its path and
        // Uri, with the size measured before scanning. A null mime passes no type array.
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
        // Unknown extensions give no format and count as not video.
        MediaFormats.MediaFormat format = MediaFormats.getMediaFormat(fileName);
        return format != null && MediaFormats.isVideoCode(format.code);
    }

    /**
     * Resolved once, when the class loads.
     */
    public final static String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    /**
     * Replaces any existing content, since prepareFile(path, false) deletes the old file first.
     * Returns true only if the whole text was written and flushed, and false on any exception.
     */
    public static boolean writeToFile(String content, String path) {
        FileOutputStream out = null;
        OutputStreamWriter writer = null;
        boolean succeed = false;
        try {
            File file = prepareFile(path, false);
            out = new FileOutputStream(file);
            writer = new OutputStreamWriter(out);
            writer.append(content);
            writer.flush();
            succeed = true;
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The writer is closed before the stream it wraps; errors while closing are dropped
            // and don't change the result.
            try {
                if (writer != null) {
                    writer.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {

            }
        }
        return succeed;
    }

    /**
     * With clearBefore false, an existing file is deleted and re-created empty; with true, an
     * existing file is kept untouched. Missing parent folders are created. A failure is printed
     * and the File is returned anyway, possibly without existing.
     */
    public static File prepareFile(String path, boolean clearBefore) {
        File file = new File(path);
        if (!clearBefore && file.exists()) {
            file.delete();
        }

        if (!file.exists()) {
            try {
                File f = file.getParentFile();
                if (null != f && !f.exists()) f.mkdirs();
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Returns null for an empty path, a missing file or a read failure; the file is read as UTF-8.
     */
    public static String readFileToString(String path) {
        String string = null;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    string = readStream(new FileInputStream(file), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return string;
    }

    /**
     * A null stream gives an empty string, and a read or decode failure gives null. The stream is
     * closed here in every case, and a failing close throws IOException.
     */
    public static String readStream(InputStream is, String encoding) throws IOException {
        if (is == null) return "";
        ByteArrayOutputStream bos = null;
        String string = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which stops the loop.
            while ((length = is.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
            byte[] data = bos.toByteArray();
            // A null or empty encoding falls back to UTF-8.
            if (TextUtils.isEmpty(encoding)) {
                encoding = "UTF-8";
            }
            string = new String(data, encoding);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
        return string;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Only the folder's contents go; deleteRecursively leaves the folder itself in place.
     */
    public static void deleteFolder(String folderPath) {
        File folder = new File(folderPath);
        deleteRecursively(folder);
    }

    /**
     * Files are deleted directly; subfolders are emptied first because File.delete only removes
     * empty directories. A null, missing or non-directory argument does nothing.
     */
    public static void deleteRecursively(File f) {
        if (f != null && f.exists() && f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) for (File child : files) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                    child.delete();
                }
            }
        }
    }

    /**
     * dst is created or truncated and receives src through one transferFrom starting at offset 0.
     * Both channels are closed even when the copy throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }
}
