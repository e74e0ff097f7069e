/*
 * Glide app module that sets default options for every Glide load: a disk cache strategy, a
 * drawable resource and RGB_565 decoding.
 */
package com.example.beixin;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.zhangyi.bxzx_tob_android.R;

public class GlideConfiguration extends com.bumptech.glide.module.AppGlideModule {

    com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // PREFER_RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory
        // for images that need no alpha.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.ic_photo_black_24dp)
                .format(DecodeFormat.PREFER_RGB_565);
        builder.setDefaultRequestOptions(requestOptions);

    }
}
