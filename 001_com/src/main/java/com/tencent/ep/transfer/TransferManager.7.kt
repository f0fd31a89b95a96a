package com.tencent.ep.transfer

import android.content.Context
import android.os.SystemClock
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.ReplyMessage
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.signaling.SignalingClient
import com.tencent.ep.transfer.transport.ConnectionAttemptRegistry
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class TransferManager(
    private val context: Context,
    private val LOG_TAG: String,
    private val userId: String,
    private val instanceId: Int,
    private val accountToken: String,
    mobileDeviceId: String,
    logLevel: Int = 1
) {
    private val disconnected = AtomicBoolean(false)
    private val signalingClient = SignalingClient()
    private val protocolManager = ControlProtocolManager()
    private val scope = CoroutineScope(Dispatchers.Default)
    private val deferredControlDisconnects = ConcurrentHashMap<String, Long>()

    private val connectingDevices = ConnectionAttemptRegistry()
    @Volatile
    private var webRtcOutboundEnabled = false
    fun setWebRtcEnabled(enabled: Boolean) {
        // An unchanged value returns early, so repeated calls do not clear pending connection
        // attempts.
        if (webRtcOutboundEnabled == enabled) return
        webRtcOutboundEnabled = enabled
        TransferLog.i("TransferManager", "setWebRtcEnabled(outbound): enabled=$enabled")
        // Disabling outbound WebRTC drops all tracked connection attempts.
        if (!enabled) {
            synchronized(connectionStateLock) {
                connectingDevices.clear()
            }
        }
    }
    
    var listener: TransferListener? = null
        set(value) {
            // After disconnect, only a null listener is accepted, so clearing the listener still
            // works.
            if (disconnected.get() && value != null) {
                TransferLog.w(LOG_TAG, "setListener ignored: TransferManager is already disconnected")
                return
            }

            // The old gate is deactivated and the new one installed under one lock. The field
            // stores the gate rather than the raw listener, so reads of listener, such as in
            // disconnectDevice, go through the gate.
            synchronized(listenerDispatchLock) {
                listenerGate?.deactivate()
                val newGate = value?.let { ListenerGate(it, listenerDispatchLock) }
                listenerGate = newGate
                field = newGate
            }
        }

    private var listenerGate: ListenerGate? = null
    
    fun setSignalingReconnectTokenRefresher(refresher: ((() -> Unit) -> Unit)?) {
        // Like the listener and token-provider setters, this is ignored once disconnected.
        if (disconnected.get()) {
            TransferLog.w(LOG_TAG, "setSignalingReconnectTokenRefresher ignored: TransferManager is already disconnected")
            return
        }
        signalingClient.setReconnectTokenRefresher(refresher)
    }

    /**
     * 设置信令连接 token 提供者。
     */
    fun setSignalingTokenProvider(provider: (() -> String?)?) {
        if (disconnected.get()) {
            TransferLog.w(LOG_TAG, "setSignalingTokenProvider ignored: TransferManager is already disconnected")
            return
        }
        signalingClient.setTokenProvider(provider)
    }

    fun unbindPC(pcPeerID: String) {
        TransferLog.i("TransferManager", "Unbinding PC: $pcPeerID")
        signalingClient.unbind(pcPeerID)
    }
    
    fun setRootDirectory(path: String): TransferResult<Unit> {
        return fileHandler.setRootDirectory(path).toTransferResult()
    }

    /**
     * 设置文件保存根目录
     * @param dir 文件保存根目录
     */
    fun setRootDirectory(dir: File): TransferResult<Unit> {
        return fileHandler.setRootDirectory(dir).toTransferResult()
    }
    
    /**
     * 回复文件列表请求
     */
    fun replyFileList(
        deviceId: String,
        replyTo: String,
        accepted: Boolean,
        instantTransfer: List<String>,
        needTransfer: List<String>
    ) {
        val reply = protocolManager.createSendFileListReply(
            replyTo = replyTo,
            accepted = accepted,
            instantTransfer = instantTransfer,
            needTransfer = needTransfer
        )
        sendReply(deviceId, reply)
    }

    /**
     * 发送 Token 更新通知到设备
     *
     * @param deviceId 设备ID
     * @param token 新的 Token
     */
    fun sendUpdateToken(
        deviceId: String,
        token: String,
        accountId: String,
        mobileDeviceId: String,
        deviceModel: String,
        accountType: Int = 0,
        pruCode: Int = 0
    ) {
        // The token update is sent only over WebRTC. With no connection it is dropped after a
        // warning, and the caller is not told.
        val canUseWebRTC = transportManager.isWebRTCConnected(deviceId)
        if (!canUseWebRTC) {
            TransferLog.w("TransferManager", "sendUpdateToken: 设备未连接 $deviceId")
            return
        }

        val message = protocolManager.createUpdateTokenMessage(
            token = token,
            accountId = accountId,
            mobileDeviceId = mobileDeviceId,
            deviceModel = deviceModel,
            accountType = accountType,
            pruCode = pruCode
        )
        TransferLog.d("TransferManager", "📤 发送 Token 更新通知: deviceId=$deviceId, accountId=$accountId")

        // Sending runs on the IO dispatcher, and the result is only logged.
        scope.launch(Dispatchers.IO) {
            val result = transportManager.sendViaWebRTC(deviceId, message.toBytes())
            if (result.isSuccess) {
                TransferLog.d("TransferManager", "📤 Token 更新通知发送成功: messageId=${message.id}")
            } else {
                TransferLog.e("TransferManager", "📤 Token 更新通知发送失败: ${result.exceptionOrNull()?.message}")
            }
        }
    }

    fun sendRestoreStart(
        deviceId: String,
        restoreId: String,
        totalFiles: Int,
        totalSize: Long,
        backupPhotoCount: Int,
        backupVideoCount: Int
    ) {
        // Restore reuses the backup messages, with "restore" passed as the type.
        sendBackupStart(deviceId, restoreId, totalFiles, totalSize, "restore", backupPhotoCount, backupVideoCount)
    }

    fun sendRestoreProgress(
        deviceId: String,
        restoreId: String,
        completedFiles: Int,
        totalFiles: Int,
        completedSize: Long,
        totalSize: Long,
        progress: Float,
        currentFile: String,
        force: Boolean,
        completedPhotoCount: Int,
        completedVideoCount: Int
    ) {
        sendBackupProgress(
            deviceId, restoreId, completedFiles, totalFiles, completedSize, totalSize, progress,
            currentFile, force, "restore", completedPhotoCount, completedVideoCount
        )
    }

    fun sendRestoreComplete(
        deviceId: String,
        restoreId: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long,
        snapshotId: String,
        backupPhotoCount: Int,
        backupVideoCount: Int
    ) {
        sendBackupComplete(
            deviceId, restoreId, successFiles, failedFiles, totalSize, duration, snapshotId,
            backupPhotoCount, backupVideoCount, "restore"
        )
    }

    fun sendRestoreError(
        deviceId: String,
        restoreId: String,
        errorMessage: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long
    ) {
        sendBackupError(deviceId, restoreId, errorMessage, successFiles, failedFiles, totalSize, duration, "restore")
    }

    /**
     * 发送还原请求并等待设备回复
     */
    suspend fun sendRestoreRequest(
        deviceId: String,
        snapshotId: String,
        restoreType: String,
        categories: List<String>,
        timeoutMs: Long
    ): TransferResult<ReplyMessage> {
        val message = protocolManager.createRestoreRequestMessage(snapshotId, restoreType, categories)
        // The pending reply is registered before sending so that a reply arriving right after the
        // send is not missed.
        val pendingReply = protocolManager.registerPendingRequest(message.id)

        val sendResult = sendControlRequest(deviceId, message)
        if (sendResult.isFailure) {
            // A failed send would otherwise leave the pending entry registered with no reply
            // coming.
            protocolManager.cancelPendingRequest(message.id)
            return TransferResult.failure(sendResult.exceptionOrNull() ?: Exception("发送还原请求失败"))
        }
        TransferLog.d("TransferManager", "sendRestoreRequest: 已发送还原请求, snapshotId=$snapshotId, 等待回复...")

        return try {
            val reply = withTimeout(timeoutMs) { pendingReply.await() }
            if (reply.success) {
                TransferLog.d("TransferManager", "sendRestoreRequest: 手机端确认还原, result=${reply.result}")
                TransferResult.success(reply)
            } else {
                TransferLog.w("TransferManager", "sendRestoreRequest: 手机端拒绝还原, error=${reply.error}")
                TransferResult.failure(Exception(reply.error?.message ?: "还原请求被拒绝"))
            }
        } catch (e: TimeoutCancellationException) {
            protocolManager.cancelPendingRequest(message.id)
            TransferLog.w("TransferManager", "sendRestoreRequest: 等待回复超时")
            TransferResult.failure(Exception("还原请求超时"))
        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(message.id)
            TransferLog.e("TransferManager", "sendRestoreRequest: 等待回复失败: ${e.message}")
            TransferResult.failure(e)
        }
    }

    fun disconnectDevice(deviceId: String, notifyListener: Boolean) {
        // Any deferred control disconnect for this device is dropped before the explicit
        // disconnect proceeds.
        deferredControlDisconnects.remove(deviceId)
        // The Throwable is logged only to record the caller's stack. The device id is cut to 8
        // characters in the log.
        TransferLog.w(
            "TransferManager",
            "🔌 disconnectDevice: deviceId=${deviceId.take(8)}..., webrtcConnected=${transportManager.isWebRTCConnected(deviceId)}" +
                ", inConnectingDevices=${connectingDevices.isConnecting(deviceId)}, instance=$instanceId",
            Throwable("disconnectDevice stacktrace")
        )
        // Invalidate, clean up and remove under connectionStateLock, the lock setWebRtcEnabled
        // also takes. The connection is removed only if it is still the current one for this
        // device, so a newer connection set up concurrently is left alone. The pair is returned so
        // that closing and notifying happen outside the lock.
        val (connection, removedCurrent) = synchronized(connectionStateLock) {
            connectingDevices.invalidate(deviceId)
            webRTCFactory.cleanupSession(deviceId)
            val webRTCConnection = transportManager.getWebRTCConnection(deviceId)
            val removed = if (webRTCConnection != null) {
                transportManager.removeWebRTCConnectionIfCurrent(deviceId, webRTCConnection)
            } else {
                transportManager.removeWebRTCConnection(deviceId)
                false
            }
            webRTCConnection to removed
        }
        // The disconnect is reported only when this call removed the current connection. Duration
        // is measured on the elapsedRealtime clock, and 0 is used when no connect time was
        // recorded. The timestamp is still dropped in the other branch so it cannot leak into a
        // later session.
        if (removedCurrent) {
            val connectedAt = rtcConnectedAtMs.remove(deviceId)
            val durationMs = if (connectedAt != null) SystemClock.elapsedRealtime() - connectedAt else 0L
            TransferReport.report(
                "tf_proto_rtc_connection_state_change",
                mapOf(
                    "dimension" to TransferEvents.dimOf(
                        "result" to "disconnected",
                        "duration_ms" to durationMs.coerceAtLeast(0L)
                    )
                )
            )
        } else {
            rtcConnectedAtMs.remove(deviceId)
        }
        // Closing happens after the lock is released, on the connection captured inside it.
        connection?.close()
        // 仅在本次移除了当前连接或本就没有连接时通知监听者
        if (notifyListener && (removedCurrent || connection == null)) {
            listener?.onDeviceDisconnected(deviceId)
        }
    }

    // 设备级取消标记不做记录
    fun clearDeviceTransferCanceled(deviceId: String) {
    }

    fun isDeviceTransferCanceled(deviceId: String): Boolean {
        return false
    }

    fun markDeviceTransferCanceled(deviceId: String) {
    }

    /**
     * Generics are erased, so this cast does no runtime check. It only drops the out projection.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> TransferResult<out T>.toTransferResult(): TransferResult<T> {
        return this as TransferResult<T>
    }
}
