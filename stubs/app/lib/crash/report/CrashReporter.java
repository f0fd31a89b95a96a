// Stand-in for the crash-reporting SDK: reports and the data set for them go to the log only.
package app.lib.crash.report;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReporter {

    private static final String TAG = "CrashReporter";
    private static final Map<String, String> sUserData = new LinkedHashMap<>();

    public static void init(Context context, Object callback, Object listener, boolean isMainProcess, Object config) {
        Log.i(TAG, "init, main process: " + isMainProcess);
    }

    public static void setDebugOptions(boolean logEnabled, boolean debugMode) {
    }

    public static void setDeviceId(Context context, String deviceId) {
        putUserData(context, "deviceId", deviceId);
    }

    public static void setImei(Context context, String imei) {
        putUserData(context, "deviceId", imei);
    }

    public static void setDeviceModel(Context context, String model) {
        putUserData(context, "model", model);
    }

    public static void setModel(Context context, String model) {
        putUserData(context, "model", model);
    }

    public static void setAppVersion(Context context, String version) {
        putUserData(context, "appVersion", version);
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        sUserData.put(key, value);
    }

    public static synchronized void reportException(Thread thread, Throwable throwable, String extraMessage, byte[] extraData) {
        Log.e(TAG, "thread " + (thread == null ? null : thread.getName()) + ", " + extraMessage + ", " + sUserData, throwable);
    }

    public static void report(Thread thread, Throwable throwable, String extraMessage, byte[] extraData) {
        reportException(thread, throwable, extraMessage, extraData);
    }

    public static void reportCaughtException(Thread thread, Throwable throwable, String extraMessage, byte[] extraData) {
        reportException(thread, throwable, extraMessage, extraData);
    }

    public static void reportCaughtThrowable(Thread thread, Throwable throwable, String extraMessage, byte[] extraData) {
        reportException(thread, throwable, extraMessage, extraData);
    }

    public static void postCaughtException(Thread thread, Throwable throwable, String extraMessage, byte[] extraData) {
        reportException(thread, throwable, extraMessage, extraData);
    }
}
