/*
 * Passes the stored device id to onDeviceDisconnected each time it is invoked.
 */
package com.tencent.ep.transfer

internal class TransferManagerListenerGateOnDeviceDisconnected(
    private val deviceId: String,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onDeviceDisconnected(deviceId)
    }
}
