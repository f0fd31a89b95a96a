package app.inspector;

import android.util.Log;

/**
 * 可视化埋点模块的调试日志，仅在调试开关打开时输出
 */
class DebugLog {

    static boolean debug = false;

    static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
