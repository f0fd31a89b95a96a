package com.tencent.ep.transfer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 发送数据（仅 WebRTC DataChannel 传输）
 *
 * @param deviceId 目标设备 ID
 * @param data 要发送的数据
 */
suspend fun TransferManager.sendData(
    deviceId: String,
    data: ByteArray
) {
    val result = transportManager.sendViaWebRTC(deviceId, data)
    // Failures go to the listener and are not thrown, so callers return normally.
    if (result.isFailure) {
        // The callback is posted to Main and may run after sendData returns.
        scope.launch(Dispatchers.Main) {
            listener?.onError("发送失败: ${result.exceptionOrNull()?.message}")
        }
    }
}
