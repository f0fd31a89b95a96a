/*
 * Stateless decision and math helpers for backup metrics: predicates for aborting a benchmark,
 * computing utilization and reporting a batch summary, a throughput calculation, and a funnel
 * reason builder that picks a sub-reason and passes it to TransferEvents.normalizeFunnelReason. No
 * state is kept, so calls may come in any order.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.report.TransferEvents

object BackupMetricRules {

    fun shouldAbortBenchmarkAfterDedupe(pendingCount: Int): Boolean {
        return pendingCount <= 0
    }

    fun canComputeUtilization(preBenchmarkMBps: Double, pendingFiles: Int, preBenchmarkStatus: String): Boolean {
        // All three conditions must hold; zero pending files, zero speed or any status other than
        // "success" gives false.
        return pendingFiles > 0 && preBenchmarkMBps > 0 && preBenchmarkStatus == "success"
    }

    fun shouldReportBatchSummary(funnelStarted: Boolean, paused: Boolean, endedByMobileUser: Boolean): Boolean {
        // Reports only if the funnel started; a paused run still reports when the mobile user
        // ended it, e.g. started=true, paused=true, endedByMobileUser=true gives true.
        return funnelStarted && (!paused || endedByMobileUser)
    }

    fun partialBenchmarkSpeedMBps(sentBytes: Long, timeoutMs: Long): Double {
        // Non-positive inputs return 0.0 rather than dividing by zero. Example: 5,242,880 bytes in
        // 2000 ms is 5 MB over 2 s, giving 2.5.
        if (sentBytes <= 0 || timeoutMs <= 0) return 0.0
        val sentMB = sentBytes.toDouble() / 1024.0 / 1024.0
        val seconds = timeoutMs.toDouble() / 1000.0
        return sentMB / seconds
    }

    fun funnelSubReason(
        isUserEnd: Boolean,
        networkLost: Boolean,
        networkChanged: Boolean,
        reportSubReason: String,
        errorCode: Int,
        endReason: String
    ): String {
        // Checks run in fixed priority: user end yields an empty sub-reason, then network loss
        // beats network change, then a non-blank supplied sub-reason, then mapped error codes,
        // then the end reason.
        if (isUserEnd) return ""
        if (networkLost) return "mobile_env.network_lost"
        if (networkChanged) return "mobile_env.network_changed"
        if (reportSubReason.isNotBlank()) return reportSubReason
        return when (errorCode) {
            3 -> "pc_https.auth_fail"
            5 -> "pc_https.batch_start_fail"
            8 -> "pc_https.health_abort"
            9 -> "pc_https.disk_full"
            else -> when (endReason) {
                "disconnect" -> "network.unknown"
                else -> ""
            }
        }
    }

    fun funnelReason(
        isUserEnd: Boolean,
        networkLost: Boolean,
        networkChanged: Boolean,
        reportSubReason: String,
        errorCode: Int,
        errorMsg: String,
        endReason: String
    ): String {
        return TransferEvents.normalizeFunnelReason(
            isUserEnd,
            funnelSubReason(isUserEnd, networkLost, networkChanged, reportSubReason, errorCode, endReason),
            errorMsg,
            endReason
        )
    }
}
