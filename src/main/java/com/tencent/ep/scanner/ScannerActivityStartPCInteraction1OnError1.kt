/*
 * Handles a PC-connector error on the UI thread. If the pairing is still live and in the
 * connecting state, the error is reported under "probe" and shown as a toast. The connection is
 * then cancelled 1.5 seconds later.
 */
package com.tencent.ep.scanner

import android.os.Handler
import android.os.Looper
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport

internal class ScannerActivityStartPCInteraction1OnError1(private val activity: ScannerActivity, private val error: String) : Runnable {
    override fun run() {
        // 配对已放弃：迟到的失败回调不再弹 Toast。
        if (activity.isPairingAbandoned("PCConnector.onError")) return
        // 仅在仍处于 CONNECTING 状态时才显示失败 Toast。
        if (!ScannerActivity.sIsConnecting) {
            TransferLog.w("ScannerActivity", "🔕 [PCConnector.onError] skip toast: not in CONNECTING state (sIsConnecting=false), error=$error")
            return
        }
        activity.reportSendToPhoneScanFail(error)
        TransferReport.report("tf_pairing_fail_show", mapOf("reason" to TransferEvents.normalizePairFailReason(error)))
        activity.reportPairFailNew("probe",error)
        activity.showHostToast(error)
        Handler(Looper.getMainLooper()).postDelayed({ activity.cancelConnecting() }, 1500L)
    }
}
