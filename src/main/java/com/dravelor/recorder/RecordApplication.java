package com.dravelor.recorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dravelor.recorder.preference.ChildProcessBroadcastReceiver;
import com.ox.component.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. onCreate sets up the context holder that many classes read while they load,
 * so it must run before anything else of the app.
 */
public class RecordApplication extends Application {

    private static RecordApplication instance;

    /** The app's activities that are created and not yet destroyed, oldest first. */
    private final List<Activity> activities = new ArrayList<>();

    public static RecordApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * The user closed the float ball: the recording service and the notification are already
     * told to close, so the app's screens close too.
     */
    public static void onFloatBallClosed() {
        if (instance == null) {
            return;
        }
        for (Activity activity : new ArrayList<>(instance.activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContextHolder.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
        // Listeners of the store and preload data hear each other through this broadcast, so it
        // has to be registered for the whole life of the process.
        registerReceiver(ChildProcessBroadcastReceiver.getInstance(),
                new IntentFilter(ChildProcessBroadcastReceiver.ACTION));
    }
}
