/*
 * Forwards the source device, the requested paths and the DeleteResult list to
 * onFileDeleteRequest, with no check that the two lists have matching sizes.
 */
package com.tencent.ep.transfer

internal class TransferManagerListenerGateOnFileDeleteRequest(
    private val fromDeviceId: String,
    private val paths: List<String>,
    private val results: List<com.tencent.ep.transfer.protocol.model.DeleteResult>,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onFileDeleteRequest(fromDeviceId, paths, results)
    }
}
