/*
 * Exposes the transferManager field of a bound RemoteTransferImpl as a mutable property reference,
 * so a caller can read the current manager and then reset the field through it.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferManager
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * transferManager 属性引用（断开时取出待清理的管理器）
 */
internal class DrainTransferManagerRef(private val impl: RemoteTransferImpl) : MutablePropertyReference0(impl) {
    override fun get(): Any? = impl.transferManager
    override fun set(value: Any?) {
        // Assigning null passes the nullable cast; a value that is not a TransferManager throws
        // ClassCastException.
        impl.transferManager = value as TransferManager?
    }

    override val name: String
        get() = "transferManager"

    override fun getOwner(): KDeclarationContainer = RemoteTransferImpl::class

    override fun getSignature(): String = "getTransferManager()Lcom/tencent/ep/transfer/TransferManager;"
}
