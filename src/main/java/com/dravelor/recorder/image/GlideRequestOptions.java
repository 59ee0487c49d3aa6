package com.dravelor.recorder.image;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Every override only calls the RequestOptions method and casts the result back, so chained calls
 * keep the GlideRequestOptions type. The casts hold only while the superclass returns this object
 * or another instance of this class. A plain RequestOptions result would throw ClassCastException.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public GlideRequestOptions MP(int i) {
        return (GlideRequestOptions) super.MP(i);
    }

    @Override
    public GlideRequestOptions MP(long j) {
        return (GlideRequestOptions) super.MP(j);
    }

    @Override
    public GlideRequestOptions MP(com.bumptech.glide.load.CD cd) {
        return (GlideRequestOptions) super.MP(cd);
    }

    @Override
    public GlideRequestOptions MP(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.MP(strategy);
    }

    @Override
    public GlideRequestOptions MP(Class<?> cls) {
        return (GlideRequestOptions) super.MP(cls);
    }

    @Override
    public GlideRequestOptions MP(boolean z) {
        return (GlideRequestOptions) super.MP(z);
    }

    @Override
    public GlideRequestOptions VV() {
        return (GlideRequestOptions) super.VV();
    }

    @Override
    public GlideRequestOptions cL() {
        return (GlideRequestOptions) super.cL();
    }

    @Override
    public GlideRequestOptions cR() {
        return (GlideRequestOptions) super.cR();
    }

    @Override
    public GlideRequestOptions cR(float f) {
        return (GlideRequestOptions) super.cR(f);
    }

    @Override
    public GlideRequestOptions cR(int i) {
        return (GlideRequestOptions) super.cR(i);
    }

    @Override
    public GlideRequestOptions cR(int i, int i2) {
        return (GlideRequestOptions) super.cR(i, i2);
    }

    @Override
    public GlideRequestOptions cR(Priority priority) {
        return (GlideRequestOptions) super.cR(priority);
    }

    @Override
    public GlideRequestOptions cR(DecodeFormat decodeFormat) {
        return (GlideRequestOptions) super.cR(decodeFormat);
    }

    @Override
    public <T> GlideRequestOptions cR(Option<T> option, T value) {
        return (GlideRequestOptions) super.cR(option, value);
    }

    @Override
    public GlideRequestOptions cR(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.cR(transformation);
    }

    @Override
    public GlideRequestOptions cR(DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.cR(downsampleStrategy);
    }

    @Override
    public GlideRequestOptions cR(RequestOptions options) {
        return (GlideRequestOptions) super.cR(options);
    }

    @Override
    public GlideRequestOptions cR(boolean z) {
        return (GlideRequestOptions) super.cR(z);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (GlideRequestOptions) super.cR();
    }

    @Override
    public GlideRequestOptions kB() {
        return (GlideRequestOptions) super.kB();
    }

    @Override
    public GlideRequestOptions kl() {
        return (GlideRequestOptions) super.kl();
    }

    @Override
    public GlideRequestOptions nG() {
        return (GlideRequestOptions) super.nG();
    }

    @Override
    public GlideRequestOptions oo() {
        return (GlideRequestOptions) super.oo();
    }

    @Override
    public GlideRequestOptions qN() {
        return (GlideRequestOptions) super.qN();
    }

    @Override
    public GlideRequestOptions rZ() {
        return (GlideRequestOptions) super.rZ();
    }

    @Override
    public GlideRequestOptions yz() {
        return (GlideRequestOptions) super.yz();
    }
}
