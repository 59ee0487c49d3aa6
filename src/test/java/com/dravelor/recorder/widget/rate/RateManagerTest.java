/*
 * Robolectric tests of when the app asks for a rating, driven through MainActivity start-up and
 * direct RateManager.showRateDialog calls. Each test starts from ShellTestSupport.reset() and
 * returningUser(). It then sets preference values (the daily open count, the recorded-video flag
 * or the last-shown time) to pick its case. The cases are: a second open in a day shows
 * RateConfirmDialog, and its OK opens the store and records the version; a first open shows
 * nothing; after a cancel, an immediate second call returns false; with no active network, nothing
 * is shown.
 */
package com.dravelor.recorder.widget.rate;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.Looper;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ShellTestSupport;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.prefs.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

    @Before
    public void setUp() {
        ShellTestSupport.reset();
        ShellTestSupport.returningUser();
    }

    @Test
    public void secondOpenOfTheDayAsksForARatingAndOkOpensTheStore() {
        // Opened once already today, by the clock the framework's DateUtils reads.
        UserPrefs.setFirstInTime(ShadowSystem.currentTimeMillis());
        // With the first-in time set to now, a count of 1 makes this launch the second of the day.
        UserPrefs.setOpenAppCountPerDay(1);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the tasks queued on the main looper during start-up, so any dialog they show is
        // already recorded before the search.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = null;
        // Keeps the last RateConfirmDialog among the shown dialogs and skips any other dialogs
        // shown at start-up.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof RateManager.RateConfirmDialog) {
                dialog = shown;
            }
        }
        dialog.findViewById(R.id.ok).performClick();

        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.dravelor.recording.videoeditor", store.getDataString());
        // Confirming must store the version name, which is 1.0 in this test build, under
        // RATE_DIALOG_CONFIRM_VERSION_NAME.
        assertEquals("1.0", Preferences.getGlobal().getString("RATE_DIALOG_CONFIRM_VERSION_NAME"));
        assertFalse(dialog.isShowing());
        assertFalse(RateManager.shouldShowRateDialog(true, false));
    }

    @Test
    public void firstOpenAsksNothing() {
        Robolectric.buildActivity(MainActivity.class).setup();

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterWaitsADayAndNoNetworkAsksNothing() {
        // With a recorded video set, the first direct call is expected to show the dialog and
        // return true.
        UserPrefs.setRecordedVideo(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(RateManager.showRateDialog(main));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Cancel means later, so an immediate second call must return false.
        assertFalse(RateManager.showRateDialog(main));

        // A last-shown time of 0 lies far in the past, so the wait is over and only the missing
        // network can block the next call.
        Preferences.getGlobal().setLong("RATE_DIALOG_LAST_SHOWN_TIME", 0);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(RateManager.showRateDialog(main));
    }
}
