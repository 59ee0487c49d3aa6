/*
 * Plays a one-shot guide animation in which a finger image taps a floating button, the button's
 * icon shrinks and springs back, and the button travels on an arc down to a close target. The
 * close target then pulses and fades, and the host activity is finished. Geometry is computed in
 * onActivityCreated from the screen size read in onCreate. Visibility hints either start the
 * sequence after a delay or cancel it and restore the resting layout. The five ValueAnimators hand
 * off to each other through start and end listeners and delayed posts on one shared handler.
 */
package com.dravelor.recorder.ui.welcome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;

/**
 * Nothing in the class starts the animation except setUserVisibleHint, so the sequence depends on
 * a host that delivers visibility hints.
 */
public class WelcomeGuideSecondFragment extends Fragment {
    /**
     * Set in onCreateView and released in onDestroyView; a second unbind throws, so these two
     * calls must stay paired.
     */
    Unbinder unbinder;
    @BindView(R.id.float_center_layout)
    FrameLayout mFloatCenterLayout;
    @BindView(R.id.float_center_iconview)
    ImageView mFloatCenterIconview;
    @BindView(R.id.rly_close)
    RelativeLayout mCloseLayout;
    @BindView(R.id.fw_close)
    ImageView mFwClose;
    @BindView(R.id.guide_finger)
    ImageView mGuideFinger;
    @BindView(R.id.guide_track)
    ImageView mGuideTrack;
    /**
     * The finger image is placed so that the point at widthRatio of its width and heightRatio of
     * its height from its top-left corner sits on the tracked point.
     */
    private final float widthRatio = 0.051903114f;//15/289
    private final float heightRatio = 0.02244389f;
    /**
     * Read once in onCreate, before any view exists, and used by every geometry method.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Resting center of the floating button, set by positionFloatCenter; it is the arc's start
     * point and the reset position.
     */
    private PointF floatCenterPoint;
    /**
     * Bottom-right corner of the finger image at its start position; it sets how far the tap
     * movement goes.
     */
    private PointF fingerEndPoint;
    private PointF closeCenter;
    private float fingerStartX;
    private float fingerStartY;
    /**
     * The five animators are rebuilt on every startGuideAnimation call and run in a chain: finger
     * tap, icon pulse, arc, close pulse, close fade.
     */
    private ValueAnimator curveAnimator;
    private ValueAnimator fingerMoveAnimator;
    private ValueAnimator iconScaleAnimator;
    private ValueAnimator closeScaleAnimator;
    private ValueAnimator closeFadeAnimator;
    /**
     * Screen y at which the button starts fading during the arc.
     */
    private int trackBottom;

    /**
     * Bound to the looper of the thread that creates the fragment; every delayed step of the
     * sequence is posted here, so one removeCallbacksAndMessages(null) drops all of them.
     */
    private Handler handler = new Handler();

