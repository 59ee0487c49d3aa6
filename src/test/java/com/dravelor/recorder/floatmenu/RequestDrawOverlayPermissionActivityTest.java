/*
 * Robolectric test that starts the overlay-permission activity, clicks OK in the dialog it shows,
 * and checks that the activity opens the system overlay-permission settings for its own package
 * and then finishes.
 */
package com.dravelor.recorder.floatmenu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dravelor.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestDrawOverlayPermissionActivityTest {

    /** Overlay permission screen: the dialog's OK opens the system's overlay setting for this app. */
    @Test
    public void okOpensOverlaySettingAndFinishes() {
        // setup() takes the activity through create, start and resume, so the dialog is already up
        // when the latest dialog is read on the next line.
        RequestDrawOverlayPermissionActivity activity = Robolectric.buildActivity(RequestDrawOverlayPermissionActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Advances the main looper 400 ms, so main-thread work posted by the click, including work
        // delayed up to that long, runs before the started intent is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
        assertTrue(activity.isFinishing());
    }
}
