/*
 * Forwards a device id and a nullable reachable IP to onDeviceReachabilityChanged; null is passed
 * through and is not replaced with an empty string.
 */
package com.tencent.ep.transfer

internal class TransferManagerListenerGateOnDeviceReachabilityChanged(
    private val deviceId: String,
    private val reachableIp: String?,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onDeviceReachabilityChanged(deviceId, reachableIp)
    }
}
