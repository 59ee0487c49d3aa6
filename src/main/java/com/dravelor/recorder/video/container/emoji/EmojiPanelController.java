package com.dravelor.recorder.video.container.emoji;

import android.app.Activity;

public class EmojiPanelController {

    private EmojiUpdateHandler loader;
    private Activity activity;
    private EmojiLoadCallback listener;

    private boolean ready = false;

    /**
     * May be called off the main thread. The work is posted to the UI thread and dropped once the
     * activity is finishing.
     */
    private EmojiLoadCallback readyCallback = new EmojiLoadCallback() {
        @Override
        public void onReady() {

            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set on the UI thread before the listener runs, so isReady already reads
                    // true inside onReady.
                    setReady(true);
                    if (listener != null) {
                        listener.onReady();
                    }
                }
            });
        }
    };

    public EmojiPanelController(Activity context) {
        this.activity = context;
        loader = new EmojiUpdateHandler();
        loader.addListener(readyCallback);
        reload();
    }

    /**
     * The flag is cleared before the request, so isReady stays false until the next ready
     * callback.
     */
    public void reload() {
        ready = false;
        loader.requestReload();
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setListener(EmojiLoadCallback listener) {
        this.listener = listener;
    }

    /**
     * Called when the screen is destroyed: ends the loader's thread, which would otherwise keep
     * this controller and its activity reachable.
     */
    public void release() {
        loader.quit();
    }
}
