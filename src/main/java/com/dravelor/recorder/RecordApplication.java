package com.dravelor.recorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dravelor.recorder.db.ResourceManager;
import com.dravelor.recorder.preference.ChildProcessBroadcastReceiver;
import com.dravelor.recorder.preload.PreloadManager;
import com.dravelor.recorder.store.module.StoreManager;
import com.dravelor.recorder.utils.update.UpdateConfigLoader;
import com.ox.component.AppContextHolder;
import com.ox.component.utils.ProcessUtils;
import com.ox.component.utils.thread.ThreadPool;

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
        // Child processes hear the main process's store and preload updates through this
        // broadcast, so there it is registered for the whole life of the process. The main process
        // sends it: hearing its own broadcast would re-send it without end.
        if (!ProcessUtils.isMainProcess(this)) {
            registerReceiver(ChildProcessBroadcastReceiver.getInstance(),
                    new IntentFilter(ChildProcessBroadcastReceiver.ACTION));
        }
        // The store data, off the main thread: the bundled sticker pack is seeded once, then the
        // preload config (its update notice is stored by UpdateConfigLoader, listening before the
        // first result) and the store catalogue are fetched; without a server only their cached
        // copies are read.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ResourceManager.getInstance().init();
                UpdateConfigLoader.getInstance();
                PreloadManager.getInstance().start();
                StoreManager.readCache().update();
            }
        });
    }
}
