/*
 * Plain stand-in for Stetho, which no registry serves. Stetho opens the app to Chrome's developer
 * tools, a host program that is not rebuilt here, so starting it does nothing.
 */
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {
    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
    }
}
