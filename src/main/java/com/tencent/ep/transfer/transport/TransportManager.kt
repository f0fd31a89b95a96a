/*
 * Wraps a single WebRTCTransport that holds WebRTC connections keyed by device id, and forwards
 * registration, lookup, removal and sending to it. Single-device sends made through sendToDevice
 * or sendViaWebRTC each record a tf_proto_rtc_send_result event, with dimensions taken from
 * decoding the payload as a control message; broadcasts are not reported. When the device is not
 * connected, sendToDevice builds a failure itself and reports it without calling the transport.
 * cleanup does nothing except clear the WebRTC connections.
 */
package com.tencent.ep.transfer.transport

import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnection
import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCTransport

class TransportManager {

    companion object {
        private const val TAG = "TransportManager"

        /**
         * Turns a send outcome into report dimensions. The payload is parsed as UTF-8 JSON, and if
         * parsing throws, the message is null, so both msg and replyCommand are reported as
         * "unknown".
         */
        private fun reportRtcSendResult(result: TransferResult<Unit>, data: ByteArray) {
            val msg = runCatching {
                com.tencent.ep.transfer.protocol.ControlMessage.fromJson(String(data, Charsets.UTF_8))
            }.getOrNull()
            val msgLabel = rtcMsgLabel(msg)
            val replyCmdLabel = rtcReplyCommandLabel(msg)
            val (resultLabel, errorCode) = if (result.isSuccess) {
                "success" to 0
            } else {
                val exceptionMessage = result.exceptionOrNull()?.message
                // The error code comes from the exception message, matched ignoring case and
                // checked in order: "closed" gives -1, then "not connected" gives -2, and anything
                // else or a missing message gives -3. Success is 0. For example, the failure that
                // sendToDevice builds, "Device X not connected", gives -2.
                when {
                    exceptionMessage?.contains("closed", ignoreCase = true) == true -> "fail" to -1
                    exceptionMessage?.contains("not connected", ignoreCase = true) == true -> "fail" to -2
                    else -> "fail" to -3
                }
            }
            com.tencent.ep.transfer.report.TransferReport.report(
                "tf_proto_rtc_send_result",
                mapOf(
                    "dimension" to com.tencent.ep.transfer.report.TransferEvents.dimOf(
                        "result" to resultLabel,
                        "msg" to msgLabel,
                        "replyCommand" to replyCmdLabel,
                        "errorCode" to errorCode,
                        "dataSize" to data.size
                    )
                )
            )
        }

        private fun rtcMsgLabel(msg: com.tencent.ep.transfer.protocol.ControlMessage?): String {
            // Only these three commands get a named label; any other command, or a null message,
            // maps to "unknown".
            return when (msg?.command) {
                com.tencent.ep.transfer.protocol.ControlCommand.restore_request -> "restore_request"
                com.tencent.ep.transfer.protocol.ControlCommand.file_delete -> "file_delete"
                com.tencent.ep.transfer.protocol.ControlCommand.reply -> "reply"
                else -> "unknown"
            }
        }

        private fun rtcReplyCommandLabel(msg: com.tencent.ep.transfer.protocol.ControlMessage?): String {
            // Messages that are not replies, and replies to commands other than these two, report
            // "unknown".
            val replyMsg = msg as? com.tencent.ep.transfer.protocol.ReplyMessage ?: return "unknown"
            return when (replyMsg.replyCommand) {
                com.tencent.ep.transfer.protocol.ControlCommand.restore_request -> "restore_request"
                com.tencent.ep.transfer.protocol.ControlCommand.file_delete -> "file_delete"
                else -> "unknown"
            }
        }
    }

    val webRTCTransport = WebRTCTransport()

    fun addWebRTCConnection(deviceId: String, connection: WebRTCConnection) {
        TransferLog.i(TAG, "Adding WebRTC connection: $deviceId")
        webRTCTransport.addConnection(deviceId, connection)
    }

    /**
     * Registers the connection that a passive accept produced. An accept that failed registers
     * nothing and gives false.
     */
    fun acceptWebRTCConnection(deviceId: String, answer: TransferResult<WebRTCConnection>): Boolean {
        // Any result that is not Success counts as no connection, and the map is left unchanged.
        if (answer !is TransferResult.Success) {
            TransferLog.w(TAG, "Accept for $deviceId gave no connection: ${answer.exceptionOrNull()?.message}")
            return false
        }
        addWebRTCConnection(deviceId, answer.value)
        return true
    }

    fun removeWebRTCConnection(deviceId: String) {
        TransferLog.i(TAG, "Removing WebRTC connection: $deviceId")
        webRTCTransport.removeConnection(deviceId)
    }

    fun removeWebRTCConnectionIfCurrent(deviceId: String, connection: WebRTCConnection): Boolean {
        val removed = webRTCTransport.removeConnectionIfCurrent(deviceId, connection)
        TransferLog.i(TAG, "Removing WebRTC connection conditionally: $deviceId, removed=$removed")
        return removed
    }

    fun getWebRTCConnection(deviceId: String): WebRTCConnection? {
        return webRTCTransport.getConnection(deviceId)
    }

    fun isWebRTCConnected(deviceId: String): Boolean {
        return webRTCTransport.isConnected(deviceId)
    }

    suspend fun sendViaWebRTC(deviceId: String, data: ByteArray): TransferResult<Unit> {
        val result = webRTCTransport.sendMessage(deviceId, data)
        // The report runs after the send finishes, for success and failure alike, and the result
        // is returned unchanged.
        reportRtcSendResult(result, data)
        return result
    }

    suspend fun broadcastWebRTC(data: ByteArray): TransferResult<Unit> {
        // Unlike single-device sends, a broadcast produces no send-result report.
        return webRTCTransport.broadcast(data)
    }

    fun getConnectedWebRTCDevices(): Set<String> {
        return webRTCTransport.getConnectedDevices()
    }

    fun clearWebRTCConnections() {
        TransferLog.i(TAG, "Clearing all WebRTC connections")
        webRTCTransport.clearConnections()
    }

    fun getWebRTCConnectionCount(): Int {
        return webRTCTransport.getConnectionCount()
    }

    suspend fun sendToDevice(deviceId: String, data: ByteArray): TransferResult<Unit> {
        // WebRTC is the only path. A device without a connected WebRTC link gets a failure here,
        // and that failure is reported like a real send, so it appears in the same metric with
        // error code -2.
        return if (isWebRTCConnected(deviceId)) {
            sendViaWebRTC(deviceId, data)
        } else {
            val result = TransferResult.failure<Unit>(Exception("Device $deviceId not connected"))
            reportRtcSendResult(result, data)
            result
        }
    }

    /**
     * 清理所有传输。
     */
    suspend fun cleanup() {
        TransferLog.i(TAG, "Cleaning up TransportManager")
        clearWebRTCConnections()
    }
}
