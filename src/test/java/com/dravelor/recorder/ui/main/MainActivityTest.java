/*
 * Robolectric tests of MainActivity's shell: its three tabs, the header title and video count, the
 * welcome guide on first start, and the floating ball, which depends on overlay permission. setUp
 * calls ShellTestSupport.reset before every test. Tests that act as a returning user call
 * returningUser and set overlay permission before building the activity, so creation and resume
 * already see that state. startedScreens reads the activity's queue of started intents to check
 * which screens were opened.
 */
package com.dravelor.recorder.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ShellTestSupport;
import com.dravelor.recorder.event.VideoListRefreshEvent;
import com.dravelor.recorder.floatmenu.FloatBallController;
import com.dravelor.recorder.ui.welcome.WelcomeActivity;
import com.dravelor.recorder.widget.tablayout.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The class names of the activities the screen has started. */
    public static List<String> startedScreens(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // An intent with no component, such as an implicit one, is listed by its string form
            // so that it still shows up in the list.
            names.add(i.getComponent() == null ? String.valueOf(i) : i.getComponent().getClassName());
        }
        return names;
    }

    @Before
    public void setUp() {
        ShellTestSupport.reset();
    }

    @Test
    public void firstStartShowsThreeTabsWithFolderHeaderAndTheGuide() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main looper is idled so that work the activity posted during setup has run before
        // the header is read.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = main.findViewById(R.id.tableLayout);
        assertEquals(3, tabs.getTabCount());
        TextView title = main.findViewById(R.id.tv_title);
        TextView count = main.findViewById(R.id.tv_videos_num);
        assertEquals(VideoLibrary.getInstance(main).getAllVideosTitle(), title.getText().toString());
        // The count is shown as a space and the number in parentheses, for example " (2)" for two
        // videos.
        assertEquals(" (" + main.getVideoCount() + ")", count.getText().toString());
        assertTrue(startedScreens(main).contains(WelcomeActivity.class.getName()));
        // a saved edit's scan reloads the list; the tutorial row is still not counted
        String shown = count.getText().toString();
        EventBus.getDefault().post(new VideoListRefreshEvent());
        assertEquals(shown, count.getText().toString());
    }

    @Test
    public void pagesChangeTheHeaderAndTheVideoPageBringsTheCountBack() {
        ShellTestSupport.returningUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        TextView title = main.findViewById(R.id.tv_title);
        TextView count = main.findViewById(R.id.tv_videos_num);

        pager.setCurrentItem(1);
        assertEquals("Tools", title.getText().toString());
        // INVISIBLE rather than GONE keeps the count's space in the header while other pages show.
        assertEquals(View.INVISIBLE, count.getVisibility());
        pager.setCurrentItem(2);
        assertEquals("Settings", title.getText().toString());
        // The count is changed while the Settings page shows, to check that returning to page 0
        // shows the new value and makes the count visible again.
        main.setVideoCount(7);
        pager.setCurrentItem(0);
        assertEquals(" (7)", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
    }

    @Test
    public void afterTheGuideTheBallShowsOnResumeAndNoGuideOpens() {
        ShellTestSupport.returningUser();
        // Permission is granted before the activity is built because the ball is checked when the
        // activity resumes, which setup() already does.
        ShadowSettings.setCanDrawOverlays(true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(FloatBallController.isShown());
        assertFalse(startedScreens(main).contains(WelcomeActivity.class.getName()));
    }

    @Test
    public void withoutOverlayPermissionNoBallIsShown() {
        ShellTestSupport.returningUser();
        ShadowSettings.setCanDrawOverlays(false);

        // No guide check is needed here; only the missing ball is asserted.
        Robolectric.buildActivity(MainActivity.class).setup();

        assertFalse(FloatBallController.isShown());
    }
}
