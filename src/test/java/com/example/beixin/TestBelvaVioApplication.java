package com.example.beixin;

import android.content.Context;

/**
 * The app as the tests run it. A device gives every app a native library folder, which Fresco's
 * loader reads at start; the JVM gives none, so one is named here before the app starts.
 */
public class TestBelvaVioApplication extends BelvaVioApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        getApplicationInfo().nativeLibraryDir = getFilesDir().getAbsolutePath();
    }
}
