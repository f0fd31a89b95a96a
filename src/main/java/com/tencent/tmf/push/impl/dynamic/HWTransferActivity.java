/*
 * Trampoline activity opened when a vendor push notification is tapped: it reads the launch URI's
 * query parameters into a TMFPushMessage, passes it to ManuPushManager, and finishes at once. The
 * lifecycle overrides wrap each super call with QAPM tracing and state calls.
 */
package com.tencent.tmf.push.impl.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.ManuPushManager;

@QAPMInstrumented
public class HWTransferActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured, and it ends
        // after finish.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            // Type 4 with an empty param stays when the URI has neither intentUri nor webUri.
            int jumpType = 4;
            String jumpParam = "";
            String vendorIntent = data.getQueryParameter("intentUri");
            if (!TextUtils.isEmpty(vendorIntent)) {
                // intentUri takes precedence: the exact value "LAUNCHER" gives type 1, any other
                // value gives 3, and the raw string becomes the param.
                jumpType = "LAUNCHER".equals(vendorIntent) ? 1 : 3;
                jumpParam = vendorIntent;
            } else {
                // webUri is read only when intentUri is empty, for example "?webUri=x" gives type
                // 2 with param "x".
                String vendorWeb = data.getQueryParameter("webUri");
                if (!TextUtils.isEmpty(vendorWeb)) {
                    jumpParam = vendorWeb;
                    jumpType = 2;
                }
            }
            // Passed on unchanged; getQueryParameter returns null when tmf_kv is absent.
            String tmfKv = data.getQueryParameter("tmf_kv");
            TMFPushMessage msg = new TMFPushMessage();
            msg.setJumpType(jumpType);
            msg.setJumpParam(jumpParam);
            msg.setTmfKv(tmfKv);
            msg.setSource(1);
            ManuPushManager.getInstance().onNotificationMsgEvent(this, msg, 3);
        }
        // finish runs on every path, including a missing data URI, so this activity never stays on
        // screen.
        finish();
        QAPMAppInstrumentation.activityCreateEndIns();
        QAPMAppInstrumentation.activityCreateForOnFocusChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
