// Stand-in for the MNN engine's native library loader (com.tencent.mnn): the host can't run the engine, so its library counts as loaded once the MNN online module has put it in the app's library folder (files/lib/libMNN.so); no model loads then (Interpreter).
package com.tencent.mnn;

import java.io.File;

import common.foundation.platform.app.base.context.AppContextHolder;

public class MnnLoader {
    private static volatile boolean loaded;

    /** Loads the native engine: true once the module's library is in place. */
    public static boolean init() {
        if (!loaded && AppContextHolder.context != null) {
            loaded = new File(AppContextHolder.context.getFilesDir(), "lib/libMNN.so").isFile();
        }
        return loaded;
    }

    public static boolean isAvailable() {
        return init();
    }
}
