/*
 * RequestBuilder subclass whose methods return GlideRequestBuilder so chained calls keep this
 * type; GlideRequests creates it through asType. Overrides of base methods forward to typed
 * wrappers that call super and cast, and the option helpers (setErrorRes, setDiskCacheStrategy,
 * setTransformation, setPlaceholderRes, centerCrop, fitCenter) replace the inherited field
 * requestOptions and return this.
 */
package com.example.beixin;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private, so only code in this package, such as GlideRequests.asType, can construct
     * it.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    @Override
    public RequestBuilder thumbnail(float multiplier) {
        return setThumbnailMultiplier(multiplier);
    }

    @Override public RequestBuilder transition(TransitionOptions<?, ? super TranscodeType> options) {
        return setTransitionOptions(options);
    }

    @Override public RequestBuilder apply(RequestOptions options) {
        return applyRequestOptions(options);
    }

    @Override public RequestBuilder load(Object model) {
        return loadModel(model);
    }

    public GlideRequestBuilder<TranscodeType> setErrorRes(int resourceId) {
        // If getMutableOptions() already yields a GlideOptions the setter is applied to it;
        // otherwise the current requestOptions is first copied into a new GlideOptions with
        // applyOptions. Either way requestOptions ends up holding a GlideOptions, so later calls take the first branch. The helpers below repeat
        // this two-branch pattern.
        if ((this.getMutableOptions()) instanceof GlideOptions) {
            this.requestOptions = ((GlideOptions)this.getMutableOptions()).setError(resourceId);
        } else {
            this.requestOptions = new GlideOptions().applyOptions(this.requestOptions).setError(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setDiskCacheStrategy(DiskCacheStrategy strategy) {
        if ((this.getMutableOptions()) instanceof GlideOptions) {
            this.requestOptions = ((GlideOptions)this.getMutableOptions()).setDiskCacheStrategy(strategy);
        } else {
            this.requestOptions = new GlideOptions().applyOptions(this.requestOptions).setDiskCacheStrategy(strategy);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setTransformation(Transformation<Bitmap> transformation) {
        if ((this.getMutableOptions()) instanceof GlideOptions) {
            this.requestOptions = ((GlideOptions)this.getMutableOptions()).setBitmapTransform(transformation);
        } else {
            this.requestOptions = new GlideOptions().applyOptions(this.requestOptions).setBitmapTransform(transformation);
        }
        return this;
    }

    @Override public RequestBuilder clone() {
        // clone() goes through copyBuilder, so it yields a GlideRequestBuilder.
        return copyBuilder();
    }

    public GlideRequestBuilder<TranscodeType> setThumbnailMultiplier(float multiplier) {
        // Throws ClassCastException if super.thumbnail returns a builder that is not a
        // GlideRequestBuilder.
        return (GlideRequestBuilder)super.thumbnail(multiplier);
    }

    public GlideRequestBuilder<TranscodeType> setPlaceholderRes(int resourceId) {
        if ((this.getMutableOptions()) instanceof GlideOptions) {
            this.requestOptions = ((GlideOptions)this.getMutableOptions()).setPlaceholder(resourceId);
        } else {
            this.requestOptions = new GlideOptions().applyOptions(this.requestOptions).setPlaceholder(resourceId);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> setTransitionOptions(TransitionOptions<?, ? super TranscodeType> options) {
        return (GlideRequestBuilder)super.transition(options);
    }

    public GlideRequestBuilder<TranscodeType> applyRequestOptions(RequestOptions options) {
        return (GlideRequestBuilder)super.apply(options);
    }

    public GlideRequestBuilder<TranscodeType> loadModel(Object model) {
        return (GlideRequestBuilder)super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> centerCrop() {
        if ((this.getMutableOptions()) instanceof GlideOptions) {
            // centerCrop runs setCenterCrop and fitCenter runs setFitCenter on the options, not any
            // method of the builder itself.
            this.requestOptions = ((GlideOptions)this.getMutableOptions()).setCenterCrop();
        } else {
            this.requestOptions = new GlideOptions().applyOptions(this.requestOptions).setCenterCrop();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> fitCenter() {
        if ((this.getMutableOptions()) instanceof GlideOptions) {
            this.requestOptions = ((GlideOptions)this.getMutableOptions()).setFitCenter();
        } else {
            this.requestOptions = new GlideOptions().applyOptions(this.requestOptions).setFitCenter();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> copyBuilder() {
        return (GlideRequestBuilder)super.clone();
    }
}
