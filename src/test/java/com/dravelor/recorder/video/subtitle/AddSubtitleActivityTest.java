/*
 * Checks that typing a text on the subtitle screen and saving it stores one subtitle from the
 * cursor, at 0, to 5000 ms in the shared player info. The screen is started through
 * AddSubtitleActivity.launch from a plain caller, and the captured intent is used to build it.
 * tearDown idles the main looper, destroys the screen and clears PlayerInfoHolder, so the next
 * test starts with no subtitles.
 */
package com.dravelor.recorder.video.subtitle;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dravelor.recorder.R;
import com.dravelor.recorder.TestMediaStore;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.video.player.info.PlayerInfoHolder;
import com.dravelor.recorder.video.player.info.VideoEditPlayerInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddSubtitleActivityTest {
    /**
     * Held as a field so tearDown can destroy it; each test must assign it, or tearDown fails on
     * null.
     */
    private ActivityController<AddSubtitleActivity> controller;

    @After
    public void tearDown() {
        // Lets ButterKnife take clicks again (it waits for the main thread after each click).
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        PlayerInfoHolder.clearInfo();
    }

    @Test
    public void aTypedTextIsKeptAsASubtitleOfFiveSecondsFromTheCursor() throws Exception {
        TestMediaStore.install();
        String path = TestMediaStore.addVideo(RecordPaths.getOriginalDir(), "clip.mp4", 12000, 100);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // launch only fires an intent from the caller; that intent is then built into the screen
        // under test.
        AddSubtitleActivity.launch(caller, path);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        controller = Robolectric.buildActivity(AddSubtitleActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AddSubtitleActivity activity = controller.get();

        // Opens the text input, fills it, and confirms with the finish button.
        activity.findViewById(R.id.btn_subtitle_add).performClick();
        ((EditText) activity.findViewById(R.id.et_text)).setText("Hello");
        activity.findViewById(R.id.riv_text_finish).performClick();
        // Runs what the finish click posted before the save click, so the new subtitle exists when
        // the screen saves.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_save).performClick();

        assertTrue(activity.isFinishing());
        VideoEditPlayerInfo.ClipListInfo clips = PlayerInfoHolder.getInfo().clipListInfo;
        assertEquals(1, clips.clips.size());
        assertEquals("Hello", clips.clips.get(0).getText());
        // The cursor was never moved, so the subtitle starts at 0 and ends 5000 ms later.
        assertEquals(0, clips.clips.get(0).getStartTime());
        assertEquals(5000, clips.clips.get(0).getEndTime());
    }
}
