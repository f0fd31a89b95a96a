/*
 * Delivers a confirmed BindingInfo to a TransferListener by calling onBindingConfirmed with the
 * stored instance.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.signaling.BindingInfo

internal class TransferManagerListenerGateOnBindingConfirmed(
    private val binding: BindingInfo,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onBindingConfirmed(binding)
    }
}
