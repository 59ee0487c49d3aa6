/*
 * Drives SplashActivity through its start paths under Robolectric, resetting shared state through
 * ShellTestSupport before each test. On a first start it shows the privacy and consent layouts;
 * accepting records consent and opens MainActivity, asking it to show the float window. A
 * returning user without overlay permission is sent to the permission screen. With permission, the
 * user gets the float ball and a notification, unless the ball is hidden in settings. In every
 * tested path the splash screen ends by finishing.
 */
package com.dravelor.recorder.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ShellTestSupport;
import com.dravelor.recorder.floatmenu.FloatBallController;
import com.dravelor.recorder.floatmenu.RequestDrawOverlayPermissionActivity;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.prefs.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        ShellTestSupport.reset();
    }

    @Test
    public void firstStartShowsPrivacyAndAcceptOpensMainScreen() {
        // setup() runs create, start and resume, so the privacy layout is already inflated when
        // the lookups run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.layout_privacy));
        assertNotNull(splash.findViewById(R.id.consent_layout));

        splash.findViewById(R.id.privacy_accept).performClick();

        assertTrue(UserPrefs.isPrivacyChecked());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_KEY_SHOW_FLOAT_WINDOW", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartWithoutOverlayPermissionAsksForIt() {
        // Set up as a later start, so the privacy layout is not shown.
        ShellTestSupport.returningUser();
        // ShadowSettings decides what Settings.canDrawOverlays reports to the activity.
        ShadowSettings.setCanDrawOverlays(false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertNull(splash.findViewById(R.id.layout_privacy));
        assertEquals(RequestDrawOverlayPermissionActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartWithPermissionShowsBallAndRecordingNotification() {
        ShellTestSupport.returningUser();
        ShadowSettings.setCanDrawOverlays(true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs whatever the start posted to the main looper before the ball and notification
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(FloatBallController.isShown());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted under id 8191.
        assertNotNull(shadowOf(nm).getNotification(8191));
        // With permission granted no other screen is started; the splash only shows the ball and
        // finishes.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartWithBallHiddenInSettingsShowsNothing() {
        ShellTestSupport.returningUser();
        ShadowSettings.setCanDrawOverlays(true);
        // The floating-window setting is off, so even with permission the ball must stay hidden.
        Preferences.setHideFloatingWindow(true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertFalse(FloatBallController.isShown());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void finishExtraClosesBeforeAnyScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("EXTRA_KEY_FINISH", true);

        // Only create() runs, so the finish extra has to close the screen from onCreate, before
        // the privacy layout exists and before consent can be recorded.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).create().get();

        assertTrue(splash.isFinishing());
        assertNull(splash.findViewById(R.id.layout_privacy));
        assertFalse(UserPrefs.isPrivacyChecked());
    }
}
