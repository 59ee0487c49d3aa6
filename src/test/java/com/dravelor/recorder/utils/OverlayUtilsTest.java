/*
 * Checks that OverlayUtils still counts every added overlay as attached after one of them is moved
 * with updateView.
 */
package com.dravelor.recorder.utils;

import android.view.View;
import android.view.WindowManager;

import com.dravelor.recorder.record.RecordTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OverlayUtilsTest {

    /** Moving one overlay (the camera) keeps the others (ball menu, redraw view) counted as attached. */
    @Test
    public void updatingOneOverlayKeepsTheOthersAttached() {
        // Resets the shared overlay and recording state so views from earlier tests are not
        // counted.
        RecordTestSupport.reset();
        View camera = new View(RuntimeEnvironment.getApplication());
        View menu = new View(RuntimeEnvironment.getApplication());
        // This params object is kept, then changed and passed to updateView, as a moved overlay
        // would be.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        OverlayUtils.addView(camera, params);
        OverlayUtils.addView(menu, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        // Only the x position changes, which is enough to take the update path.
        params.x = 40;
        OverlayUtils.updateView(camera, params);
        assertTrue(OverlayUtils.isAttached(menu));
        assertTrue(OverlayUtils.isAttached(camera));
    }
}
