/*
 * RequestOptions subclass whose option setters return GlideOptions, so chained calls keep this
 * type. Each override of a base setter forwards to a public wrapper (sizeMultiplier to
 * setSizeMultiplier, a() to copy, and so on), and each wrapper calls the base implementation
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
import com.bumptech.glide.load.c;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.example.beixin.RequestOptions;

public final class GlideOptions extends RequestOptions {

    public GlideOptions copy() {
        // The cast succeeds only if super.a() returns a GlideOptions; any other RequestOptions
        // makes it throw ClassCastException. The same holds for every casting wrapper below.
        return (GlideOptions) super.a();
    }

    public GlideOptions copyE() {
        // copyE through copyM are named after the base methods e() to m() that they call; they
        // take no arguments and differ only in which base method runs.
        return (GlideOptions) super.e();
    }

    public GlideOptions copyF() {
        return (GlideOptions) super.f();
    }

    public GlideOptions copyG() {
        return (GlideOptions) super.g();
    }

    public GlideOptions copyH() {
        return (GlideOptions) super.h();
    }

    public GlideOptions copyI() {
        return (GlideOptions) super.i();
    }

    public GlideOptions copyJ() {
        return (GlideOptions) super.j();
    }

    public GlideOptions copyK() {
        return (GlideOptions) super.k();
    }


    public GlideOptions copyL() {
        return (GlideOptions) super.l();
    }

    public GlideOptions copyM() {
        return (GlideOptions) super.m();
    }

    /**
     * Overriding a() lets code typed against RequestOptions reach copy(), so both entry points
     * share one path.
     */
    @Override public RequestOptions a() {
        return copy();
    }

    @Override public RequestOptions sizeMultiplier(float multiplier) {
        return setSizeMultiplier(multiplier);
    }

    /**
     * Several base methods share the name a and differ only by parameter type (int, boolean,
     * Transformation, Class plus Transformation); each override forwards to its own wrapper, so
     * changing a parameter type silently selects a different overload.
     */
    @Override public RequestOptions a(int value) {
        return setIntOption(value);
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

    @Override public RequestOptions a(Transformation<Bitmap> transformation) {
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

    @Override public <Y> RequestOptions a(Class<Y> resourceClass, Transformation<Y> transformation) {
        return setTransformation(resourceClass,transformation);
    }

    @Override public RequestOptions a(boolean flag) {
        return setUseFlag(flag);
    }

    /**
     * b(int), b(c) and b(Transformation) are likewise overloads told apart by parameter type, each
     * with a separate wrapper.
     */
    @Override public RequestOptions b(int value) {
        return setIntOptionB(value);
    }

    @Override public RequestOptions b(c loadOption) {
        return setLoadOption(loadOption);
    }

    @Override public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return setEngineOption(strategy);
    }

    @Override public RequestOptions b(Transformation<Bitmap> transformation) {
        return setBitmapTransformB(transformation);
    }

    @Override public RequestOptions decode(Class<?> resourceClass) {
        return setTypeOption(resourceClass);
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
        return (GlideOptions)super.a(resourceClass,transformation);
    }

    public GlideOptions setUseFlag(boolean flag) {
        return (GlideOptions)super.a(flag);
    }

    public GlideOptions setIntOption(int value) {
        return (GlideOptions)super.a(value);
    }

    public GlideOptions setLoadOption(c loadOption) {
        return (GlideOptions)super.b(loadOption);
    }

    public GlideOptions setEngineOption(DiskCacheStrategy strategy) {
        return (GlideOptions)super.diskCacheStrategy(strategy);
    }

    public GlideOptions setBitmapTransform(Transformation<Bitmap> transformation) {
        return (GlideOptions)super.a(transformation);
    }

    public GlideOptions setTypeOption(Class<?> resourceClass) {
        return (GlideOptions)super.decode(resourceClass);
    }

    /**
     * clone() also returns copy(), so Object.clone callers get the same result as a(), typed as
     * Object.
     */
    @Override public Object clone() {
        return copy();
    }

    public GlideOptions setIntOptionB(int value) {
        return (GlideOptions)super.b(value);
    }

    public GlideOptions setBitmapTransformB(Transformation<Bitmap> transformation) {
        return (GlideOptions)super.b(transformation);
    }

    @Override public RequestOptions e() {
        return copyE();
    }

    @Override public RequestOptions f() {
        return copyF();
    }

    @Override public RequestOptions g() {
        return copyG();
    }

    @Override public RequestOptions h() {
        return copyH();
    }

    @Override public RequestOptions i() {
        return copyI();
    }

    @Override public RequestOptions j() {
        return copyJ();
    }

    @Override public RequestOptions k() {
        return copyK();
    }

    @Override public RequestOptions l() {
        return copyL();
    }

    @Override public RequestOptions m() {
        return copyM();
    }
}
