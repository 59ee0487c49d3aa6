/*
 * Tests that the application's start seeds a bundled sticker pack into ResourceManager, and that
 * removing a pack by name and res type drops it. They run under StoreTestApp, and
 * StoreTestSupport.silenceListeners is called after each test. Both tests wait, through
 * StoreTestSupport.waitFor, until the manager's initialized flag is set.
 */
package com.dravelor.recorder.db;

import com.dravelor.recorder.store.StoreTestApp;
import com.dravelor.recorder.store.StoreTestSupport;
import com.dravelor.recorder.video.container.emoji.EmojiManager;
import com.dravelor.recorder.video.container.emoji.bean.ExtraBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApp.class)
public class ResourceManagerTest {

    @After
    public void silenceListeners() {
        StoreTestSupport.silenceListeners();
    }

    private static final String BUNDLED = "com.photolab.sticker.cuteanimals";

    @Test
    public void startSeedsTheBundledStickerPack() throws Exception {
        // waitFor returns false if the flag never turns true, which fails the assertion instead of
        // hanging.
        assertTrue(StoreTestSupport.waitFor(() -> ResourceManager.getInstance().initialized));
        List<ExtraBean> extras = ResourceManager.getInstance().getExtraBeans();
        assertEquals(BUNDLED, extras.get(0).getPkgName());
        assertTrue(extras.get(0).isResType(1));
        // The pack's zip has been written to disk with non-zero length.
        assertTrue(new File(extras.get(0).getZipPath()).length() > 0);
        assertTrue(ResourceManager.isDbDataInitialized());
        // the sticker panel lists it
        EmojiManager.getInstance().reload(RuntimeEnvironment.getApplication());
        assertTrue(EmojiManager.getInstance().getPackageNames().contains(BUNDLED));
    }

    @Test
    public void removeExtraDropsThePackOfThatResType() throws Exception {
        assertTrue(StoreTestSupport.waitFor(() -> ResourceManager.getInstance().initialized));
        // Res type 1 is the same type the seeded pack reports through isResType.
        ResourceManager.getInstance().removeExtra(BUNDLED, 1);
        assertFalse(ResourceManager.getInstance().hasExtra(BUNDLED));
    }
}
