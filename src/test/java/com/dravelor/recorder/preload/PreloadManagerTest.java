package com.dravelor.recorder.preload;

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
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
}
