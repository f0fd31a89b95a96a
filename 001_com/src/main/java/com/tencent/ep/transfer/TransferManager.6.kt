package com.tencent.ep.transfer

import android.content.Context
import com.tencent.ep.transfer.device.DeviceManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlMessage
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.SendFileFinishResult
import com.tencent.ep.transfer.protocol.SendFileListResult
import com.tencent.ep.transfer.protocol.model.FileInfo
import com.tencent.ep.transfer.protocol.model.FileStateInfo
import com.tencent.ep.transfer.signaling.SignalingClient
import com.tencent.ep.transfer.transport.TransportManager
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

/**
 * Builds its own TransportManager and DeviceManager, sharing the given signaling client, protocol
 * manager and scope. All backup sends go over the WebRTC DataChannel.
 */
class TransferManager(
    context: Context,
    private val signalingClient: SignalingClient,
    private val protocolManager: ControlProtocolManager,
    private val scope: CoroutineScope
) {

    companion object {
        private const val TAG = "TransferManager"
    }

    private val transportManager = TransportManager(
        context = context,
        signalClient = signalingClient,
        protocolManager = protocolManager,
        scope = scope
    )

    private val deviceManager = DeviceManager(
        transportManager = transportManager,
        signalClient = signalingClient
    )

    // 每个 backupId 上一次发送进度的时间（毫秒）
    private val lastBackupProgressTime = ConcurrentHashMap<String, Long>()

    // 两次进度发送之间的最小间隔（毫秒）
    private val BACKUP_PROGRESS_MIN_INTERVAL = 500L

    /**
     * 发送备份错误完成消息
     *
     * @param deviceId 目标设备ID
     * @param backupId 备份ID
     * @param errorMessage 错误信息
     * @param successFiles 成功文件数
     * @param failedFiles 失败文件数
     * @param totalSize 已处理总大小（字节）
     * @param duration 耗时（毫秒）
     * @param backupType 备份类型
     */
    fun sendBackupError(
        deviceId: String,
        backupId: String,
        errorMessage: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long,
        backupType: String
    ) {
        // This early return also skips the progress-time cleanup below, so a disconnected device
        // leaves this backupId's throttle entry in place.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            TransferLog.w(TAG, "sendBackupError: 设备未连接 $deviceId")
            return
        }

        val message = protocolManager.createBackupErrorMessage(
            backupId = backupId,
            errorMessage = errorMessage,
            successFiles = successFiles,
            failedFiles = failedFiles,
            totalSize = totalSize,
            duration = duration,
            backupType = backupType
        )

        TransferLog.e(TAG, "sendBackupError: deviceId=$deviceId, backupId=$backupId, errorMessage=$errorMessage, successFiles=$successFiles, failedFiles=$failedFiles, totalSize=$totalSize, duration=${duration}ms")

        // 清理 backupId 在 lastBackupProgressTime 中的记录
        lastBackupProgressTime.remove(backupId)

        // Fire-and-forget: the send result is ignored and this method returns before the bytes go
        // out. Separate launches on Dispatchers.IO can run in parallel, so calls made in order may
        // not be sent in that order.
        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(deviceId, message.toBytes())
        }
    }

    /**
     * 发送备份开始通知
     *
     * @param deviceId 目标设备ID
     * @param backupId 备份ID
     * @param totalFiles 传输文件数
     * @param totalSize 传输总大小（字节）
     * @param backupType 备份类型
     */
    fun sendBackupStart(
        deviceId: String,
        backupId: String,
        totalFiles: Int,
        totalSize: Long,
        backupType: String,
        backupPhotoCount: Int,
        backupVideoCount: Int
    ) {
        if (!transportManager.isWebRTCConnected(deviceId)) {
            TransferLog.w(TAG, "sendBackupStart: 设备未连接 $deviceId")
            return
        }

        val message = protocolManager.createBackupStartMessage(
            backupId = backupId,
            backupTotalFiles = totalFiles,
            backupTotalSize = totalSize,
            backupType = backupType,
            backupPhotoCount = backupPhotoCount,
            backupVideoCount = backupVideoCount
        )

        TransferLog.d(TAG, "sendBackupStart: deviceId=$deviceId, backupId=$backupId, totalFiles=$totalFiles, totalSize=$totalSize, backupType=$backupType, photoCount=$backupPhotoCount, videoCount=$backupVideoCount")

        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(deviceId, message.toBytes())
        }
    }

    /**
     * 发送备份进度更新，按最小间隔降频
     */
    fun sendBackupProgress(
        deviceId: String,
        backupId: String,
        completedFiles: Int,
        totalFiles: Int,
        completedSize: Long,
        totalSize: Long,
        progress: Float,
        currentFile: String,
        force: Boolean = false,
        backupType: String = "full",
        completedPhotoCount: Int = 0,
        completedVideoCount: Int = 0
    ) {
        // Returns silently without touching the throttle time, so the next call while connected is
        // judged against the last real send.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return
        }

        val now = System.currentTimeMillis()
        // A backupId with no entry gets 0, so its first progress is always sent.
        val lastTime = lastBackupProgressTime[backupId] ?: 0L

        // force=true 时跳过降频
        if (!force && (now - lastTime) < BACKUP_PROGRESS_MIN_INTERVAL) {
            TransferLog.d(TAG, "[PC进度-丢弃] progress=${"%.1f".format(progress)}%, completedFiles=$completedFiles/$totalFiles, completedSize=$completedSize/$totalSize, 距上次=${now - lastTime}ms")
            return
        }

        // Recorded before the send is launched, so a failed send still counts toward the interval.
        // A forced send also resets it.
        lastBackupProgressTime[backupId] = now

        val message = protocolManager.createBackupProgressMessage(
            backupId = backupId,
            completedFiles = completedFiles,
            totalFiles = totalFiles,
            completedSize = completedSize,
            totalSize = totalSize,
            progress = progress,
            currentFile = currentFile,
            backupType = backupType,
            completedPhotoCount = completedPhotoCount,
            completedVideoCount = completedVideoCount
        )

        TransferLog.d(TAG, "[PC进度-发送] progress=${"%.1f".format(progress)}%, completedFiles=$completedFiles/$totalFiles, completedSize=$completedSize/$totalSize, currentFile=$currentFile, photos=$completedPhotoCount, videos=$completedVideoCount")

        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(deviceId, message.toBytes())
        }
    }

    /**
     * 发送控制消息（信令/WebRTC）
     *
     * @param deviceId 目标设备ID
     * @param message 控制消息
     */
    private suspend fun sendControlRequest(deviceId: String, message: ControlMessage): TransferResult<Unit> {
        // Only a known device that supports signaling control uses signaling. An unknown device
        // falls through to WebRTC.
        val device = deviceManager.getDevice(deviceId)

        // 设备支持信令控制时走信令通道
        if (device != null && device.supportsSignalingControl) {
            if (!signalingClient.isConnected()) {
                return TransferResult.failure(Exception("信令未连接: $deviceId"))
            }
            // Success here means the message was handed to the signaling client, not that the peer
            // received it.
            signalingClient.sendMessage(deviceId, JSONObject(message.toJsonString()))
            return TransferResult.success(Unit)
        }

        // 回退：WebRTC DataChannel
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }
        // Unlike the signaling path, this returns the transport's own result.
        return transportManager.sendViaWebRTC(deviceId, message.toBytes())
    }

    suspend fun sendFile(
        deviceId: String,
        relativePath: String,
        remotePath: String? = null
    ): TransferResult<String> {
        // Always fails and sends nothing. File bytes are not carried on this channel.
        return TransferResult.failure(Exception("File payload transport removed; use HTTPS"))
    }

    @Deprecated("File payload transport moved to HTTPS")
    fun sendFileData(
        deviceId: String,
        fileId: String,
        data: ByteArray,
        callback: DataFileSendCallback,
        targetPath: String? = null,
        offset: Long = 0,
        chunkSize: Int = 64 * 1024,
        timeoutMs: Long = 30000
    ) {
        callback.onError(fileId, 1005, "HTTPS data plane is required")
    }

    /**
     * 发送文件完成确认
     *
     * @param deviceId 设备 ID
     * @param batchId 批次 ID
     * @param fileStates 待确认的文件状态列表
     * @return 确认结果
     */
    suspend fun sendFileFinish(
        deviceId: String,
        batchId: String,
        fileStates: List<FileStateInfo>
    ): TransferResult<SendFileFinishResult> {
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }

        val message = protocolManager.createSendFileFinishMessage(batchId, fileStates)
        // Registered before sending, so a reply that comes back at once still finds its pending
        // entry.
        val responseFuture = protocolManager.registerPendingRequest(message.id)

        return try {
            transportManager.sendViaWebRTC(deviceId, message.toBytes()).getOrThrow()

            // Waits at most 30 s. A timeout throws, which the catch below turns into a failure
            // result.
            val result = withTimeout(30000) {
                responseFuture.await()
            }

            // A success flag with a null result is still treated as a failure.
            if (result.success && result.result != null) {
                TransferResult.success(SendFileFinishResult.fromJson(result.result))
            } else {
                TransferResult.failure(Exception(result.error?.message ?: "Unknown error"))
            }
        } catch (e: Exception) {
            // Every exception, whether from the send, a timeout or JSON parsing, removes the
            // pending entry so it is not left waiting.
            protocolManager.cancelPendingRequest(message.id)
            TransferResult.failure(e)
        }
    }

    /**
     * 发送文件列表
     */
    suspend fun sendFileList(
        deviceId: String,
        batchId: String,
        files: List<FileInfo>
    ): TransferResult<SendFileListResult> {
        return TransferResult.failure(Exception("File payload transport removed; use HTTPS"))
    }

    suspend fun sendFiles(
        deviceId: String,
        relativePaths: List<String>,
        remotePaths: List<String>? = null
    ): TransferResult<String> {
        return TransferResult.failure(Exception("File payload transport removed; use HTTPS"))
    }

    /**
     * Goes straight to signaling, with no connection check and no fallback to WebRTC.
     */
    fun sendMessage(targetDeviceId: String, payload: JSONObject) {
        signalingClient.sendMessage(targetDeviceId, payload)
    }

}
