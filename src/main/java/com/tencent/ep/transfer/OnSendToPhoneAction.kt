/*
 * Captures a send-to-phone request, with its session, target, totals and file list, and forwards
 * every field to onSendToPhone on the listener it is applied to.
 */
package com.tencent.ep.transfer

internal class OnSendToPhoneAction(
    private val fromDeviceId: String,
    private val messageId: String,
    private val sessionId: String,
    private val target: String,
    private val totalCount: Int,
    private val totalSize: Long,
    private val files: List<com.tencent.ep.transfer.protocol.SendToPhoneFile>,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        // The String fields are positional, so reordering them here would still compile but would
        // mislabel them.
        listener.onSendToPhone(
            fromDeviceId,
            messageId,
            sessionId,
            target,
            totalCount,
            totalSize,
            files,
        )
    }
}
