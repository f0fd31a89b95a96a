/*
 * Forwards log callbacks from the base class to an injected ITabLog, mapping each LoginFailure
 * level to the ITabLog method of the same level. When net-request printing is enabled, DEBUG
 * messages whose tag names one of three request classes are raised to info level. The variant that
 * takes a Throwable appends its stack trace to the message and never raises the level. A null
 * ITabLog makes both callbacks do nothing.
 */
package com.tencent.tab.sdk.core.export.injector.log;

import android.util.Log;

import com.tencent.rdelivery.log.LoginResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 实现了 RDeliveryLog 回调的类，作用是把含 [SendNetRequest] 关键字的日志过滤出来 info 级别
 */
public class RDeliveryLog extends LoginResult {

    private ITabLog iTabLog;
    /**
     * When true, DEBUG messages from the request tags listed in shouldPrintInfoLog are written at
     * info level instead of debug.
     */
    private boolean printNetRequestInfo;

    /**
     * @param iTabLog            上层传进来的 ITabLog 日志打印
     * @param printNetRequestInfo 是否打印 网络请求日志 RDeliveryRequest
     */
    public RDeliveryLog(ITabLog iTabLog, boolean printNetRequestInfo) {
        this.iTabLog = iTabLog;
        this.printNetRequestInfo = printNetRequestInfo;
    }

    @Override
    public void log(@Nullable String tag, @NotNull LoginFailure authCode, @Nullable String msg) {
        // With no logger injected, messages are dropped rather than failing with a
        // NullPointerException.
        if (iTabLog == null) {
            return;
        }

        switch (authCode) {
            case VERBOSE:
                iTabLog.v(tag, msg);
                break;
            case DEBUG:
                // Example: with printNetRequestInfo true, tag "SendNetRequestTask-1" goes to
                // iTabLog.i; with the flag false, the same message goes to iTabLog.d.
                if (shouldPrintInfoLog(tag)) {
                    iTabLog.i(tag, msg);
                } else {
                    iTabLog.d(tag, msg);
                }
                break;
            case INFO:
                iTabLog.i(tag, msg);
                break;
            case WARN:
                iTabLog.w(tag, msg);
                break;
            case ERROR:
                iTabLog.e(tag, msg);
                break;
        }
    }

    public boolean shouldPrintInfoLog(String tag) {

        // Matching is by substring, so tags that only contain one of the three names also qualify;
        // a null tag always returns false.
        return printNetRequestInfo && tag != null && (tag.contains("SendNetRequestTask") ||
                tag.contains("RDeliveryRequest") || tag.contains("GetSDKSpecificConfigRequest"));
    }

    @Override
    public void log(@Nullable String tag, @NotNull LoginFailure authCode, @Nullable String msg, @Nullable Throwable tr) {
        if (iTabLog == null) {
            return;
        }

        // A null msg becomes the text "null" here; Android's Log.getStackTraceString returns an
        // empty string for a null throwable, so the suffix ends empty.
        String _msg = msg + "," + "stackTrace = " + Log.getStackTraceString(tr);
        switch (authCode) {
            case VERBOSE:
                iTabLog.v(tag, _msg);
                break;
            case DEBUG:
                // DEBUG is not raised to info here, unlike in the three-argument log method.
                iTabLog.d(tag, _msg);
                break;
            case INFO:
                iTabLog.i(tag, _msg);
                break;
            case WARN:
                iTabLog.w(tag, _msg);
                break;
            case ERROR:
                iTabLog.e(tag, _msg);
                break;
        }
    }
}
