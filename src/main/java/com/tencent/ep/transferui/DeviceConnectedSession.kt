/*
 * Session transform for a successful connection: it keeps the first and third components by
 * position and passes the CONNECTED state.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.device.DeviceSession

internal object DeviceConnectedSession : kotlin.jvm.internal.Lambda<DeviceSession>(1), (DeviceSession) -> DeviceSession {
    // 连接成功：状态置为 CONNECTED，第四个字段清空。
    override fun invoke(it: DeviceSession): DeviceSession =
        it.copy(it.component1(), DeviceSession.ConnectionState.CONNECTED, it.component3(), null)
}
