/*
 * Exposes a RemoteTransferImpl's transferManager as a mutable property reference bound to that
 * instance, with get and set delegating straight to the field.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferManager
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * transferManager 属性引用（修复 WebRTC 控制通道）
 */
internal class HealTransferManagerRef(private val impl: RemoteTransferImpl) : MutablePropertyReference0(impl) {
    override fun get(): Any? = impl.transferManager
    override fun set(value: Any?) {
        impl.transferManager = value as TransferManager?
    }

    override val name: String
        get() = "transferManager"

    override fun getOwner(): KDeclarationContainer = RemoteTransferImpl::class

    /**
     * The getter's JVM descriptor, naming the TransferManager return type, identifies this
     * property for reflection.
     */
    override fun getSignature(): String = "getTransferManager()Lcom/tencent/ep/transfer/TransferManager;"
}
