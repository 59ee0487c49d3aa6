/*
 * RadioGroup that pops the newly checked button with a short scale animation, returns the
 * previously checked one to normal size, and then forwards the change to an outside listener. init
 * registers the group as its own listener on the superclass. The overridden
 * setOnCheckedChangeListener only stores the outside listener, so onCheckedChanged always runs
 * first and calls it. lastChecked and lastAnimator carry the previous selection from one change to
 * the next.
 */
package com.dravelor.recorder.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class AnimatedRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {
    private OnCheckedChangeListener listener;
    private View lastChecked = null;
    private ScaleAnimator lastAnimator = null;

    /**
     * Animates the target's scaleX and scaleY together from 1.0 to an end value over 200 ms. The
     * interpolator's control points lie outside 0..1, so the scale overshoots and dips before
     * settling.
     */
    public static class ScaleAnimator extends ValueAnimator {
        private View target;

        public ScaleAnimator(View target) {
            this.target = target;
            setFloatValues(new float[]{1.0f, 1.2f});
            setDuration(200);
            setInterpolator(PathInterpolatorCompat.create(0.32f, 3.5f, 0.17f, -0.31f));
            addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = ((Float) animation.getAnimatedValue()).floatValue();
                    ScaleAnimator.this.target.setScaleX(scale);
                    ScaleAnimator.this.target.setScaleY(scale);
                }
            });
        }

        public ScaleAnimator(View target, float to) {
            this.target = target;
            setFloatValues(new float[]{1.0f, to});
            setDuration(200);
            setInterpolator(PathInterpolatorCompat.create(0.32f, 3.5f, 0.17f, -0.31f));
            addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = ((Float) animation.getAnimatedValue()).floatValue();
                    ScaleAnimator.this.target.setScaleX(scale);
                    ScaleAnimator.this.target.setScaleY(scale);
                }
            });
        }

        @Override
        public void start() {
            // An animator built for a null view never starts, so its update listener never touches
            // a missing target.
            if (this.target != null) {
                super.start();
            }
        }
    }

    public AnimatedRadioGroup(Context context) {
        super(context);
        init();
    }

    public AnimatedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // Calls super because the override below would only store the group in the
        // outside-listener field.
        super.setOnCheckedChangeListener(this);
    }

    // The group listens to itself; outside listeners are forwarded from onCheckedChanged.
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View current = group.findViewById(checkedId);
        // clearCheck reports id -1, which finds no view, so that case does nothing here, and
        // neither does an id whose button is unchecked. Every child must be a RadioButton for the
        // cast to succeed.
        if (current != null && ((RadioButton) current).isChecked()) {
            int i = 0;
            while (i < group.getChildCount()) {
                getChildAt(i).setAnimation(null);
                i++;
            }
            ScaleAnimator scaleAnimator = new ScaleAnimator(current);
            scaleAnimator.start();
            // This scale holds only until the animator's next frame overwrites it; the final frame
            // leaves the button at 1.2.
            current.setScaleX(1.5f);
            current.setScaleY(1.5f);
            if (this.lastChecked != null) {
                if (this.lastAnimator != null) {
                    // Cancel before resetting; otherwise a later frame of the old animator would
                    // scale the previous button up again.
                    this.lastAnimator.cancel();
                }
                this.lastChecked.setScaleX(1.0f);
                this.lastChecked.setScaleY(1.0f);
            }
            if (this.listener != null) {
                this.listener.onCheckedChanged(group, checkedId);
            }
            this.lastChecked = current;
            this.lastAnimator = scaleAnimator;
        }
    }

    @Override
    public void clearCheck() {
        super.clearCheck();
        // lastChecked is kept, so the next check resets this same view again.
        if (this.lastChecked != null) {
            this.lastChecked.setScaleX(1.0f);
            this.lastChecked.setScaleY(1.0f);
        }
    }
}
