package com.tencent.ep.scanner

import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog

internal class ScannerActivityStartBindAndConnect1(private val activity: ScannerActivity, private val data: QRCodeData) : (String) -> Unit {
    override fun invoke(status: String) {
        // Only the first 8 characters of the guid are logged.
        TransferLog.i("ScannerActivity", "🔗 [startBindAndConnect] statusCallback: $status, pcGuid=${data.guid.take(8)}...")

        // Status updates are applied on the UI thread.
        activity.runOnUiThread(ScannerActivityStartBindAndConnect1Runnable(this, status))
    }
}
