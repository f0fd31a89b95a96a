package com.tencent.ep.transfer

/**
 * This object holds no data, so one shared instance simply calls onReconnectFailed.
 */
internal object OnReconnectFailedAction : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        listener.onReconnectFailed()
    }
}
