package com.dravelor.recorder.image;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

class PendingTaskMap extends LinkedHashMap<Uri, Runnable>
{
    private static final long serialVersionUID = 1L;
    BitmapLoader loader;

    // A pending load task already queued for the key is kept in place of the new value.
    @Override
    public Runnable put(Uri key, Runnable value) {
        // The existing task is read from loader.pendingTasks before this map's own put runs.
        Runnable r = loader.pendingTasks.get(key);
        return r != null && r instanceof BitmapLoader.LoadTask ? super.put(key, r) : super.put(key, value);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Uri, Runnable> eldest) {
        synchronized (loader.evictionLock) {
            // With maxSize 3, a fourth entry evicts the eldest, keeping the size at 3.
            return size() > loader.maxSize || super.removeEldestEntry(eldest);
        }
    }
}
