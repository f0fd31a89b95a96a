package com.tencent.ep.transfer

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlChannelTracker
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.FilePullMessage
import com.tencent.ep.transfer.protocol.SendFileFinishMessage
import com.tencent.ep.transfer.protocol.SendFileListMessage
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FilePullInfo
import com.tencent.ep.transfer.protocol.model.FileState
import com.tencent.ep.transfer.signaling.SignalingClient
import com.tencent.ep.transfer.util.KopiaPathMapper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * 文件传输管理器
 * 
 * 核心功能：
 * 1. WebSocket 控制信令通道
 * 2. WebRTC DataChannel 数据传输
 * 3. 文件列表获取
 * 4. 文件拉取
 * 
 * 控制通道：WebSocket（信令服务器）
 * 数据通道：WebRTC DataChannel
 */
class TransferManager {
    
    // ==================== Fields ====================
    
    private val signalingClient = SignalingClient()
    private val protocolManager = ControlProtocolManager()
    private val controlChannelTracker = ControlChannelTracker()
    private val scope = CoroutineScope(Dispatchers.Main)
    
    // 事件监听
    var listener: TransferListener? = null
    
    // ==================== Protocol Callbacks ====================
    
    /**
     * 处理文件拉取请求
     */
    private suspend fun handleFilePullRequest(fromDeviceId: String, message: FilePullMessage) {
        val paths = message.paths
        
        // 自动回复文件信息
        val files = paths.map { path ->
            val file = KopiaPathMapper.resolveRealFile(path)
            // The reply holds one entry per requested path, in request order, duplicates included.
            // A path that resolves to null or to a missing file is reported as exists=false, size
            // 0, type "file".
            if (file != null && file.exists()) {
                FilePullInfo(
                    path = path,
                    exists = true,
                    size = file.length(),
                    fileType = if (file.isDirectory) "directory" else "file",
                    mtimeMs = file.lastModified()
                )
            } else {
                FilePullInfo(
                    path = path,
                    exists = false,
                    size = 0L,
                    fileType = "file",
                    mtimeMs = 0L
                )
            }
        }
        
        // 发送文件拉取回复
        replyFilePull(fromDeviceId, message.id, files)
        TransferLog.i("TransferManager", "Auto replied file pull: ${files.size} files")
        
        // 通知监听器
        scope.launch(Dispatchers.Main) {
            listener?.onFilePullRequest(fromDeviceId, paths, files)
        }
    }
    
    /**
     * 处理文件发送完成通知
     */
    private suspend fun handleReceivedFileFinish(fromDeviceId: String, message: SendFileFinishMessage) {
        val batchId = message.batchId
        val fileStates = message.fileStates
        
        // 统计传输结果
        val completedCount = fileStates.count { it.state == FileState.COMPLETE }
        val failedCount = fileStates.count { it.state == FileState.ERROR }
        val totalSize = fileStates.map { it.size }.sum()
        
        // 自动回复发送完成消息
        replyFileFinish(fromDeviceId, message.id, batchId, completedCount, failedCount, totalSize)
        TransferLog.i("TransferManager", "Auto replied file finish: completed=$completedCount, failed=$failedCount, size=$totalSize")
        
        // 通知监听器
        scope.launch(Dispatchers.Main) {
            listener?.onFileFinishReceived(fromDeviceId, batchId, fileStates, completedCount, failedCount, totalSize)
        }
    }
    
    /**
     * 处理文件列表（自动回复）
     */
    private suspend fun handleReceivedFileList(fromDeviceId: String, message: SendFileListMessage) {
        // 自动回复文件列表
        replyFileList(fromDeviceId, message.id, false)
    }
    
    // ==================== Public API ====================
    
    /**
     * 检查设备是否在线（WebRTC 已连接）
     */
    fun isDeviceConnected(deviceId: String): Boolean {
        // Only the WebRTC link is checked. The signaling server connection plays no part.
        return transportManager.isWebRTCConnected(deviceId)
    }

    /**
     * 传输管理器
     */
    val transportManager = com.tencent.ep.transfer.transport.TransportManager()

    /**
     * 标记当前连接是否启用 WebRTC 作为发送通道
     */
    @Volatile
    private var webRtcOutboundEnabled: Boolean = false

    fun isWebRtcEnabled(): Boolean = webRtcOutboundEnabled

