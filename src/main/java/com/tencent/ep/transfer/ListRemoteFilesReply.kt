/*
 * Suspends until the reply completes, then returns its value or rethrows its exception.
 */
package com.tencent.ep.transfer

import kotlinx.coroutines.Deferred

/**
 * 等待列出远端文件请求的回复
 */
suspend fun <T> Deferred<T>.listRemoteFilesReply(): T {
    return await()
}
