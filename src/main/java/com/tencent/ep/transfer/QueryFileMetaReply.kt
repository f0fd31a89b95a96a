/*
 * Suspends for the file-metadata reply, then returns its value or rethrows its exception.
 */
package com.tencent.ep.transfer

import kotlinx.coroutines.Deferred

/**
 * 等待查询对方文件元数据的回复
 */
suspend fun <T> Deferred<T>.queryFileMetaReply(): T {
    return await()
}
