/*
 * Carries the host's camera-permission answer back to the scanner. invoke logs it on the caller's
 * thread. The runnable acts on the UI thread: it opens the camera when permission is granted, and
 * otherwise finishes the page with an error.
 */
package com.tencent.ep.scanner

import com.tencent.ep.transfer.log.TransferLog

internal class ScannerActivityRequestCameraPermissionHandled1(internal val activity: ScannerActivity) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        TransferLog.w("ScannerActivity", "📷 [requestCameraPermission] host callback: granted=$granted")
        activity.runOnUiThread(ScannerActivityRequestCameraPermissionHandled1Runnable(this, granted))
    }
}

/** UI-thread step of the host's camera-permission answer: open the camera, or end the page. */
internal class ScannerActivityRequestCameraPermissionHandled1Runnable(
    private val callBack: ScannerActivityRequestCameraPermissionHandled1,
    private val granted: Boolean
) : Runnable {
    override fun run() {
        if (granted) {
            callBack.activity.openCamera()
        } else {
            // There is no retry path here: a denial ends the page.
            callBack.activity.finishWithError("相机权限被拒绝")
        }
    }
}
