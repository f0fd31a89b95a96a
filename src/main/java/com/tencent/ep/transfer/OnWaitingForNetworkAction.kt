package com.tencent.ep.transfer

/**
 * This object holds no data, so one shared instance simply calls onWaitingForNetwork.
 */
internal object OnWaitingForNetworkAction : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onWaitingForNetwork()
    }
}
