/*
 * Delivers the stored DeviceInfo to onDeviceOnline, so listeners receive the whole device record
 * rather than just an id.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.DeviceInfo

internal class TransferManagerListenerGateOnDeviceOnline(
    private val device: DeviceInfo,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onDeviceOnline(device)
    }
}
