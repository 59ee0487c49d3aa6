/*
 * Each task runs once: executeOnExecutor claims the started flag, calls onPreExecute on the
 * calling thread, then queues a Runnable that records its worker thread, runs doInBackground
 * unless already cancelled and posts the result through one shared main-looper Handler. The
 * cancelled flag is read both on the worker and in the posted Runnable, so a cancel before either
 * point drops onPostExecute. cancel(true) also interrupts the recorded worker.
 */
package com.dravelor.recorder.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background task in the style of android.os.AsyncTask: onPreExecute runs on the calling thread,
 * doInBackground on the executor, onPostExecute on the main thread (skipped once cancelled).
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Runs tasks one at a time, in submission order.
     */
    public static final Executor EXECUTOR = Executors.newSingleThreadExecutor(daemonThreads());

    /**
     * The processor count clamped to 2..4 threads: 8 cores give 4 threads, 1 core gives 2.
     */
    public static final Executor THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(
            Math.max(2, Math.min(Runtime.getRuntime().availableProcessors(), 4)), daemonThreads());

    private static Handler mainHandler;

    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final AtomicBoolean started = new AtomicBoolean(false);
    private volatile Thread worker;

    /**
     * Daemon threads don't keep the JVM alive once only they are left.
     */
    private static ThreadFactory daemonThreads() {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "AsyncTask");
                t.setDaemon(true);
                return t;
            }
        };
    }

    /**
     * Built lazily under the class lock, so concurrent first posts share one Handler.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(EXECUTOR, params);
    }

    /**
     * The params array reaches doInBackground as the same instance. A task runs only once.
     */
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        // compareAndSet lets exactly one caller start the task, even when two threads race to
        // execute it.
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                worker = Thread.currentThread();
                Result result = null;
                try {
                    if (!isCancelled()) {
                        result = doInBackground(params);
                    }
                } finally {
                    // Cleared in finally, also when doInBackground throws (then nothing is
                    // posted), so a later cancel(true) does not interrupt a pool thread that has
                    // gone on to another task.
                    worker = null;
                }
                final Result finalResult = result;
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again here because cancel may come after doInBackground
                        // returned.
                        if (!isCancelled()) {
                            onPostExecute(finalResult);
                        }
                    }
                });
            }
        });
        return this;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Only the first cancel returns true, and only that call may interrupt the worker.
        boolean changed = cancelled.compareAndSet(false, true);
        Thread t = worker;
        if (changed && mayInterruptIfRunning && t != null) {
            t.interrupt();
        }
        return changed;
    }
}
