/*
 * Wraps a batch-finish report, holding per-file states, completed and failed counts and a total
 * size, for onFileFinishReceived.
 */
package com.tencent.ep.transfer

internal class TransferManagerListenerGateOnFileFinishReceived(
    private val fromDeviceId: String,
    private val batchId: String,
    private val fileStates: List<com.tencent.ep.transfer.protocol.model.FileStateInfo>,
    private val completedCount: Int,
    private val failedCount: Int,
    private val totalSize: Long,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        // The counts are forwarded as stored and are not recomputed from fileStates, so they may
        // disagree with that list.
        listener.onFileFinishReceived(
            fromDeviceId = fromDeviceId,
            batchId = batchId,
            fileStates = fileStates,
            completedCount = completedCount,
            failedCount = failedCount,
            totalSize = totalSize,
        )
    }
}
