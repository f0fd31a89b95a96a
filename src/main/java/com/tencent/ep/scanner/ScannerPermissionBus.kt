package com.tencent.ep.scanner

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * 存储权限请求总线：页面（如 FaqActivity）发出请求，正在运行的 ScannerActivity 接收并交给宿主或系统弹窗，
 * 结果按请求 id 回传给等待方。没有接收方时请求直接丢弃，由发出方超时后自行处理。
 */
internal object ScannerPermissionBus {

    data class PermissionRequest(val requestId: Long)

    private val requests = MutableSharedFlow<PermissionRequest>(extraBufferCapacity = 8)

    /** 请求流（只投递给正在收集的接收方） */
    val requestFlow: SharedFlow<PermissionRequest> = requests

    private val storageChannel = Channel<Long>()

    /** 请求 id 通道（只投递给正在等待的接收方） */
    val storageRequests: ReceiveChannel<Long> = storageChannel

    private val pendingResults = ConcurrentHashMap<Long, CompletableDeferred<Boolean>>()

    fun registerResult(requestId: Long): CompletableDeferred<Boolean> {
        val deferred = CompletableDeferred<Boolean>()
        pendingResults[requestId] = deferred
        return deferred
    }

    fun clearResult(requestId: Long) {
        pendingResults.remove(requestId)
    }

    fun emitRequest(request: PermissionRequest) {
        requests.tryEmit(request)
        storageChannel.trySend(request.requestId)
    }

    fun completeResult(requestId: Long, granted: Boolean) {
        pendingResults.remove(requestId)?.complete(granted)
    }
}
