/*
 * Checks the emoji manager against the packs held by ResourceManager: the bundled pack yields
 * pages, items and a decodable bitmap, and an external pack whose zip is missing is removed on
 * reload. Each test first waits for the background seeding the application starts, since both read
 * the same singleton store.
 */
package com.dravelor.recorder.video.container.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravelor.recorder.db.ResourceManager;
import com.dravelor.recorder.video.container.emoji.bean.EmojiGroup;
import com.dravelor.recorder.video.container.emoji.bean.EmojiPageState;
import com.dravelor.recorder.video.container.emoji.bean.ExtraBean;
import com.dravelor.recorder.video.container.module.EmojiBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {

    /**
     * Package name of the pack seeded at startup.
     */
    static final String BUNDLED = "com.photolab.sticker.cuteanimals";

    /** Waits for the application's background seeding of the bundled sticker pack. */
    public static void awaitSeeding() throws InterruptedException {
        // Up to 100 checks 50 ms apart, about 5 s, returning quietly once the store lists any pack
        // or when time runs out.
        for (int i = 0; i < 100 && ResourceManager.getInstance().getExtraBeans().isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void bundledPackIsListedWithItsPagesAndPictures() throws Exception {
        awaitSeeding();
        EmojiManager manager = EmojiManager.getInstance();
        manager.reload(RuntimeEnvironment.getApplication());

        HashMap<String, EmojiPageState> mapping = new HashMap<>();
        // buildPages fills mapping with the page state of each package, and the bundled pack
        // starts at page 0.
        ArrayList<EmojiGroup> pages = manager.buildPages(true, mapping);

        assertTrue(manager.getPackageNames().contains(BUNDLED));
        assertEquals(0, mapping.get(BUNDLED).getStartPage());
        ArrayList<EmojiBean> items = manager.loadPageItems(pages.get(0));
        assertFalse(items.isEmpty());
        assertNotNull(manager.loadBitmap(items.get(0)));
    }

    @Test
    public void externalPackWhoseZipIsGoneIsDroppedFromTheSavedList() throws Exception {
        awaitSeeding();
        // The recorded zip path points into the cache folder where no such file exists.
        ResourceManager.getInstance().saveExtra(ExtraBean.create("gone", "com.example.gone", 0, 1, false, 1, 1,
                RuntimeEnvironment.getApplication().getCacheDir() + "/missing.zip", false));

        EmojiManager.getInstance().reload(RuntimeEnvironment.getApplication());

        assertFalse(EmojiManager.getInstance().getPackageNames().contains("com.example.gone"));
        // Reload removes the pack from the saved list in the store, not only from the manager's
        // list.
        assertFalse(ResourceManager.getInstance().hasExtra("com.example.gone"));
    }
}
