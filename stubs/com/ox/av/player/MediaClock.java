// Stand-in for the maker's com.ox.av.player.MediaClock (not served by any registry): paces
// decoded video frames to their presentation times; time spent paused is not counted.
package com.ox.av.player;

public class MediaClock {

    private static final long NO_START = Long.MIN_VALUE;

    // System.nanoTime() at which presentation time 0 is due.
    private long startNanos = NO_START;
    private long pausedAtNanos = NO_START;

    /** Forgets the start, so the next frame is shown at once and becomes the new reference. */
    public synchronized void reset() {
        startNanos = NO_START;
    }

    public synchronized void pause() {
        if (pausedAtNanos == NO_START) {
            pausedAtNanos = System.nanoTime();
        }
    }

    public synchronized void resume() {
        if (pausedAtNanos != NO_START) {
            if (startNanos != NO_START) {
                startNanos += System.nanoTime() - pausedAtNanos;
            }
            pausedAtNanos = NO_START;
        }
    }

    /** Blocks until the frame with presentation time ptsUs is due. */
    public void waitUntil(long ptsUs) throws InterruptedException {
        long waitNanos;
        synchronized (this) {
            long now = System.nanoTime();
            if (startNanos == NO_START) {
                startNanos = now - ptsUs * 1000L;
                return;
            }
            waitNanos = startNanos + ptsUs * 1000L - now;
        }
        if (waitNanos > 0) {
            Thread.sleep(waitNanos / 1000000L, (int) (waitNanos % 1000000L));
        }
    }
}
