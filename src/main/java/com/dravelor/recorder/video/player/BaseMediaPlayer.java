/*
 * Abstract player view that drives its controller's visibility and progress through one Handler.
 * Message 2 calls updateProgress and reschedules itself every getUpdatePlayTime() ms while
 * isPlaying is true. Message 1 fades the controller out. The playback callbacks show the
 * controller and cancel or schedule these messages. Show and hide use a 300 ms alpha fade, and
 * detaching cancels the fade and every pending message.
 */
package com.dravelor.recorder.video.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public abstract class BaseMediaPlayer extends FrameLayout {

    /**
     * The handler holds the player only weakly, so queued messages do not keep a detached view
     * alive.
     */
    protected Handler handler = new MessageHandler(this);
    protected boolean controllerVisible = true;
    protected ObjectAnimator fadeAnimator;

    public BaseMediaPlayer(Context context) {
        this(context, null);
    }

    public BaseMediaPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMediaPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract void updateProgress();

    protected abstract boolean isPlaying();

    protected abstract BaseMediaController getMediaController();

    public abstract boolean isAutoHideEnabled();

    /**
     * A single refresh 50 ms later shows the final position, since the refresh loop stops once
     * isPlaying is false. An auto-hide is also scheduled for 3000 ms if enabled; any older pending
     * refresh or hide is removed first so only one of each is queued.
     */
    protected void onPlaybackPaused() {
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 50);

        handler.removeMessages(1);
        if (isAutoHideEnabled()) {
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    /**
     * Playback start cancels any pending hide and refresh and brings the controller back if it was
     * hidden.
     */
    protected void onPlaybackStarted() {
        if (!controllerVisible) {
            showController();
        }

        handler.removeMessages(2);
        handler.removeMessages(1);
    }

    protected void onPlaybackCompleted() {
        if (!controllerVisible) {
            showController();
        }

        handler.removeMessages(2);
        handler.removeMessages(1);
    }

    /**
     * Like a pause, but the controller is also made visible first.
     */
    protected void onPlaybackStopped() {
        if (!controllerVisible) {
            showController();
        }

        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 50);

        handler.removeMessages(1);
        if (isAutoHideEnabled()) {
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    public void autoHideController() {
        if (controllerVisible) {
            hideController();
        }
    }

    /**
     * While any fade is running the call is dropped, so a show during a hide fade has no effect.
     * The flag is set only when a controller exists.
     */
    protected void showController() {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            return;
        }

        if (getMediaController() != null) {
            controllerVisible = true;
            getMediaController().setVisibility(VISIBLE);
            fadeAnimator = ObjectAnimator.ofFloat(getMediaController(), "alpha", 0, 1);
            fadeAnimator.setDuration(300);
            fadeAnimator.start();
        }
    }

    /**
     * The flag turns false at once. The controller becomes GONE only when the fade ends, through
     * the listener below.
     */
    protected void hideController() {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            return;
        }

        controllerVisible = false;
        fadeAnimator = ObjectAnimator.ofFloat(getMediaController(), "alpha", 1, 0);
        fadeAnimator.setDuration(300);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                getMediaController().setVisibility(GONE);
            }
        });
        fadeAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseAnimator();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Listeners are removed before end() so the GONE listener does not fire while the view is
     * being detached.
     */
    private void releaseAnimator() {
        if (fadeAnimator != null) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.end();
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
    }

    /**
     * Refresh period in milliseconds for message 2; subclasses can override it.
     */
    public int getUpdatePlayTime() {
        return 20;
    }

    // Message 1 hides the controller, message 2 refreshes the progress while playing
    private static class MessageHandler extends Handler {
        private WeakReference<BaseMediaPlayer> playerRef;

        public MessageHandler(BaseMediaPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the player has been collected are ignored. Message 2
            // reschedules only while playing, so the loop ends by itself after a pause or stop.
            if (playerRef != null && playerRef.get() != null) {
                BaseMediaPlayer player = playerRef.get();
                switch (msg.what) {
                    case 1:
                        player.autoHideController();
                        break;
                    case 2:
                        player.updateProgress();
                        if (player.isPlaying()) {
                            player.handler.sendEmptyMessageDelayed(2, (long) player.getUpdatePlayTime());
                        }
                        break;
                }
            }
        }
    }
}
