/*
 * Checks the About screen: it is reached from the settings page of the main screen, shows the app
 * version and title, and closes on back. Its privacy row opens a browser view intent with the
 * privacy page's address.
 */
package com.dravelor.recorder.ui.settings;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ShellTestSupport;
import com.dravelor.recorder.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() {
        ShellTestSupport.reset();
        ShellTestSupport.returningUser();
    }

    @Test
    public void aboutRowOpensTheScreenWithTheVersionAndBackCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Idling lets the pager lay out the page before its row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.item_about).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        // The About screen is built from the intent the click produced, the way the system would
        // start it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertEquals("About", ((TextView) about.findViewById(R.id.top_bar_name)).getText().toString());
        about.findViewById(R.id.top_bar_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void privacyLinkOpensTheBrowser() {
        // Built without the main screen, since only the privacy row's click is checked.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(R.id.about_privacy).performClick();

        Intent browse = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://privacy.example/", browse.getDataString());
    }
}
