/*
 * Builds the scanner-page callback and holds the DataBackupView only weakly, so the callback does
 * nothing once the view is collected. When repoReady is true, it connects the device and passes
 * onDeviceConnectedSuccess a follow-up that opens BackupProgressActivity in backup mode with the
 * chosen scope. Otherwise, it connects the device and opens the device info page right away.
 */
package com.tencent.ep.transferui.main

import android.widget.Toast
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.info.BackupProgressActivity
import com.tencent.ep.transferui.media.BackupScope
import com.tencent.ep.transferui.media.MediaBackupManager
import java.lang.ref.WeakReference

/**
 * 扫描页回调：repoReady 为 true 时连接设备，仓库就绪后带档位进入 [BackupProgressActivity]；
 * 否则连接设备并打开设备信息页。
 */
internal fun scannerOpenCallback(
    viewRef: WeakReference<DataBackupView>,
): (String, String, Boolean, BackupScope?) -> Unit = { deviceId, pcName, repoReady, backupScope ->
    val view = viewRef.get()
    if (view == null) {
        // 宿主已回收，安全忽略
    } else {
        if (repoReady) {
            view.onDeviceConnectedSuccess(deviceId) {
                // 全局忙碌时仅提示，不跳转备份页
                val busyTip = MediaBackupManager.globalBusyUserHint()
                // A non-null hint means backup is blocked globally, so a toast is shown in place
                // of navigation.
                if (busyTip != null) {
                    TransferLog.i("DataBackupView", "📷 [openScannerActivity] 立即备份被全局互斥拦截: tip=$busyTip deviceId=${deviceId.take(8)}")
                    Toast.makeText(view.resContext, busyTip, Toast.LENGTH_SHORT).show()
                    return@onDeviceConnectedSuccess
                }
                val device = RemoteTransferImpl.me?.getDevice(deviceId)
                TransferLog.i("DataBackupView", "📷 [openScannerActivity] 启动备份页: device=${deviceId.take(8)}, 携带档位=$backupScope")
                // Prefers the known device's name over the scanner's pcName; reachableIp is null
                // when the device is not found.
                BackupProgressActivity.start(
                    view.resContext,
                    deviceId,
                    device?.deviceName ?: pcName,
                    device?.reachableIp,
                    "backup",
                    firstBackupScope = backupScope,
                )
            }
        } else {
            // There is no follow-up here: the info page opens at once, without waiting for the
            // repository.
            view.onDeviceConnectedSuccess(deviceId)
            val device = RemoteTransferImpl.me?.getDevice(deviceId)
            DataBackupView.startDeviceInfoActivity(
                view.resContext,
                deviceId,
                device?.deviceName ?: pcName,
                device?.reachableIp,
            )
        }
    }
}
