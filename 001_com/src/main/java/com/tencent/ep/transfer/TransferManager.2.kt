package com.tencent.ep.transfer

import android.app.RecoverableSecurityException
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.tencent.ep.transfer.device.DeviceManager
import com.tencent.ep.transfer.file.FileTransferHandler
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlChannelTracker
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.signaling.SignalingClient
import com.tencent.ep.transfer.transport.ConnectionAttemptRegistry
import com.tencent.ep.transfer.transport.TransportManager
import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnectionFactory
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class TransferManager private constructor(
    private val context: Context,
    /** 中转服务地址 */
    private val serverUrl: String,
) {

    /** 当前实例的序号，用于日志追踪 */
    private val instanceId: Int = INSTANCE_LIVE.incrementAndGet().also { LIVE_INSTANCES.add(this) }

    /** 日志 TAG */
    private val LOG_TAG: String

    /** 外部显式调用过的 disconnect()（不区分是否重复），置 true 后 connect() 将被忽略 */
    private val disconnected = AtomicBoolean(false)

    /** 信令客户端 */
    private val signalingClient: SignalingClient

    /** 协议管理器 */
    private val protocolManager: ControlProtocolManager

    /** 控制通道跟踪器，disconnect() 时清空 */
    private val controlChannelTracker: com.tencent.ep.transfer.protocol.ControlChannelTracker

    /** 文件传输处理器 */
    private val fileHandler: FileTransferHandler

    /** 协程作用域 */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** 待延迟断开的控制操作：deviceId -> generation */
    private val deferredControlDisconnects = ConcurrentHashMap<String, Long>()

    /** 已完成控制操作断开的设备标记，由 [consumeControlOperationDisconnect] 读取并移除 */
    private val completedControlDisconnects = ConcurrentHashMap<String, Boolean>()

    /** 传输管理器 */
    private val transportManager: TransportManager

    /** 是否允许主动发起 WebRTC 出站连接 */
    @Volatile
    private var webRtcOutboundEnabled: Boolean = false

    /** 设备管理器 */
    private val deviceManager: DeviceManager

    /** WebRTC 连接工厂 */
    private val webRTCFactory: WebRTCConnectionFactory

    /** 正在连接中的设备注册表 */
    private val connectingDevices = ConnectionAttemptRegistry()

    /** 保护连接状态检查与 [connectingDevices] 登记的锁 */
    private val connectionStateLock = Any()

    /**
     * 从媒体库中移除该文件的索引：逐条尝试 MediaStore.delete。
     *
     * Android 10+ 上遇到 RecoverableSecurityException 时，把需要用户授权的 uri
     * 追加到 [pendingPermissionUris]，便于调用方统一申请授权；Android 10 以下
     * 未删除任何索引时触发一次 MediaScannerConnection 扫描。
     *
     * @return 是否删除了至少一条索引
     */
    private fun tryDeleteFromMediaStore(
        realFile: File,
        isImage: Boolean,
        pendingPermissionUris: MutableList<Uri>? = null,
    ): Boolean {
        val sdk = Build.VERSION.SDK_INT
        val contentUri = if (isImage) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
        val idColumn = MediaStore.MediaColumns._ID
        val targetPath = realFile.absolutePath
        val resolver = context.contentResolver
        var removed = false

        // A null cursor means no rows are processed, so removed stays false.
        resolver.query(
            contentUri,
            arrayOf(idColumn),
            "${MediaStore.MediaColumns.DATA} = ?",
            arrayOf(targetPath),
            null,
        )?.use { cursor ->
            val idIdx = cursor.getColumnIndexOrThrow(idColumn)
            // Several rows can share one DATA path. Each is deleted on its own, and one success is
            // enough to return true.
            while (cursor.moveToNext()) {
                val rowUri = Uri.withAppendedPath(
                    contentUri,
                    cursor.getLong(idIdx).toString(),
                )
                try {
                    val deleted = resolver.delete(rowUri, null, null)
                    if (deleted > 0) {
                        removed = true
                        TransferLog.i(LOG_TAG, "🗂️ MediaStore 索引已移除: $rowUri")
                    }
                } catch (e: SecurityException) {
                    // The SDK check comes first, so the test against the API 29 exception class
                    // only runs on Q and later.
                    if (sdk >= Build.VERSION_CODES.Q &&
                        e is RecoverableSecurityException
                    ) {
                        // With a null list the uri is only logged, and no permission can be
                        // requested for it.
                        pendingPermissionUris?.add(rowUri)
                        TransferLog.w(
                            LOG_TAG,
                            "⚠️ MediaStore.delete 需要用户授权 (RecoverableSecurityException): $rowUri",
                        )
                    } else {
                        TransferLog.w(
                            LOG_TAG,
                            "⚠️ MediaStore.delete 被拒 (scoped storage): $rowUri, err=${e.message}",
                        )
                    }
                }
            }
        }

        // Only below Q, and only when no row was removed, is a scan of the path requested. Any
        // error from the scan is ignored.
        if (!removed && sdk < Build.VERSION_CODES.Q) {
            try {
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(targetPath),
                    null,
                    null,
                )
            } catch (e: Throwable) {
                // ignore
            }
        }
        return removed
    }

    /**
     * 绑定到 PC 端
     * 
     * @param pcPeerID PC 端的 peerID
     * @param deviceAlias 设备别名，可为空
     */
    fun bindPC(pcPeerID: String, deviceAlias: String) {
        // "(none)" is only for the log. An empty alias is still passed to bindRequest.
        val alias = if (deviceAlias.isNotEmpty()) deviceAlias else "(none)"
        TransferLog.i("TransferManager", "Binding to PC: $pcPeerID, deviceAlias=$alias")
        signalingClient.bindRequest(pcPeerID, deviceAlias)
    }

    /**
     * 广播消息给所有已连接的 peer
     * 
     * @param data 要发送的数据
     */
    fun broadcast(data: ByteArray) {
        // Only peers with a WebRTC connection at call time receive the data.
        transportManager.getConnectedWebRTCDevices().forEach { peerID ->
            send(peerID, data)
        }
    }

    /**
     * 计算文件的 MD5
     */
    fun calculateFileMd5(relativePath: String): String? {
        return fileHandler.calculateMd5(relativePath)
    }

    /**
     * 取消针对某台设备的控制操作延迟断开。
     */
    fun cancelDeferredControlDisconnect(deviceId: String, reason: String) {
        if (deviceId.isBlank()) return
        // remove() returns the stored generation. Null means nothing was deferred, and nothing is
        // logged.
        val removed = deferredControlDisconnects.remove(deviceId) ?: return
        TransferLog.i(
            "TransferManager",
            "🔌 取消控制操作延迟断开: device=${deviceId.take(8)} reason=$reason generation=$removed",
        )
    }

    /**
     * 取消传输
     * 
     * @param transferId 传输 ID
     */
    fun cancelTransfer(transferId: String) {
        // 取消接收方传输
        fileHandler.cancelReceive(transferId)
        // 取消发送方传输
        fileHandler.cancelSend(transferId)
    }

    /**
     * 连接到中转服务器
     * 
     * disconnect() 之后再调用会被忽略。
     */
    fun connect() {
        if (disconnected.get()) {
            TransferLog.w(LOG_TAG, "connect() ignored: TransferManager is already disconnected")
            return
        }
        // The Throwable is logged only to record the caller's stack trace. Nothing is thrown.
        TransferLog.w(
            LOG_TAG,
            "🔗 connect() called (instance=$instanceId, alive=${INSTANCE_LIVE.get()}, server=$serverUrl)",
            Throwable("TransferManager.connect() stacktrace")
        )
        deviceManager.startProbeResponder()
        signalingClient.markConnectReason("app-layer:TransferManager.connect")
        signalingClient.connect(getLocalDevice())
    }

    /**
     * 连接到 PC 端设备
     * 
     * @param deviceId 目标设备 ID
     */
    fun connectDevice(deviceId: String) {
        if (!webRtcOutboundEnabled) {
            TransferLog.i(
                "TransferManager",
                "connectDevice ignored: WebRTC outbound disabled, device=${deviceId.take(8)}"
            )
            return
        }
        // 在锁内一次性完成「状态检查 + 登记」，已断开、已连接或正在连接时不再发起
        val attemptNonce: Long? = synchronized(connectionStateLock) {
            // The check and the registration share the lock that disconnect() takes to clear
            // connectingDevices. The flag is set before that clear, so an attempt is either
            // refused here or registered early enough to be cleared.
            if (disconnected.get() || transportManager.isWebRTCConnected(deviceId)) {
                null
            } else {
                connectingDevices.begin(deviceId)
            }
        }
        if (attemptNonce == null) {
            // This log re-reads the state outside the lock, so the values shown may differ from
            // those that decided the skip.
            TransferLog.w(
                "TransferManager",
                "connectDevice skipped: disconnected=${disconnected.get()}, connected=" +
                    "${transportManager.isWebRTCConnected(deviceId)}, connecting=" +
                    "${connectingDevices.isConnecting(deviceId)}, device=$deviceId",
            )
            return
        }
        scope.launch(Dispatchers.IO) {
            connectDeviceTask(deviceId, attemptNonce)
        }
    }

    /**
     * 读取并移除该设备的控制操作断开标记，返回是否存在该标记。
     */
    fun consumeControlOperationDisconnect(deviceId: String): Boolean {
        // "== true" turns an absent entry into false. Removing the entry means each flag is
        // reported at most once.
        return completedControlDisconnects.remove(deviceId) == true
    }

    /**
     * 批量删除 [deviceId] 上的多个文件。
     *
     * 发出一条删除控制消息，最多等待 30 秒回复，返回每个路径的删除结果。
     */
    suspend fun deleteFiles(
        deviceId: String,
        paths: List<String>,
    ): TransferResult<List<DeleteResult>> {
        val message = protocolManager.createFileDeleteMessage(paths)
        // The pending request is registered before the message is sent, so a reply that arrives
        // straight after sending still finds its entry.
        val replyDeferred = protocolManager.registerPendingRequest(message.id)
        return try {
            sendControlRequest(deviceId, message).getOrThrow()
            // 30000 ms is 30 s. TimeoutCancellationException is an Exception, so a timeout also
            // lands in the catch below and becomes a failure result.
            val reply = withTimeout(30000L) { replyDeferred.await() }
            val resultJson = reply.result
            if (reply.success && resultJson != null) {
                // A reply without a "results" array throws here and is turned into a failure by
                // the catch below.
                val resultsArray = resultJson.getJSONArray("results")
                TransferResult.success(
                    (0 until resultsArray.length()).map {
                        // Results keep the order of the reply array. They are not matched back to
                        // the order of paths.
                        DeleteResult.fromJson(resultsArray.getJSONObject(it))
                    }
                )
            } else {
                TransferResult.failure(
                    Exception(reply.error?.message ?: "Unknown error")
                )
            }
        } catch (e: Exception) {
            // The pending entry is cancelled only on the exception path: send failure, timeout or
            // parse error.
            protocolManager.cancelPendingRequest(message.id)
            TransferResult.failure(e)
        }
    }

    /**
     * 断开连接并清理资源
     * 
     * ⚠️ 实例语义：一次性（one-shot）。disconnect() 之后本实例不能再 connect()。
     */
    fun disconnect() {
        // compareAndSet lets only the first caller run the cleanup below. Later calls, including
        // concurrent ones, only log and return, and connect() stays refused from then on.
        val firstTime = disconnected.compareAndSet(false, true)
        TransferLog.w(
            LOG_TAG,
            "🛑 disconnect() called (instance=$instanceId, alive=${INSTANCE_LIVE.get()}, firstTime=$firstTime)",
            Throwable("TransferManager.disconnect() stacktrace")
        )
        if (!firstTime) {
            TransferLog.w(LOG_TAG, "disconnect() 已被调用过，忽略重复调用")
            return
        }
        // 取消内部协程
        scope.coroutineContext.cancel()
        // 活实例计数减一
        INSTANCE_LIVE.decrementAndGet()
        LIVE_INSTANCES.remove(this)
        // 停止探测响应
        deviceManager.stopProbeResponder()
        // 清理所有未完成的请求
        protocolManager.clearPendingRequests()
        controlChannelTracker.clear()
        // 清空并发连接注册表并清理所有 session
        synchronized(connectionStateLock) {
            connectingDevices.clear()
            webRTCFactory.cleanupAllSessions()
        }
        // 断开所有 WebRTC 连接
        for (deviceId in transportManager.getConnectedWebRTCDevices()) {
            disconnectDevice(deviceId)
        }
        transportManager.clearWebRTCConnections()
        // transportManager.cleanup() 是 suspend 方法，放到协程中执行，disconnect() 本身立即返回
        val tmCapture = transportManager
        scope.launch(Dispatchers.IO) {
            tmCapture.cleanup()
        }
        // 清理设备管理器
        deviceManager.clear()
        // 清理信令客户端：解除 listener 并断开
        signalingClient.setListener(null)
        signalingClient.setInternalListener(null)
        signalingClient.disconnect()
    }

    /**
     * 断开与指定设备的连接
     * 
     * @param deviceId 要断开的设备 ID
     */
    fun disconnectDevice(deviceId: String) = disconnectDevice(deviceId, notifyListener = true)

}
