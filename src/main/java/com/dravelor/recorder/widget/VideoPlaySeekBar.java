/*
 * Places a single thumb child over a separately supplied ProgressBar and lets the user drag along
 * the width to set progress. Each touch becomes a progress value that is pushed into the bar. A
 * relayout then centres the thumb at the matching x, and the SeekListener hears of every change.
 * Until setProgressBar is called, touches and setProgress do nothing and the child is not
 * positioned.
 */
package com.dravelor.recorder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dravelor.recorder.R;

public class VideoPlaySeekBar extends ViewGroup {
    private ProgressBar bar;
    private int padding;
    private float touchX;
    private SeekListener seekListener;
    private boolean released = true;

    public VideoPlaySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoPlaySeekBar);
        // Styleable index 0 is the horizontal inset at each end of the track, default 0.
        padding = (int) typedArray.getDimension(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (bar != null && getChildCount() > 0) {
            float max = bar.getMax();
            float progress = bar.getProgress();
            View child = getChildAt(0);
            // The child's centre sits at padding plus the progress fraction of the inner width:
            // width 500, padding 20, progress 30 of 100 and a 40 px child give left 0.3 × 460 − 20
            // + 20 = 138, so the centre is at 158.
            int left = (int) (progress / max * (getMeasuredWidth() - padding * 2) - child.getMeasuredWidth() / 2 + padding);
            int top = (getMeasuredHeight() - child.getMeasuredHeight()) / 2;
            int right = left + child.getMeasuredWidth();
            int bottom = top + child.getMeasuredHeight();
            child.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so that onLayout has their measured sizes.
        measureChildren( widthMeasureSpec, heightMeasureSpec );
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }

    public void setProgress(int progress) {
        if (bar != null) {
            bar.setProgress(progress);
            requestLayout();
            if (seekListener != null) {
                seekListener.onSeek(progress);
            }
        }
    }

    public void setProgressBar(ProgressBar bar) {
        this.bar = bar;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        // Always claims the event so the rest of the gesture keeps arriving here.
        return true;
    }

    private void handleTouch(MotionEvent event) {
        if (bar != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    released = false;
                    seekToTouch(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    seekToTouch(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    released = true;
                    break;
            }
        }
    }

    private void seekToTouch(MotionEvent event) {
        float max = bar.getMax();
        float range = getMeasuredWidth() - padding * 2;
        touchX = event.getX();
        // x 250 on a 500 px view with padding 20 gives rate 230 / 460 = 0.5 and progress 50 of
        // 100; touches inside the padding give a rate below 0 or above 1.
        float rate = (touchX - padding) / range;
        int progress = (int) (max * rate);
        setProgress(progress);
    }

    public void setOnSeekBarListener(SeekListener listener) {
        this.seekListener = listener;
    }

    public interface SeekListener {
        void onSeek(int progress);
    }

    public boolean getReleased() {
        return released;
    }
}
