/*
 * RequestOptions subclass whose option setters return GlideOptions, so chained calls keep this
 * type. Each override of a base setter forwards to a public wrapper (sizeMultiplier to
 * setSizeMultiplier, clone() to copy, and so on), and each wrapper calls the base implementation
 * through super and casts the result. Going through super is what stops recursion: calling the
 * overridden method on this from a wrapper would loop back into the override until the stack
 * overflows. GlideRequestBuilder and GlideRequests turn a plain RequestOptions into this type by
 * applying it to a new instance with applyOptions.
 */
package com.example.beixin;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions {

    public GlideOptions copy() {
        // The cast succeeds only if super.clone() returns a GlideOptions; any other RequestOptions
        // makes it throw ClassCastException. The same holds for every casting wrapper below.
        return (GlideOptions) super.clone();
    }

    public GlideOptions setOptionalCenterCrop() {
        // setOptionalCenterCrop through setDontAnimate each run one no-argument base option, from
        // optionalCenterCrop() to dontAnimate(); they differ only in which base method runs.
        return (GlideOptions) super.optionalCenterCrop();
    }

    public GlideOptions setCenterCrop() {
        return (GlideOptions) super.centerCrop();
    }

    public GlideOptions setOptionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    public GlideOptions setDontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    public GlideOptions setFitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    public GlideOptions setOptionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    public GlideOptions setCenterInside() {
        return (GlideOptions) super.centerInside();
    }


    public GlideOptions setCircleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    public GlideOptions setDontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    /**
     * Overriding clone() lets code typed against RequestOptions reach copy(), so both entry points
     * share one path.
     */
    @Override public RequestOptions clone() {
        return copy();
    }

    @Override public RequestOptions sizeMultiplier(float multiplier) {
        return setSizeMultiplier(multiplier);
    }

    /**
     * Each override forwards to its own wrapper; transform is overloaded by parameter type
     * (Transformation, Class plus Transformation), so changing a parameter type silently selects a
     * different overload.
     */
    @Override public RequestOptions error(int value) {
        return setError(value);
    }

    @Override public RequestOptions override(int width, int height) {
        return setOverrideSize(width,height);
    }


    @Override public RequestOptions priority(Priority priority) {
        return setPriority(priority);
    }

    @Override public RequestOptions format(DecodeFormat format) {
        return setDecodeFormat(format);
    }

    /**
     * Y ties the value type to the Option key, so a mismatched value fails to compile.
     */
    @Override public <Y> RequestOptions set(Option<Y> option, Y value) {
        return setOption(option,value);
    }

    @Override public RequestOptions transform(Transformation<Bitmap> transformation) {
        return setBitmapTransform(transformation);
    }



    @Override public RequestOptions downsample(DownsampleStrategy strategy) {
        return setDownsample(strategy);
    }

    /**
     * apply and applyOptions both end in super.apply, which is how a plain RequestOptions is
     * merged into a GlideOptions elsewhere.
     */
    @Override public RequestOptions apply(RequestOptions options) {
        return applyOptions(options);
    }

    @Override public <Y> RequestOptions transform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return setTransformation(resourceClass,transformation);
    }

    @Override public RequestOptions skipMemoryCache(boolean flag) {
        return setSkipMemoryCache(flag);
    }

    /**
     * placeholder(int), signature(Key) and optionalTransform(Transformation) each have a separate
     * wrapper too.
     */
    @Override public RequestOptions placeholder(int value) {
        return setPlaceholder(value);
    }

    @Override public RequestOptions signature(Key loadOption) {
        return setSignature(loadOption);
    }

    @Override public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return setDiskCacheStrategy(strategy);
    }

    @Override public RequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return setOptionalTransform(transformation);
    }

    @Override public RequestOptions decode(Class<?> resourceClass) {
        return setDecode(resourceClass);
    }

    public GlideOptions setSizeMultiplier(float multiplier) {
        return (GlideOptions)super.sizeMultiplier(multiplier);
    }

    public GlideOptions setOverrideSize(int width, int height) {
        return (GlideOptions)super.override(width,height);
    }

    public GlideOptions setPriority(Priority priority) {
        return (GlideOptions)super.priority(priority);
    }

    public GlideOptions setDecodeFormat(DecodeFormat format) {
        return (GlideOptions)super.format(format);
    }

    public <Y> GlideOptions setOption(Option<Y> option, Y value) {
        return (GlideOptions)super.set(option,value);
    }

    public GlideOptions setDownsample(DownsampleStrategy strategy) {
        return (GlideOptions)super.downsample(strategy);
    }

    public GlideOptions applyOptions(RequestOptions options) {
        return (GlideOptions)super.apply(options);
    }

    public <Y> GlideOptions setTransformation(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (GlideOptions)super.transform(resourceClass,transformation);
    }

    public GlideOptions setSkipMemoryCache(boolean flag) {
        return (GlideOptions)super.skipMemoryCache(flag);
    }

    public GlideOptions setError(int value) {
        return (GlideOptions)super.error(value);
    }

    public GlideOptions setSignature(Key loadOption) {
        return (GlideOptions)super.signature(loadOption);
    }

    public GlideOptions setDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions)super.diskCacheStrategy(strategy);
    }

    public GlideOptions setBitmapTransform(Transformation<Bitmap> transformation) {
        return (GlideOptions)super.transform(transformation);
    }

    public GlideOptions setDecode(Class<?> resourceClass) {
        return (GlideOptions)super.decode(resourceClass);
    }

    public GlideOptions setPlaceholder(int value) {
        return (GlideOptions)super.placeholder(value);
    }

    public GlideOptions setOptionalTransform(Transformation<Bitmap> transformation) {
        return (GlideOptions)super.optionalTransform(transformation);
    }

    @Override public RequestOptions optionalCenterCrop() {
        return setOptionalCenterCrop();
    }

    @Override public RequestOptions centerCrop() {
        return setCenterCrop();
    }

    @Override public RequestOptions optionalFitCenter() {
        return setOptionalFitCenter();
    }

    @Override public RequestOptions dontTransform() {
        return setDontTransform();
    }

    @Override public RequestOptions fitCenter() {
        return setFitCenter();
    }

    @Override public RequestOptions optionalCenterInside() {
        return setOptionalCenterInside();
    }

    @Override public RequestOptions centerInside() {
        return setCenterInside();
    }

    @Override public RequestOptions circleCrop() {
        return setCircleCrop();
    }

    @Override public RequestOptions dontAnimate() {
        return setDontAnimate();
    }
}
