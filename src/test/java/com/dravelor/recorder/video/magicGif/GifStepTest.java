/*
 * Checks GifStep with a three-frame GIF written to a temporary folder: the frame count comes from
 * the file, and a position lookup picks the keyframe nearest in time. The shadow named in the
 * config handles GIF decoding on the host, and writeGif is shared with the activity tests.
 */
package com.dravelor.recorder.video.magicGif;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifInfoHandle.class)
public class GifStepTest {

    /** A 2x2 GIF of three frames (red, green, blue), 100 ms each. */
    static final byte[] THREE_FRAMES = {71, 73, 70, 56, 57, 97, 2, 0, 2, 0, -127, 0, 0, -1, 0, 0, 0, -1, 0, 0,
            0, -1, -1, -1, -1, 33, -1, 11, 78, 69, 84, 83, 67, 65, 80, 69, 50, 46, 48, 3, 1, 0, 0, 0, 33, -7, 4, 0,
            10, 0, 0, 0, 44, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 4, 4, 65, 16, 5, 0, 33, -7, 4, 0, 10, 0, 0, 0, 44, 0, 0,
            0, 0, 2, 0, 2, 0, 0, 2, 4, 12, -61, 48, 5, 0, 33, -7, 4, 0, 10, 0, 0, 0, 44, 0, 0, 0, 0, 2, 0, 2, 0, 0,
            2, 4, 20, 69, 81, 5, 0, 59};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent folders so callers can write into external storage as well as into
     * the temporary folder.
     */
    static void writeGif(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(THREE_FRAMES);
        out.close();
    }

    @Test
    public void frameCountIsTheGifsFramesNotItsDuration() throws Exception {
        File gif = tmp.newFile("a.gif");
        writeGif(gif);
        // The step spans 0 to 1000, yet the count is the three frames held in the file.
        GifStep step = new GifStep(gif.getPath(), 0, 1000, new ArrayList<GifStep.Keyframe>(), 100);
        assertEquals(3, step.getFrameCount());
    }

    @Test
    public void positionIsTheNearestKeyframe() {
        ArrayList<GifStep.Keyframe> keyframes = new ArrayList<>();
        // Keyframes at 100 and 140. At 125 the gaps are 25 and 15, so the one at 140 gives x 2. At
        // 115 the gaps are 15 and 25, so the one at 100 gives x 1.
        keyframes.add(new GifStep.Keyframe(100, new PointF(1, 1)));
        keyframes.add(new GifStep.Keyframe(140, new PointF(2, 2)));
        GifStep step = new GifStep("/nowhere.gif", 100, 140, keyframes, 100);
        assertEquals(2f, step.getPositionAt(125).x, 0f);
        assertEquals(1f, step.getPositionAt(115).x, 0f);
    }
}
