/*
 * Holds the pcPeerID and message of a failed unbind and passes both to onUnbindFailed.
 */
package com.tencent.ep.transfer

internal class OnUnbindFailedAction(
    private val pcPeerID: String,
    private val message: String,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onUnbindFailed(pcPeerID, message)
    }
}
