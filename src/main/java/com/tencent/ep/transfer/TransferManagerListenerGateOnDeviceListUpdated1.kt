/*
 * Hands the stored DeviceInfo list to onDeviceListUpdated; every invoke passes the same list
 * reference.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.DeviceInfo

internal class TransferManagerListenerGateOnDeviceListUpdated(
    private val devices: List<DeviceInfo>,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onDeviceListUpdated(devices)
    }
}
