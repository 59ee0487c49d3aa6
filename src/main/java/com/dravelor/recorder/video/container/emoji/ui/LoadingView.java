/*
 * Full-area overlay that plays a Lottie animation while visible and stops it when hidden. It
 * registers itself as its own touch listener and consumes every touch, so views underneath get no
 * input while it shows.
 */
package com.dravelor.recorder.video.container.emoji.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelor.recorder.R;

public class LoadingView extends FrameLayout implements View.OnTouchListener {

    private LottieAnimationView animationView;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The animation view exists only after inflation, so show and hide must not be called
        // before this runs.
        animationView = findViewById(R.id.anim_view);
        setOnTouchListener(this);
    }

    public void show() {
        setVisibility(VISIBLE);
        animationView.playAnimation();
    }

    public void hide() {
        setVisibility(GONE);
        animationView.cancelAnimation();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, which blocks touches from reaching the views below
        // the overlay.
        return true;
    }
}
