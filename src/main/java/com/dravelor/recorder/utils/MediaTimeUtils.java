/*
 * Turns millisecond durations into several clock-style strings, and reads a media file's duration
 * and first frame through MediaPlayer and MediaMetadataRetriever. formatFileDuration feeds
 * getDurationMillis into formatClock. The readers release their native objects on every path. They
 * return 0 or null instead of throwing for the exceptions they catch.
 */
package com.dravelor.recorder.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import java.io.IOException;

public class MediaTimeUtils {
    public static String formatFileDuration(String filename) {
        return formatClock(getDurationMillis(filename));
    }

    /**
     * Truncates to whole seconds and never wraps minutes into hours: 3,725,000 ms is 3725 s, which
     * gives "62:05". Here size holds seconds and delta holds minutes.
     */
    public static String formatClock(int totalMillis) {
        int size = totalMillis / 1000;
        int delta = size / 60;
        size %= 60;
        return new StringBuilder().append(delta < 10 ? "0" : "").append(delta).append(":").append(size < 10 ? "0" : "").append(size).toString();
    }

    /**
     * The tenths digit is total tenths minus ten per whole second: 75,430 ms gives 754 − 750 = 4,
     * so the result is "1:15.4".
     */
    public static String formatWithTenths(long totalMillis) {
        long secondsTotal = totalMillis / 1000;
        return String.format("%d:%02d.%d", Long.valueOf(secondsTotal / 60), Long.valueOf(secondsTotal % 60), Long.valueOf((totalMillis / 100) - (10 * secondsTotal)));
    }

    /**
     * Both fields are zero-padded to two digits: 75,430 ms gives "01:15".
     */
    public static String formatMinSec(long totalMillis) {
        long secondsTotal = totalMillis / 1000;
        return String.format("%02d:%02d", Long.valueOf(secondsTotal / 60), Long.valueOf(secondsTotal % 60));
    }

    /**
     * Picks a form by range, with seconds unpadded and tenths truncated: 5,430 ms gives "5.4s",
     * 75,430 ms gives "1m15.4s", and 3,725,400 ms gives "1h2m5.4s".
     */
    public static String formatHumanDuration(long totalMillis) {
        if (totalMillis < 60000) {
            long secondOut = totalMillis / 1000;
            long tenthsOut = (totalMillis - (1000 * secondOut)) / 100;
            return String.format("%d.%ds", Long.valueOf(secondOut), Long.valueOf(tenthsOut));
        } else if (totalMillis < 3600000) {
            long minutesOut = totalMillis / 60000;
            long millisLeft = totalMillis - (60000 * minutesOut);
            long secondOut = millisLeft / 1000;
            return String.format("%dm%d.%ds", Long.valueOf(minutesOut), Long.valueOf(secondOut), Long.valueOf((millisLeft - (1000 * secondOut)) / 100));
        } else {
            long hoursOut = totalMillis / 3600000;
            long millisLeft = totalMillis - (3600000 * hoursOut);
            long minutesOut = millisLeft / 60000;
            long millisLeft2 = millisLeft - (60000 * minutesOut);
            long secondOut = millisLeft2 / 1000;
            return String.format("%dh%dm%d.%ds", Long.valueOf(hoursOut), Long.valueOf(minutesOut), Long.valueOf(secondOut), Long.valueOf((millisLeft2 - (1000 * secondOut)) / 100));
        }
    }

    /**
     * Returns 0 when setDataSource or prepare throws IOException. The finally block releases the
     * player even when another exception escapes.
     */
    public static int getDurationMillis(String filename) {
        int durationMillis = 0;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(filename);
            mp.prepare();
            durationMillis = mp.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mp.release();
        }
        return durationMillis;
    }

    /**
     * Grabs the frame at time 0. Any Exception is printed and gives null, while other Throwables
     * are rethrown after the retriever is released.
     */
    public static Bitmap getVideoFrame(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            mmr.setDataSource(videoPath);
            bitmap = mmr.getFrameAtTime(0, 1);
            try {
                mmr.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            try {
                mmr.release();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } catch (Throwable th) {
            try {
                mmr.release();
            } catch (Exception e4) {
                e4.printStackTrace();
            }
            throw th;
        }
        return bitmap;
    }
}
