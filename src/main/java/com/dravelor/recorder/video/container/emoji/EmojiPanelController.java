package com.dravelor.recorder.video.container.emoji;

import android.app.Activity;

public class EmojiPanelController {

    private EmojiUpdateHandler loader;
    private Activity activity;
    private EmojiLoadCallback listener;

    private boolean loading = false;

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
                    // Set on the UI thread before the listener runs, so isLoading already reads
                    // true inside onReady.
                    setLoading(true);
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
     * The flag is cleared before the request, so isLoading stays false until the next ready
     * callback.
     */
    public void reload() {
        loading = false;
        loader.requestReload();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setListener(EmojiLoadCallback listener) {
        this.listener = listener;
    }
}
