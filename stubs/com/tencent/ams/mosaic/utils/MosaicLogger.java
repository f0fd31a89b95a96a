// Stand-in for the Mosaic ad engine's logger (com.tencent.ams.mosaic.utils.MosaicLogger): writes to android.util.Log.
package com.tencent.ams.mosaic.utils;

import android.util.Log;

public class MosaicLogger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
