/*
 * Declares native hashing and check calls backed by a library that is loaded through the app
 * context when the class initializes.
 */
package com.tencent.security;

import app.storage.NativeLibLoader;
import common.foundation.platform.app.base.context.AppContextHolder;

public class Security {
    static {
        NativeLibLoader.loadNativeLibrary("tensec", AppContextHolder.context);
    }

    public native byte[] generateSHA(String input);
    public static native int getDMCK(long value);
}
