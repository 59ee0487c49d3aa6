/*
 * Robolectric tests of PhotoActivity's viewer actions on one real PNG. setUp installs the fake
 * MediaStore and adds a screenshot through GalleryMedia. open starts the viewer through
 * PhotoActivity.start and builds the activity from the intent that call produced. The tests check
 * that delete hands the path to DeleteDialogActivity and keeps the viewer open, that share opens a
 * chooser with an image send, and that close finishes the viewer and leaves the file in place.
 */
package com.dravelor.recorder.ui.main.photo;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.ui.gallery.GalleryMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    private String path;

    @Before
    public void setUp() throws Exception {
        GalleryMedia.install();
        // The current time is used as the time taken, so the photo is dated now.
        path = GalleryMedia.addPhoto("Pictures/Screenshots/", "shot.png", System.currentTimeMillis());
    }

    private PhotoActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // start is called with the application context, so its intent is queued on the
        // application's shadow and carries the same extras the viewer receives in use.
        PhotoActivity.start(app, path);
        return Robolectric.buildActivity(PhotoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** ButterKnife's click debouncing re-enables clicks on the next main-looper turn. */
    private static void click(PhotoActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAsksToConfirmTheDeletionOfThatPhoto() {
        PhotoActivity activity = open();
        click(activity, R.id.delete);
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeleteDialogActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(path, confirm.getStringExtra("extra_file_path"));
        // The viewer stays open while the confirmation screen decides whether to delete.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareOffersThePhotoToOtherApps() {
        PhotoActivity activity = open();
        click(activity, R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void closeLeavesTheViewerAndKeepsThePhoto() {
        PhotoActivity activity = open();
        click(activity, R.id.close);
        assertTrue(activity.isFinishing());
        // Closing only finishes the activity; the photo file is still on disk.
        assertTrue(new File(path).exists());
    }
}
