/*
 * Tests StoreManager's catalogue handling against the test server started with StoreTestApp. The
 * fetched tree is filtered, then cached to a file under the app's files directory, and that file
 * is read back when the network is gone. A stopped server or a corrupt cache both leave
 * getCurrentBean null. Each test first waits for the fetch made at the app's start, then builds
 * fresh managers through StoreTestSupport, so every scenario works on the same preferences and
 * cache file.
 */
package com.dravelor.recorder.store.module;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dravelor.recorder.store.StoreTestApp;
import com.dravelor.recorder.store.StoreTestSupport;
import com.dravelor.recorder.utils.prefs.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApp.class)
public class StoreCatalogueTest {

    /**
     * Listeners are cleared after every test so one registered here cannot fire during a later
     * test.
     */
    @After
    public void silenceListeners() {
        StoreTestSupport.silenceListeners();
    }

    private static File cacheFile() {
        // Path of the catalogue cache that StoreManager writes and these tests read, overwrite or
        // delete.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), ".store/store");
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadowed ConnectivityManager report no connection, so a
        // later update has only the cache to use.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void catalogueIsFetchedCachedAndReadBackOffline() throws Exception {
        // the app's start fetches it
        assertTrue(StoreTestSupport.waitFor(() -> StoreManager.readCache().getCurrentBean() != null
                && Preferences.getGlobal().getLong("store_last_update_store") == 3));
        StoreOnlineBean root = StoreManager.readCache().getCurrentBean();
        // The root's second child module is the stickers group; the first is the fonts group
        // checked next.
        StoreOnlineBean stickers = root.getChildModules().get(1);
        assertEquals("fonts", root.getChildModules().get(0).getId());
        // the item above the app's version is dropped; the recommend list keeps the other
        assertEquals(1, stickers.getChildModules().size());
        assertEquals("sticker_shapes", stickers.getRecommends().get(0).getId());
        // The download URL is the current server URL followed by the file path and a query string.
        assertTrue(stickers.getChildModules().get(0).getDownUrl().startsWith(StoreTestSupport.serverUrl() + "files/stickers/shapes.zip?"));
        assertTrue(cacheFile().isFile());
        // "fonts" is an id in the parsed tree yet must not appear in the raw file bytes, so the
        // cache is not written as plain text.
        assertFalse(new String(java.nio.file.Files.readAllBytes(cacheFile().toPath()), "UTF-8").contains("fonts"));

        // restarted without network: the encrypted cache is read back
        goOffline();
        StoreManager offline = StoreTestSupport.newStoreManager();
        // The assertion follows update() with no wait, so the offline read of the cache completes
        // inside this call.
        offline.update();
        assertEquals("Lato", offline.getCurrentBean().getChildModules().get(0).getChildModules().get(0).getName());
    }

    @Test
    public void serverDownTellsListenersNoData() throws Exception {
        StoreTestSupport.waitFor(() -> Preferences.getGlobal().getLong("store_last_update_store") == 3);
        StoreTestSupport.stopServer();
        try {
            // Without the cache file the manager has nothing to fall back on once the request
            // fails.
            cacheFile().delete();
            // the last check is long ago, so the next update asks the server
            Preferences.getGlobal().setLong("store_request_last_time_store", 0);
            StoreManager store = StoreTestSupport.newStoreManager();
            final AtomicReference<Boolean> result = new AtomicReference<>();
            store.addListener(success -> result.set(success));
            store.update();
            assertTrue(StoreTestSupport.waitFor(() -> result.get() != null));
            // The listener gets false for the failed request, and the manager holds no tree.
            assertFalse(result.get());
            assertNull(store.getCurrentBean());
        } finally {
            // Sits in finally so it runs after stopServer whether or not an assertion above fails.
            StoreTestSupport.serverUrl();
        }
    }

    @Test
    public void badCacheIsIgnored() throws Exception {
        StoreTestSupport.waitFor(() -> Preferences.getGlobal().getLong("store_last_update_store") == 3);
        try (FileWriter writer = new FileWriter(cacheFile())) {
            // Replaces the cache with text that cannot be read back as a catalogue.
            writer.write("not the cache");
        }
        goOffline();
        StoreManager store = StoreTestSupport.newStoreManager();
        store.update();
        // The unreadable file yields no current tree, while readCache still returns an object
        // rather than null.
        assertNull(store.getCurrentBean());
        assertNotNull(StoreManager.readCache());
    }
}
