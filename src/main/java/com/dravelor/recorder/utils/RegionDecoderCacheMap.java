package com.dravelor.recorder.utils;

import android.graphics.BitmapRegionDecoder;

import java.util.LinkedHashMap;
import java.util.Map;

class RegionDecoderCacheMap extends LinkedHashMap<String, BitmapRegionDecoder> {
    private static final long serialVersionUID = 1L;
    RegionDecoderCache cache = null;

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, BitmapRegionDecoder> eldest) {
        synchronized (cache.cacheLock) {
            boolean evict = size() > 12 || super.removeEldestEntry(eldest);
            if (evict && eldest.getValue() != null) {
                eldest.getValue().recycle();
            }
            return evict;
        }
    }

    @Override
    public BitmapRegionDecoder get(Object key) {
        synchronized (cache.cacheLock) {
            return super.get(key);
        }
    }

    @Override
    public BitmapRegionDecoder put(String key, BitmapRegionDecoder value) {
        synchronized (cache.cacheLock) {
            return super.put(key, value);
        }
    }

    @Override
    public void clear() {
        synchronized (cache.cacheLock) {
            super.clear();
        }
    }

    @Override
    public BitmapRegionDecoder remove(Object key) {
        synchronized (cache.cacheLock) {
            BitmapRegionDecoder regionDecoder = super.remove(key);
            if (regionDecoder != null) {
                regionDecoder.recycle();
            }
            return regionDecoder;
        }
    }
}
