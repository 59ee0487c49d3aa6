/*
 * Glide application module that installs shared default request options: ARGB_8888 decoding, disk
 * caching of both source and transformed data, and no animations. Manifest parsing is turned off,
 * so Glide skips modules declared in the manifest.
 */
package com.dravelor.recorder.image;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public final class GlideAPPModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(createDefaultOptions());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    /**
     * lock() freezes the options, and autoClone() makes a later change such as
     * disallowHardwareConfig return a modified copy instead of throwing, which is why the result
     * is reassigned to options.
     */
    public static RequestOptions createDefaultOptions() {
        RequestOptions options = (new RequestOptions()).format(DecodeFormat.PREFER_ARGB_8888).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().autoClone().lock();
        // Extra option applied only on API 26 and above
        if (Build.VERSION.SDK_INT >= 26) {
            options = options.disallowHardwareConfig();
        }
        return options;
    }
}
