/*
 * Checks the app's own AsyncTask class. The background method receives the caller's own argument
 * array and returns a result, which onPostExecute gets on the main thread. A task cancelled before
 * execute runs neither method. Results posted to the main looper run here only when the test idles
 * it, so both tests idle after waiting for the background side.
 */
package com.dravelor.recorder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

    @Test
    public void backgroundGetsTheCallersArrayAndTheResultArrivesOnTheMainThread() throws Exception {
        final String[] args = {"clip"};
        // Slot 0 holds the params array seen in the background, slot 1 the result, and slot 2 the
        // thread that delivered it.
        final Object[] seen = new Object[3];
        final CountDownLatch posted = new CountDownLatch(1);
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                seen[0] = params;
                return params[0] + ".mp4";
            }

            @Override
            protected void onPostExecute(String result) {
                seen[1] = result;
                seen[2] = Thread.currentThread();
                posted.countDown();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);

        // Polls for up to 500 × 10 ms = 5 s, idling the main looper each time so the posted
        // onPostExecute can run.
        for (int i = 0; i < 500 && posted.getCount() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // assertSame requires the very array passed to executeOnExecutor, not a copy.
        assertSame(args, seen[0]);
        assertEquals("clip.mp4", seen[1]);
        assertSame(Looper.getMainLooper().getThread(), seen[2]);
    }

    @Test
    public void cancelledTaskSkipsWorkAndResult() throws Exception {
        // Slot 0 records whether doInBackground ran, and slot 1 whether onPostExecute ran.
        final boolean[] ran = new boolean[2];
        final CountDownLatch idle = new CountDownLatch(1);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ran[0] = true;
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                ran[1] = true;
            }
        };
        // Cancelling before execute is the case under test.
        task.cancel(true);
        task.execute();
        // The serial executor runs tasks in order: once this one has run, the task above is done.
        AsyncTask.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                idle.countDown();
            }
        });
        // A 5 second limit keeps the test from hanging if the executor never runs the marker.
        idle.await(5, TimeUnit.SECONDS);
        // A short pause before idling gives anything the task posted time to be queued on the main
        // looper.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ran[0]);
        assertFalse(ran[1]);
    }
}
