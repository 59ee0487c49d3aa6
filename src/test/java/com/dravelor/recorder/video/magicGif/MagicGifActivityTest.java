/*
 * Exercises the magic GIF screen on a registered video. A drag on the container records one GIF
 * step that undo removes after confirmation. The seek bar maps progress directly to playback
 * milliseconds, and a missing path closes the screen. A final case shows that a video the player
 * cannot open leaves touch disabled, while play, seek and teardown still run without an
 * invalid-state player call.
 */
package com.dravelor.recorder.video.magicGif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dravelor.recorder.R;
import com.dravelor.recorder.TestMediaStore;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifInfoHandle.class)
public class MagicGifActivityTest {

    /**
     * Down time, event time and meta state are all 0, which is enough for the container's touch
     * handling.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void dragRecordsAGifStepAndUndoRemovesIt() throws Exception {
        TestMediaStore.install();
        String video = TestMediaStore.addVideo(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "m.mp4", 10000, 1);
        // The GIF is written at this path in external storage, and the last step's three frames
        // checked below come from it.
        GifStepTest.writeGif(new File(Environment.getExternalStorageDirectory(), "gif123.gif"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicGifActivity.class).putExtra("VIDEO_PATH", video);
        MagicGifActivity activity = Robolectric.buildActivity(MagicGifActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        MagicGifContainer container = activity.findViewById(R.id.magic_gif_container);
        float x = container.getWidth() / 2f;
        float y = container.getHeight() / 2f;
        // The down event at the centre must be accepted, or the move and up would never reach the
        // drag handling.
        assertTrue(container.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y)));
        container.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 20, y + 20));
        container.onTouchEvent(touch(MotionEvent.ACTION_UP, x + 20, y + 20));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, container.getGifBeans().size());
        assertEquals(3, container.getLastStep().getFrameCount());
        View undo = activity.findViewById(R.id.magic_gif_undo_btn);
        // Recording a step makes undo clickable.
        assertTrue(undo.isClickable());

        undo.performClick();
        // ButterKnife takes the next click only after the main looper ran once more.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.magic_gif_undo_layout).getVisibility());
        // Undo first shows a confirm layout, and only its OK button removes the step and makes
        // undo unclickable again.
        activity.findViewById(R.id.magic_gif_undo_ok).performClick();
        assertEquals(0, container.getGifBeans().size());
        assertFalse(undo.isClickable());
    }

    @Test
    public void draggingTheSeekBarSeeksToItsMilliseconds() throws Exception {
        TestMediaStore.install();
        String video = TestMediaStore.addVideo(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "s.mp4", 10000, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicGifActivity.class).putExtra("VIDEO_PATH", video);
        MagicGifActivity activity = Robolectric.buildActivity(MagicGifActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = activity.findViewById(R.id.magic_gif_seek_bar);

        // Calls the listener directly as a user change. Progress is in milliseconds, so 4000 seeks
        // the player to 4000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4000, true);
        shadowOf(Looper.getMainLooper()).idle();

        // The bar's maximum is the video's 10000 ms length.
        assertEquals(10000, bar.getMax());
        assertEquals(4000, ((MagicGifContainer) activity.findViewById(R.id.magic_gif_container)).getMediaCurrenPositon());
    }

    @Test
    public void missingVideoPathClosesTheScreen() {
        // The intent carries no VIDEO_PATH, so the screen finishes in onCreate.
        MagicGifActivity activity = Robolectric.buildActivity(MagicGifActivity.class).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVideoThePlayerCannotOpenLeavesTheScreenUsableAndClosable() throws Exception {
        TestMediaStore.install();
        String video = TestMediaStore.addVideo(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "u.mp4", 10000, 1);
        // Setting the data source of this path throws, so the player never becomes prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(video), new IOException("no decoder"));
        // A real player throws on calls in a state they are not meant for; the shadow does when asked.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                // With ASSERT, any player call made in the wrong state fails the test.
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            }
        });
        // The static flag is forced on so the play click below is not dropped by a debounce left
        // by an earlier click.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicGifActivity.class).putExtra("VIDEO_PATH", video);
        ActivityController<MagicGifActivity> controller = Robolectric.buildActivity(MagicGifActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MagicGifContainer container = controller.get().findViewById(R.id.magic_gif_container);

        // With no playable video the container refuses the touch, so no step can be recorded.
        assertFalse(container.onTouchEvent(touch(MotionEvent.ACTION_DOWN, container.getWidth() / 2f, container.getHeight() / 2f)));
        controller.get().findViewById(R.id.magic_gif_play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = controller.get().findViewById(R.id.magic_gif_seek_bar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4000, true);
        // Play, seek and the full teardown all run against the unprepared player, and the ASSERT
        // behaviour set above makes any call in the wrong state fail the test.
        controller.pause().stop().destroy();
    }
}
