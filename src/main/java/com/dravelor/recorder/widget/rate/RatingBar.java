/*
 * A row of five star views that start hidden and pop in one after another, reporting taps as
 * ratings 1 to 5 to a single listener. onFinishInflate finds the stars by id, hides them, wires
 * their clicks and schedules the staggered animation. onClick maps the tapped view to its rating.
 */
package com.dravelor.recorder.widget.rate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;

public class RatingBar extends LinearLayout implements View.OnClickListener {
    protected ImageView starOne;
    protected ImageView starTwo;
    protected ImageView starThree;
    protected ImageView starFour;
    protected ImageView starFive;
    private OnRatingClickListener listener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated children must contain these five ids. Each star is hidden before it
        // animates so it does not show at full size first.
        starOne = findViewById(R.id.start_one);
        starTwo = findViewById(R.id.start_two);
        starThree = findViewById(R.id.start_three);
        starFour = findViewById(R.id.start_four);
        starFive = findViewById(R.id.start_five);
        starOne.setVisibility(INVISIBLE);
        starTwo.setVisibility(INVISIBLE);
        starThree.setVisibility(INVISIBLE);
        starFour.setVisibility(INVISIBLE);
        starFive.setVisibility(INVISIBLE);
        starOne.setOnClickListener(this);
        starTwo.setOnClickListener(this);
        starThree.setOnClickListener(this);
        starFour.setOnClickListener(this);
        starFive.setOnClickListener(this);
        // After 400 ms, each star starts 80 ms after the one before it. The fifth begins 320 ms
        // after the first.
        ThreadPool.runDelayed(new Runnable() {
            @Override
            public void run() {
                animateStar(starOne, 0);
                animateStar(starTwo, 80);
                animateStar(starThree, 160);
                animateStar(starFour, 240);
                animateStar(starFive, 320);
            }

        }, 400L);

    }

    /**
     * The scale goes from 0.3 to 1.2 between 0 and 240 ms, down to 0.97 by 720 ms, holds until 760
     * ms, rises to 1.01 by 1240 ms, then settles at 1.0 at 1480 ms. All eight animators play
     * together, with start delays setting this order.
     */
    private void animateStar(View star, int delay) {
        star.setVisibility(INVISIBLE);
        ObjectAnimator sX1 = ObjectAnimator.ofFloat(star, "scaleX", 0.3f, 1.2f);
        ObjectAnimator sY1 = ObjectAnimator.ofFloat(star, "scaleY", 0.3f, 1.2f);
        sX1.setDuration(240L);
        sY1.setDuration(240L);

        ObjectAnimator sX2 = ObjectAnimator.ofFloat(star, "scaleX", 1.2f, 0.97f);
        ObjectAnimator sY2 = ObjectAnimator.ofFloat(star, "scaleY", 1.2f, 0.97f);
        sX2.setStartDelay(240);
        sX2.setDuration(480l);
        sY2.setStartDelay(240);
        sY2.setDuration(480l);

        ObjectAnimator sX3 = ObjectAnimator.ofFloat(star, "scaleX", 0.97f, 1.01f);
        sX3.setStartDelay(760L);
        sX3.setDuration(480L);
        ObjectAnimator sY3 = ObjectAnimator.ofFloat(star, "scaleY", 0.97f, 1.01f);
        sY3.setStartDelay(760l);
        sY3.setDuration(480L);

        ObjectAnimator sX4 = ObjectAnimator.ofFloat(star, "scaleX", 1.01f, 1.0f);
        sX4.setStartDelay(1240L);
        sX4.setDuration(240L);
        ObjectAnimator sY4 = ObjectAnimator.ofFloat(star, "scaleY", 1.01f, 1.0f);
        sY4.setStartDelay(1240L);
        sY4.setDuration(240L);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sX1, sX2, sX3, sX4, sY1, sY2, sY3, sY4);

        // The star becomes visible only as its animation starts, so it grows from 0.3 scale.
        star.postDelayed(new Runnable() {
            @Override
            public void run() {
                star.setVisibility(VISIBLE);
                animatorSet.start();
            }
        }, delay);
    }


    @Override
    public void onClick(View v) {
        // A view other than the five stars reports 0.
        int rate = 0;
        if (v == starOne) {
            rate = 1;
        } else if (v == starTwo) {
            rate = 2;
        } else if (v == starThree) {
            rate = 3;
        } else if (v == starFour) {
            rate = 4;
        } else if (v == starFive) {
            rate = 5;
        }
        if (listener != null) {
            // With no listener set, the tap is ignored.
            listener.onRate(rate);
        }
    }

    public void setOnRatingClickListener(OnRatingClickListener listener) {
        this.listener = listener;
    }

    public interface OnRatingClickListener {
        void onRate(int rate);
    }
}
