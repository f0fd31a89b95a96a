// Stand-in for the vendor-push SDK's event reporter (com.tencent.ep.pushmanu.impl.report.EventReportHelper): logs only.
package com.tencent.ep.pushmanu.impl.report;

import android.util.Log;

public class EventReportHelper {
    private static final String TAG = "PushManu_Report";
    private static final EventReportHelper INSTANCE = new EventReportHelper();

    public static EventReportHelper getInstance() {
        return INSTANCE;
    }

    public void initBasicInfo(String packageName, int versionCode, int manufacture) {
        Log.i(TAG, "basic info " + packageName + " " + versionCode + " " + manufacture);
    }

    public void reportInitState(boolean success, String message) {
        Log.i(TAG, "init " + success + " " + message);
    }

    public void reportRegisterFailed(int code, String message) {
        Log.i(TAG, "register failed " + code + " " + message);
    }

    public void reportTokenFailed(long code, String message) {
        Log.i(TAG, "token failed " + code + " " + message);
    }

    public void reportMessageEvent(int event, String notifyId, String extra) {
        Log.i(TAG, "message event " + event + " " + notifyId + " " + extra);
    }
}
