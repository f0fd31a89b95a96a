package com.tencent.gallerymanager.util;

import android.util.Log;

import com.tencent.gallerymanager.prefs.StoragePaths;

import java.io.File;

/**
 * Loads the app's native libraries and names the library root folder (the app's storage root, ending in a
 * separator) that downloaded library files such as music go under.
 */
public final class LibraryLoader {
    private static final String TAG = "LibraryLoader";

    private LibraryLoader() {
    }

    /** Loads lib{name}.so; false when it can't be loaded (logged). */
    public static boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "loadLibrary " + name + " failed", e);
            return false;
        }
    }

    public static String getRootPath() {
        return StoragePaths.getRootDir() + File.separator;
    }
}
