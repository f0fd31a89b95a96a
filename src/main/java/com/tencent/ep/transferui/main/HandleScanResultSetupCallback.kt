/*
 * Takes the backup setup outcome after a scanned pairing and decides what opens next. A
 * caller-supplied afterSetup callback, when present, takes over completely: it gets the connected
 * id, the scanned device name, the started flag and the first backup scope. Without a callback, a
 * started setup opens the backup progress screen unless a global busy hint blocks it, and an
 * unstarted setup opens the device info screen.
 */
package com.tencent.ep.transferui.main

import android.content.Context
import android.widget.Toast
import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.info.BackupProgressActivity
import com.tencent.ep.transferui.media.BackupScope
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.setting.BackupSetupActivity

internal class HandleScanResultSetupCallback(
    private val afterSetup: ((String, String, Boolean, BackupScope?) -> Unit)?,
    private val connectedId: String,
    private val data: QRCodeData,
    private val context: Context
) : Function1<BackupSetupActivity.SetupResult, Unit> {

    override fun invoke(setupResult: BackupSetupActivity.SetupResult) {
        TransferLog.i("DataBackupView", "📷 [openScanner] 备份设置结果: started=${setupResult.started}, mode=${setupResult.mode}")
        val callback = afterSetup
        // With a callback, nothing is opened or shown here, even when setup started.
        if (callback != null) {
            callback.invoke(connectedId, data.deviceName, setupResult.started, setupResult.firstBackupScope)
        } else if (setupResult.started) {
            val hint = MediaBackupManager.globalBusyUserHint()
            // A non-null hint means backup is blocked globally, so the user sees the hint as a
            // short toast and no screen opens.
            if (hint != null) {
                TransferLog.i("DataBackupView", "📷 [openScanner] 立即备份被全局互斥拦截: tip=$hint deviceId=${connectedId.take(8)}")
                Toast.makeText(context, hint, Toast.LENGTH_SHORT).show()
            } else {
                val deviceInfo = RemoteTransferImpl.me?.getDevice(connectedId)
                TransferLog.i("DataBackupView", "📷 [openScanner] 启动备份页: device=${connectedId.take(8)}, 携带档位=${setupResult.firstBackupScope}")
                // Prefers the name known to RemoteTransferImpl and falls back to the name scanned
                // from the QR code; the reachable IP may be null.
                val deviceName = deviceInfo?.deviceName ?: data.deviceName
                BackupProgressActivity.start(
                    context,
                    connectedId,
                    deviceName,
                    deviceInfo?.reachableIp,
                    "backup",
                    firstBackupScope = setupResult.firstBackupScope
                )
            }
        } else {
            // Setup did not start, so the device info screen opens instead, with the same fallback
            // for the device name.
            val deviceInfo2 = RemoteTransferImpl.me?.getDevice(connectedId)
            val deviceName2 = deviceInfo2?.deviceName ?: data.deviceName
            DataBackupView.startDeviceInfoActivity(
                context,
                connectedId,
                deviceName2,
                deviceInfo2?.reachableIp
            )
        }
    }
}
