/*
 * Checks the welcome guide. On its first page each menu item and tip label is whole on screen and
 * fully opaque once the entrance has played. Leaving the last of its two pages finishes the guide,
 * clears the first-guide flag, and keeps a later main screen from starting it again.
 */
package com.dravelor.recorder.ui.welcome;

import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ShellTestSupport;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.ui.main.MainActivityTest;
import com.dravelor.recorder.utils.prefs.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        ShellTestSupport.reset();
        // The privacy check is recorded as done before each test.
        UserPrefs.setPrivacyChecked();
    }

    @Test
    public void firstPageShowsEachMenuItemAndLabelWholeAfterTheEntrance() {
        // visible() attaches the activity to a window, without which getGlobalVisibleRect reports
        // nothing on screen.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
        // Two seconds of looper time lets the entrance animation reach its end state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        int[] ids = {R.id.menu_item1, R.id.menu_item2, R.id.menu_item3,
                R.id.tv_item_tips1, R.id.tv_item_tips2, R.id.tv_item_tips3};
        for (int id : ids) {
            View view = welcome.findViewById(id);
            Rect visible = new Rect();
            // The visible rect must match the full view size, so no part is clipped off screen.
            assertTrue(view.getGlobalVisibleRect(visible));
            assertEquals(view.getWidth(), visible.width());
            assertEquals(view.getHeight(), visible.height());
            // Alpha must be exactly 1, with no tolerance.
            assertEquals(1f, view.getAlpha(), 0f);
        }
    }

    @Test
    public void guideEndsAfterItsLastPageAndIsNotShownAgain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.welcome_pager);
        assertEquals(2, pager.getAdapter().getCount());

        // Page 1 is the last of the two pages.
        pager.setCurrentItem(1);
        // Ten seconds of looper time lets any delayed step after the last page run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertTrue(welcome.isFinishing());
        assertFalse(UserPrefs.isFirstGuide());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivityTest.startedScreens lists the screens the new main screen started; the guide
        // must not be among them.
        assertFalse(MainActivityTest.startedScreens(main).contains(WelcomeActivity.class.getName()));
    }
}
