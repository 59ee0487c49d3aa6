/*
 * RequestOptions subclass whose builder methods each delegate to the parent and cast the result
 * back to GlideRequestOptions, so chained calls keep the narrower type. The casts hold because the
 * parent returns either this instance or a copy made through clone, and cloning keeps the runtime
 * class. A locked instance with autoClone set therefore still yields a GlideRequestOptions when
 * modified.
 */
package com.dravelor.recorder.image;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public GlideRequestOptions error(int i) {
        return (GlideRequestOptions) super.error(i);
    }

    /**
     * The frame position for video decoding is given in microseconds.
     */
    @Override
    public GlideRequestOptions frame(long j) {
        return (GlideRequestOptions) super.frame(j);
    }

    @Override
    public GlideRequestOptions signature(com.bumptech.glide.load.Key cd) {
        return (GlideRequestOptions) super.signature(cd);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestOptions decode(Class<?> cls) {
        return (GlideRequestOptions) super.decode(cls);
    }

    /**
     * When true, a request that finds nothing in the caches fails instead of loading from the
     * source.
     */
    @Override
    public GlideRequestOptions onlyRetrieveFromCache(boolean z) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(z);
    }

    @Override
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @Override
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    /**
     * Object cloning keeps the runtime class, which is what lets this cast succeed.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    /**
     * The factor must lie between 0 and 1 and scales the target size, e.g. 0.5 turns a 400-pixel
     * target into 200 pixels.
     */
    @Override
    public GlideRequestOptions sizeMultiplier(float f) {
        return (GlideRequestOptions) super.sizeMultiplier(f);
    }

    @Override
    public GlideRequestOptions placeholder(int i) {
        return (GlideRequestOptions) super.placeholder(i);
    }

    /**
     * Fixes the decode target width and height in pixels instead of using the measured size of the
     * view.
     */
    @Override
    public GlideRequestOptions override(int i, int i2) {
        return (GlideRequestOptions) super.override(i, i2);
    }

    @Override
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public GlideRequestOptions format(DecodeFormat decodeFormat) {
        return (GlideRequestOptions) super.format(decodeFormat);
    }

    /**
     * The option's type parameter ties the value type to the key, so a frame option keyed on
     * Integer takes an Integer value.
     */
    @Override
    public <T> GlideRequestOptions set(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    /**
     * Merges the values set on another options object into this one and keeps the subclass type
     * for further chaining.
     */
    @Override
    public GlideRequestOptions apply(RequestOptions options) {
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    public GlideRequestOptions skipMemoryCache(boolean z) {
        return (GlideRequestOptions) super.skipMemoryCache(z);
    }

    /**
     * Forbids hardware-backed bitmaps, which cannot be drawn into a software canvas or read pixel
     * by pixel.
     */
    @Override
    public GlideRequestOptions disallowHardwareConfig() {
        return (GlideRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    @Override
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    /**
     * Order matters with lock: once locked, a change throws unless autoClone was set, in which
     * case the change goes to a copy that must be used instead.
     */
    @Override
    public GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    public GlideRequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }

    @Override
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    @Override
    public GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }
}
