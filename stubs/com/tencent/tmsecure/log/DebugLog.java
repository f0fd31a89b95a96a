// Stand-in for the TMS SDK's debug logger (com.tencent.tmsecure.log.DebugLog): writes to android.util.Log.
package com.tencent.tmsecure.log;

import android.util.Log;

public class DebugLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
