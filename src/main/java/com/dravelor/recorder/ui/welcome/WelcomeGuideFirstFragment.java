/*
 * Plays a looping guide animation on the fragment's view: a center image pulses, three menu items
 * slide out to points on a circle while fading in, their tips fade in one by one, and a top bar
 * slides down with a tip. After a hold, the whole sequence plays backward and then starts again.
 * Positions are computed once the activity is created. Each pass rebuilds a set of ValueAnimator
 * fields, and their listeners start the next step by posting to one shared Handler. Becoming
 * visible schedules the first pass; becoming hidden or destroying the view cancels running
 * animators and clears every posted step, which is what stops the loop.
 */
package com.dravelor.recorder.ui.welcome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.TrigUtils;
import com.dravelor.recorder.widget.FontTextView;

/**
 * Holds the bound views together with the animator, offset and Handler state that the entrance and
 * exit passes share; the two passes are not independent, because the last step of each one
 * schedules the other.
 */
public class WelcomeGuideFirstFragment extends Fragment {
    @BindView(R.id.lly_top)
    LinearLayout mTopLayout;
    @BindView(R.id.lly_top_tips)
    LinearLayout mTopTipsLayout;
    @BindView(R.id.menu_item1)
    LinearLayout mMenuItem1;
    @BindView(R.id.menu_item2)
    LinearLayout mMenuItem2;
    @BindView(R.id.menu_item3)
    LinearLayout mMenuItem3;

    @BindView(R.id.tv_top_tips)
    FontTextView mTopTips;
    @BindView(R.id.tv_item_tips1)
    FontTextView mItemTips1;
    @BindView(R.id.tv_item_tips2)
    FontTextView mItemTips2;
    @BindView(R.id.tv_item_tips3)
    FontTextView mItemTips3;

    /**
     * Center image that centerScaleAnimator scales at the start of every entrance pass; the exit
     * pass leaves it alone.
     */
    @BindView(R.id.iv_center)
    ImageView mMemu;

    /**
     * Set in onCreateView and used in onDestroyView to release the bindings, after which the bound
     * view fields are null again and the null checks elsewhere skip their work.
     */
    private Unbinder unbinder;

    /**
     * Each call of startEntranceAnimation or startExitAnimation that finds the views bound
     * reassigns these, so they hold the latest pass's animators (the exit pass leaves
     * centerScaleAnimator as it was). Posted steps and cancelAnimations read the fields when they
     * run, not when they were scheduled.
     */
    private ValueAnimator topLayoutAnimator;
    private ValueAnimator topTipsAnimator;
    private ValueAnimator menuItem1Animator;
    private ValueAnimator menuItem2Animator;
    private ValueAnimator menuItem3Animator;
    private ValueAnimator itemTips1Animator;
    private ValueAnimator itemTips2Animator;
    private ValueAnimator itemTips3Animator;
    private ValueAnimator centerScaleAnimator;

    /**
     * Translation each menu item reaches at progress 1. The item animators multiply these by
     * progress, so progress 0 leaves an item at its layout position; for example, an offset X of
     * 120 at progress 0.25 gives a translation of 30.
     */
    private int menuItem1OffsetY;
    private int menuItem1OffsetX;
    private int menuItem2OffsetY;
    private int menuItem2OffsetX;
    private int menuItem3OffsetY;
    private int menuItem3OffsetX;

    /**
     * Points returned by TrigUtils.getPointOnCircle; they are read only in computePositions to
     * derive the offset fields.
     */
    private Point menuPoint1;
    private Point menuPoint2;
    private Point menuPoint3;
    /**
     * Circle radius: 70dp converted to pixels once at construction, then cut to an int when passed
     * to TrigUtils.
     */
    private final float offsetPx = DisplayUtils.dpToPx(70f);
    /**
     * Every step of the animation chain is posted to this one Handler, so
     * removeCallbacksAndMessages(null) on it drops all pending steps at once. The no-argument
     * constructor ties it to the Looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Circle center. Both values are zero, so each offset equals its point's coordinates, and the
     * offsets act as translations relative to each view's layout position.
     */
    private int originX = 0;
    private int originY = 0;
    /**
     * One value per menu item, passed as the angle argument of TrigUtils.getPointOnCircle. Items 1
     * and 3 share a value and differ only in the last flag that computePositions passes.
     */
    private float[] menuAngles;

