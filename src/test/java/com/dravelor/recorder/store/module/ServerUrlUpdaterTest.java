/*
 * Checks how ServerUrlUpdater picks its server URL under Robolectric with StoreTestApp. A recent
 * setting comes back from getServerUrl unchanged. A setting dated hours back makes the call start
 * a probe, whose result reaches the registered listeners and is saved. Listeners are cleared after
 * each test, because the updater is shared through getInstance and a listener would otherwise
 * carry into the next test.
 */
package com.dravelor.recorder.store.module;

import com.dravelor.recorder.store.StoreTestApp;
import com.dravelor.recorder.store.StoreTestSupport;
import com.dravelor.recorder.utils.prefs.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApp.class)
public class ServerUrlUpdaterTest {

    @After
    public void silenceListeners() {
        StoreTestSupport.silenceListeners();
    }

    @Test
    public void freshSettingIsUsedAsIs() throws Exception {
        assertEquals(StoreTestSupport.serverUrl(), ServerUrlUpdater.getInstance().getServerUrl());
    }

    @Test
    public void staleSettingIsProbedAndFallsBackWhenNoServerAnswers() throws Exception {
        // the start's own check is over
        assertTrue(StoreTestSupport.waitFor(() -> Preferences.getGlobal().getLong("store_last_update_store") == 3));
        // Dates the last URL update five hours before now (5 × 3600 × 1000 ms = 18,000,000 ms),
        // which this test treats as stale.
        Preferences.getGlobal().setLong("last_server_url_update_time", System.currentTimeMillis() - 5 * 3600 * 1000L);
        final AtomicReference<String> changed = new AtomicReference<>();
        ServerUrlUpdater.getInstance().addListener(changed::set);

        ServerUrlUpdater.getInstance().getServerUrl();

        // The result arrives later than the call, so the test polls until the listener has been
        // given a URL.
        assertTrue(StoreTestSupport.waitFor(() -> changed.get() != null));
        assertEquals("http://server.appstore.example:8080/", changed.get());
        // The URL sent to listeners is also stored under "newest_server_url".
        assertEquals(changed.get(), Preferences.getGlobal().getString("newest_server_url"));
    }
}
