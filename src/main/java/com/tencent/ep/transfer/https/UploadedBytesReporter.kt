package com.tencent.ep.transfer.https

/** Adapts an (uploaded, total) report to a callback that takes only the uploaded bytes. */
internal class UploadedBytesReporter(
    private val onBytes: (Long) -> Unit,
) : (Long, Long) -> Unit {
    /**
     * totalBytes is dropped; only the uploaded count reaches onBytes.
     */
    override fun invoke(uploadedBytes: Long, totalBytes: Long) {
        onBytes(uploadedBytes)
    }
}
