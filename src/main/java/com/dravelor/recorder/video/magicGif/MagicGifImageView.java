/*
 * A GIF view that moves with the finger. On DOWN it records the raw screen point and shifts the
 * view by the event's x and y minus 150 on each axis. Each MOVE adds the change in raw coordinates
 * since the last event, so the parent's coordinate frame doesn't affect the drag. It consumes
 * every event, and the container forwards its own events to it while recording.
 */
package com.dravelor.recorder.video.magicGif;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import pl.droidsonroids.gif.GifImageView;

public class MagicGifImageView extends GifImageView {

    private int viewWidth, viewHeight;
    float lastRawX;
    float lastRawY;
    float rawX;
    float rawY;

    public MagicGifImageView(Context context) {
        super(context, null);
    }

    public MagicGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //处理触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                setX(getX() + (rawX - lastRawX));
                setY(getY() + (rawY - lastRawY));

                lastRawX = rawX;
                lastRawY = rawY;
                break;
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                setX(getX() + event.getX() - 150);
                setY(getY() + event.getY() - 150);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }
}
