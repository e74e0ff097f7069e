/*
 * RequestManager subclass that hands out GlideRequestBuilder instances and keeps its request
 * options as GlideOptions. as and load(Object) forward to typed wrappers, and asBitmap and
 * asDrawable cast the builders made by the base class.
 */
package com.example.beixin;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
        super(glide, lifecycle, treeNode);
    }

    @Override public RequestBuilder as(Class resourceClass) {
        return asType(resourceClass);
    }

    @Override public RequestBuilder load(Object model) {
        return loadAny(model);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // A plain RequestOptions is copied into a new GlideOptions first, so the base class always
        // receives a GlideOptions.
        if (options instanceof GlideOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideOptions().applyOptions(options));
        }
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        // Passes the inherited field glide and this manager, binding the new builder to this manager.
        return new GlideRequestBuilder<ResourceType>(this.glide,this,resourceClass);
    }

    public GlideRequestBuilder<Drawable> loadAny(Object model) {
        return (GlideRequestBuilder)super.load(model);
    }

    @Override public GlideRequestBuilder<Bitmap> asBitmap() {
        // Throws ClassCastException if super.asBitmap() returns a builder that was not made by the
        // overridden as().
        return (GlideRequestBuilder<Bitmap>)super.asBitmap();
    }

    @Override public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>)super.asDrawable();
    }
}
