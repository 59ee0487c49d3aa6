/*
 * Exercises WatermarkSettingActivity with custom watermarks turned on. Text watermarks are added,
 * coloured and moved in its container view, saved when the user leaves with back, and read back
 * when the screen opens again. Saving writes text into UserPrefs watermark storage slots plus
 * ".zn" files in the portrait directories. Leaving with no watermarks empties slots 0 and 1, and
 * leaving before the stored watermark has loaded keeps the stored text as it was. A further test
 * compares the rendered text bitmap's height with one line of StaticLayout text.
 */
package com.dravelor.recorder.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.dravelor.recorder.R;
import com.dravelor.recorder.image.model.TextBean;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.gallery.GalleryMedia;
import com.dravelor.recorder.utils.prefs.UserPrefs;
import com.dravelor.recorder.video.container.module.Sticker;
import com.dravelor.recorder.widget.ColorView;
import com.dravelor.recorder.widget.WatermarkContainerView;
import com.ox.component.utils.DisplayUtils;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatermarkSettingActivityTest {
    private ActivityController<WatermarkSettingActivity> controller;

    @Before
    public void setUp() {
        UserPrefs.setSelfDefineWatermark(true);
    }

    /** Opens the screen and waits until the stored watermark is loaded into the container. */
    private WatermarkSettingActivity open() throws Exception {
        controller = Robolectric.buildActivity(WatermarkSettingActivity.class).setup();
        final WatermarkSettingActivity activity = controller.get();
        // The loading cover stays visible until the stored watermark is in the container; polling
        // for it to go keeps tests from acting on an empty container.
        GalleryMedia.waitFor(() -> activity.findViewById(R.id.loading_cover).getVisibility() != android.view.View.VISIBLE);
        return activity;
    }

    private static WatermarkContainerView container(WatermarkSettingActivity activity) {
        return activity.findViewById(R.id.watermark_container);
    }

    private static void tap(ColorView view, float x) {
        long now = SystemClock.uptimeMillis();
        // A down followed by an up at the same point and time forms a tap at horizontal position
        // x.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private static void leave(final WatermarkSettingActivity activity) throws Exception {
        activity.onBackPressed();
        // Back may not finish the screen at once, so the test waits for finishing; the storage
        // checks made after leave rely on it.
        GalleryMedia.waitFor(activity::isFinishing);
    }

    @Test
    public void aTextWatermarkIsSavedAndReadBackWithItsTextColourAndPosition() throws Exception {
        WatermarkSettingActivity activity = open();
        activity.findViewById(R.id.btn_add_texture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Supplies the watermark text by calling onConfirm directly.
        activity.onConfirm("Hello");
        ColorView colors = activity.findViewById(R.id.color_picker);
        // Taken as ten equal swatches, the third spans 2/10 to 3/10 of the width, so 2.5/10 hits
        // its centre; at a width of 1000 px that is x = 250.
        tap(colors, colors.getWidth() * 2.5f / 10);          // the third swatch: red
        TextBean added = (TextBean) container(activity).getCurrentBean();
        added.moveBy(30, 20);
        // A copy, so the expected rectangle stays fixed whatever later happens to the bean's own
        // RectF.
        RectF where = new RectF(added.getRect());
        leave(activity);

        // Slot 0 holds the saved text, and both .zn files are written.
        assertTrue(UserPrefs.getWatermarkStorage(0).contains("Hello"));
        assertTrue(new File(RecordPaths.getPortraitWatermarkDir(), "0.zn").exists());
        assertTrue(new File(RecordPaths.getPortraitDir(), "watermark.zn").exists());

        // A second open() reads the storage back into a new container.
        List<Sticker> beans = container(open()).getBeans();
        assertEquals(1, beans.size());
        TextBean restored = (TextBean) beans.get(0);
        assertEquals("Hello", restored.getText());
        assertEquals(Color.RED, restored.getOpaqueColor());
        // The moved position survives the round trip, compared as the full rectangle.
        assertEquals(where, restored.getRect());
    }

    @Test
    public void backBeforeTheStoredWatermarkIsLoadedKeepsIt() throws Exception {
        UserPrefs.setWatermarkStorage("{\"textBeans\":[]}", 0);
        // There is no wait for the loading cover here, so back is pressed while the stored
        // watermark may still be loading.
        WatermarkSettingActivity activity = Robolectric.buildActivity(WatermarkSettingActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The stored string is left exactly as it was before the screen opened.
        assertEquals("{\"textBeans\":[]}", UserPrefs.getWatermarkStorage(0));
    }

    @Test
    public void removingEveryWatermarkClearsTheStoredOnes() throws Exception {
        WatermarkSettingActivity activity = open();
        activity.findViewById(R.id.btn_add_texture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        leave(activity);
        // The first pass leaves one watermark, so slot 0 is not empty before the clearing below.
        assertTrue(UserPrefs.getWatermarkStorage(0).length() > 0);

        activity = open();
        container(activity).clearBeans();
        leave(activity);
        // With every bean cleared, leaving writes empty strings to both slot 0 and slot 1.
        assertEquals("", UserPrefs.getWatermarkStorage(0));
        assertEquals("", UserPrefs.getWatermarkStorage(1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)                  // real text widths, with fractions
    public void aShortTwoWordTextWatermarkIsLaidOutOnOneLine() throws Exception {
        WatermarkSettingActivity activity = open();
        activity.findViewById(R.id.btn_add_texture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onConfirm("Good day");                        // desired width 34.94 px
        TextBean added = (TextBean) container(activity).getCurrentBean();
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(added.getTextSize());
        // 1000 px is far wider than the text, so this layout has one line and gives that line's
        // height.
        int oneLine = new StaticLayout("Good day", paint, 1000, Layout.Alignment.ALIGN_CENTER, 1, 0, false).getHeight();
        // 4 dp converted to pixels; the bitmap carries this padding above and below the text.
        int padding = DisplayUtils.dip2px(activity, 4.0f);
        // A bitmap one line plus padding tall shows the two words were not split across lines.
        assertEquals(oneLine + 2 * padding, added.getBitmap().getHeight());
        assertEquals(oneLine + 2 * padding, added.getRect().height(), 0.01f);
    }
}