    /**
     * 判断请求是否通过 WSS 控制通道到达
     */
    fun isWssControlRequest(deviceId: String, messageId: String): Boolean {
        // Returns true only when the tracker recorded WSS as the origin for this exact device and
        // message pair.
        return controlChannelTracker.origin(deviceId, messageId) == com.tencent.ep.transfer.protocol.ControlChannel.WSS
    }

    /**
     * 获取远程设备文件列表（通过 WebRTC DataChannel）
     */
    suspend fun listRemoteFiles(
        deviceId: String,
        path: String = "/",
        timeoutMs: Long = 5000
    ): TransferResult<List<FileMeta>> {
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }

        val message = protocolManager.createFileListMessage(path)
        // The pending request is registered before sending, so a reply that arrives quickly still
        // finds its waiter. Every early exit after this point must cancel it.
        val replyDeferred = protocolManager.registerPendingRequest(message.id)

        val sendResult = transportManager.sendViaWebRTC(deviceId, message.toBytes())
        if (sendResult.isFailure) {
            protocolManager.cancelPendingRequest(message.id)
            return TransferResult.failure(sendResult.exceptionOrNull() ?: Exception("发送失败"))
        }

        return try {
            // withTimeout throws TimeoutCancellationException. It is caught before the generic
            // Exception handler so a timeout gets its own message. The entry is still cancelled so
            // it does not linger.
            val reply = withTimeout(timeoutMs) { replyDeferred.await() }
            if (!reply.success || reply.result == null) {
                // A reply that arrived but failed needs no cancellation, since the waiter has
                // already completed.
                return TransferResult.failure(Exception(reply.error?.message ?: "请求失败"))
            }

            // A successful reply without a "files" array counts as an empty listing, not a
            // failure.
            val filesArray = reply.result.optJSONArray("files") ?: return TransferResult.success(emptyList())
            val files = (0 until filesArray.length()).map { idx ->
                FileMeta.fromJson(filesArray.getJSONObject(idx))
            }
            TransferResult.success(files)
        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
            protocolManager.cancelPendingRequest(message.id)
            TransferResult.failure(Exception("请求超时"))
        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(message.id)
            TransferResult.failure(e)
        }
    }

    /**
     * 获取文件信息
     */
    suspend fun pullFileInfo(deviceId: String, paths: List<String>): TransferResult<List<FilePullInfo>> {
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }

        val message = protocolManager.createFilePullMessage(paths)
        val deferred = protocolManager.registerPendingRequest(message.id)

        return try {
            // getOrThrow turns a send failure into an exception. That exception, a timeout, or a
            // missing "files" array from getJSONArray all land in the single catch below, which
            // cancels the pending request.
            transportManager.sendViaWebRTC(deviceId, message.toBytes()).getOrThrow()
            // The timeout here is fixed at 30 seconds, unlike the configurable timeout of
            // listRemoteFiles.
            val reply = withTimeout(30000L) { deferred.await() }

            if (!reply.success || reply.result == null) {
                return TransferResult.failure(Exception(reply.error?.message ?: "Unknown error"))
            }

            val filesArray = reply.result.getJSONArray("files")
            val files = (0 until filesArray.length()).map { idx ->
                FilePullInfo.fromJson(filesArray.getJSONObject(idx))
            }
            TransferResult.success(files)
        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(message.id)
            TransferResult.failure(e)
        }
    }

    /**
     * 修改配置
     */
    fun modifyConfig(
        bindingId: String,
        enableAlbumBackup: Boolean? = null,
        enableOptimizeStorage: Boolean? = null,
        thumbnailBackupRange: Int? = null,
        enableAlbumMigrate: Boolean? = null,
        enableAutoBackup: Boolean? = null,
        deviceAlias: String? = null,
        ipList: List<String>? = null
    ) {
        TransferLog.i("TransferManager", "Modifying config for binding: $bindingId, ipList=$ipList")
        signalingClient.modifyConfig(
            bindingId, enableAlbumBackup, enableOptimizeStorage, thumbnailBackupRange,
            enableAlbumMigrate, enableAutoBackup, deviceAlias, ipList
        )
    }
    
    /**
     * 检查客户端是否有可用网络
     */
    fun isNetworkAvailable(): Boolean {
        return signalingClient.hasNetwork()
    }

    /**
     * 检查服务器是否已连接
     */
    fun isServerConnected(): Boolean {
        return signalingClient.isConnected()
    }

    /**
     * 查询绑定关系
     */
    fun queryBindings() {
        signalingClient.queryBindings()
    }

}
