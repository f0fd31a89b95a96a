package com.tencent.ep.transfer

/**
 * 报告连接错误
 *
 * 仅当该连接仍是设备当前使用的连接时通知 listener.onError。
 *
 * @param deviceId 设备 ID
 * @param connection WebRTCConnection 实例（用于过滤不关心的对等连接）
 * @param error 错误描述
 */
fun TransferManager.reportConnectionError(
    deviceId: String,
    connection: Any,
    error: String
) {
    // 只处理当前使用中的连接，忽略旧连接的错误
    if (!isCurrentWebRtcConnection(deviceId, connection)) return
    // This runs on the caller's thread, unlike sendData, which posts to Main.
    listener?.onError(error)
}
