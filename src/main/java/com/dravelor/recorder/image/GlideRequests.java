/*
 * Makes every request this manager creates an ImageRequestBuilder and keeps its options a
 * GlideRequestOptions. as() is where builders are created; load(String) only narrows the type of
 * the builder the superclass makes through it.
 */
package com.dravelor.recorder.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * The request manager Glide's annotation processor generates for GlideAPPModule: its requests are
 * ImageRequestBuilders and its options GlideRequestOptions.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                         Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public ImageRequestBuilder<Drawable> load(String string) {
        return (ImageRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        if (toSet instanceof GlideRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            // A plain RequestOptions is applied onto a fresh GlideRequestOptions, so its settings
            // are kept while the stored options take the app's type.
            super.setRequestOptions(new GlideRequestOptions().apply(toSet));
        }
    }
}