    /**
     * Public no-argument constructor, as the framework needs in order to recreate fragments;
     * newInstance calls it.
     */
    public WelcomeGuideFirstFragment() {
        menuAngles = new float[]{20, 90, 20};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_welcome_guide_first, container, false);
        // Fills every @BindView field from the new view and keeps the Unbinder for onDestroyView.
        this.unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Returns a fresh fragment with no arguments Bundle; all of its state comes from the
     * constructor and the layout.
     */
    public static WelcomeGuideFirstFragment newInstance() {
        return new WelcomeGuideFirstFragment();
    }

    /**
     * Runs after onCreateView has bound the views, so the reset below can touch them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Offsets must be computed first, because resetViewsForAnimation reads them to place the
        // tips.
        computePositions();
        resetViewsForAnimation();
    }

    /**
     * Puts the views into the state the entrance pass starts from: items and tips transparent, and
     * tips already at their final translation. No animator moves the tips, only their alpha, so
     * these translations stay for as long as the view exists.
     */
    private void resetViewsForAnimation() {
        mMenuItem1.setAlpha(0);
        mMenuItem2.setAlpha(0);
        mMenuItem3.setAlpha(0);

        mItemTips1.setAlpha(0);
        mItemTips2.setAlpha(0);
        mItemTips3.setAlpha(0);

        // Each tip takes its item's X offset shifted 60dp toward negative X; for example, an
        // offset of 150 px with 60dp equal to 180 px gives a tip translation of -30 px.
        mItemTips1.setTranslationX(menuItem1OffsetX - DisplayUtils.dpToPx(60f));
        mItemTips2.setTranslationX(menuItem2OffsetX - DisplayUtils.dpToPx(60f));
        mItemTips3.setTranslationX(menuItem3OffsetX - DisplayUtils.dpToPx(60f));

        // Only tips 1 and 3 get a Y translation; tip 2 keeps its layout Y.
        mItemTips1.setTranslationY(menuItem1OffsetY);
        mItemTips3.setTranslationY(menuItem3OffsetY);
    }

    // Offsets of the three menu items from the center button, placed on a circle
    private void computePositions() {
        // Item 3 uses the same angle as item 1, with the last flag false instead of true.
        menuPoint1 = TrigUtils.getPointOnCircle((int) offsetPx, menuAngles[0], originX, originY, true, true);
        menuPoint2 = TrigUtils.getPointOnCircle((int) offsetPx, menuAngles[1], originX, originY, true, true);
        menuPoint3 = TrigUtils.getPointOnCircle((int) offsetPx, menuAngles[2], originX, originY, true, false);

        menuItem1OffsetY = menuPoint1.y - originY;
        menuItem2OffsetY = menuPoint2.y - originY;
        menuItem3OffsetY = menuPoint3.y - originY;

        menuItem1OffsetX = menuPoint1.x - originX;
        menuItem2OffsetX = menuPoint2.x - originX;
        menuItem3OffsetX = menuPoint3.x - originX;
    }

