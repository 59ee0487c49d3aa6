// Stand-in for Sketch's Configuration (me.xiaopan.sketch): holds the memory cache.
package me.xiaopan.sketch;

import android.content.Context;

import me.xiaopan.sketch.cache.MemoryCache;

public class Configuration {
    private final MemoryCache memoryCache;

    Configuration(Context context) {
        // An eighth of the app's heap, as Sketch sizes its default cache.
        memoryCache = new MemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }
}
