/*
 * Forwards a pull request's source device, requested paths and FilePullInfo entries to
 * onFilePullRequest without changing any of them.
 */
package com.tencent.ep.transfer

internal class TransferManagerListenerGateOnFilePullRequest(
    private val fromDeviceId: String,
    private val paths: List<String>,
    private val files: List<com.tencent.ep.transfer.protocol.model.FilePullInfo>,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onFilePullRequest(fromDeviceId, paths, files)
    }
}
