/*
 * Handles the final bind-and-connect result on the UI thread. Results that arrive after
 * abandonment are dropped. Success finishes the page with the QR data. Failure reports the reason
 * under "bind", shows it as a toast and cancels the connection 1.5 seconds later.
 */
package com.tencent.ep.scanner

import android.os.Handler
import android.os.Looper
import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport

internal class ScannerActivityStartBindAndConnect2(private val activity: ScannerActivity, private val data: QRCodeData) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, errorMsg: String?) {
        TransferLog.w("ScannerActivity", "🔗 [startBindAndConnect] resultCallback: success=$success, errorMsg=$errorMsg, pcGuid=${data.guid.take(8)}...")
        activity.runOnUiThread {
            // 配对已放弃时结果丢弃。
            if (activity.isPairingAbandoned("bindAndConnect.result(success=$success)")) {
                return@runOnUiThread
            }
            if (success) {
                TransferLog.i("ScannerActivity", "🔗 [startBindAndConnect] bindAndConnect SUCCESS, finishing...")
                activity.finishWithSuccess(data)
            } else {
                // A null error message falls back to a fixed connection-failed text, which every
                // report and the toast then use.
                val msg = errorMsg ?: "连接失败"
                TransferLog.e("ScannerActivity", "🔗 [startBindAndConnect] bindAndConnect FAILED: $msg")
                // 失败：上报 + Toast，1.5 秒后取消连接
                activity.reportSendToPhoneScanFail(msg)
                TransferReport.report("tf_pairing_fail_show", mapOf("reason" to TransferEvents.normalizePairFailReason(msg)))
                activity.reportPairFailNew("bind",msg)
                activity.showHostToast(msg)
                // The cancel is posted on the main looper to run 1.5 s after the toast.
                Handler(Looper.getMainLooper()).postDelayed({ activity.cancelConnecting() }, 1500L)
            }
        }
    }
}
