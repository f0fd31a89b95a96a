/*
 * Handles a device disconnect. The adapter marks the device's channel as disconnected only when
 * the HTTP backup path to that device is not ready; the device list is reloaded in both cases.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.RemoteTransferImpl

internal class DeviceDisconnectedAction(
    private val listener: DataBackupViewDeviceEventListener,
    private val deviceId: String
) : Function0<Unit> {

    override fun invoke() {
        val impl = RemoteTransferImpl.me
        // A null RemoteTransferImpl.me is treated the same as a device with no ready HTTP backup
        // path.
        if (impl == null || !impl.isHttpBackupReady(deviceId)) {
            listener.view.deviceAdapter.onChannelDisconnected(deviceId)
            listener.view.loadDevices()
            return
        }
        TransferLog.i("DataBackupView", "📱 [DataBackupView] WebRTC 断开但 HTTPS 仍可用，保留备份监听与备份态: ${deviceId.take(8)}")
        listener.view.loadDevices()
    }
}
