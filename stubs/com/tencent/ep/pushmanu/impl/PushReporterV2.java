// Stand-in for the vendor-push SDK's server reporter (com.tencent.ep.pushmanu.impl.PushReporterV2): no report server, logs only.
package com.tencent.ep.pushmanu.impl;

import android.util.Log;

import com.tencent.d.n.a.f_2;
import com.tencent.tmf.push.api.TMFPushMessage;

public class PushReporterV2 {
    private static final String TAG = "PushManu_ReporterV2";
    private static final PushReporterV2 INSTANCE = new PushReporterV2();

    public static PushReporterV2 getInstance() {
        return INSTANCE;
    }

    public void reportNCEvent(TMFPushMessage message, int type, int result) {
        Log.i(TAG, "notification event " + type + " result " + result);
    }

    public void reportPushMsgResult(f_2 sharkService, String tid, long sno, long pushId, int bid, int cmd) {
        Log.i(TAG, "push result " + tid + " " + pushId + " cmd " + cmd);
    }

    public void reportReportRecords(int delayMillis) {
    }
}
