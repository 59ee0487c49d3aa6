package com.dravelor.recorder.video.videotrimmer.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * (1)run background tasks immediately
 * (2)tasks sharing a tag run one after another
 */
public final class TaskExecutor {
    private TaskExecutor() {}

    /**
     * The thread pool that executes background tasks
     */
    public static final Executor threadPool = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    private static Executor executor = threadPool;
    private static final List<Task> pendingTasks = new ArrayList<>();
    /**
     * Holds the tag of the task running on the current thread.
     */
    private static final ThreadLocal<String> currentKey = new ThreadLocal<>();

    private static Future<?> schedule(Runnable runnable, long delay) {
        Future<?> future = null;

        // Only positive delays are scheduled. If the executor cannot schedule, a positive delay
        // throws.
        if (delay > 0) {
            if (executor instanceof ScheduledExecutorService) {
                future = ((ScheduledExecutorService) executor).schedule(runnable,
                        delay, TimeUnit.MILLISECONDS);
            } else {
                throw new IllegalArgumentException(
                        "The executor set does not support scheduling");
            }
        } else {
            if (executor instanceof ExecutorService) {
                future = ((ExecutorService) executor).submit(runnable);
            } else {
                executor.execute(runnable);
            }
        }
        return future;
    }


    /**
     * An abstract class for an asynchronous background task with an optional key and tag
     */
    public static abstract class Task implements Runnable {
        private boolean running;

        /**
         * The key for the task
         */
        private String key;

        private AtomicBoolean started = new AtomicBoolean();

        private Future<?> future;

        private long delay;

        private long runAt;

        private String tag;

        /**
         * Create a task with specific key and delay
         *
         * @param key   The name of the Task
         * @param delay The delay of the Task, only positive values are applied
         * @param tag   The tag of the Task; tasks sharing a tag run one after another
         */
        public Task(String key, long delay, String tag) {
            if (!"".equals(key)) {
                this.key = key;
            }
            if (delay > 0) {
                this.delay = delay;
                runAt = System.currentTimeMillis() + delay;
            }
            if (!"".equals(tag)) {
                this.tag = tag;
            }
        }

        /**
         * do the background work here, not in the UI thread
         */
        public abstract void doWork();

        @Override
        public void run() {
            // started makes run a no-op after the first call, so a task never does its work twice.
            if (!started.getAndSet(true)) {
                try {
                    currentKey.set(tag);
                    doWork();
                } finally {
                    finishTask();
                }
            }
        }

        private void finishTask() {
            if (key != null || tag != null) {

                currentKey.set(null);
                synchronized (TaskExecutor.class) {
                    pendingTasks.remove(this);

                    // When a tagged task finishes, the earliest pending task with the same tag is
                    // started. Tasks sharing a tag therefore run in the order they were queued.
                    if (tag != null) {
                        final Task nextTask = removePending(tag);


                        if (nextTask != null) {
                            if (nextTask.delay != 0) {
                                nextTask.delay = Math.max(0, nextTask.runAt - System.currentTimeMillis());
                            }
                            // execute takes the same class lock, which this thread already holds,
                            // so the call re-enters without blocking.
                            execute(nextTask);
                        }
                    }
                }
            }
        }
    }

    /**
     * Execute a task.
     */
    public static synchronized void execute(Task task) {
        Future<?> future = null;
        final boolean startedBefore = task.started.get();

        // A tagged task is only recorded, not scheduled, while another task with the same tag is
        // running. It is started later from finishTask.
        if (task.tag == null || !hasRunningKey(task.tag)) {
            task.running = true;
            future = schedule(task, task.delay);
        }

        if (task.key != null || task.tag != null) {
            // finishTask waits on this same lock. A task not yet started here is therefore
            // recorded before it can finish and remove itself. A task that had already started
            // before this call is not recorded.
            if (!startedBefore) {
                task.future = future;
                pendingTasks.add(task);
            }
        }
    }

    private static boolean hasRunningKey(String tag) {
        for (Task task : pendingTasks) {
            // Only tasks already scheduled block. Recorded-but-waiting ones do not.
            if (task.running && tag.equals(task.tag)) {
                return true;
            }
        }
        return false;
    }

    private static Task removePending(String tag) {
        Task task;
        final int size = pendingTasks.size();

        // Returns right after removing, so the cached size is never read again after the list
        // shrinks.
        for (int i = 0; i < size; i++) {
            if (tag.equals(pendingTasks.get(i).tag)) {
                task = pendingTasks.remove(i);
                return task;
            }
        }
        task = null;
        return task;
    }
}