    /**
     * Builds the entrance pass and starts it with the center pulse; every later animator is
     * started by an earlier one's listener through the handler. Times from the pulse: item 1 at
     * 150ms, item 2 at 300, item 3 at 450, tip 1 at 750 (150ms after item 2 ends at 600), tip 2 at
     * 900, tip 3 at 1050, top bar at 1850 (500ms after tip 3 ends), top tip at 2350, and
     * startExitAnimation at 4850, 1500ms after the top tip ends.
     */
    private void startEntranceAnimation() {
        // Skips the whole pass when the views are not bound, which can happen because
        // setUserVisibleHint may schedule this call while no view exists.
        if (mTopLayout != null) {
            // Starts one full layout height above the resting place, with the height read when the
            // pass is built; a height of 0, as before the first layout, makes the slide a no-op.
            topLayoutAnimator = ValueAnimator.ofFloat(-(float)mTopLayout.getHeight(), 0);
            topLayoutAnimator.setDuration(1000);
            // This interpolator first pulls the bar further up, then overshoots past 0 before it
            // settles.
            topLayoutAnimator.setInterpolator(new AnticipateOvershootInterpolator());
            topLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mTopLayout.setTranslationY(progress);
                }
            });
            // Making the bar visible here undoes the INVISIBLE set by setUserVisibleHint. The top
            // tip is scheduled 500ms after the slide begins, while the bar is still moving.
            topLayoutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mTopLayout.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            topTipsAnimator.start();
                        }
                    }, 500);
                }
            });

            // Fades only the tip text; its enclosing layout is just switched to visible when this
            // starts.
            topTipsAnimator = ValueAnimator.ofFloat(0, 1);
            topTipsAnimator.setDuration(1000);
            topTipsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            topTipsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mTopTips.setAlpha(progress);
                }
            });
            topTipsAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mTopTipsLayout.setVisibility(View.VISIBLE);
                }

                // The end of the top tip fade hands over to startExitAnimation after a 1500ms
                // hold.
                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startExitAnimation();
                        }
                    }, 1500);
                }
            });

            // Pulse of the center image: 1 to 1.5 in 150ms, then back to 1 in another 150ms
            // because of one REVERSE repeat, 300ms in all.
            centerScaleAnimator = ValueAnimator.ofFloat(1, 1.5F);
            centerScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mMemu.setScaleX(progress);
                    mMemu.setScaleY(progress);
                }
            });
            // The posted runnable reads menuItem1Animator only when it runs 150ms later, after
            // this method has assigned it below. The same deferral lets every listener here refer
            // to animators that are built further down.
            centerScaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            menuItem1Animator.start();
                        }
                    }, 150);
                }
            });
            centerScaleAnimator.setDuration(150);
            centerScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            centerScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
            centerScaleAnimator.setRepeatCount(1);
            centerScaleAnimator.start();

            // Each item animator drives both movement and fade from the same progress, taking the
            // item from its layout position to its offset.
            menuItem1Animator = ValueAnimator.ofFloat(0, 1);
            menuItem1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mMenuItem1.setTranslationY(menuItem1OffsetY * progress);
                    mMenuItem1.setTranslationX(menuItem1OffsetX * progress);
                    mMenuItem1.setAlpha(progress);
                }
            });
            // Item 2 starts 150ms into item 1, so the items overlap rather than running one after
            // another.
            menuItem1Animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            menuItem2Animator.start();
                        }
                    }, 150);
                }
            });
            menuItem1Animator.setDuration(300);
            menuItem1Animator.setInterpolator(new AccelerateDecelerateInterpolator());

            menuItem2Animator = ValueAnimator.ofFloat(0, 1);
            menuItem2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mMenuItem2.setTranslationY(menuItem2OffsetY * progress);
                    mMenuItem2.setTranslationX(menuItem2OffsetX * progress);
                    mMenuItem2.setAlpha(progress);
                }
            });
            menuItem2Animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            menuItem3Animator.start();
                        }
                    }, 150);
                }

                // The tips are triggered by the end of item 2, not item 3. With the posted delays,
                // tip 1 starts at about the moment item 3 ends, both 450ms after item 2 starts.
                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            itemTips1Animator.start();
                        }
                    }, 150);
                }
            });
            menuItem2Animator.setDuration(300);
            menuItem2Animator.setInterpolator(new AccelerateDecelerateInterpolator());

            // Item 3 has no listener; the chain continues through item 2's end listener instead.
            menuItem3Animator = ValueAnimator.ofFloat(0, 1);
            menuItem3Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mMenuItem3.setTranslationY(menuItem3OffsetY * progress);
                    mMenuItem3.setTranslationX(menuItem3OffsetX * progress);
                    mMenuItem3.setAlpha(progress);
                }
            });
            menuItem3Animator.setDuration(300);
            menuItem3Animator.setInterpolator(new AccelerateDecelerateInterpolator());

            // The tip animators change only alpha; the tips' positions were fixed in
            // resetViewsForAnimation.
            itemTips1Animator = ValueAnimator.ofFloat(0, 1);
            itemTips1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mItemTips1.setAlpha(progress);
                }
            });
            itemTips1Animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            itemTips2Animator.start();
                        }
                    }, 150);
                }
            });
            itemTips1Animator.setDuration(300);
            itemTips1Animator.setInterpolator(new AccelerateDecelerateInterpolator());

            itemTips2Animator = ValueAnimator.ofFloat(0, 1);
            itemTips2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mItemTips2.setAlpha(progress);
                }
            });
            itemTips2Animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            itemTips3Animator.start();
                        }
                    }, 150);
                }
            });
            itemTips2Animator.setDuration(300);
            itemTips2Animator.setInterpolator(new AccelerateDecelerateInterpolator());

            itemTips3Animator = ValueAnimator.ofFloat(0, 1);
            itemTips3Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mItemTips3.setAlpha(progress);
                }
            });
            // The last tip's end starts the top bar 500ms later, reaching the topLayoutAnimator
            // built at the top of this method.
            itemTips3Animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            topLayoutAnimator.start();
                        }
                    }, 500);
                }
            });
            itemTips3Animator.setDuration(300);
            itemTips3Animator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }

    /**
     * Plays the pass backward by rebuilding the animators with reversed ranges and order: the top
     * tip fades at 0, the bar slides up from 500 to 1500, tip 3 fades at 2000, tip 2 at 2150, tip
     * 1 and item 3 at 2300, item 2 at 2450, and item 1 at 2600, ending at 2900.
     * startEntranceAnimation then runs again at 4400. The bar is left translated out of view
     * rather than hidden.
     */
    private void startExitAnimation() {
        if (mTopLayout != null) {
            // Replaces the entrance topTipsAnimator, which has just ended and whose end listener
            // led to this call.
            topTipsAnimator = ValueAnimator.ofFloat(1, 0);
            topTipsAnimator.setDuration(1000);
            topTipsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            topTipsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mTopTips.setAlpha(progress);
                }
            });
            topTipsAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            topLayoutAnimator.start();
                        }
                    }, 500);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });
            // Started before topLayoutAnimator is reassigned below; the runnable posted by its
            // start listener reads the field 500ms later, so it gets the upward slide, not the
            // entrance one.
            topTipsAnimator.start();

            // Uses the height at exit time, sliding the bar from rest to one height above.
            topLayoutAnimator = ValueAnimator.ofFloat(0, -(float)mTopLayout.getHeight());
            topLayoutAnimator.setDuration(1000);
            topLayoutAnimator.setInterpolator(new AnticipateOvershootInterpolator());
            topLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mTopLayout.setTranslationY(progress);
                }
            });
            topLayoutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                // The end of the bar's slide, not the top tip fade, leads into the tip fades 500ms
                // later.
                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            itemTips3Animator.start();
                        }
                    }, 500);
                }
            });

            // The exit tip animators fade from 1 to 0 in the order 3, 2, 1.
            itemTips3Animator = ValueAnimator.ofFloat(1, 0);
            itemTips3Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mItemTips3.setAlpha(progress);
                }
            });
            // Tip 3 drives two branches: its start schedules tip 2, and its end starts the item
            // retraction.
            itemTips3Animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            itemTips2Animator.start();
                        }
                    }, 150);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Posted without delay. Item 3 begins retracting right after tip 3 finishes
                    // fading, and clearing the handler queue drops this step.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            menuItem3Animator.start();
                        }
                    });
                }
            });
            itemTips3Animator.setDuration(300);
            itemTips3Animator.setInterpolator(new AccelerateDecelerateInterpolator());

            itemTips2Animator = ValueAnimator.ofFloat(1, 0);
            itemTips2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mItemTips2.setAlpha(progress);
                }
            });
            itemTips2Animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            itemTips1Animator.start();
                        }
                    }, 150);
                }
            });
            itemTips2Animator.setDuration(300);
            itemTips2Animator.setInterpolator(new AccelerateDecelerateInterpolator());

            // Tip 1 has no listener; the rest of the exit chain comes from tip 3's end.
            itemTips1Animator = ValueAnimator.ofFloat(1, 0);
            itemTips1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mItemTips1.setAlpha(progress);
                }
            });
            itemTips1Animator.setDuration(300);
            itemTips1Animator.setInterpolator(new AccelerateDecelerateInterpolator());

            // Progress runs from 1 to 0, so each item slides back to its layout position while
            // fading out. At the end both translation and alpha are 0, matching the state the
            // entrance pass starts from.
            menuItem3Animator = ValueAnimator.ofFloat(1, 0);
            menuItem3Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mMenuItem3.setTranslationY(menuItem3OffsetY * progress);
                    mMenuItem3.setTranslationX(menuItem3OffsetX * progress);
                    mMenuItem3.setAlpha(progress);
                }
            });
            menuItem3Animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            menuItem2Animator.start();
                        }
                    }, 150);
                }
            });
            menuItem3Animator.setDuration(300);
            menuItem3Animator.setInterpolator(new AccelerateDecelerateInterpolator());

            menuItem2Animator = ValueAnimator.ofFloat(1, 0);
            menuItem2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mMenuItem2.setTranslationY(menuItem2OffsetY * progress);
                    mMenuItem2.setTranslationX(menuItem2OffsetX * progress);
                    mMenuItem2.setAlpha(progress);
                }
            });
            menuItem2Animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            menuItem1Animator.start();
                        }
                    }, 150);
                }
            });
            menuItem2Animator.setDuration(300);
            menuItem2Animator.setInterpolator(new AccelerateDecelerateInterpolator());

            menuItem1Animator = ValueAnimator.ofFloat(1, 0);
            menuItem1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mMenuItem1.setTranslationY(menuItem1OffsetY * progress);
                    mMenuItem1.setTranslationX(menuItem1OffsetX * progress);
                    mMenuItem1.setAlpha(progress);
                }
            });
            // Item 1 ends last. After 1500ms the entrance pass is rebuilt and started, which
            // repeats the loop until the handler is cleared.
            menuItem1Animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startEntranceAnimation();
                        }
                    }, 1500);
                }
            });
            menuItem1Animator.setDuration(300);
            menuItem1Animator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }

    /**
     * May be called while no view is bound, so every view access here is null-checked. The top bar
     * and top tip are set INVISIBLE on both branches.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mTopLayout != null) {
            mTopLayout.setVisibility(View.INVISIBLE);
            mTopTipsLayout.setVisibility(View.INVISIBLE);
        }
        if (isVisibleToUser) {
            // The entrance starts 500ms after becoming visible; if no view is bound by then,
            // startEntranceAnimation does nothing and no loop starts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startEntranceAnimation();
                }
            }, 500);
        } else {
            // Cancelling an animator still runs its end listeners, which can post a next step; the
            // handler is cleared only afterwards, so those posts are dropped too. For example,
            // cancelling the entrance top tip fade would otherwise schedule startExitAnimation
            // 1500ms later.
            cancelAnimations();
            if (mTopLayout != null) {
                mTopLayout.setVisibility(View.INVISIBLE);
                mTopTipsLayout.setVisibility(View.INVISIBLE);
            }
            // Alpha and the center scale are reset. Translations stay where the animation left them,
            // and every item animator rewrites them from progress on its next run.
            if (mMenuItem1 != null) {
                mMenuItem1.setAlpha(0);
                mMenuItem2.setAlpha(0);
                mMenuItem3.setAlpha(0);

                mItemTips1.setAlpha(0);
                mItemTips2.setAlpha(0);
                mItemTips3.setAlpha(0);
                mMemu.setScaleX(1);
                mMemu.setScaleY(1);
            }
            // Drops every pending step, including a delayed entrance start from an earlier visible
            // hint, so the loop stops here.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancels only animators that exist and are running. Animators that are built but waiting are
     * started only by posted steps, which the callers clear from the handler after this.
     */
    private void cancelAnimations() {
        if (topLayoutAnimator != null && topLayoutAnimator.isRunning()) {
            topLayoutAnimator.cancel();
        }
        if (topTipsAnimator != null && topTipsAnimator.isRunning()) {
            topTipsAnimator.cancel();
        }
        if (menuItem1Animator != null && menuItem1Animator.isRunning()) {
            menuItem1Animator.cancel();
        }
        if (menuItem2Animator != null && menuItem2Animator.isRunning()) {
            menuItem2Animator.cancel();
        }
        if (menuItem3Animator != null && menuItem3Animator.isRunning()) {
            menuItem3Animator.cancel();
        }
        if (centerScaleAnimator != null && centerScaleAnimator.isRunning()) {
            centerScaleAnimator.cancel();
        }
        if (itemTips1Animator != null && itemTips1Animator.isRunning()) {
            itemTips1Animator.cancel();
        }
        if (itemTips2Animator != null && itemTips2Animator.isRunning()) {
            itemTips2Animator.cancel();
        }
        if (itemTips3Animator != null && itemTips3Animator.isRunning()) {
            itemTips3Animator.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Same order as in setUserVisibleHint: cancel first, so steps posted by end listeners are
        // removed by the next line.
        cancelAnimations();
        handler.removeCallbacksAndMessages(null);
        // After this the bound fields are null, so a later setUserVisibleHint skips the view work
        // and any entrance it schedules stops at its null check.
        unbinder.unbind();
    }
}
