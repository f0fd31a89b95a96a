/*
 * Exposes one RemoteTransferImpl's transferManager as a mutable property reference, forwarding
 * each get and set to the field of the bound instance.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferManager
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * transferManager 属性引用（断开连接）
 */
internal class DisconnectTransferManagerRef(private val impl: RemoteTransferImpl) : MutablePropertyReference0(impl) {
    override fun get(): Any? = impl.transferManager
    override fun set(value: Any?) {
        impl.transferManager = value as TransferManager?
    }

    override val name: String
        get() = "transferManager"

    /**
     * The owner is the RemoteTransferImpl class, which must match where transferManager is
     * declared for reflective lookups.
     */
    override fun getOwner(): KDeclarationContainer = RemoteTransferImpl::class

    override fun getSignature(): String = "getTransferManager()Lcom/tencent/ep/transfer/TransferManager;"
}
