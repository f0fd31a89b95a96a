/*
 * Session transform that returns a copy using the https transport, with httpReady taken from the
 * ok flag given at construction.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.device.DeviceSession

internal class ConfigUpdatedWithOk(private val ok: Boolean) :
    kotlin.jvm.internal.Lambda<DeviceSession>(1), (DeviceSession) -> DeviceSession {
    override fun invoke(it: DeviceSession): DeviceSession = it.copy(
        selectedTransport = "https",
        httpReady = ok
    )
}
