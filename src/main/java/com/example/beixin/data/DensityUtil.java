package com.example.beixin.data;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen measures.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    /** The screen's width and height in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
