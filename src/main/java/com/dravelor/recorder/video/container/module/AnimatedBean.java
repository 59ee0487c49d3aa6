package com.dravelor.recorder.video.container.module;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * An animated emoji (type 5): its frames come from a FrameProvider such as GifEmojiSource and
 * loop over duration milliseconds.
 */
public class AnimatedBean extends FilterableBean {

    private FrameProvider frames;
    private int duration;
    private int lastTime;

    public AnimatedBean(RectF bound, EmojiBean emoji, FrameProvider frames, int duration) {
        super(bound, emoji);
        this.frames = frames;
        this.duration = duration;
    }

    @Override
    public int getType() {
        return 5;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Share of the loop shown last, from 0 to 1.
     */
    public float getProgress() {
        return duration > 0 ? lastTime * 1f / duration : 0;
    }

    /**
     * The frame shown ms milliseconds into the loop.
     */
    public Bitmap getFrameBitmap(int ms) {
        lastTime = ms;
        int count = frames.getFrameCount();
        if (count <= 0 || duration <= 0) {
            return getBitmap();
        }
        return frames.getFrame(Math.min(count - 1, (int) ((long) ms * count / duration)));
    }

    @Override
    public void recycle() {
        super.recycle();
        frames.release();
    }

    public interface AnimatedBeanListener {
        void onTimelineChanged();
    }
}
