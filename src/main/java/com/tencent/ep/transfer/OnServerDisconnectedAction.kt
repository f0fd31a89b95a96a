package com.tencent.ep.transfer

/**
 * This object holds no data, so one shared instance simply calls onServerDisconnected.
 */
internal object OnServerDisconnectedAction : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onServerDisconnected()
    }
}
