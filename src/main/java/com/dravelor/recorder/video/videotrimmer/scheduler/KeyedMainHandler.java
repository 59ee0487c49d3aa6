/*
 * Runs runnables on the main looper; a non-empty key gives every runnable posted under it the same
 * counter object as its message token. post converts the delay to an absolute uptime, takes the
 * counter under a lock and increments it. dispatchMessage runs each callback and then releases its
 * counter. The map entry for a key is dropped when its last pending runnable has run.
 */
package com.dravelor.recorder.video.videotrimmer.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts runnables on the main thread; a non-empty key is attached as a
 * reference-counted token to the posted message.
 */
public final class KeyedMainHandler {

    /**
     * Guarded by its own monitor, because post can be called from any thread while release runs on
     * the main thread.
     */
    private static final Map<String, KeyCounter> keyCounters = new HashMap<>();

    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // Messages without a callback fall through to normal handling.
            Runnable callback = msg.getCallback();
            if (callback != null) {
                callback.run();
                // Only keyed posts carry a KeyCounter token, so empty-key posts are never
                // released.
                if (msg.obj instanceof KeyCounter) {
                    release((KeyCounter) msg.obj);
                }
            } else {
                super.dispatchMessage(msg);
            }
        }
    };

    public static void post(String key, Runnable runnable, long delay) {
        if ("".equals(key)) {
            handler.postDelayed(runnable, delay);
            return;
        }

        // postAtTime with a token needs an absolute uptime, so the relative delay is added to the
        // current one.
        long uptimeMillis = SystemClock.uptimeMillis() + delay;
        KeyCounter keyCounter = acquire(key);
        handler.postAtTime(runnable, keyCounter, uptimeMillis);
    }

    private static KeyCounter acquire(String key) {
        synchronized (keyCounters) {
            KeyCounter keyCounter = keyCounters.get(key);
            if (keyCounter == null) {
                keyCounter = new KeyCounter(key);
                keyCounters.put(key, keyCounter);
            }
            // Counts runnables posted under the key that have not yet run.
            keyCounter.count++;
            return keyCounter;
        }
    }

    private static void release(KeyCounter keyCounter) {
        synchronized (keyCounters) {
            keyCounter.count--;
            if (keyCounter.count == 0) {
                String key = keyCounter.key;
                KeyCounter old = keyCounters.remove(key);
                if (old != keyCounter) {
                    // another counter is registered under this key; keep it
                    keyCounters.put(key, old);
                }
            }
        }
    }

    private static final class KeyCounter {
        final String key;
        int count = 0;

        private KeyCounter(String key) {
            this.key = key;
        }
    }
}
