package com.tencent.ep.scanner

import com.tencent.ep.transfer.log.TransferLog

internal class ScannerActivityRequestCameraPermissionHandled1(private val activity: ScannerActivity) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        TransferLog.w("ScannerActivity", "📷 [requestCameraPermission] host callback: granted=$granted")
        // The host may answer on any thread, so the outcome is handled on the UI thread.
        activity.runOnUiThread(ScannerActivityRequestCameraPermissionHandled1Runnable(this, granted))
    }
}
