/*
 * Suspends for the SEND_FILE_FINISH reply, then returns its value or rethrows its exception.
 */
package com.tencent.ep.transfer

import kotlinx.coroutines.Deferred

/**
 * 等待 SEND_FILE_FINISH 请求的回复
 */
suspend fun <T> Deferred<T>.sendFileFinishReply(): T {
    return await()
}
