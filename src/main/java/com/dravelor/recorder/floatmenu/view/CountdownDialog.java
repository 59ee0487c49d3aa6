/*
 * Shows a countdown in a dialog: the remaining seconds appear as a bold gradient digit that
 * bounces on each tick, then "GO" appears and, one second later, the dialog dismisses itself and
 * fires the callback. onCreate builds the text shader, the scale animator and the CountDownTimer.
 * It also hides the float ball if it is shown and makes the window ignore focus and touches, so
 * input reaches what lies underneath. The static showing flag is set in show and cleared in
 * dismiss, so other code can tell whether a countdown is on screen.
 */
package com.dravelor.recorder.floatmenu.view;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.ox.component.log.Logger;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.floatmenu.FloatBallController;
import com.dravelor.recorder.floatmenu.FloatMenuCallback;
import com.dravelor.recorder.utils.FontUtils;

public class CountdownDialog extends AlertDialog {

    private FloatMenuCallback callback;
    private Context context;
    private TextView countdownText;
    private ValueAnimator bounceAnimator;
    /**
     * Default of 3; the constructor always replaces it with the value passed in.
     */
    private int seconds = 3;
    /**
     * Static and shared by every instance, so it reflects whichever dialog called show or dismiss
     * last.
     */
    public static boolean showing = false;

    public CountdownDialog(Context context, int themeResId, FloatMenuCallback callback, int seconds) {
        super(context, themeResId);
        this.context = context;
        this.callback = callback;
        this.seconds = seconds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_countdown);
        countdownText = findViewById(R.id.tv_second);
        // The gradient runs vertically from y = 0 to the text size, so the start and end colors
        // span one line of digits; CLAMP repeats the end color for any pixels below that.
        Shader mShader = new LinearGradient(0, 0, 0, countdownText.getPaint().getTextSize(),
                context.getResources().getColor(R.color.count_down_text_color_gradient_start),
                context.getResources().getColor(R.color.count_down_text_color_gradient_end),
                Shader.TileMode.CLAMP);
        countdownText.getPaint().setShader(mShader);
        FontUtils.applyBoldFont(countdownText);

        // Scales the digit from 0 to 1 over one second with a bounce at the end; it is restarted
        // on every tick and again for "GO".
        bounceAnimator = ValueAnimator.ofFloat(0, 1);
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                countdownText.setScaleX(scale);
                countdownText.setScaleY(scale);
            }
        });
        bounceAnimator.setDuration(1000);
        bounceAnimator.setInterpolator(new BounceInterpolator());

        // The extra 100 ms keeps each tick a little above a whole second, so rounding gives a
        // clean sequence: with seconds = 3, ticks near 3100, 2100 and 1100 ms show 3, 2 and 1.
        new CountDownTimer(seconds * 1000 + 100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds to the nearest second, e.g. 2096 ms becomes 2, so small timer drift does
                // not skip or repeat a digit.
                int time = (int) Math.round(millisUntilFinished / 1000.);
                Logger.d("countdown", "millisUntilFinished = " + millisUntilFinished);
                Logger.d("countdown", "time = " + time);
                countdownText.setText(String.valueOf(time));
                bounceAnimator.start();
            }

            @Override
            public void onFinish() {
                countdownText.setText("GO");
                bounceAnimator.start();

                // The 1000 ms delay matches the bounce duration, so "GO" finishes animating before
                // the dialog closes; dismiss runs before the callback, so showing is already false
                // when the callback runs.
                ThreadPool.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        callback.onEvent();
                    }
                }, 1000);
            }
        }.start();
        // 倒计时开始时，若悬浮球正在显示则先隐藏
        if (FloatBallController.isShown()) {
            FloatBallController.getInstance().hideBall();
        }
        // The dialog never takes focus or touches, so the screen underneath stays usable during
        // the countdown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Override
    public void show() {
        super.show();
        showing = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
    }
}
