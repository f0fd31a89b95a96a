/*
 * Carries a peer id and a failure message, which each invoke forwards unchanged to
 * onBindingFailed.
 */
package com.tencent.ep.transfer

internal class TransferManagerListenerGateOnBindingFailed(
    private val pcPeerID: String,
    private val message: String,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onBindingFailed(pcPeerID, message)
    }
}
