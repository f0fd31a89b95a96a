/*
 * Receives the outcome of the first HTTPS health attempt and decides whether to retry. A success
 * is finished at once; a failure is logged and the candidate hosts are probed once more from the
 * first, and that second result is finished whatever it is, so this handler adds only one retry.
 */
package com.tencent.ep.transfer.https

import com.tencent.ep.transfer.log.TransferLog

/** First HTTPS health attempt: on failure, probes the candidates once more before finishing. */
internal class HealthFirstAttemptHandler(
    private val manager: HttpsUploadManager,
    private val operation: HttpsUploadManager.HealthProbeOperation,
    private val purpose: String,
    private val reportContext: HttpsUploadManager.HealthReportContext?,
    private val callback: (HttpsUploadManager.HealthResult) -> Unit,
    private val endpoint: HttpsUploadManager.Endpoint,
    private val candidates: List<String>,
) : (HttpsUploadManager.HealthResult) -> Unit {
    override fun invoke(firstResult: HttpsUploadManager.HealthResult) {
        if (firstResult.success) {
            manager.finishHealthOperation(operation, firstResult, purpose, reportContext, callback)
            return
        }
        TransferLog.w(
            "HttpsUploadManager",
            "checkHealth: first attempt failed device=${endpoint.pcDeviceId.take(8)} err=${firstResult.error}; retrying once (no report)",
        )
        // Restarts at index 0 with no earlier error, reusing the same operation.
        manager.probeHostsSequentially(
            ep = endpoint,
            candidates = candidates,
            index = 0,
            lastError = null,
            operation = operation,
        ) { retriedResult ->
            manager.finishHealthOperation(operation, retriedResult, purpose, reportContext, callback)
        }
    }
}
