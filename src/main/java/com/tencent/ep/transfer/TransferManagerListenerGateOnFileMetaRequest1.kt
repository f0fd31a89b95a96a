/*
 * Forwards the source device id, the requested paths and the FileMeta list to onFileMetaRequest
 * each time it is applied to a listener.
 */
package com.tencent.ep.transfer

/**
 * metadata entries reach listeners without any filtering.
 */
internal class TransferManagerListenerGateOnFileMetaRequest(
    private val fromDeviceId: String,
    private val paths: List<String>,
    private val metadata: List<com.tencent.ep.transfer.protocol.model.FileMeta>,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onFileMetaRequest(fromDeviceId, paths, metadata)
    }
}
