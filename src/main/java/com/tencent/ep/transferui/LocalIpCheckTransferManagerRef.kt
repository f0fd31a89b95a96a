/*
 * Exposes the transferManager field of one RemoteTransferImpl as a mutable property reference, so
 * each read returns the current manager and each write replaces it.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferManager
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * transferManager 属性引用（本地 IP 变化检查与重连）
 */
internal class LocalIpCheckTransferManagerRef(private val impl: RemoteTransferImpl) : MutablePropertyReference0(impl) {
    override fun get(): Any? = impl.transferManager
    override fun set(value: Any?) {
        // A null value is stored as is; any non-TransferManager value makes the cast throw
        // ClassCastException.
        impl.transferManager = value as TransferManager?
    }

    override val name: String
        get() = "transferManager"

    override fun getOwner(): KDeclarationContainer = RemoteTransferImpl::class

    override fun getSignature(): String = "getTransferManager()Lcom/tencent/ep/transfer/TransferManager;"
}
