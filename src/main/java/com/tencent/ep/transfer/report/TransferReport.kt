/*
 * Sends events to a reporter that the host supplies, kept in a volatile field that setReporter and
 * clear replace. Without a reporter the event is only written to the debug log, and an exception
 * thrown by the reporter is logged as a warning instead of reaching the caller.
 */
package com.tencent.ep.transfer.report

import com.tencent.ep.transfer.log.TransferLog

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

/**
 * 事件上报入口。宿主通过 [TransferReport.setReporter] 注入实际的上报实现。
 */
object TransferReport {
    private const val TAG = "TransferReport"

    @JvmStatic
    fun setReporter(reporter: TransferReporter?) {
        this.reporter = reporter
        TransferLog.i(TAG, "setReporter: ${if (reporter == null) "cleared" else reporter::class.java.simpleName}")
    }

    @JvmStatic
    fun hasReporter(): Boolean = reporter != null

    @JvmOverloads
    @JvmStatic
    fun report(eventCode: String, params: Map<String, String> = emptyMap()) {
        // Reads the field once, so a concurrent clear cannot null it between the check and the
        // call.
        val current = reporter
        if (current == null) {
            TransferLog.d(TAG, "report (no reporter): $eventCode $params")
            return
        }
        runCatching { current.report(eventCode, params) }
            .onFailure { TransferLog.w(TAG, "report failed: $eventCode, ${it.message}") }
    }

    @JvmStatic
    fun clear() {
        reporter = null
    }

    @Volatile
    private var reporter: TransferReporter? = null
}
