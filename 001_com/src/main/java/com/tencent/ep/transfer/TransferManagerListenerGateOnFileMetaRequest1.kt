package com.tencent.ep.transfer

/**
 * metadata entries are nullable and reach listeners without any filtering.
 */
internal class TransferManagerListenerGateOnFileMetaRequest(
    private val fromDeviceId: String,
    private val paths: List<String>,
    private val metadata: List<FileMetadata?>,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onFileMetaRequest(fromDeviceId, paths, metadata)
    }
}
