/*
 * Opens the background-picture screen on a video from the test media store and checks that it
 * stays open, shows the background-image title and has inflated its picture list.
 */
package com.dravelor.recorder.video.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddBGPictureActivityTest {

    @Test
    public void opensOnTheEditPlayerWithItsToolPanel() throws Exception {
        TestMediaStore.install();
        // TestMediaStore must be installed before a video can be added to it; the returned path is
        // what the screen receives.
        String video = TestMediaStore.addVideo(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "b.mp4", 3000, 1);
        // The video path is sent under this extra key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBGPictureActivity.class).putExtra("extra_video_path", video);
        AddBGPictureActivity activity = Robolectric.buildActivity(AddBGPictureActivity.class, intent).setup().get();
        // Lets any work posted during setup run before the screen's state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.background_image), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(activity.findViewById(R.id.add_picture_recyclerView));
    }
}
