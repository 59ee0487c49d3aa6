/*
 * A RelativeLayout that caches its child views after inflation and runs their animations.
 * onFinishInflate looks up the children and the 60 dp slide distance, so the other methods need
 * the layout to have been inflated from XML first. showExpandCircles starts a repeating two-circle
 * ripple that checks the shared stopped flag between rounds, and stopAnimations sets that flag and
 * cancels the running sets. The remaining methods start one-shot fades, a rotation or a slide,
 * each passing an optional listener to its animator, and the getters expose children for text and
 * visibility changes.
 */
package com.daltarel.wifiscan.function.wifi.wifiswitch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltarel.wifiscan.R;
import com.daltarel.wifiscan.util.DisplayUtils;

public class WifiSwitchFloatLayout extends RelativeLayout {

    private View contentView;

    private TextView statusView;

    private TextView titleView;

    private ImageView tvStop;

    private View statusLayout;

    private ImageView iconLoading;

    private ImageView scanIcon;

    private View expandCircle;

    private View expandCircle2;

    /**
     * Stored by every constructor; onFinishInflate uses it for the dp conversion.
     */
    private Context context;

    /**
     * 60 dp converted to pixels in onFinishInflate; it is 0 before that, and slideIn would then
     * not move the content.
     */
    private int slideDistance = 0;

    /**
     * Set by stopAnimations and cleared by showExpandCircles; the ripple loop reads it only
     * between rounds.
     */
    private boolean stopped;

    private AnimatorSet secondAnimatorSet;

    private AnimatorSet expandAnimatorSet;



    public WifiSwitchFloatLayout(Context context) {
        super(context);
        initContext(context);
    }

