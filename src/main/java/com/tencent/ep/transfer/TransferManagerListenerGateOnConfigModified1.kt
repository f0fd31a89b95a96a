/*
 * Forwards a binding id with its modified BindingConfig to onConfigModified; both values are fixed
 * at construction.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.BindingConfig

internal class TransferManagerListenerGateOnConfigModified(
    private val bindingId: String,
    private val config: BindingConfig,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onConfigModified(bindingId, config)
    }
}
