/*
 * Packages the start of a file receive, including its size, as a function value that calls
 * onFileReceiveStarted on the listener it is given.
 */
package com.tencent.ep.transfer

internal class OnFileReceiveStartedAction(
    private val fromDeviceId: String,
    private val transferId: String,
    private val fileId: String,
    private val size: Long,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onFileReceiveStarted(
            fromDeviceId,
            transferId,
            fileId,
            size,
        )
    }
}
