/*
 * Binds a sender ID and a JSON payload, then delivers both to onMessageReceived on each
 * invocation.
 */
package com.tencent.ep.transfer

import org.json.JSONObject

internal class OnMessageReceivedAction(
    private val from: String,
    private val payload: JSONObject
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onMessageReceived(from, payload)
    }
}
