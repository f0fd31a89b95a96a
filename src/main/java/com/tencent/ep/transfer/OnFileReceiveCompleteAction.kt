/*
 * Captures the outcome of one received file and, when invoked with a listener, forwards the stored
 * values unchanged to onFileReceiveComplete.
 */
package com.tencent.ep.transfer

internal class OnFileReceiveCompleteAction(
    private val fromDeviceId: String,
    private val transferId: String,
    private val fileId: String,
    private val success: Boolean,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onFileReceiveComplete(
            fromDeviceId,
            transferId,
            fileId,
            success,
        )
    }
}
