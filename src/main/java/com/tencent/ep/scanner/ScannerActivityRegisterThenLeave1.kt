/*
 * Leaves scanning, then 400 ms later on the main looper tells the host the reminder is ready.
 */
package com.tencent.ep.scanner

import android.os.Handler
import android.os.Looper

internal class ScannerActivityRegisterThenLeave1(private val activity: ScannerActivity, private val host: PairingReminderHost) : () -> Unit {
    override fun invoke() {
        activity.exitScanning()
        Handler(Looper.getMainLooper()).postDelayed({ host.showReminderReady() }, 400)
    }
}
