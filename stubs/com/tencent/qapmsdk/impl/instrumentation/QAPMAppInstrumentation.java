// Stand-in for the QAPM performance SDK's activity timing hooks (com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation): records nothing.
package com.tencent.qapmsdk.impl.instrumentation;

import android.app.Activity;

public class QAPMAppInstrumentation {
    public static void activityCreateEndIns() {
    }

    public static void activityCreateForOnFocusChanged(Activity activity) {
    }

    public static void activityRestartBeginIns(String name) {
    }

    public static void activityRestartEndIns() {
    }

    public static void activityResumeBeginIns(String name) {
    }

    public static void activityResumeEndIns() {
    }

    public static void activityStartEndIns() {
    }
}
