// Stand-in for the maker's wscl library logger (com.tencent.wscl.wslib.log.WsLog): writes to android.util.Log.
package com.tencent.wscl.wslib.log;

import android.util.Log;

public final class WsLog {
    private WsLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
