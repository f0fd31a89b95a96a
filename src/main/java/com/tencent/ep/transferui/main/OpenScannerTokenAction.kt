/*
 * Carries the data for opening the scanner. Invoking it posts an OpenScannerPostRunnable to the
 * main looper, so the launch runs on the UI thread whichever thread calls it.
 */
package com.tencent.ep.transferui.main

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.media.BackupScope
import java.lang.ref.WeakReference

internal class OpenScannerTokenAction(
    val activityRef: WeakReference<Activity>?,
    val nonActivityContext: Context?,
    val localDevice: DeviceInfo,
    val rt: RemoteTransferImpl,
    val funnelSource: String,
    val afterSetup: ((String, String, Boolean, BackupScope?) -> Unit)?
) : Function0<Unit> {

    override fun invoke() {
        Handler(Looper.getMainLooper()).post(OpenScannerPostRunnable(this))
    }
}
