/*
 * Runs the sticker demo screen with native graphics so its overlay bitmaps hold real pixels. The
 * test seeds the sticker packs, creates an empty demo file with fake metadata, opens the sticker
 * panel, and picks the first sticker from the first grid. It then builds the screen's private
 * bitmap provider by reflection and checks that the sticker is drawn at one time and absent at a
 * later one. A second case deletes the demo file and expects the screen to close in onCreate.
 */
package com.dravelor.recorder.video.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.video.container.emoji.EmojiManager;
import com.dravelor.recorder.video.container.emoji.EmojiManagerTest;
import com.dravelor.recorder.video.container.module.FilterableBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoActivityTest {

    /**
     * Polls for up to 100 rounds of 50 ms until the sticker pager has pages and has laid out child
     * views. It returns quietly on timeout, leaving the later assertions to fail.
     */
    private static void idleUntil(View panel) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager pager = panel.findViewById(R.id.sticker_pager);
            if (pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first search in child order that returns the first GridView found anywhere below
     * group, or null when none exists.
     */
    private static GridView firstGrid(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof GridView) {
                return (GridView) child;
            }
            if (child instanceof ViewGroup) {
                GridView grid = firstGrid((ViewGroup) child);
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    @Test
    public void stickerPickedInThePanelIsDrawnIntoTheOverlayForTheFirstTwoSeconds() throws Exception {
        EmojiManagerTest.awaitSeeding();
        // Reload only after seeding has finished, so the manager lists the bundled pack whose
        // first sticker is clicked below.
        EmojiManager.getInstance().reload(RuntimeEnvironment.getApplication());
        File demo = new File(DemoActivity.demoPath);
        demo.getParentFile().mkdirs();
        // An empty file is enough for the existence check. Size and duration come from the
        // metadata below: 640 by 360 and 5000 ms.
        new FileOutputStream(demo).close();
        ShadowMediaMetadataRetriever.addMetadata(demo.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(demo.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(demo.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");

        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        View panel = activity.findViewById(R.id.sticker_pager).getRootView().findViewById(R.id.sticker_pager);
        activity.findViewById(R.id.btn_show_sticker_view).performClick();
        // The panel's visibility sits on the pager's grandparent, which is the view shown and
        // hidden here.
        idleUntil((View) panel.getParent().getParent());
        assertEquals(View.VISIBLE, ((View) panel.getParent().getParent()).getVisibility());

        GridView grid = firstGrid((ViewGroup) panel);
        // Clicks position 0 of the first sticker grid.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ContainerView container = activity.findViewById(R.id.container_view);
        assertEquals(1, container.getBeans().size());
        assertTrue(container.getBeans().get(0) instanceof FilterableBean);
        // Picking a sticker adds one filterable bean to the container and closes the panel.
        assertEquals(View.GONE, ((View) panel.getParent().getParent()).getVisibility());

        Class<?> providerClass = Class.forName(DemoActivity.class.getName() + "$WeakBitmapProvider");
        // The provider is a private inner class, so its constructor takes the enclosing activity
        // and has to be opened by reflection.
        Constructor<?> constructor = providerClass.getDeclaredConstructor(DemoActivity.class);
        constructor.setAccessible(true);
        BitmapProviderFilter.BitmapProvider provider = (BitmapProviderFilter.BitmapProvider) constructor.newInstance(activity);
        Bitmap early = provider.getBitmap(1000);
        Bitmap late = provider.getBitmap(2500);
        assertEquals(640, early.getWidth());
        // Pixel 320,180 is the centre of the 640 by 360 frame. It is drawn at 1000 ms and fully
        // transparent at 2500 ms, past the sticker's first two seconds.
        assertTrue(Color.alpha(early.getPixel(320, 180)) > 0);
        assertEquals(0, Color.alpha(late.getPixel(320, 180)));
    }

    @Test
    public void missingDemoVideoClosesTheScreen() {
        // Without the demo file the screen finishes in onCreate, so only create is run.
        new File(DemoActivity.demoPath).delete();
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).create().get();
        assertTrue(activity.isFinishing());
    }
}
