/*
 * Exposes a RemoteTransferImpl's transferManager as a mutable property reference, bound to that
 * instance, whose get and set touch the live field rather than a snapshot.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferManager
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * transferManager 属性引用（初始化后读取当前管理器）
 */
internal class CurrentTransferManagerRef(private val impl: RemoteTransferImpl) : MutablePropertyReference0(impl) {
    override fun get(): Any? = impl.transferManager
    override fun set(value: Any?) {
        impl.transferManager = value as TransferManager?
    }

    override val name: String
        get() = "transferManager"

    override fun getOwner(): KDeclarationContainer = RemoteTransferImpl::class

    /**
     * This string is the JVM descriptor of the getter, so reflection treats this reference as the
     * property's getter.
     */
    override fun getSignature(): String = "getTransferManager()Lcom/tencent/ep/transfer/TransferManager;"
}
