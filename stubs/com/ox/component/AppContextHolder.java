// Stand-in for the maker's com.ox.component.AppContextHolder (not served by any registry):
// a static holder of the application context and of the activity in front, set by the Application.
package com.ox.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class AppContextHolder {

    private static Context appContext;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * Called from Application.onCreate, before any class that reads the context while it loads.
     */
    public static void init(Application application) {
        appContext = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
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
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** The activity created or resumed last and not yet destroyed, or null. */
    public static Activity getActivity() {
        return currentActivity.get();
    }

    public static String getPackageName() {
        return appContext.getPackageName();
    }
}
