// Stand-in for the hot-fix SDK's log: writes to the Android log.
package sdk.ext.hotfix.tinker.log;

import android.util.Log;

public class HotfixLog {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
