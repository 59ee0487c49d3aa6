package com.dravelor.recorder.utils;

import android.net.TrafficStats;

/**
 * Network statistics of the app's own worker threads.
 */
public class StatUtils {

    /**
     * Tags the calling thread's sockets, so that their traffic is counted for this thread. Call
     * before a worker thread opens a connection.
     */
    public static void init() {
        TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());
    }
}
