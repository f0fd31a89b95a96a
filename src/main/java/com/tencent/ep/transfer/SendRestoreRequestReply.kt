/*
 * Suspends for the RESTORE_REQUEST reply, then returns its value or rethrows its exception.
 */
package com.tencent.ep.transfer

import kotlinx.coroutines.Deferred

/**
 * 等待 RESTORE_REQUEST 请求的回复
 */
suspend fun <T> Deferred<T>.sendRestoreRequestReply(): T {
    return await()
}
