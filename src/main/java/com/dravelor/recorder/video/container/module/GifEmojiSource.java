/*
 * Serves GIF frames through the FrameProvider interface, using a GifDrawable from the
 * pl.droidsonroids.gif library loaded from a file path. If loading fails, each method falls back
 * to a default: frame index and count 0, no bitmap, and a ready state of true.
 */
package com.dravelor.recorder.video.container.module;

import android.graphics.Bitmap;

import java.io.IOException;

public class GifEmojiSource implements FrameProvider {

    private pl.droidsonroids.gif.GifDrawable gifDrawable;

    public GifEmojiSource(String path){
        try {
            // The IOException is printed and dropped, which leaves gifDrawable null.
            gifDrawable = new pl.droidsonroids.gif.GifDrawable(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCurrentFrame() {
        return gifDrawable != null ? gifDrawable.getCurrentFrameIndex() :0 ;
    }

    @Override
    public int getFrameCount() {
        return gifDrawable != null ? gifDrawable.getNumberOfFrames() : 0;
    }

    @Override
    public boolean isReady() {
        return gifDrawable == null || gifDrawable.isRunning();
    }

    @Override
    public void release() {
        if(gifDrawable != null){
            gifDrawable.recycle();
        }
    }

    @Override
    public Bitmap getFrame(int index) {
        // Seeks the drawable to the given frame and returns that frame's bitmap.
        return gifDrawable != null ? gifDrawable.seekToFrameAndGet(index) : null;
    }


}
