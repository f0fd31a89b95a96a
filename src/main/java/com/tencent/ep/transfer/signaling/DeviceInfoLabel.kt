package com.tencent.ep.transfer.signaling

/** 仅日志用：设备名 + deviceId 前缀 + 在线状态。 */
internal val DeviceInfoLabel: (DeviceInfo) -> String = {
    "${it.deviceName}(${it.deviceId.take(8)},online=${it.isOnline})"
}
