/*
 * Session transform that returns a copy using the webrtc transport, with httpReady reset to false.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.device.DeviceSession

internal object ConfigUpdatedWebrtc : kotlin.jvm.internal.Lambda<DeviceSession>(1), (DeviceSession) -> DeviceSession {
    override fun invoke(it: DeviceSession): DeviceSession = it.copy(
        selectedTransport = "webrtc",
        httpReady = false
    )
}
