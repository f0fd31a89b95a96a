// Stand-in for the Wi-Fi SDK's environment (wf7, shrunk package): the application context, the SDK's preferences, its worker threads and whether its UI is in front.
package wf7;

import android.content.Context;
import android.content.SharedPreferences;

import common.foundation.platform.app.base.context.AppContextHolder;

public class SdkEnv {
    private static volatile boolean sUiForeground;

    public static Context getContext() {
        return AppContextHolder.appContext;
    }

    public static SharedPreferences getPreferences() {
        return getContext().getSharedPreferences("wifi_sdk", Context.MODE_PRIVATE);
    }

    public static void setUiForeground(boolean foreground) {
        sUiForeground = foreground;
    }

    public static boolean isUiForeground() {
        return sUiForeground;
    }

    public static Thread runOnThread(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.start();
        return t;
    }
}
