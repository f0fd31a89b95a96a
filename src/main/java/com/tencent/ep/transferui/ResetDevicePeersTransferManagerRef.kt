package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferManager

        /**
         * Bound reference to receiver's transferManager; get and set go through it, and set throws
         * on a null or non-TransferManager value.
         */
        internal class ResetDevicePeersTransferManagerRef(receiver: RemoteTransferImpl) : kotlin.jvm.internal.MutablePropertyReference0(receiver) {
    override fun get(): Any? = (receiver as RemoteTransferImpl).transferManager
    override fun set(value: Any?) {
        (receiver as RemoteTransferImpl).transferManager = value as TransferManager
    }
    override val name: String get() = "transferManager"
    override fun getSignature() = "getTransferManager()Lcom/tencent/ep/transfer/TransferManager;"
    override fun getOwner() = RemoteTransferImpl::class
}
