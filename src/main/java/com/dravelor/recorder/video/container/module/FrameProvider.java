/*
 * Declares a source of bitmaps fetched by frame index, with readiness and release.
 */
package com.dravelor.recorder.video.container.module;

import android.graphics.Bitmap;

public interface FrameProvider {
    boolean isReady();
    int getFrameCount();
    int getCurrentFrame();
    Bitmap getFrame(int frameNum);
    void release();
}
