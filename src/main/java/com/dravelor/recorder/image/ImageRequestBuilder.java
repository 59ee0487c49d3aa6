package com.dravelor.recorder.image;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.nG;
import com.bumptech.glide.oo;
import com.bumptech.glide.request.kl;
import com.bumptech.glide.request.yz;
import com.bumptech.glide.yz_2;

/**
 * Setters return this same builder, so calls can be chained and each change lands on this
 * builder's options.
 */
public class ImageRequestBuilder<TranscodeType> extends nG<TranscodeType> implements Cloneable{

    ImageRequestBuilder(yz_2 context, oo requestManager,
                                                    Class<TranscodeType> transcodeClass, Context applicationContext) {
        super(context, requestManager, transcodeClass, applicationContext);
    }

    public ImageRequestBuilder<TranscodeType> setPriority(Priority priority){
        // Options already of type GlideRequestOptions are updated directly; any other options are
        // first copied into a new GlideRequestOptions so earlier settings survive.
        if(cR() instanceof GlideRequestOptions)
            MP = ((GlideRequestOptions)cR()).MP(priority);
        else
            MP = new GlideRequestOptions().MP(MP).MP(priority);

        return this;
    }

    public ImageRequestBuilder<TranscodeType> setPlaceholder(int resId){
        if(cR() instanceof GlideRequestOptions)
            MP = ((GlideRequestOptions)cR()).CD(resId);
        else
            MP = new GlideRequestOptions().MP(MP).CD(resId);
        return this;
    }

    public ImageRequestBuilder<TranscodeType> setSize(int width, int height){
        if(cR() instanceof GlideRequestOptions)
            MP = ((GlideRequestOptions)cR()).MP(width, height);
        else
            MP = new GlideRequestOptions().MP(MP).MP(width, height);
        return this;
    }


    /**
     * Each override only forwards to apply, so chained calls keep the ImageRequestBuilder type
     * without casts at the call site.
     */
    @Override
    public nG<TranscodeType> cR(kl requestOptions) {
        return apply(requestOptions);
    }

    public ImageRequestBuilder<TranscodeType> apply(kl requestOptions) {
        return (ImageRequestBuilder<TranscodeType>)super.cR(requestOptions);
    }

    @Override
    public nG<TranscodeType> cR(yz<TranscodeType> requestListener) {
        return apply(requestListener);
    }

    public ImageRequestBuilder<TranscodeType> apply(yz<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>)super.cR(requestListener);
    }

    @Override
    public nG<TranscodeType> cR(Object model) {
        return apply(model);
    }

    public ImageRequestBuilder<TranscodeType> apply(Object model) {
        return (ImageRequestBuilder<TranscodeType>)super.cR(model);
    }

    @Override
    public nG<TranscodeType> MP() {
        return cloneSelf();
    }

    /**
     * The cast holds only while super.MP() returns an instance of this class.
     */
    public ImageRequestBuilder<TranscodeType> cloneSelf() {
        return (ImageRequestBuilder<TranscodeType>)super.MP();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The checked CloneNotSupportedException is never thrown here, since cloneSelf declares
        // none.
        return this.cloneSelf();
    }
}
