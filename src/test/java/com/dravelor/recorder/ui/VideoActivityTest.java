/*
 * Plays a recording in VideoActivity under Robolectric. The file is added to the test MediaStore
 * in the original-recordings directory, and its path is passed in "key_video_path". One test
 * checks the shown name and length and the play, pause and delete controls. The other checks that
 * a video the user paused stays paused after the activity goes through pause and resume.
 */
package com.dravelor.recorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.TestMediaStore;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.widget.TextureVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /** Opens the player on a 65 s recording of the given name. */
    private static ActivityController<VideoActivity> open(String name) throws Exception {
        TestMediaStore.install();
        // 65000 is the length in milliseconds that the player and the time label report below.
        String path = TestMediaStore.addVideo(RecordPaths.getOriginalDir(), name, 65000, 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("key_video_path", path);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    @Test
    public void playsTheFileWithNameTimeAndControls() throws Exception {
        VideoActivity activity = open("play.mp4").get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("play.mp4", ((TextView) activity.findViewById(R.id.file_name)).getText().toString());
        // 65000 ms is 65 s, which is shown as one minute and five seconds.
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.total_time)).getText().toString());
        assertEquals(65000, ((TextureVideoView) activity.findViewById(R.id.textTureVideoView)).getDuration());

        // ButterKnife ignores a second click until the main looper has run, so it idles between.
        activity.findViewById(R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After pause the start button is shown again and the pause button is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_pause).getVisibility());

        activity.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Delete hands over to DeleteDialogActivity rather than removing the file on this screen.
        assertEquals(DeleteDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVideoTheUserPausedStaysPausedWhenTheScreenComesBack() throws Exception {
        ActivityController<VideoActivity> controller = open("hold.mp4");
        VideoActivity activity = controller.get();
        // Lets a second of playback pass so the position has moved past the start before pausing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.btn_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextureVideoView video = activity.findViewById(R.id.textTureVideoView);
        // The position at the moment of pausing; playback that resumed by itself would move it on
        // during the idle below.
        int pausedAt = video.getCurrentPosition();

        // The user leaves the screen and comes back: the video must not start again by itself.
        controller.pause().resume();
        // Two seconds of looper time is enough for any resumed playback to change the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(pausedAt, video.getCurrentPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_start).getVisibility());
    }
}
