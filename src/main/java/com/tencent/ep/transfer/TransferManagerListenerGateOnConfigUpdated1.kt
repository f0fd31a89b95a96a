/*
 * Forwards a binding id and its BindingConfig to onConfigUpdated, a different callback from the
 * one the config-modified gate calls.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.BindingConfig

internal class TransferManagerListenerGateOnConfigUpdated(
    private val bindingId: String,
    private val config: BindingConfig,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onConfigUpdated(bindingId, config)
    }
}
