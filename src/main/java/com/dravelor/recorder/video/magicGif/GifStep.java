/*
 * Holds one recorded placement of the overlay GIF: the video time window it covers, its zoom
 * percent, and the overlay's positions sampled during the gesture, plus two frame sources opened
 * on the same path. The container reads the window, zoom and frame count, then asks getPositionAt
 * and getFrame for what to draw at a given playback time.
 */
package com.dravelor.recorder.video.magicGif;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.dravelor.recorder.video.container.module.FrameProvider;
import com.dravelor.recorder.video.container.module.GifEmojiSource;

import java.util.ArrayList;

public class GifStep {
    private long startTime;
    private long endTime;
    private ArrayList<Keyframe> keyframes;
    private String videoPath;
    private FrameProvider frameReader;
    /**
     * Two sources on the same path: one only answers the frame count, the other returns the
     * frames.
     */
    private FrameProvider frameCounter;
    private int zoomPercent = 100;

    public GifStep(String videoPath, long startTime, long endTime, ArrayList<Keyframe> keyframes, int zoomPercent) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.keyframes = keyframes;
        this.videoPath = videoPath;
        this.zoomPercent = zoomPercent;
        frameCounter = new GifEmojiSource(videoPath);
        frameReader = new GifEmojiSource(videoPath);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getZoomPercent(){
        return zoomPercent;
    }

    public int getFrameCount() {
        return frameCounter != null ? frameCounter.getFrameCount() : 1;
    }

    public Bitmap getFrame(int index) {
        return frameReader.getFrame(index);
    }

    /**
     * Assumes keyframes are in ascending time. It takes an exact match, otherwise the last
     * keyframe at or before time, and switches to the next later one only when that one is
     * strictly nearer. With keyframes at 0 ms (10,10) and 100 ms (50,50): at time 70, 30 < 70
     * gives (50,50); at time 40, 60 is not < 40, so (10,10). An empty list gives (0,0). The
     * keyframe's own PointF is returned.
     */
    public PointF getPositionAt(long time) {
        long lastTime = 0;

        PointF pointF = new PointF(0, 0);
        for (Keyframe keyframe : keyframes) {
            long keyframeTime = keyframe.getTime();
            if (time == keyframeTime) {
                pointF = keyframe.getPosition();
                break;
            } else if (keyframeTime <= time) {
                lastTime = keyframeTime;
                pointF = keyframe.getPosition();
            } else if (keyframeTime > time) {
                // 下一时刻没有换位置就还画上一个位置
                if (keyframeTime - time < time - lastTime) {
                    pointF = keyframe.getPosition();
                }
                break;
            }
        }
        return pointF;
    }

    /**
     * Playback time in ms, taken from MediaPlayer positions, and the overlay's top-left in
     * container coordinates.
     */
    public static class Keyframe {
        long time;
        PointF position;

        public Keyframe(long time, PointF position) {
            this.time = time;
            this.position = position;
        }

        public long getTime() {
            return time;
        }

        public PointF getPosition() {
            return position;
        }
    }

}
