/*
 * Reports the outcome of a connection: the device id and the success flag go straight to
 * onDeviceConnected.
 */
package com.tencent.ep.transfer

internal class TransferManagerListenerGateOnDeviceConnected(
    private val deviceId: String,
    private val isSuccess: Boolean,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onDeviceConnected(deviceId, isSuccess)
    }
}
