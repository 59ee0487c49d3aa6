/*
 * Opens the plain preview screen from the intent its start helper builds and checks the player,
 * the file name, and the delete action's hand-off to the delete dialog. A pause and resume then
 * checks that the player is replaced rather than added a second time. A separate case shows that
 * an empty path ends the screen during onCreate.
 */
package com.dravelor.recorder.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.TestMediaStore;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.video.player.VideoPreviewPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {

    @Test
    public void showsThePlayerWithFileNameAndActions() throws Exception {
        TestMediaStore.install();
        // The caller and the screen look the clip up through this path, and its file name is what
        // the screen shows.
        String path = TestMediaStore.addVideo(RecordPaths.getOriginalDir(), "preview.mp4", 5000, 100);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPreviewActivity.start(caller, path, true, 2);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<VideoPreviewActivity> controller = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup();
        // The player is attached after a delay, so the looper is advanced a full second before the
        // view tree is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VideoPreviewActivity activity = controller.get();

        ViewGroup parent = activity.findViewById(R.id.fl_parent);
        // The player is the last child added to the parent layout.
        assertTrue(parent.getChildAt(parent.getChildCount() - 1) instanceof VideoPreviewPlayer);
        assertEquals("preview.mp4", ((TextView) activity.findViewById(R.id.file_name)).getText().toString());

        activity.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeleteDialogActivity.class.getName(), delete.getComponent().getClassName());
        // The position 2 given to start travels on to the delete dialog, and the -1 default shows
        // when it got lost.
        assertEquals(2, delete.getIntExtra("extra_video_position", -1));

        // A second resume replaces the player instead of stacking another one.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Counts every player child instead of checking the last one, since a stacked duplicate
        // would sit beside the new player.
        int players = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof VideoPreviewPlayer) {
                players++;
            }
        }
        assertEquals(1, players);
        controller.destroy();
    }

    @Test
    public void anUnreadableFileClosesThePreview() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The empty path cannot be read, so only create is run below.
        VideoPreviewActivity.start(caller, "");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Android skips the later lifecycle steps of an activity that finishes in onCreate.
        VideoPreviewActivity activity = Robolectric.buildActivity(VideoPreviewActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }
}
