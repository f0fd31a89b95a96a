/*
 * Passes the stored error text unchanged to a listener's onError callback.
 */
package com.tencent.ep.transfer

internal class TransferManagerListenerGateOnError(
    private val error: String,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onError(error)
    }
}
