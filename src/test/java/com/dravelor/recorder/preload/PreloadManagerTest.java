package com.dravelor.recorder.preload;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Looper;

import com.dravelor.recorder.preference.ChildProcessBroadcastReceiver;
import com.dravelor.recorder.store.StoreTestApp;
import com.dravelor.recorder.store.StoreTestSupport;
import com.dravelor.recorder.storeserver.StoreServer;
import com.dravelor.recorder.utils.NameHashUtils;
import com.dravelor.recorder.utils.UrlSigner;
import com.dravelor.recorder.utils.prefs.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApp.class)
public class PreloadManagerTest {

    @After
    public void silenceListeners() {
        StoreTestSupport.silenceListeners();
    }

    @Test
    public void preloadConfigIsReadAndTheUpdateNoticeStored() throws Exception {
        assertTrue(StoreTestSupport.waitFor(() -> "New version".equals(Preferences.getGlobal().getString("UPDATE_TITLE"))));
        assertEquals("update-99", Preferences.getGlobal().getString("LAST_UPDATE_INFO_ID"));
        assertTrue(StoreTestSupport.waitFor(() -> "0000,1111".equals(PreloadManager.getInstance().getConfigName("9999"))));
        // above this build's preload_version
        assertNull(PreloadManager.getInstance().getConfigName("later"));
        // the preload file is downloaded under the hash of its signed url
        final File file = new File(PreloadManager.preloadDir, NameHashUtils.hash(
                UrlSigner.appendSignature(StoreTestSupport.serverUrl() + "files/preload/splash.png")));
        assertTrue(StoreTestSupport.waitFor(file::isFile));
        assertTrue(StoreServer.hits("files/preload/splash.png") > 0);
    }

    private static long preloadBroadcastsSent(Application app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> intent.getIntExtra("TYPE", -1) == 1).count();
    }

    /** In a process other than the main one, the preload broadcast heard is not sent on again. */
    @Test
    public void aChildProcessDoesNotResendThePreloadBroadcastItHears() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what RecordApplication.onCreate does in every process but the main one
        app.registerReceiver(ChildProcessBroadcastReceiver.getInstance(), new IntentFilter(ChildProcessBroadcastReceiver.ACTION));
        // one main-looper task at a time: a process that keeps re-sending would never let idle() return
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
            if (end - System.currentTimeMillis() > 2000 && preloadBroadcastsSent(app) > 0) {
                end = System.currentTimeMillis() + 2000; // the config is applied: run 2 s more
            }
        }
        assertEquals("preload broadcasts this process sent", 1, preloadBroadcastsSent(app));
    }
}
