/*
 * Shows short toasts from any thread. The resource-id overload resolves the text and passes it to
 * the string overload, which shows the toast at once on the main thread and otherwise posts the
 * same call to the main looper.
 */
package com.dravelor.recorder.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dravelor.recorder.RecordApplication;

/**
 * Short toasts on the application context; calls from other threads are posted to the main thread.
 */
public class ToastUtils {

    public static void show(int resId) {
        show(RecordApplication.getAppContext().getString(resId));
    }

    public static void show(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(RecordApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            // A new Handler is bound to the main looper on each call; text is final so the posted
            // runnable can capture it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RecordApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
