/*
 * Exposes the transferManager property of one RemoteTransferImpl as a mutable property reference,
 * so reading or assigning through it acts directly on that instance's field.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferManager
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * transferManager 属性引用（检查设备是否已连接）
 */
internal class ConnectedCheckTransferManagerRef(private val impl: RemoteTransferImpl) : MutablePropertyReference0(impl) {
    override fun get(): Any? = impl.transferManager
    override fun set(value: Any?) {
        // The nullable cast lets callers clear the manager with null, while any other type throws
        // ClassCastException.
        impl.transferManager = value as TransferManager?
    }

    override val name: String
        get() = "transferManager"

    override fun getOwner(): KDeclarationContainer = RemoteTransferImpl::class

    override fun getSignature(): String = "getTransferManager()Lcom/tencent/ep/transfer/TransferManager;"
}
