// Stand-in for the maker's com.ox.component.utils.thread.ThreadPool (not served by any registry):
// a background pool for execute/executeDelayed, and posts to the main thread's Looper for the
// other calls.
package com.ox.component.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

    private static Handler mainHandler;

    private static final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadPool-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private static synchronized Handler main() {
        Looper looper = Looper.getMainLooper();
        if (mainHandler == null || mainHandler.getLooper() != looper) {
            mainHandler = new Handler(looper);
        }
        return mainHandler;
    }

    /** Runs the task on a background thread. */
    public static void execute(Runnable task) {
        pool.execute(task);
    }

    /** Runs the task on a background thread after delayMs. */
    public static void executeDelayed(Runnable task, long delayMs) {
        pool.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Queues the task on the main thread. */
    public static void post(Runnable task) {
        main().post(task);
    }

    /** Queues the task on the main thread after delayMs. */
    public static void post(Runnable task, long delayMs) {
        main().postDelayed(task, delayMs);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        main().postDelayed(task, delayMs);
    }

    public static void postOnMainThread(Runnable task, long delayMs) {
        main().postDelayed(task, delayMs);
    }

    public static void runDelayed(Runnable task, long delayMs) {
        main().postDelayed(task, delayMs);
    }

    /** Runs the task at once when called on the main thread, else queues it there. */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            main().post(task);
        }
    }

    public static void runOnUiThread(Runnable task) {
        runOnMainThread(task);
    }

    /** Drops the task from the main thread's queue if it has not run yet. */
    public static void removeCallbacks(Runnable task) {
        main().removeCallbacks(task);
    }

    public static void cancel(Runnable task) {
        main().removeCallbacks(task);
    }
}
