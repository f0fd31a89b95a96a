// Stand-in for the MNN engine's native library loader (com.tencent.mnn): the engine is not shipped, so it never loads.
package com.tencent.mnn;

public class MnnLoader {

    /** Loads the native engine; false here, so callers take their "no engine" path. */
    public static boolean init() {
        return false;
    }

    public static boolean isAvailable() {
        return false;
    }
}
