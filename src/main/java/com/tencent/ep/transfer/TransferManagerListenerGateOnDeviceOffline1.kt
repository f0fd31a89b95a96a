/*
 * Forwards a device id and its leave reason to onDeviceOffline without checking or altering
 * either.
 */
package com.tencent.ep.transfer

internal class TransferManagerListenerGateOnDeviceOffline(
    private val deviceId: String,
    private val leftReason: String,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onDeviceOffline(deviceId, leftReason)
    }
}
