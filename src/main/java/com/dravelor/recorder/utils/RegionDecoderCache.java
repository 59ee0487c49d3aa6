package com.dravelor.recorder.utils;

import com.dravelor.recorder.gallery.util.ImageWorker;

public class RegionDecoderCache extends ImageWorker {

    public RegionDecoderCache() {

        super();
    }

    // Lock shared with RegionDecoderCacheMap
    Object cacheLock;

    private static boolean enabled = true;
}
