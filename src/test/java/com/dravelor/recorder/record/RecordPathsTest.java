package com.dravelor.recorder.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordPathsTest {

    @Test
    public void albumDirEqualsTheParentPathOfARecording() {
        String dir = RecordPaths.getOriginalDir();
        File recording = new File(dir, "20240101_120000.mp4");

        assertTrue(new File(dir).isDirectory());
        // The video list strips the file name from the path and compares what is left.
        assertEquals(dir, recording.getAbsolutePath().replace(recording.getName(), ""));
    }
}
