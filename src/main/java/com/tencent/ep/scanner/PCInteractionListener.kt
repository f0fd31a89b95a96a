/*
 * Relays each PCConnector stage to ScannerActivity as a log entry and a status line. On success it
 * writes the reachable IP and PC guid into the QRCodeData it was built with, stores that object as
 * the activity's successData, and opens TransferActivity on the UI thread. On error it shows the
 * message together with a button.
 */
package com.tencent.ep.scanner

import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog

/**
 * 处理 PCConnector 的连接回调
 */
internal class PCInteractionListener(
    private val activity: ScannerActivity,
    private val data: QRCodeData
) : PCConnector.Listener {

    override fun onProbing() {
        TransferLog.i(ScannerActivity.TAG, "🔗 [PCConnector] onProbing: sending UDP probe to PC...")
        activity.updateStatus("正在探测 PC…")
    }

    override fun onConnecting(host: String, port: Int) {
        TransferLog.i(ScannerActivity.TAG, "🔗 [PCConnector] onConnecting: $host:$port")
        activity.updateStatus("正在连接 $host:$port…")
    }

    override fun onSendingToken() {
        TransferLog.i(ScannerActivity.TAG, "🔗 [PCConnector] onSendingToken: sending encrypted token to PC...")
        activity.updateStatus("正在发送令牌…")
    }

    override fun onSuccess(reachableIp: String, pcGuid: String) {
        // Only the first 8 characters of each guid are logged.
        TransferLog.w(ScannerActivity.TAG, "✅ [PCConnector] onSuccess: reachableIp=$reachableIp, pcGuid=${pcGuid.take(8)}..., qrDataGuid=${data.guid.take(8)}")
        // The QRCodeData given to the constructor is changed in place. The object passed to
        // TransferActivity therefore already carries reachableIp and pcGuid.
        data.reachableIp = reachableIp
        data.pcGuid = pcGuid
        activity.successData = data

        activity.runOnUiThread {
            val intent = TransferActivity.createIntent(
                sourceActivity = activity,
                data = data
            )
            activity.startActivity(intent)
        }
    }

    override fun onError(error: String) {
        TransferLog.e(ScannerActivity.TAG, "❌ [PCConnector] onError: $error, pcGuid=${data.guid.take(8)}..., hosts=${data.hosts}, port=${data.port}")
        activity.runOnUiThread {
            // The button is shown only on this error path.
            activity.updateStatus("经验包：$error", showButton = true)
        }
    }
}
