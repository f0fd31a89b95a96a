/*
 * Stores a key and value and forwards both, in that order, to receiveAesResult on the listener it
 * is given.
 */
package com.tencent.ep.transfer

internal class ReceiveAesResultAction(
    private val key: String,
    private val value: String,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.receiveAesResult(
            key,
            value,
        )
    }
}