    public WelcomeGuideSecondFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = DisplayUtils.getScreenWidth();
        screenHeight = DisplayUtils.getScreenHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_welcome_guide_second, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are bound and the screen size is known at this point; sizeGuideTrack must run
        // before any arc update reads trackBottom.
        computeCloseCenter();
        sizeGuideTrack();
        positionFloatCenter();
    }

    /**
     * Example: screenWidth 1080, rightMargin 20 and width 120 give centerX 1080 - 20 - 60 = 1000;
     * screenHeight 1921 gives centerY 960, because the halving is integer division done before the
     * value widens to float.
     */
    private void positionFloatCenter() {
        // Covers calls from setUserVisibleHint made while no view is bound.
        if (mFloatCenterLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFloatCenterLayout.getLayoutParams();
            // Relies on params.width being a fixed size rather than a MATCH_PARENT or WRAP_CONTENT
            // constant.
            int centerX = screenWidth - params.rightMargin - params.width / 2;
            float centerY = screenHeight / 2;
            floatCenterPoint = new PointF(centerX, centerY);
            mGuideFinger.setX(floatCenterPoint.x - widthRatio * mGuideFinger.getLayoutParams().width);
            mGuideFinger.setY(floatCenterPoint.y - heightRatio * mGuideFinger.getLayoutParams().height);
        }
    }

    /**
     * Example: screenHeight 1000 gives height 234.9 (stored as 234) and width 135.94 (stored as
     * 135). leftMargin is 67.97 - 10.42 = 57.55, stored as 57, because it uses the untruncated
     * float width. bottomMargin is 322, so trackBottom becomes 678.
     */
    private void sizeGuideTrack() {
        // guide track keeps its aspect ratio (width = 0.57871395 * height)
        float height = screenHeight * 0.23489584f;
        float width = 0.57871395f * height;

        RelativeLayout.LayoutParams trackParams = (RelativeLayout.LayoutParams) mGuideTrack.getLayoutParams();
        trackParams.width = (int) width;
        trackParams.height = (int) height;
        trackParams.leftMargin = (int) (width / 2 - width * 0.07662835f);
        trackParams.bottomMargin = (int) (screenHeight * 0.32291666f);
        mGuideTrack.setLayoutParams(trackParams);

        trackBottom = screenHeight - trackParams.bottomMargin;
    }

    /**
     * Example: screenWidth 1080, screenHeight 1920, bottomMargin 300 and height 240 give a center
     * of (540, 1920 - 300 - 120 = 1500).
     */
    private void computeCloseCenter() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCloseLayout.getLayoutParams();

        int centerY = screenHeight - params.bottomMargin - params.height / 2;
        int centerX = screenWidth / 2;
        closeCenter = new PointF(centerX, centerY);
    }

    public static WelcomeGuideSecondFragment newInstance() {
        WelcomeGuideSecondFragment fragment = new WelcomeGuideSecondFragment();
        return fragment;
    }

    /**
     * Only the finger tap starts right away. The tap runs 300 ms, then the icon pulse runs 300 ms
     * and the arc starts 150 ms into it. The arc runs 1000 ms and the close pulse starts 950 ms
     * into it. The close fade follows, and the activity finishes 1500 ms after the fade ends.
     */
    private void startGuideAnimation(PointF start, final PointF end) {
        fingerStartX = start.x - widthRatio * mGuideFinger.getLayoutParams().width;
        fingerStartY = start.y - heightRatio * mGuideFinger.getLayoutParams().height;
        // arc-shaped path from start to end
        final float deltaX = end.x - start.x;
        // k is the slope between the two points, so the arc's vertical drop equals |end.y -
        // start.y|.
        final float k = Math.abs((end.y - start.y) / deltaX);

        curveAnimator = new ValueAnimator();
        curveAnimator.setObjectValues(start, end);
        curveAnimator.setDuration(1000);
        curveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        curveAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                return evaluatePoint(fraction, (PointF) startValue, (PointF) endValue);
            }

            public PointF evaluatePoint(float fraction, PointF startPointF, PointF endPointF) {
                return computeArcPoint(fraction, startPointF, endPointF);
            }

            // Traces a quarter ellipse: x moves linearly, and y = end.y - k·|deltaX|·sqrt(1 -
            // fraction²), which is start.y at fraction 0 when end lies below start and end.y at
            // fraction 1. The abs makes deltaX²·(fraction² - 1), never positive for fractions 0 to
            // 1, usable under the root. Example: start (1000, 960) and end (540, 1500) give k ≈
            // 1.174; at fraction 0.5 the point is (770, ≈1032).
            public PointF computeArcPoint(float fraction, PointF startPoint, PointF endPoint) {
                PointF pointF = new PointF();
                pointF.x = startPoint.x + deltaX * fraction;
                float deltaByStatX = pointF.x - startPoint.x;
                pointF.y = endPoint.y - (float) (k * Math.sqrt(Math.abs(deltaByStatX * deltaByStatX - deltaX * deltaX)));
                return pointF;
            }
        });
        curveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                // setX and setY rewrite the views' translation, which replaces the offset that the
                // tap animation left on the finger.
                mFloatCenterLayout.setX(pointF.x - (mFloatCenterLayout.getLayoutParams().width / 2));
                mFloatCenterLayout.setY(pointF.y - (mFloatCenterLayout.getLayoutParams().height / 2));
                mGuideFinger.setX(pointF.x - widthRatio * mGuideFinger.getLayoutParams().width);
                mGuideFinger.setY(pointF.y - heightRatio * mGuideFinger.getLayoutParams().height);
                // Below trackBottom the button's alpha falls linearly to 0 at end.y; halfway
                // between the two it is 0.5.
                if (pointF.y >= trackBottom) {
                    float alpha = 1 - ((pointF.y - trackBottom) / (end.y - trackBottom));
                    mFloatCenterLayout.setAlpha(alpha);
                }
            }
        });
        curveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Starts the close pulse 950 ms into the 1000 ms arc; clearing the handler before
                // then drops it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeScaleAnimator.start();
                    }
                }, 950);
            }
        });
        // Uses the finger's measured size, so it is only meaningful once layout has run.
        fingerEndPoint = new PointF(fingerStartX + mGuideFinger.getWidth(), fingerStartY + mGuideFinger.getHeight());
        fingerMoveAnimator = ValueAnimator.ofFloat(0f, 1f);
        fingerMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                // Moves the finger half the way from its corner toward the button center, plus 22
                // dp to the right, scaled by the 0 to 1 fraction.
                float xX = (floatCenterPoint.x - fingerEndPoint.x) / 2 + DisplayUtils.dpToPx(22.0f);
                mGuideFinger.setTranslationX(xX * percent);
                float yY = (floatCenterPoint.y - fingerEndPoint.y) / 2;
                mGuideFinger.setTranslationY((yY * percent));
            }
        });
        fingerMoveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The finger becomes visible only when the tap starts; the hidden branch of
                // setUserVisibleHint sets its alpha back to 0.
                mGuideFinger.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                iconScaleAnimator.start();
            }
        });
        fingerMoveAnimator.setDuration(300);
        fingerMoveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Started before the later animators are built; its start callback only touches the
        // finger, and its end callback, which needs iconScaleAnimator, arrives on a later frame
        // after this method returns.
        fingerMoveAnimator.start();

        iconScaleAnimator = ValueAnimator.ofFloat(1f, 0.7f);
        iconScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                mFloatCenterIconview.setScaleX(scale);
                mFloatCenterIconview.setScaleY(scale);
            }
        });
        iconScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 150 ms in, the first half of the pulse ends with the icon at 0.7, so the arc
                // begins as the icon grows back.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curveAnimator.start();
                    }
                }, 150);
            }
        });
        iconScaleAnimator.setDuration(150);
        iconScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // A repeat count of 1 with REVERSE plays 1 → 0.7 → 1 over 300 ms.
        iconScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        iconScaleAnimator.setRepeatCount(1);

        closeScaleAnimator = ValueAnimator.ofFloat(1f, 1.3f);
        closeScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mFwClose.setScaleX(value);
                mFwClose.setScaleY(value);
            }
        });
        closeScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                closeFadeAnimator.start();
            }
        });
        closeScaleAnimator.setDuration(150);
        closeScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        closeScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // The same reverse setting grows the close image to 1.3 and back over 300 ms, and the fade
        // starts after that.
        closeScaleAnimator.setRepeatCount(1);

        closeFadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        closeFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mFwClose.setAlpha(value);
            }
        });
        closeFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The finish is posted on the shared handler, so hiding or destroying the page
                // before it runs removes it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                }, 1500);
            }
        });
        closeFadeAnimator.setDuration(150);
        closeFadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, the points from onActivityCreated are used 1.5 s later.
        // When it is hidden, everything is stopped and the views return to their resting state so
        // the next show replays from the start.
        if (isVisibleToUser) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startGuideAnimation(floatCenterPoint, closeCenter);
                }
            }, 1500);
        } else {
            // Cancelling first stops any update listener from moving a view after the reset below.
            cancelAnimations();
            // Also puts the finger back at its start spot, and the values below set full opacity,
            // scale 1 and a hidden finger.
            positionFloatCenter();
            if (mFloatCenterLayout != null) {
                mFloatCenterLayout.setAlpha(1f);
                mFwClose.setAlpha(1f);
                mGuideFinger.setAlpha(0f);
                mFloatCenterIconview.setScaleX(1f);
                mFloatCenterIconview.setScaleY(1f);
                mFwClose.setScaleX(1f);
                mFwClose.setScaleY(1f);
                mFloatCenterLayout.setX(floatCenterPoint.x - (mFloatCenterLayout.getLayoutParams().width / 2));
                mFloatCenterLayout.setY(floatCenterPoint.y - (mFloatCenterLayout.getLayoutParams().height / 2));
            }
            // Must follow cancelAnimations: cancel also fires onAnimationEnd, whose listeners here
            // can start the next animator and post new runnables, and clearing afterwards drops
            // those too.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Checks run in chain order: cancelling one animator fires its end listener, which may start
     * the next one, so the following check finds that animator running and cancels it as well.
     */
    private void cancelAnimations() {
        if (curveAnimator != null && curveAnimator.isRunning()) {
            curveAnimator.cancel();
        }
        if (fingerMoveAnimator != null && fingerMoveAnimator.isRunning()) {
            fingerMoveAnimator.cancel();
        }
        if (iconScaleAnimator != null && iconScaleAnimator.isRunning()) {
            iconScaleAnimator.cancel();
        }
        if (closeScaleAnimator != null && closeScaleAnimator.isRunning()) {
            closeScaleAnimator.cancel();
        }
        if (closeFadeAnimator != null && closeFadeAnimator.isRunning()) {
            closeFadeAnimator.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same cancel-then-clear order as the hidden branch, done before unbind so no
        // callback reaches a nulled view.
        cancelAnimations();
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
    }
}
