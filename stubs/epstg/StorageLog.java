// Stand-in for the EP storage SDK's logger (epstg.StorageLog).
package epstg;

import android.util.Log;

public class StorageLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
