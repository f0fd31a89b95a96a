/*
 * Records the result of a send to one device and replays it into onFileSendComplete each time it
 * is invoked.
 */
package com.tencent.ep.transfer

internal class OnFileSendCompleteAction(
    private val deviceId: String,
    private val transferId: String,
    private val success: Boolean,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onFileSendComplete(
            deviceId,
            transferId,
            success,
        )
    }
}
