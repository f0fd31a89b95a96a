/*
 * Logs an uncaught exception's type, message and full stack trace, then forwards it to the wrapped
 * handler. When that handler is null, nothing runs after the logging.
 */
package com.tencent.ep.transferui.cleanup

import android.util.Log

import com.tencent.ep.transfer.log.TransferLog

/**
 * CleanupUncaughtExceptionHandler：记录未捕获异常的日志，再交给默认 handler 处理。
 */
internal class CleanupUncaughtExceptionHandler(
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        TransferLog.e("CleanupSpaceActivity",
            ">>> ❌❌❌ UNCAUGHT EXCEPTION in thread=${t.name}: ${e.javaClass.simpleName}: ${e.message}")
        TransferLog.e("CleanupSpaceActivity", ">>> stacktrace: ${Log.getStackTraceString(e)}")
        // 转发给默认 handler
        defaultHandler?.uncaughtException(t, e)
    }
}
