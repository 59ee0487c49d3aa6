/*
 * Base activity that gives subclasses one main-looper Handler for immediate and delayed posts,
 * plus getFragmentHelper as another name for the support fragment manager.
 */
package com.dravelor.recorder;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: a main-thread Handler and its posting helpers.
 */
public class XActivity extends AppCompatActivity {

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    public FragmentManager getFragmentHelper() {
        return getSupportFragmentManager();
    }

    public void postToMain(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        // The delay counts from this call, and the runnable runs on the main thread.
        mHandler.postDelayed(runnable, delayMillis);
    }
}
