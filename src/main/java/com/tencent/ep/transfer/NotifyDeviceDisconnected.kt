/*
 * Forwards a device disconnect to the listener, unless the manager is already disconnected or a
 * WebRTC connection for that device still exists.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.log.TransferLog

/**
 * 通知设备断连
 *
 * 仅在尚未断开且该设备已无 WebRTC 连接时通知监听器。
 *
 * @param deviceId 断开连接的设备 ID
 */
fun TransferManager.notifyDeviceDisconnected(deviceId: String) {
    // 已断开则不再通知回调
    if (disconnected.get()) return
    val connection = transportManager.getWebRTCConnection(deviceId)
    // 仍有连接时不通知断连
    if (connection != null) return
    TransferLog.i("TransferManager", "[setupConnectionListener] notifying listener.onDeviceDisconnected(${deviceId.take(8)}...)")
    // Nothing happens when no listener is set.
    listener?.onDeviceDisconnected(deviceId)
}
