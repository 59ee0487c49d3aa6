package com.dravelor.recorder.store;

import android.content.Context;
import android.os.Environment;

import com.dravelor.recorder.RecordApplication;
import com.ox.component.AppContextHolder;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The real RecordApplication, started the way a device starts it after the server setting was
 * stored: shared storage mounted and free space, the store stand-in server running, the app's
 * setting (prefs "global" newest_server_url and its update time) pointing at it, and the
 * singletons of an earlier test's application gone.
 */
public class StoreTestApp extends RecordApplication {

    @Override
    public void onCreate() {
        // a device with its shared storage mounted and free space
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        AppContextHolder.init(this);
        getSharedPreferences("global", Context.MODE_PRIVATE).edit()
                .putString("newest_server_url", StoreTestSupport.serverUrl())
                .putLong("last_server_url_update_time", System.currentTimeMillis())
                .commit();
        StoreTestSupport.resetSingletons();
        super.onCreate();
        StoreTestSupport.startDownloadService();
    }
}
