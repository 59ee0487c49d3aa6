/*
 * Extends Glide's RequestBuilder with chainable setters for priority, placeholder and override
 * size, and re-exposes listener, load and clone so they return this subclass. Each setter either
 * updates options that are already GlideRequestOptions or first wraps the current options in a new
 * GlideRequestOptions. The overridden methods forward to apply overloads or cloneSelf, which call
 * the superclass and cast.
 */
package com.dravelor.recorder.image;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable{

    ImageRequestBuilder(Glide context, RequestManager requestManager,
                                                    Class<TranscodeType> transcodeClass, Context applicationContext) {
        super(context, requestManager, transcodeClass, applicationContext);
    }

    /**
     * When the options are not yet GlideRequestOptions, apply copies the existing ones into a
     * fresh instance before the priority is set, so earlier settings survive; returning this
     * allows chaining.
     */
    public ImageRequestBuilder<TranscodeType> setPriority(Priority priority){
        if(getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions)getMutableOptions()).priority(priority);
        else
            requestOptions = new GlideRequestOptions().apply(requestOptions).priority(priority);

        return this;
    }

    public ImageRequestBuilder<TranscodeType> setPlaceholder(int resId){
        if(getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions)getMutableOptions()).placeholder(resId);
        else
            requestOptions = new GlideRequestOptions().apply(requestOptions).placeholder(resId);
        return this;
    }

    public ImageRequestBuilder<TranscodeType> setSize(int width, int height){
        if(getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions)getMutableOptions()).override(width, height);
        else
            requestOptions = new GlideRequestOptions().apply(requestOptions).override(width, height);
        return this;
    }


    @Override
    public ImageRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (ImageRequestBuilder<TranscodeType>)super.apply(requestOptions);
    }

    @Override
    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        // The argument's static type RequestListener selects the RequestListener overload of
        // apply, not the Object one.
        return apply(requestListener);
    }

    public ImageRequestBuilder<TranscodeType> apply(RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>)super.listener(requestListener);
    }

    @Override
    public RequestBuilder<TranscodeType> load(Object model) {
        // With an Object argument this resolves to apply(Object), which calls super.load directly,
        // so it does not loop back into this override.
        return apply(model);
    }

    public ImageRequestBuilder<TranscodeType> apply(Object model) {
        return (ImageRequestBuilder<TranscodeType>)super.load(model);
    }

    @Override
    public RequestBuilder<TranscodeType> clone() {
        return cloneSelf();
    }

    /**
     * The cast holds only while super.clone() returns an instance of this class.
     */
    public ImageRequestBuilder<TranscodeType> cloneSelf() {
        return (ImageRequestBuilder<TranscodeType>)super.clone();
    }
}
