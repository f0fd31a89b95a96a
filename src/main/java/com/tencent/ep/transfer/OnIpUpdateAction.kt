/*
 * Carries a device's IP list and hands it to onIpUpdate when applied to a listener.
 */
package com.tencent.ep.transfer

internal class OnIpUpdateAction(
    private val fromDeviceId: String,
    private val ips: List<String>,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onIpUpdate(
            fromDeviceId,
            ips,
        )
    }
}
