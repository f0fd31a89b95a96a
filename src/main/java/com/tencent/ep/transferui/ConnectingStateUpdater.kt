/*
 * Maps a device session to a copy in CONNECTING state, keeping its first and third components and
 * setting the fourth to null.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.device.DeviceSession

/**
 * 将会话置为连接中状态，并清空第四个字段
 */
internal object ConnectingStateUpdater : Function1<DeviceSession, DeviceSession> {
    override fun invoke(it: DeviceSession): DeviceSession =
        it.copy(it.component1(), DeviceSession.ConnectionState.CONNECTING, it.component3(), null)
}
