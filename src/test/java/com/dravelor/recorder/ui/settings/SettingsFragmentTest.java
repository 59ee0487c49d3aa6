/*
 * Checks the settings page of the main screen. Each row opens a dialog or flips a flag, and the
 * value shown on the row comes back from storage. choose() taps a row, finds its dialog by the
 * "VIDEO_SETTING_DLG" tag and clicks the option whose label matches. Results are checked through
 * Preferences and UserPrefs. Several tests build a second MainActivity with openSettings(), to
 * show that the row text is read from storage and not just left in the old view. One test
 * registers an emulated AVC encoder so the quality dialog has options, and one stops the activity
 * while background work is still held up.
 */
package com.dravelor.recorder.ui.settings;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ShellTestSupport;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.prefs.UserPrefs;
import com.dravelor.recorder.utils.video.Pair;
import com.dravelor.recorder.utils.video.VideoResolutionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The main screen, already on the settings page, built fresh before each test.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        ShellTestSupport.reset();
        ShellTestSupport.returningUser();
        main = openSettings();
    }

    /**
     * Each call builds a new MainActivity, so values it shows must come from storage.
     */
    private static MainActivity openSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String rowValue(MainActivity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.tv_item_value)).getText().toString();
    }

    /** Taps the row, then the option with the given label in the dialog it opens. */
    private static void choose(MainActivity activity, int rowId, String label) {
        activity.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The video setting dialogs all use this tag; the cast fails if the row opened no dialog.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VIDEO_SETTING_DLG");
        LinearLayout group = dialog.getDialog().findViewById(R.id.setting_dlg_radio_group);
        // Every option whose label matches is clicked. If none matches, nothing is clicked and the
        // test's assertions fail.
        for (int i = 0; i < group.getChildCount(); i++) {
            View item = group.getChildAt(i);
            if (label.equals(((TextView) item.findViewById(R.id.radio_name)).getText().toString())) {
                item.findViewById(R.id.radio_item).performClick();
            }
        }
        // Idling runs the click's stored changes and the dialog's removal before the caller checks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orientationChoiceIsStoredAsTheRecorderReadsItAndShownAgain() {
        choose(main, R.id.item_video_orientation, "Landscape");

        // Landscape is stored as 90, and the stored size turns wider than tall to match.
        assertEquals(90, Preferences.getRecordOrientation());
        assertTrue(Preferences.getVideoWidth() > Preferences.getVideoHeight());
        assertEquals("Landscape", rowValue(main, R.id.item_video_orientation));
        // Picking an option also closes the dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("VIDEO_SETTING_DLG"));

        assertEquals("Landscape", rowValue(openSettings(), R.id.item_video_orientation));
    }

    @Test
    public void portraitChoiceIsStoredAsZero() {
        choose(main, R.id.item_video_orientation, "Portrait");

        // Portrait is stored as 0, with a size taller than wide.
        assertEquals(0, Preferences.getRecordOrientation());
        assertTrue(Preferences.getVideoWidth() < Preferences.getVideoHeight());
        assertEquals("Portrait", rowValue(main, R.id.item_video_orientation));
    }

    @Test
    public void resolutionChoiceUnderAutoQualityStoresTheBitrateOfThatResolution() {
        choose(main, R.id.item_video_resolution, "480p");

        assertEquals("480p", Preferences.getVideoResolution());
        // With auto quality, 480p stores a bitrate of 1024 × 1024 × 2 = 2,097,152 under BIT_RATE.
        assertEquals(1024 * 1024 * 2, Preferences.getGlobal().getInt("BIT_RATE", -1));
    }

    @Test
    public void leavingTheAppWhileANewResolutionIsAppliedStillClosesItsDialog() throws Exception {
        // The background pool is kept busy, so the watermark work that the new resolution starts
        // ends only after the app went away.
        final CountDownLatch busy = new CountDownLatch(1);
        // Each blocking task holds a pool thread until the latch is released.
        for (int i = 0; i < 4; i++) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        busy.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        choose(controller.get(), R.id.item_video_resolution, "480p");

        // After onSaveInstanceState, a plain fragment transaction commit throws
        // IllegalStateException. The dialog must still be gone once the held-up work ends in this
        // state.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // Releases the blocked tasks, so the work the new resolution queued can run.
        busy.countDown();
        // Polls for up to 200 × 25 ms = 5 s, idling the main looper each time so results posted
        // from the pool are handled.
        for (int i = 0; i < 200 && controller.get().getSupportFragmentManager().findFragmentByTag("VIDEO_SETTING_DLG") != null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("VIDEO_SETTING_DLG"));
    }

    @Test
    public void countdownChoiceIsStoredAndShown() {
        choose(main, R.id.item_count_down, "No countdown");

        // No countdown is stored as 0 seconds.
        assertEquals(0, Preferences.getCountDownTime());
        assertEquals("No countdown", rowValue(openSettings(), R.id.item_count_down));
    }

    @Test
    public void qualityLabelIsStoredWithTheChoiceAndShownAgain() {
        // An AVC encoder, so the dialog lists the qualities it supports.
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setIsEncoder(true).setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{highLevel51()})
                        .build()).build());

        choose(main, R.id.item_video_quality, "4 Mbps");

        // The choice is kept as index 2.
        assertEquals(2, UserPrefs.getUserQualityChoice());
        // After the choice, 1280 by 720 maps to 4,000,000 bits per second.
        assertEquals(Integer.valueOf(4000000), VideoResolutionHelper.getBitrate(new Pair<>(1280, 720)));
        assertEquals("4 Mbps", rowValue(openSettings(), R.id.item_video_quality));
    }

    private static MediaCodecInfo.CodecProfileLevel highLevel51() {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        return level;
    }

    @Test
    public void withoutAnEncoderOnlyAutoQualityIsOffered() {
        main.findViewById(R.id.item_video_quality).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("VIDEO_SETTING_DLG");

        LinearLayout group = dialog.getDialog().findViewById(R.id.setting_dlg_radio_group);
        // With no encoder registered, the dialog lists a single option.
        assertEquals(1, group.getChildCount());
    }

    @Test
    public void toggleRowsFlipTheirStoredFlags() {
        main.findViewById(R.id.item_record_audio).performClick();
        main.findViewById(R.id.item_watermark).performClick();
        main.findViewById(R.id.item_hide_float_window_when_record).performClick();

        // After one tap each, audio reads off while watermark and hiding the floating window read
        // on.
        assertFalse(Preferences.isRecordAudio());
        assertTrue(Preferences.isWatermark());
        assertTrue(Preferences.isHideFloatingWindow());
    }

    @Test
    public void shakeToStopDialogTurnsItOnAndTheRowSaysSo() {
        main.findViewById(R.id.item_stop_recording).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SHAKE_TO_STOP_DLG");

        // The toggle sits in the dialog fragment's own view, found through getView().
        dialog.getView().findViewById(R.id.iv_toggle_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Preferences.isShakeToStop());
        // The row's value changes to the enabled text once the dialog turns the setting on.
        assertEquals(main.getString(R.string.enable_shake_to_stop_record), rowValue(main, R.id.item_stop_recording));
    }

    @Test
    public void infoRowsShowVersionAndSaveLocation() {
        TextView version = main.findViewById(R.id.item_version).findViewById(R.id.tv_item_description);
        TextView location = main.findViewById(R.id.item_save_location).findViewById(R.id.tv_item_description);

        // The version row shows "1.0"; the save location row only needs some text.
        assertEquals("1.0", version.getText().toString());
        assertFalse(location.getText().toString().isEmpty());
    }

    @Test
    public void adConsentRowIsHiddenOutsideTheEea() {
        // In the test environment the ad consent row is gone from the layout.
        assertEquals(View.GONE, main.findViewById(R.id.item_ad_setting).getVisibility());
    }
}
