/*
 * Confirms deletions through DeleteDialogActivity against the test MediaStore. When the file has a
 * row, confirming removes the row and the file, posts a TitleEvent carrying the path and finishes.
 * When the row is already gone, the file stays on disk.
 */
package com.dravelor.recorder.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.dravelor.recorder.R;
import com.dravelor.recorder.TestMediaStore;
import com.dravelor.recorder.event.TitleEvent;
import com.dravelor.recorder.record.RecordPaths;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeleteDialogActivityTest {
    /**
     * Title from the last TitleEvent received while this object was registered in confirm().
     */
    private String deletedTitle;

    @Subscribe
    public void onTitle(TitleEvent event) {
        deletedTitle = event.getTitle();
    }

    @Before
    public void setUp() {
        TestMediaStore.install();
    }

    private DeleteDialogActivity confirm(String path) {
        Application app = RuntimeEnvironment.getApplication();
        // start() issues an intent; the shadowed application hands it back so the test can build
        // the activity from it.
        DeleteDialogActivity.start(app, path);
        Intent started = shadowOf(app).getNextStartedActivity();
        DeleteDialogActivity activity = Robolectric.buildActivity(DeleteDialogActivity.class, started).setup().get();
        // Registered only around the click, so this object receives just the event the
        // confirmation produces.
        EventBus.getDefault().register(this);
        try {
            activity.findViewById(R.id.tv_confirm).performClick();
            // Runs work the click posted to the main looper before the checks.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Unregistering in finally keeps a failed click from leaving this object on the
            // default bus for later tests.
            EventBus.getDefault().unregister(this);
        }
        return activity;
    }

    @Test
    public void confirmDeletesTheRowAndTheFile() throws Exception {
        String path = TestMediaStore.addVideo(RecordPaths.getOriginalDir(), "gone.mp4", 3000, 100);
        DeleteDialogActivity activity = confirm(path);
        assertEquals(0, TestMediaStore.rows(path));
        assertFalse(new File(path).exists());
        assertEquals(path, deletedTitle);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFileWithoutMediaStoreRowIsKept() throws Exception {
        String path = TestMediaStore.addVideo(RecordPaths.getOriginalDir(), "kept.mp4", 3000, 100);
        // Removes the MediaStore row whose DATA column equals the path, leaving the file itself on
        // disk.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{path});
        confirm(path);
        assertTrue(new File(path).exists());
    }
}
