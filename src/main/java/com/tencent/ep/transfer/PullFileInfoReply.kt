/*
 * Suspends for the file-info reply, then returns its value or rethrows its exception.
 */
package com.tencent.ep.transfer

import kotlinx.coroutines.Deferred

/**
 * 等待请求远端文件信息的回复
 */
suspend fun <T> Deferred<T>.pullFileInfoReply(): T {
    return await()
}
