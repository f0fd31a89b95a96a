/*
 * Forwards the stored BindingInfo list to onBindingsUpdated; every invoke passes the same list
 * reference.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.BindingInfo

internal class TransferManagerListenerGateOnBindingsUpdated(
    private val bindings: List<BindingInfo>,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onBindingsUpdated(bindings)
    }
}
