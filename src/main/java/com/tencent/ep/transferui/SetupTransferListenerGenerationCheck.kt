/*
 * Reads the termination flag, the generation counter and the current manager together while
 * holding repositoryStateLock.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferManager

/** 监听器仍属于当前未终止的 TransferManager 代次时返回 true。 */
internal class SetupTransferListenerGenerationCheck(
    private val impl: RemoteTransferImpl,
    private val listenerGeneration: Long,
    private val listenerOwner: TransferManager
) : () -> Boolean {
    override fun invoke(): Boolean = synchronized(impl.repositoryStateLock) {
        // The === comparison means that an equal but different manager instance still fails the
        // check.
        !impl.terminated.get() &&
            impl.transferManagerGeneration.get() == listenerGeneration &&
            impl.transferManager != null &&
            impl.transferManager === listenerOwner
    }
}
