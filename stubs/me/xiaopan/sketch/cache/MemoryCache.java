// Stand-in for Sketch's memory cache (me.xiaopan.sketch.cache): an LruCache of bitmaps sized in bytes.
package me.xiaopan.sketch.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCache {
    private final LruCache<String, Bitmap> cache;

    public MemoryCache(int maxSizeBytes) {
        cache = new LruCache<String, Bitmap>(maxSizeBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void clear() {
        cache.evictAll();
    }
}
