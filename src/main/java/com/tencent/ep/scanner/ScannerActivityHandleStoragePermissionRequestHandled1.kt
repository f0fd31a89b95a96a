/*
 * Carries the host's storage-permission answer back into the scanner. invoke logs it on whatever
 * thread the host calls from. The runnable then replays it on the UI thread through
 * replyStoragePermissionResult.
 */
package com.tencent.ep.scanner

import com.tencent.ep.transfer.log.TransferLog

internal class ScannerActivityHandleStoragePermissionRequestHandled1(internal val activity: ScannerActivity) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        TransferLog.i("ScannerActivity", "[bus] host handled storage permission, granted=$granted")
        activity.runOnUiThread(ScannerActivityHandleStoragePermissionRequestHandled1Runnable(this, granted))
    }
}

/** UI-thread step of the host's storage-permission answer: the result goes back to the bus. */
internal class ScannerActivityHandleStoragePermissionRequestHandled1Runnable(
    private val callBack: ScannerActivityHandleStoragePermissionRequestHandled1,
    private val granted: Boolean
) : Runnable {
    override fun run() {
        // The runnable reaches the page through the callback's activity field, so it carries only
        // the granted flag.
        callBack.activity.replyStoragePermissionResult(granted)
    }
}
