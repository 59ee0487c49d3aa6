/*
 * Checks that an update entry delivered through the preload data leads to the update dialog on the
 * main screen. The tests seed the preload's config map by reflection and report the load as
 * finished. They then look at the stored update fields and at whether MainActivity shows
 * UpdateAvailableDialog. The JSON entry varies only its enableVersion rule and version number, so
 * each test isolates one rule.
 */
package com.dravelor.recorder.utils.update;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ShellTestSupport;
import com.dravelor.recorder.preload.PreloadManager;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.update.dialog.UpdateAvailableDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Before
    public void setUp() {
        ShellTestSupport.reset();
        ShellTestSupport.returningUser();
    }

    /** The preload data finishes with this update config (id 9002, base64 JSON). */
    private static void preloadFinishesWith(String updateJson) {
        // The preload manager's private name-to-config map, filled here directly in place of a
        // download.
        Map<String, String> configs = ReflectionHelpers.getField(PreloadManager.getInstance(), "configNames");
        // The config is stored as Base64 with NO_WRAP, so the encoded text has no line breaks.
        configs.put("9002", Base64.encodeToString(updateJson.getBytes(), Base64.NO_WRAP));
        // Reports a successful load, which makes the loader read the config seeded above.
        UpdateConfigLoader.getInstance().onResult(true);
    }

    /**
     * Builds a one-entry update list with message id m1, frequency 2, fixed texts, and the given
     * version rule and version number.
     */
    private static String entry(String enableVersion, int version) {
        return "{\"update\":[{\"msgid\":\"m1\",\"version\":" + version + ",\"frequency\":2,"
                + "\"title\":\"Version 2\",\"content\":\"Faster saving\",\"url\":\"https://example.org/app\","
                + "\"enableCountries\":\"ALL\",\"enableLanguages\":\"ALL\",\"enableVersion\":\"" + enableVersion + "\"}]}";
    }

    @Test
    public void updateConfigFromThePreloadLeadsToTheDialogAndItsPage() {
        // This activity exists before the config arrives; it is reused at the end to check that
        // the update is not offered again.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        preloadFinishesWith(entry("1+", 20));

        // A main screen started after the config arrived shows the dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateAvailableDialog);
        assertEquals("Version 2", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Faster saving", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.update_now).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("https://example.org/app", page.getDataString());
        // After "update now", the stored frequency reads "0".
        assertEquals("0", Preferences.getGlobal().getString("UPDATE_FREQUENCY"));
        assertFalse(new UpdateChecker(first).tryShowUpdate());
    }

    @Test
    public void aVersionListWithoutThisVersionOffersNothing() {
        // With the rule "5,7", nothing is stored as the last update id and no dialog appears.
        preloadFinishesWith(entry("5,7", 20));

        assertNull(Preferences.getGlobal().getString("LAST_UPDATE_INFO_ID"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anExactVersionEntryIsOffered() {
        preloadFinishesWith(entry("1", 20));

        // The exact rule "1" stores the entry's id and version 20.
        assertEquals("m1", Preferences.getGlobal().getString("LAST_UPDATE_INFO_ID"));
        assertEquals(20, Preferences.getGlobal().getInt("UPDATE_VERSION"));
    }

    @Test
    public void aVersionNotNewerThanTheAppShowsNoDialog() {
        // Version 1 is not newer than the app's, so the main screen shows no dialog.
        preloadFinishesWith(entry("1+", 1));

        Robolectric.buildActivity(MainActivity.class).setup();

        assertNull(ShadowDialog.getLatestDialog());
    }
}
