/*
 * Asks the remote transfer object to open the PC repository for a device and logs the outcome. It
 * then reacts on the main thread in one of three ways: the repository is ready, it keeps waiting
 * while another call handles the open, or it shows a failure toast. A null rt counts as a failed
 * open with no waiting.
 */
package com.tencent.ep.transferui.main

import android.widget.Toast
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.RemoteTransferImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 调用 openPC 并记录结果；随后在主线程根据结果处理仓库就绪、保持等待状态或提示连接仓库失败。
 */
internal suspend fun DataBackupView.openPcAndReport(
    rt: RemoteTransferImpl?,
    deviceId: String,
    onRepoReady: (() -> Unit)?,
) {
    val result = rt?.openPC(deviceId) ?: false
    // Waiting applies only when the open failed, rt exists, and either an open is still in
    // progress or no connection failure is recorded. For example, result=false with
    // isOpeningPC=true gives waiting, while isOpeningPC=false with isConnectFailed=true shows the
    // toast.
    val waitForRepository = !result && rt != null && (
        rt.isOpeningPC(deviceId) || !rt.isConnectFailed(deviceId)
        )
    TransferLog.w(
        "DataBackupView",
        "🔍 [onDeviceConnectedSuccess] openPC 返回结果: deviceId=${deviceId.take(8)}..., result=$result, " +
            "isRepoReady=${rt?.isRepoReady()}, isOpeningPC=${rt?.isOpeningPC(deviceId)}, " +
            "isConnectFailed=${rt?.isConnectFailed(deviceId)}, waitForRepository=$waitForRepository",
    )
    withContext(Dispatchers.Main) {
        if (result) {
            handleRepoReady(deviceId)
            onRepoReady?.invoke()
        } else if (waitForRepository) {
            TransferLog.i(
                "DataBackupView",
                "🔍 [onDeviceConnectedSuccess] 仓库打开由其他调用处理或本调用已失效，保持等待状态",
            )
            loadDevices()
        } else {
            TransferLog.e(
                "DataBackupView",
                "🔍 [onDeviceConnectedSuccess] ❌ 连接仓库失败: deviceId=${deviceId.take(8)}..., " +
                    "isRepoReady=${rt?.isRepoReady()}, serverConnected=${rt?.isServerConnected()}, " +
                    "isConnectFailed=${rt?.isConnectFailed(deviceId)}",
            )
            Toast.makeText(resContext, "连接仓库失败", Toast.LENGTH_LONG).show()
        }
    }
}
