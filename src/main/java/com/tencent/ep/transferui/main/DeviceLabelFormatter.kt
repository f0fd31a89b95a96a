/*
 * Formats a device as a one-line log label. For example, name "PC" with id "abcdefghij" gives
 * PC(abcdefgh,online=true,reachable=false); ids shorter than eight characters appear whole.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.signaling.DeviceInfo

/** 刷新设备列表的日志格式化：deviceName(shortID,online=xx,reachable=xx) */
internal object DeviceLabelFormatter : (DeviceInfo) -> String {
    override fun invoke(d: DeviceInfo): String =
        "${d.deviceName}(${d.deviceId.take(8)},online=${d.isOnline},reachable=${d.isReachable})"
}
