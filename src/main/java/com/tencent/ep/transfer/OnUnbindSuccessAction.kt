package com.tencent.ep.transfer

/**
 * Holds the pcPeerID and passes it to onUnbindSuccess whenever it is invoked.
 */
internal class OnUnbindSuccessAction(private val pcPeerID: String) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onUnbindSuccess(pcPeerID)
    }
}
