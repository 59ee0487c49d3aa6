// Stand-in for the maker's com.ox.gpuimage.GPUImageDynamicFilter (not served by any registry): a
// filter that overlays a bitmap chosen per frame time by the subclass. Nothing is drawn by the
// stand-in.
package com.ox.gpuimage;

import android.graphics.Bitmap;

public abstract class GPUImageDynamicFilter extends GPUImageFilter {

    // Whether the bitmaps handed over by getCurrentBitmap are recycled once drawn.
    protected boolean needRecycle;

    public void setNeedRecycle(boolean needRecycle) {
        this.needRecycle = needRecycle;
    }

    /** The bitmap to draw over the frame at time timeUs, or null for none. */
    protected abstract Bitmap getCurrentBitmap(long timeUs);
}
