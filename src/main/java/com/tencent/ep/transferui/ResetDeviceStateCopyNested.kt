/*
 * Single function instance taking a DeviceSession and returning s.copy with connectionState forced
 * to DISCONNECTED; the other fields follow copy's defaults.
 */
package com.tencent.ep.transferui

        internal object ResetDeviceStateCopyNested : kotlin.jvm.internal.Lambda<com.tencent.ep.transfer.device.DeviceSession>(1), (com.tencent.ep.transfer.device.DeviceSession) -> com.tencent.ep.transfer.device.DeviceSession {
    override fun invoke(s: com.tencent.ep.transfer.device.DeviceSession) = s.copy(
        connectionState = com.tencent.ep.transfer.device.DeviceSession.ConnectionState.DISCONNECTED,
    )
    }
