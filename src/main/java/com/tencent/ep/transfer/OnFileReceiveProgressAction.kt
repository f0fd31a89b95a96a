/*
 * Holds one receive-progress snapshot as a function value, so it can be delivered later to
 * whatever TransferListener it is invoked with.
 */
package com.tencent.ep.transfer

internal class OnFileReceiveProgressAction(
    private val fromDeviceId: String,
    private val transferId: String,
    private val receivedBytes: Long,
    private val totalBytes: Long,
    private val progress: Float,
) : (TransferListener) -> Unit {
    /**
     * The counts and progress are forwarded as captured at construction, and no ratio is
     * recomputed from the byte counts here.
     */
    override fun invoke(listener: TransferListener) {
        listener.onFileReceiveProgress(
            fromDeviceId,
            transferId,
            receivedBytes,
            totalBytes,
            progress,
        )
    }
}
