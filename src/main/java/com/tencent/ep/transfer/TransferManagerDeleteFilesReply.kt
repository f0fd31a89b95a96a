/*
 * Suspends until the given deferred completes, then returns its value or rethrows its failure.
 */
package com.tencent.ep.transfer

import kotlinx.coroutines.Deferred

/**
 * deleteFiles の応答を待機する。
 */
internal suspend fun awaitDeleteFilesReply(deferred: Deferred<Any?>): Any? {
    return deferred.await()
}
