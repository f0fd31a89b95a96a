/*
 * Handles a device-connected event. On success it reloads devices, tells the view which device
 * connected and offers the background-permission guide at most once per process. On failure it
 * only reloads the list.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog

internal class DeviceConnectedAction(
    private val listener: DataBackupViewDeviceEventListener,
    private val isSuccess: Boolean,
    private val deviceId: String
) : Function0<Unit> {

    override fun invoke() {
        if (isSuccess) {
            listener.view.loadDevices()
            listener.view.onDeviceConnectedSuccess(deviceId)
            // keepAliveGuideTriedThisProcess is shared on DataBackupView and is set before the
            // guide call, so later successful connections skip the guide even if this attempt
            // shows nothing.
            if (DataBackupView.keepAliveGuideTriedThisProcess) {
                TransferLog.d("DataBackupView", "🛡️ [keep-alive] 本进程已尝试过保活引导，跳过")
            } else {
                DataBackupView.keepAliveGuideTriedThisProcess = true
                TransferLog.d("DataBackupView", "🛡️ [keep-alive] onDeviceConnected 触发保活引导检查（trigger=device_connected）")
                listener.view.tryShowBackgroundPermissionGuide("device_connected")
            }
        } else {
            TransferLog.w("DataBackupView", "📱 [DataBackupView] onDeviceConnected failed (WebRTC), refresh list only")
            listener.view.loadDevices()
        }
    }
}
