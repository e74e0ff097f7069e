/*
 * Static entry points that return Glide's request manager typed as GlideRequests, so callers get
 * its GlideRequestBuilder-returning methods.
 */
package com.example.beixin;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideApp {

    /**
     * @see Glide#with(FragmentActivity)
     */
    public static GlideRequests with(FragmentActivity activity) {
        // Throws ClassCastException if Glide.with returns a manager that is not a GlideRequests.
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * @see Glide#with(Context)
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
