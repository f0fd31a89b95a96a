/*
 * Shows bind progress. Each status string from bind-and-connect is logged with the first 8
 * characters of the PC guid. It is then shown by updateStatus on the UI thread, unless the pairing
 * has been abandoned.
 */
package com.tencent.ep.scanner

import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog

internal class ScannerActivityStartBindAndConnect1(internal val activity: ScannerActivity, private val data: QRCodeData) : (String) -> Unit {
    override fun invoke(status: String) {
        TransferLog.i("ScannerActivity", "🔗 [startBindAndConnect] statusCallback: $status, pcGuid=${data.guid.take(8)}...")

        activity.runOnUiThread(ScannerActivityStartBindAndConnect1Runnable(this, status))
    }
}

/** UI-thread step of a bind status: the status text is shown unless pairing was abandoned. */
internal class ScannerActivityStartBindAndConnect1Runnable(
    private val callBack: ScannerActivityStartBindAndConnect1,
    private val status: String
) : Runnable {
    override fun run() {
        // The check runs on the UI thread, so a status that arrives after abandonment leaves the
        // screen unchanged.
        if (callBack.activity.isPairingAbandoned("BindStatus:$status")) return
        callBack.activity.updateStatus(status)
    }
}
