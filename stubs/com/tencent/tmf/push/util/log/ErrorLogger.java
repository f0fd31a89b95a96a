// Stand-in for the TMF push SDK's error logger: hands caught exceptions to the service set by PushCenter.
package com.tencent.tmf.push.util.log;

import android.util.Log;

import com.tencent.tmf.push.api.dynamic.IExceptionService;

public class ErrorLogger {
    public static volatile IExceptionService exceptionService;

    public static void log(Throwable e) {
        IExceptionService service = exceptionService;
        if (service != null && service.needHandleException()) {
            service.handleCatchException(e);
        } else {
            Log.w("TMF_PUSH_Error", e);
        }
    }
}