    public WifiSwitchFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    @SuppressLint("NewApi")
    public WifiSwitchFloatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    /**
     * In one round, the first circle grows and fades over 800 ms, the second starts 700 ms in and
     * runs 1100 ms, and 720 ms after the second ends the round restarts unless stopped. A round
     * therefore spans about 700 + 1100 + 720 = 2520 ms.
     */
    private void startExpandAnimation() {

        final int radius = DisplayUtils.dpToPx(10.0F, getContext());
        // 第一次扩散
        final float scale = ((float) DisplayUtils.getScreenWidth() / radius) + 6;
        // Integer division: a 30 px radius gives a Y of -15.
        expandCircle.setY(-radius / 2);
        ObjectAnimator sx = ObjectAnimator.ofFloat(expandCircle, "scaleX", 1.0f, scale);
        sx.setDuration(800);
        ObjectAnimator sy = ObjectAnimator.ofFloat(expandCircle, "scaleY", 1.0f, scale);
        sy.setDuration(800);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(expandCircle, "alpha", 0.5f, 0.0f);
        alpha.setDuration(800);

        expandAnimatorSet = new AnimatorSet();
        expandAnimatorSet.play(sx).with(sy).with(alpha);
        expandAnimatorSet.start();

        // 0.7s 后执行下一轮扩散
        postDelayed(new Runnable() {
            @Override
            public void run() {
                expandCircle2.setVisibility(VISIBLE);
                expandCircle2.setY(-radius / 2);
                ObjectAnimator sx = ObjectAnimator.ofFloat(expandCircle2, "scaleX", 1.0f, scale);
                sx.setDuration(1100);
                ObjectAnimator sy = ObjectAnimator.ofFloat(expandCircle2, "scaleY", 1.0f, scale);
                sy.setDuration(1100);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(expandCircle2, "alpha", 0.5f, 0.0f);
                alpha.setDuration(1100);

                secondAnimatorSet = new AnimatorSet();
                secondAnimatorSet.play(sx).with(sy).with(alpha);
                secondAnimatorSet.start();

                // AnimatorSet.cancel also calls onAnimationEnd, so after stopAnimations this path
                // still runs and, seeing stopped, hides both circles.
                secondAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!stopped) {
                                    startExpandAnimation();
                                } else {
                                    expandCircle.setVisibility(INVISIBLE);
                                    expandCircle2.setVisibility(INVISIBLE);
                                }
                            }
                        }, 720);
                    }
                });

            }
        }, 700);

    }

    // 获得动画中View的重要控件的引用
    public View getStatusLayout() {
        return statusLayout;
    }

    public TextView getStatusView() {
        return statusView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getIconLoading() {
        return iconLoading;
    }

    public ImageView getTvStop() {
        return tvStop;
    }


    // view的动画效果
    public void startLoadingRotation(Animator.AnimatorListener l) {
        // A repeat count of 4 means five runs: five full 360° turns of 500 ms each, 2.5 s in all,
        // before the listener's end callback.
        ObjectAnimator loadingAnimation = ObjectAnimator.ofFloat(iconLoading, "rotation", 0, 360);
        loadingAnimation.setRepeatCount(4);
        loadingAnimation.setDuration(500L);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        if (l != null) {
            loadingAnimation.addListener(l);
        }
        loadingAnimation.start();
    }

    public void stopAnimations() {
        // stopped is set before cancelling, so the end callbacks of the cancelled sets do not
        // schedule another round.
        stopped = true;

        if (expandAnimatorSet != null) {
            expandAnimatorSet.cancel();
        }
        if (secondAnimatorSet != null) {
            secondAnimatorSet.cancel();
        }
        expandCircle.setVisibility(View.INVISIBLE);
        expandCircle2.setVisibility(View.INVISIBLE);
        expandAnimatorSet = null;
        secondAnimatorSet = null;
    }

    public void fadeInView(View view, int duration, Animator.AnimatorListener l) {
        // The explicit start value makes the view fully transparent as soon as the fade begins.
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        fadeInAnimator.setDuration(duration);
        //如果animatorListener有东西，就先给fadeInAnimayor增加监听
        if (l != null) {
            fadeInAnimator.addListener(l);
        }
        fadeInAnimator.start();
    }


    public void fadeOutView(View view, int duration, Animator.AnimatorListener l) {
        // Animates an int property named animAlpha from 255 to 0 by reflection, so it only takes
        // effect on views that provide setAnimAlpha(int); unlike fadeInView, it leaves the
        // standard alpha alone.
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofInt(view, "animAlpha", 255, 0);
        fadeOutAnimator.setDuration(duration);
        if (l != null) {
            fadeOutAnimator.addListener(l);
        }
        fadeOutAnimator.start();
    }

    public void showStatusText(int textResId, Animator.AnimatorListener l) {
        // The text changes at once, then the whole status layout fades in over 300 ms.
        statusView.setText(textResId);
        ObjectAnimator animator = ObjectAnimator.ofFloat(statusLayout, "alpha", 0.0f, 1.0f);
        animator.setDuration(300L);
        if (l != null) {
            animator.addListener(l);
        }
        animator.start();
    }

    public void slideIn(Animator.AnimatorListener l) {
        // Moves the content from slideDistance above its place down to it over 400 ms.
        ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(contentView, "translationY", -slideDistance,
                0.0f);
        slideInAnimator.setDuration(400L);
        if (l != null) {
            slideInAnimator.addListener(l);
        }
        slideInAnimator.start();

    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All child lookups happen here; the getters return null before inflation.
        contentView = findViewById(R.id.wifi_switch_content);
        tvStop = (ImageView) findViewById(R.id.close_btn);
        statusView = (TextView) findViewById(R.id.wifiswitch_status);
        statusLayout = findViewById(R.id.layout_status);
        iconLoading = (ImageView) findViewById(R.id.wifiswitch_loading);
        scanIcon = (ImageView) findViewById(R.id.wifiswitch_scan_icon);
        titleView = (TextView) findViewById(R.id.wifiswitch_title);
        expandCircle = findViewById(R.id.expand_circle);
        expandCircle2 = findViewById(R.id.expand_circle2);
        slideDistance = DisplayUtils.dpToPx(60.0F, context);
    }
    public void setIconWifiScan(int resId) {
        // Swaps the image, then fades it in over 400 ms; the listener adds nothing beyond the
        // adapter's default.
        scanIcon.setImageResource(resId);
        fadeInView(scanIcon, 400, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }
    public void showExpandCircles() {
        // Starts the ripple only when both circles are invisible. The first circle stays visible
        // from here until the loop stops, so repeated calls during a running ripple do nothing.
        if (expandCircle.getVisibility() != VISIBLE
                && expandCircle2.getVisibility() != VISIBLE) {
            stopped = false;
            expandCircle.setVisibility(VISIBLE);
            startExpandAnimation();
        }
    }
    public void showStopButton() {
        tvStop.setVisibility(VISIBLE);
    }

    public void hideStatusLayout(Animator.AnimatorListener l) {
        // Waits 300 ms, then fades the status layout out over 300 ms, so the listener's end fires
        // about 600 ms after the call.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(statusLayout, "alpha", 1.0f, 0.0f);
        objectAnimator.setDuration(300L);
        objectAnimator.setStartDelay(300L);
        if (l != null) {
            objectAnimator.addListener(l);
        }
        objectAnimator.start();
    }
}
