package com.example.beixin.data;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache: the files under its internal and external cache folders.
 */
public final class CacheCleaner {
    private CacheCleaner() {
    }

    public static void clear(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }
}
