/*
 * Process-wide settings and callbacks for the feedback screens, held in one lazily created
 * instance reached through getInstance. Callers fill the public fields directly, and context must
 * be set before getContext, isDebuggable or views that read resources through it are used. Capture
 * results arrive through onCaptureState and are turned into calls on captureCallback.
 */
package com.tencent.ailenhu.feedbackassist.fg;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import lib.feedback.assist.core.capture.CaptureCallback;

public class FeedbackConfig {
    /**
     * Caches the masked debuggable bit across calls; -1 means it has not been read yet.
     */
    private static int debuggableFlag = -1;
    //捕获回调函数
    public CaptureCallback captureCallback = null;

    private String appId = "YOUR_WECHAT_APP_ID";

    public Context context;
    public Context getContext()
    {
        return context.getApplicationContext();
    }
    public String getAppId()
    {
        return appId;
    }

    public interface ViewCreatedCallback {
        void onViewCreated(long time);
    }

    public int width = 240;
    public int height=720;
    public boolean enabled=true;

    public SharedPreferences prefs = null;
    public StateListener stateListener = null;
    public long startTime = -1L;

    public ViewCreatedCallback createdCallback = null;

    static class InstanceHolder {
        static FeedbackConfig INSTANCE = new FeedbackConfig();
    }

    private FeedbackConfig() {
    }

    public static FeedbackConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isDebuggable()
    {
        if (debuggableFlag == -1)
            debuggableFlag = context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;

        if (debuggableFlag != 0)
            return true;

        return false;
    }

    public void onCaptureState(Bundle bundle, Object object){
        String info = "getMyFore captureState" + bundle.getString("captureState");
        if (captureCallback != null) {
            // The string "ok" under "captureState" reports success; any other string reports
            // failure.
            if(bundle.getString("captureState").equals("ok")) {
                captureCallback.onCaptureOk();
            }else
                captureCallback.onCaptureFailed();
        }
    }
}
