/*
 * Forwards a binding id and a failure message to onConfigModifyFailed, unchanged, whenever it is
 * invoked.
 */
package com.tencent.ep.transfer

internal class TransferManagerListenerGateOnConfigModifyFailed(
    private val bindingId: String,
    private val message: String,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onConfigModifyFailed(bindingId, message)
    }
}
