/*
 * Stores a restore request's IDs, type, categories and paths, and replays them into
 * onRestoreRequest when invoked with a listener.
 */
package com.tencent.ep.transfer

internal class OnRestoreRequestAction(
    private val fromDeviceId: String,
    private val messageId: String,
    private val snapshotId: String,
    private val restoreType: String,
    private val categories: List<String>,
    private val pathList: List<String>,
) : (TransferListener) -> Unit {
    /**
     * Several arguments are plain Strings, so this order must match onRestoreRequest's parameters;
     * a swap would still compile.
     */
    override fun invoke(listener: TransferListener) {
        listener.onRestoreRequest(
            fromDeviceId,
            messageId,
            snapshotId,
            restoreType,
            categories,
            pathList,
        )
    }
}
