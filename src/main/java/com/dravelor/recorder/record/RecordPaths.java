package com.dravelor.recorder.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.dravelor.recorder.utils.prefs.Preferences;

import java.io.File;

/**
 * The app's folders on external storage and the fixed recording parameters.
 * The album folders (original, edited, game) and the temp folder end in a separator, because
 * callers append file names to them and compare a file's parent path with them; every getter
 * creates its folder.
 */
public class RecordPaths {

    /** Seconds between key frames. */
    public static final int IFRAME_INTERVAL = 1;
    public static final int AUDIO_BITRATE = 128000;
    public static final int AUDIO_SAMPLE_RATE = 44100;
    public static final int AUDIO_CHANNEL_COUNT = 1;
    /** Used for an export when the source has no bitrate metadata. */
    public static final int DEFAULT_BIT_RATE = 8000000;

    /** The album root; user albums are its subfolders, without a trailing separator. */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "ScreenRecorder";

    private static final String ORIGINAL_FOLDER = "Original Videos";
    private static final String EDITED_FOLDER = "Edited Videos";
    private static final String GAME_FOLDER = "Game Videos";

    /**
     * Cleared when the audio permission is missing, so that the next recording is video only.
     */
    private static volatile boolean audioEnabled = true;

    private static String dir(String path, boolean trailingSeparator) {
        new File(path).mkdirs();
        return trailingSeparator ? path + File.separator : path;
    }

    /** Recordings go here. */
    public static String getOriginalDir() {
        return dir(ROOT_DIR + File.separator + ORIGINAL_FOLDER, true);
    }

    /** Edited videos go here. */
    public static String getEditedDir() {
        return dir(ROOT_DIR + File.separator + EDITED_FOLDER, true);
    }

    public static String getGameDir() {
        return dir(ROOT_DIR + File.separator + GAME_FOLDER, true);
    }

    /** Work files of the video editor. */
    public static String getTempDir() {
        return dir(ROOT_DIR + File.separator + ".temp", true);
    }

    public static String getPhotoDir() {
        return dir(ROOT_DIR + File.separator + "Photos", true);
    }

    /** Screenshots; null when external storage is not mounted. */
    public static String getScreenshotDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return dir(ROOT_DIR + File.separator + "Screenshots", true);
    }

    /** Bundled app videos, e.g. the tutorial. */
    public static String getRecordDir() {
        return dir(ROOT_DIR + File.separator + ".record", false);
    }

    /** The composite watermark of portrait recordings. */
    public static String getPortraitDir() {
        return dir(ROOT_DIR + File.separator + ".watermark" + File.separator + "portrait", false);
    }

    public static String getLandscapeDir() {
        return dir(ROOT_DIR + File.separator + ".watermark" + File.separator + "landscape", false);
    }

    /** The single watermark items of the portrait set. */
    public static String getPortraitWatermarkDir() {
        return dir(getPortraitDir() + File.separator + "items", false);
    }

    public static String getLandWatermarkDir() {
        return dir(getLandscapeDir() + File.separator + "items", false);
    }

    /** Shown as the save location in the settings. */
    public static String getSavePath() {
        return dir(ROOT_DIR, false);
    }

    /**
     * The composite watermark of a frame of this size (the portrait one when it is taller than
     * wide) when watermarks are on, otherwise null.
     */
    public static Bitmap getThumbnail(int width, int height) {
        if (!Preferences.isWatermark()) {
            return null;
        }
        String dir = height > width ? getPortraitDir() : getLandscapeDir();
        File file = new File(dir, "watermark.zn");
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public static boolean isAudioEnabled() {
        return audioEnabled;
    }

    /** Size of the storage that holds ROOT_DIR, e.g. "32 GB". */
    public static String getTotalSpace(Context context) {
        StatFs statFs = new StatFs(getSavePath());
        return Formatter.formatFileSize(context, statFs.getTotalBytes());
    }

    public static String getAvailableSpace(Context context) {
        StatFs statFs = new StatFs(getSavePath());
        return Formatter.formatFileSize(context, statFs.getAvailableBytes());
    }
}
