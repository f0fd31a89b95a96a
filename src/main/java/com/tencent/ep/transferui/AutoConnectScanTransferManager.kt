/*
 * Wraps one RemoteTransferImpl's transferManager field as a mutable, zero-argument property
 * reference. Callers can then read or replace that field through the kotlin.reflect property
 * interface.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferManager
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/** RemoteTransferImpl.transferManager 的可变属性引用。 */
internal class AutoConnectScanTransferManager(impl: RemoteTransferImpl) : MutablePropertyReference0(impl) {
    override fun get(): Any? = (receiver as RemoteTransferImpl).transferManager
    /**
     * The cast to TransferManager? accepts null, which clears the field; a value of any other type
     * throws ClassCastException.
     */
    override fun set(value: Any?) { (receiver as RemoteTransferImpl).transferManager = value as TransferManager? }
    override val name: String
        get() = "transferManager"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(RemoteTransferImpl::class.java)
    override fun getSignature(): String = "getTransferManager()Lcom/tencent/ep/transfer/TransferManager;"
}
