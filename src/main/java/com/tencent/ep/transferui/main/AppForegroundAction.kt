/*
 * Runs on an app-foreground event: logs it, then asks the listener's view to rescan auto-backup
 * candidates with the source "app_foreground".
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog

internal class AppForegroundAction(
    private val listener: DataBackupViewDeviceEventListener
) : Function0<Unit> {

    override fun invoke() {
        TransferLog.i("DataBackupView", "🌅 [app-foreground] 触发媒体全量补扫（按设备列表）")
        listener.view.scanAutoBackupCandidates("app_foreground")
    }
}
