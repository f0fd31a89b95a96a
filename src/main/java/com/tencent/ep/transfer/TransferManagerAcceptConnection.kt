/*
 * Completes an incoming WebRTC accept for one peer and applies the result only if the attempt
 * named by attemptToken is still current. On success, the connection is registered with
 * transportManager and given a listener under connectionStateLock. It is then timestamped in
 * rtcConnectedAtMs, reported, and passed to onAcceptSuccess on the main dispatcher; a success that
 * is stale or arrives after disconnect is closed instead. On failure, the exception message is
 * mapped to a report reason and onAcceptFailure is posted, but only when finish on
 * connectingDevices returns true. The finally block always calls finish for this token.
 */
package com.tencent.ep.transfer

import android.os.SystemClock
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * acceptConnection の本体。
 *
 * 引数 [fromDeviceId] に対する WebRTC accept を実行し、
 * 成功時は接続登録、失敗時は失敗通知を行う。
 */
internal suspend fun TransferManager.runAcceptConnection(
    fromDeviceId: String,
    acceptStartMs: Long,
    attemptToken: Long
) {
    try {
        val result = webRTCFactory.accept(fromDeviceId)
        // durationMs counts from the caller's acceptStartMs, so it includes any time before this
        // function was entered, not only the accept call.
        val durationMs = SystemClock.elapsedRealtime() - acceptStartMs
        if (result is TransferResult.Success) {
            val connection = result.value
            // The staleness check and the registration run in one connectionStateLock block, so
            // other code that synchronizes on the same lock cannot run between them.
            val accepted = synchronized(connectionStateLock) {
                if (disconnected.get() || !connectingDevices.isCurrent(fromDeviceId, attemptToken)) {
                    false
                } else {
                    TransferLog.w(
                        "TransferManager",
                        "[acceptConnection] WebRTC accept SUCCESS: deviceId=${fromDeviceId.take(8)}..."
                    )
                    transportManager.addWebRTCConnection(fromDeviceId, connection)
                    setupConnectionListener(fromDeviceId, connection)
                    true
                }
            }
            if (!accepted) {
                TransferLog.w(
                    "TransferManager",
                    "[acceptConnection] ignoring stale success: deviceId=${fromDeviceId.take(8)}..., token=$attemptToken"
                )
                // A success that arrives after disconnect or under a superseded token is never
                // registered, so it is closed here before returning.
                connection.close()
                return
            }
            rtcConnectedAtMs[fromDeviceId] = SystemClock.elapsedRealtime()
            TransferReport.report(
                "tf_proto_rtc_accept_result",
                mapOf("dimension" to TransferEvents.dimOf("result" to "success", "reason" to "", "duration_ms" to durationMs))
            )
            TransferReport.report(
                "tf_proto_rtc_connection_state_change",
                mapOf("dimension" to TransferEvents.dimOf("result" to "connected", "duration_ms" to 0))
            )
            scope.launch(Dispatchers.Main) {
                onAcceptSuccess(fromDeviceId, connection, durationMs)
            }
        }

        if (result is TransferResult.Failure) {
            val exception = result.exception
            // When disconnected, the && short-circuits and finish is not called here, and the
            // failure is logged only as stale; the finally block still calls finish.
            val appliedFailureState = !disconnected.get() && connectingDevices.finish(fromDeviceId, attemptToken)
            if (appliedFailureState) {
                TransferLog.e(
                    "TransferManager",
                    "[acceptConnection] WebRTC accept FAILED: deviceId=${fromDeviceId.take(8)}..., " +
                        "error=${exception.message}, errorType=${exception.javaClass.simpleName}",
                    exception
                )
                // Matching ignores case, but "timeout" does not match "Timed out" because of the
                // space, which is why there is a second check.
                val isTimeout = exception is TimeoutCancellationException || exception.message?.contains(
                    "timeout", ignoreCase = true
                ) == true || exception.message?.contains("Timed out", ignoreCase = true) == true
                // Branches are tried in order, so "ice timeout" maps to "timeout". A null message
                // yields "unknown" unless the exception is a TimeoutCancellationException, which
                // maps to "timeout".
                val errorReason = when {
                    isTimeout -> "timeout"
                    exception.message?.contains("sdp", ignoreCase = true) == true -> "sdp_set_failed"
                    exception.message?.contains("ice", ignoreCase = true) == true -> "ice_failed"
                    exception.message?.contains("PeerConnection", ignoreCase = true) == true -> "peerconnection_failed"
                    else -> "unknown"
                }
                TransferReport.report(
                    "tf_proto_rtc_accept_result",
                    mapOf("dimension" to TransferEvents.dimOf(
                        "result" to if (isTimeout) "timeout" else "fail",
                        "reason" to errorReason,
                        "duration_ms" to durationMs
                    ))
                )
                // The success path reports 0 for its state change, but the failed state change
                // carries the measured durationMs.
                TransferReport.report(
                    "tf_proto_rtc_connection_state_change",
                    mapOf("dimension" to TransferEvents.dimOf("result" to "failed", "duration_ms" to durationMs))
                )
                scope.launch(Dispatchers.Main) {
                    onAcceptFailure(fromDeviceId, durationMs)
                }
            } else {
                TransferLog.d(
                    "TransferManager",
                    "[acceptConnection] ignoring stale failure: deviceId=${fromDeviceId.take(8)}..., token=$attemptToken"
                )
            }
        }
    } finally {
        // Runs on every exit, including the early return for a stale success and any exception
        // thrown by accept, even after the failure branch has already called finish.
        connectingDevices.finish(fromDeviceId, attemptToken)
    }
}
