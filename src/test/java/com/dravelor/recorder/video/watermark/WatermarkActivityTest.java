/*
 * Renders stickers with Robolectric's native graphics, so bitmaps hold real pixels. Each sticker
 * test opens the watermark screen on a 10 s fake video and adds the panel's first sticker. It then
 * drags the sticker's time selector and draws the overlay at chosen times, through the private
 * nested WeakBitmapProvider built by reflection. The overlay's alpha at one fixed pixel shows
 * whether the sticker is drawn at that time. A separate test checks that destroying the screen
 * ends its sticker loader thread.
 */
package com.dravelor.recorder.video.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.TestMediaStore;
import com.dravelor.recorder.video.container.BitmapProviderFilter;
import com.dravelor.recorder.video.container.ContainerView;
import com.dravelor.recorder.video.container.emoji.EmojiManager;
import com.dravelor.recorder.video.container.emoji.EmojiManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkActivityTest {

    /**
     * Depth-first search in child order; returns the first GridView found, or null if the tree has
     * none.
     */
    private static GridView firstGrid(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof GridView) {
                return (GridView) child;
            }
            if (child instanceof ViewGroup && firstGrid((ViewGroup) child) != null) {
                return firstGrid((ViewGroup) child);
            }
        }
        return null;
    }

    /** Opens the watermark screen on a 10 s video and adds the sticker panel's first sticker. */
    private static WatermarkActivity openWithTheFirstSticker(String name) throws Exception {
        // Waits for EmojiManagerTest's seeding and reloads the manager before the screen opens.
        EmojiManagerTest.awaitSeeding();
        EmojiManager.getInstance().reload(RuntimeEnvironment.getApplication());
        TestMediaStore.install();
        // The name differs per test, so each test gets its own video entry.
        String video = TestMediaStore.addVideo(RuntimeEnvironment.getApplication().getCacheDir().getPath(), name, 10000, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatermarkActivity.class).putExtra("VIDEO_PATH", video);
        WatermarkActivity activity = Robolectric.buildActivity(WatermarkActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_show_sticker_view).performClick();
        ViewPager pager = activity.findViewById(R.id.sticker_pager);
        // The sticker pages fill in asynchronously; this polls up to 100 × 50 ms, 5 s in all,
        // until the pager has a child.
        for (int i = 0; i < 100 && pager.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        GridView grid = firstGrid(pager);
        // Clicks item 0 of the first grid, passing that item's view; the id argument is 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The export's overlay source, as the export builds it. */
    private static BitmapProviderFilter.BitmapProvider overlay(WatermarkActivity activity) throws Exception {
        // The nested class is looked up by its binary name with '$'. Its constructor takes the
        // activity and is made accessible before use.
        Class<?> providerClass = Class.forName(WatermarkActivity.class.getName() + "$WeakBitmapProvider");
        Constructor<?> constructor = providerClass.getDeclaredConstructor(WatermarkActivity.class);
        constructor.setAccessible(true);
        return (BitmapProviderFilter.BitmapProvider) constructor.newInstance(activity);
    }

    @Test
    public void stickerFromThePanelIsDrawnOnlyInTheTimeRangeItsSelectorSets() throws Exception {
        WatermarkActivity activity = openWithTheFirstSticker("w.mp4");
        ContainerView container = activity.findViewById(R.id.container_view);
        RecyclerView list = activity.findViewById(R.id.list_view);
        // One sticker on the canvas and one matching row in the time list.
        assertEquals(1, container.getBeans().size());
        assertEquals(1, list.getAdapter().getItemCount());

        // Drag the start handle of the sticker's time selector to the middle: about 5 s.
        View selector = list.getChildAt(0).findViewById(R.id.time_selector);
        // Presses at x = 1, at the selector's left end and mid-height, and drags to half the
        // width, about 5 s of 10.
        float start = selector.getHeight() / 2f;
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, start, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, selector.getWidth() / 2f, start, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, selector.getWidth() / 2f, start, 0));
        shadowOf(Looper.getMainLooper()).idle();

        BitmapProviderFilter.BitmapProvider provider = overlay(activity);
        // At 2 s, before the new start, the pixel must be fully transparent; at 7 s, inside the
        // range, it must show.
        Bitmap before = provider.getBitmap(2000);
        Bitmap inside = provider.getBitmap(7000);
        assertEquals(0, Color.alpha(before.getPixel(640, 360)));
        assertTrue(Color.alpha(inside.getPixel(640, 360)) > 0);
    }

    @Test
    public void draggingTheTrackAwayFromTheHandlesKeepsTheStickerTimes() throws Exception {
        WatermarkActivity activity = openWithTheFirstSticker("t.mp4");

        // Press the track at 3/4, nearer the end handle but not on it, and drag to the middle.
        View selector = ((RecyclerView) activity.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.time_selector);
        float w = selector.getWidth(), y = selector.getHeight() / 2f;
        // Presses at 3/4 of the width, away from both handles, and drags to the middle.
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 3 / 4, y, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, w / 2, y, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w / 2, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // At 9 s the sticker still shows, so the end stayed at the video's end.
        assertTrue(Color.alpha(overlay(activity).getBitmap(9000).getPixel(640, 360)) > 0);   // end ratio still 1
    }

    @Test
    public void closingTheScreenEndsItsStickerLoaderThread() throws Exception {
        TestMediaStore.install();
        String video = TestMediaStore.addVideo(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "c.mp4", 10000, 1);
        // Threads from earlier tests are recorded first, so only the loader this screen starts is
        // counted.
        Set<Thread> earlier = stickerLoaderThreads();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatermarkActivity.class).putExtra("VIDEO_PATH", video);
        ActivityController<WatermarkActivity> controller = Robolectric.buildActivity(WatermarkActivity.class, intent).setup();
        Set<Thread> loaders = stickerLoaderThreads();
        loaders.removeAll(earlier);
        // Opening the screen must have started exactly one new loader thread.
        assertEquals(1, loaders.size());

        controller.pause().stop().destroy();

        Thread loader = loaders.iterator().next();
        // Waits up to 10 s for the loader to exit after the screen is destroyed.
        loader.join(10000);
        assertFalse(loader.isAlive());
    }

    /**
     * Collects the live threads named "EmojiUpdateHandler".
     */
    private static Set<Thread> stickerLoaderThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("EmojiUpdateHandler".equals(thread.getName()) && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }
}
