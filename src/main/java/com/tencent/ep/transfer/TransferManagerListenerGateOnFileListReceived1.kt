/*
 * Forwards a device's batch file list to onFileListReceived.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.protocol.model.FileInfo

internal class TransferManagerListenerGateOnFileListReceived(
    private val fromDeviceId: String,
    private val batchId: String,
    private val files: List<FileInfo>,
    private val instantTransfer: List<String>,
    private val needTransfer: List<String>,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        // The arguments are positional, and instantTransfer and needTransfer are both
        // List<String>, so their order must match the listener's parameters.
        listener.onFileListReceived(fromDeviceId, batchId, files, instantTransfer, needTransfer)
    }
}
