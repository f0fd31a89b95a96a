/*
 * Completes an outgoing WebRTC connect to one peer and applies the result only while
 * webRtcOutboundEnabled is true, the manager is not disconnected, and attemptToken is still
 * current. A winning connection is registered with transportManager and given a listener under
 * connectionStateLock, then timestamped and reported. Listener notification is deferred to the
 * main dispatcher, and any other success is closed. A failure is reported and notified only when
 * finish on connectingDevices returns true. The finally block calls finish again for the token and
 * logs the outcome.
 */
package com.tencent.ep.transfer

import android.os.SystemClock
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * connectDevice の本体。
 *
 * 引数 [deviceId] に対する WebRTC connect を実行し、
 * 成功時は接続登録、失敗時は失敗通知を行う。
 */
internal suspend fun TransferManager.runConnectDevice(
    deviceId: String,
    attemptToken: Long
) {
    try {
        TransferLog.i("TransferManager", "[connectDevice] calling webRTCFactory.connect($deviceId)...")
        val result = webRTCFactory.connect(deviceId)
        if (result is TransferResult.Success) {
            val connection = result.value
            val connected = synchronized(connectionStateLock) {
                // webRtcOutboundEnabled is read only after connect returns, so a success that
                // arrives while it is false is closed rather than registered.
                if (!webRtcOutboundEnabled || disconnected.get() || !connectingDevices.isCurrent(deviceId, attemptToken)) {
                    false
                } else {
                    TransferLog.w(
                        "TransferManager",
                        "[connectDevice] WebRTC connect SUCCESS: deviceId=${deviceId.take(8)}..., connection=$connection, " +
                            "transportManager will addWebRTCConnection"
                    )
                    transportManager.addWebRTCConnection(deviceId, connection)
                    setupConnectionListener(deviceId, connection)
                    true
                }
            }
            if (!connected) {
                TransferLog.w(
                    "TransferManager",
                    "[connectDevice] ignoring stale success: deviceId=${deviceId.take(8)}..., token=$attemptToken"
                )
                // Nothing else holds a rejected connection, so it is closed before returning; the
                // finally block still runs.
                connection.close()
                return
            }
            rtcConnectedAtMs[deviceId] = SystemClock.elapsedRealtime()
            TransferReport.report(
                "tf_proto_rtc_connection_state_change",
                mapOf("dimension" to TransferEvents.dimOf("result" to "connected", "duration_ms" to 0))
            )
            scope.launch(Dispatchers.Main) {
                // The state is rechecked on Main because it may change before this coroutine runs.
                // The === test requires transportManager to still hold this exact instance, so a
                // connection replaced by a later attempt does not report true.
                if (!disconnected.get() && transportManager.getWebRTCConnection(deviceId) === connection) {
                    TransferLog.i(
                        "TransferManager",
                        "[connectDevice] notifying listener.onDeviceConnected(${deviceId.take(8)}..., true), " +
                            "listener exists=${listener != null}"
                    )
                    listener?.onDeviceConnected(deviceId, true)
                }
            }
        }

        if (result is TransferResult.Failure) {
            val exception = result.exception
            // If disconnected, the && skips finish here and the failure is logged only as stale;
            // the finally block still calls finish.
            val connectionFailedApplied = !disconnected.get() && connectingDevices.finish(deviceId, attemptToken)
            if (connectionFailedApplied) {
                TransferLog.e(
                    "TransferManager",
                    "[connectDevice] WebRTC connect FAILED: deviceId=${deviceId.take(8)}..., " +
                        "error=${exception.message}, errorType=${exception.javaClass.simpleName}, " +
                        "serverConnected=${signalingClient.isConnected()}",
                    exception
                )
                TransferReport.report(
                    "tf_proto_rtc_connection_state_change",
                    mapOf("dimension" to TransferEvents.dimOf("result" to "failed", "duration_ms" to 0))
                )
                scope.launch(Dispatchers.Main) {
                    if (disconnected.get()) return@launch
                    // By the time this runs, a newer attempt may be in progress or WebRTC may
                    // already be connected, and reporting false would contradict that state.
                    if (connectingDevices.isConnecting(deviceId) || transportManager.isWebRTCConnected(deviceId)) return@launch
                    TransferLog.i(
                        "TransferManager",
                        "[connectDevice] notifying listener.onDeviceConnected(${deviceId.take(8)}..., false)"
                    )
                    listener?.onDeviceConnected(deviceId, false)
                }
            } else {
                TransferLog.d(
                    "TransferManager",
                    "[connectDevice] ignoring stale failure: deviceId=${deviceId.take(8)}..., token=$attemptToken"
                )
            }
        }
    } finally {
        // Runs on every exit, including the stale-success return and any exception from connect;
        // its result is only logged, never acted on.
        val removed = connectingDevices.finish(deviceId, attemptToken)
        TransferLog.d(
            "TransferManager",
            "[connectDevice] cleanup: token=$attemptToken removed=$removed, remaining=${connectingDevices.getSize()}"
        )
    }
}
