package com.dravelor.recorder.video.container;

import android.graphics.Bitmap;

import com.ox.gpuimage.GPUImageDynamicFilter;

/**
 * provide bitmap as a texture for video
 */

public class BitmapProviderFilter extends GPUImageDynamicFilter {

    private BitmapProvider provider;

    public BitmapProviderFilter(BitmapProvider provider) {
        this.provider = provider;
    }

    /**
     * The frame time is forwarded in milliseconds, the unit the overlays compare with. Whatever
     * the provider returns, including null, is handed back to the base filter.
     */
    @Override
    protected Bitmap getCurrentBitmap(long timeUs) {
        return provider.getBitmap(timeUs / 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The provider is dropped on destroy, so getCurrentBitmap must not run afterwards.
        provider = null;
    }

    public interface BitmapProvider {
        Bitmap getBitmap(long timeMs);
    }

}
