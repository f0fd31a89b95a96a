/*
 * Freezes one send-progress report so it can be applied to a TransferListener later, passing the
 * sent and total byte counts and the progress value exactly as stored.
 */
package com.tencent.ep.transfer

internal class OnFileSendProgressAction(
    private val deviceId: String,
    private val transferId: String,
    private val sentBytes: Long,
    private val totalBytes: Long,
    private val progress: Float,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onFileSendProgress(
            deviceId,
            transferId,
            sentBytes,
            totalBytes,
            progress,
        )
    }
}
