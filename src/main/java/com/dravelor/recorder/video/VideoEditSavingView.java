/*
 * A dimmed overlay that shows saving progress, with a centered card holding a Lottie animation, a
 * non-draggable progress bar and a cancel button. The progress field only moves forward and stays
 * within 0 to 100. setProgress may be called from any thread and applies the value on the main
 * thread. setProgressSmooth and animateTo drive one shared ValueAnimator that feeds setProgress;
 * when an update lands on 90, it chains a slower run to 99. hide resets progress and stops both
 * animations so the overlay can be shown again.
 */
package com.dravelor.recorder.video;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ox.component.log.Logger;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.ui.settings.ShakeSensitivitySeekbar;
import com.dravelor.recorder.utils.FontUtils;

public class VideoEditSavingView extends FrameLayout {

    private TextView cancelBtn;
    private LottieAnimationView animatorView;
    private ShakeSensitivitySeekbar progressBar;
    /**
     * The last value applied to the bar, from 0 to 100. It acts as a floor for later updates and
     * is reset to 0 in hide.
     */
    private int progress;

    public VideoEditSavingView(Context context) {
        this(context, null);
    }

    public VideoEditSavingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditSavingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0x4D000000);
        // Returning true consumes every touch, so views underneath cannot be tapped while saving
        // is shown.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The card is added in onFinishInflate, so this view has to be inflated from XML.
        // Otherwise cancelBtn, animatorView and progressBar stay null.
        View mRootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_edit_saving, null);
        LayoutParams params = new LayoutParams(DisplayUtils.dpToPx(296), DisplayUtils.dpToPx(360));
        params.gravity = Gravity.CENTER;
        addView(mRootView, params);
        cancelBtn = findViewById(R.id.cancel_btn);
        animatorView = findViewById(R.id.animator_view);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setCanDrag(false);
        progressBar.setDrawThumb(false);
        FontUtils.applyRegularFont(cancelBtn);
    }

    public void setOnCancelClickListener(OnClickListener listener) {
        cancelBtn.setOnClickListener(listener);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        //animator start after show
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animatorView.playAnimation();
            }
        }, 400);
    }

    public void hide() {
        setVisibility(View.GONE);

        // Without this reset, the next show would reject low values, because setProgress ignores
        // anything below the stored progress.
        progress = 0;
        animatorView.cancelAnimation();
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
    }

    public void setProgress(final int progress) {
        // Rejects backward or out-of-range values. With progress at 40, a call with 30 or 120
        // changes nothing.
        if (progress < this.progress || progress > 100) {
            return;
        }
        Logger.log("save", "progress: " + progress);
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.progress = progress;
            progressBar.setProgress(progress);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread because another update may have raised
                    // progress after this one was posted.
                    if (progress < VideoEditSavingView.this.progress) {
                        return;
                    }
                    VideoEditSavingView.this.progress = progress;
                    progressBar.setProgress(progress);
                }
            });
        }
    }

    public void setProgressSmooth(int progress) {
        // Takes 20 ms per percentage step. Going from 10 to 60 is 50 steps, so the run lasts 1000
        // ms.
        int delta = Math.abs(progress - this.progress);
        long duration = (long) delta * 20;
        postAnimation(this.progress, progress, duration);
    }

    public void animateTo(int progress, long duration) {
        postAnimation(this.progress, progress, duration);
    }

    private void postAnimation(final int from, final int to, final long duration) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            startAnimation(from, to, duration);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    startAnimation(from, to, duration);
                }
            });
        }
    }

    /**
     * Only one run at a time: startAnimation cancels and detaches the previous animator before
     * creating the next.
     */
    private ValueAnimator animator;

    private void startAnimation(final int from, final int to, final long duration) {
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                setProgress(val);
                if (val == 90) {
                    // at 90%, continue slowly towards 99%
                    progress++;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            animateTo(99, duration * 2);
                        }
                    });
                }
            }
        });
        // The start is posted, so the new animator begins on the main thread after the current
        // pass.
        post(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops both animations on detach, so no progress updates arrive for a view that is no
        // longer shown.
        super.onDetachedFromWindow();
        animatorView.cancelAnimation();
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
    }
}
