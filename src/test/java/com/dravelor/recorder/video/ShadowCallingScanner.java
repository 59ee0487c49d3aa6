package com.dravelor.recorder.video;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow: the media scanner reports each file as scanned, as the system's scanner does
 * (the framework shadow never calls back). The report arrives on the main thread.
 */
@Implements(MediaScannerConnection.class)
public class ShadowCallingScanner {
    @Implementation
    protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    callback.onScanCompleted(path, Uri.parse("content://media/external/video/media/1"));
                }
            }
        });
    }
}
