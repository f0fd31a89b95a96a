package com.tencent.ep.transfer

import android.content.Context
import com.tencent.ep.transfer.device.DeviceManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.ErrorCode
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FilePullInfo
import com.tencent.ep.transfer.signaling.SignalingClient
import com.tencent.ep.transfer.transport.TransportManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class TransferManager private constructor(
    private val context: Context,
    listener: TransferListener
) {

    // 日志标签
    val LOG_TAG: String = "TransferManager"

    var listener: TransferListener? = listener
        private set

    private val signalingClient: SignalingClient = SignalingClient(context)
    private val protocolManager: ControlProtocolManager = ControlProtocolManager(context)
    private val transportManager: TransportManager = TransportManager(context, signalingClient)

    /**
     * SupervisorJob keeps one failed send coroutine from cancelling the others launched on this
     * scope.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val disconnected = AtomicBoolean(false)

    /** 设备发现 & 信令管理 */
    private val deviceManager: DeviceManager = DeviceManager(
        context = context,
        signalingClient = signalingClient
    )

    /**
     * 查询指定 keys 的文件元数据
     * 通过 WebRTC 通道发送文件元数据请求，等待回复
     *
     * @param deviceId 目标设备 ID
     * @param paths 文件 keys
     * @return 文件元数据列表
     */
    suspend fun queryFileMeta(deviceId: String, paths: List<String>): TransferResult<List<FileMeta>> {
        // The connection is checked before any pending request is registered, so a disconnected
        // device leaves nothing to cancel.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            return TransferResult.failure(Exception("设备未连接: $deviceId"))
        }

        val message = protocolManager.createFileMetaMessage(paths)
        val requestId = message.id
        // The pending request is registered before the send so that a reply arriving before
        // await() is still delivered to this deferred.
        val responseDeferred = protocolManager.registerPendingRequest(requestId)

        try {
            // 通过 WebRTC DataChannel 发送请求
            val sendResult = transportManager.sendViaWebRTC(deviceId, message.toBytes())
            sendResult.getOrThrow()

            // 等待回复（30 秒超时）
            val result = withTimeout(30_000L) {
                responseDeferred.await()
            }

            // A reply counts as successful only if success is true and result is non-null. A null
            // error message falls back to "Unknown error".
            if (!result.success || result.result == null) {
                val errorMsg = result.error?.message ?: "Unknown error"
                return TransferResult.failure(Exception(errorMsg))
            }

            // 从 result JSON 中解析 metadata 列表
            val resultJson = result.result
            val metadataArray = resultJson.getJSONArray("metadata")
            // The list order matches the order of the reply's "metadata" array. An empty array
            // gives an empty success.
            val fileMetaList = (0 until metadataArray.length()).map { i ->
                FileMeta.fromJson(metadataArray.getJSONObject(i))
            }

            return TransferResult.success(fileMetaList)

        } catch (e: Exception) {
            protocolManager.cancelPendingRequest(requestId)
            return TransferResult.failure(e)
        }
    }

    /**
     * 重连信令服务器：重置重连预算后立即重新连接。
     * 已断开的 TransferManager 会忽略此调用。
     *
     * @param reason 触发原因（用于日志）
     */
    fun reconnectSignaling(reason: String) {
        // Once disconnected is set, reconnecting is refused, so a torn-down manager cannot open a
        // new signaling connection.
        if (disconnected.get()) {
            TransferLog.w(LOG_TAG, "reconnectSignaling($reason) ignored: TransferManager is already disconnected")
            return
        }
        TransferLog.w(LOG_TAG, "🔄 reconnectSignaling(reason=$reason): serverConnected=${signalingClient.isConnected()}")
        // The probe responder is started and the reconnect budget reset before connect(), so this
        // forced attempt is not refused for an exhausted budget.
        deviceManager.startProbeResponder()
        signalingClient.resetReconnectBudget()
        // The "force:" prefix marks this connect as caller-triggered and not an automatic retry.
        signalingClient.markConnectReason("force:$reason")
        signalingClient.connect(getLocalDevice())
    }

    /**
     * 主动刷新所有设备的可达性
     *
     * @param force 是否强制刷新
     */
    @JvmOverloads
    fun refreshAllDevicesReachability(force: Boolean = false) {
        deviceManager.refreshAllDevicesReachability(force)
    }

    /**
     * 主动刷新单个设备的可达性
     *
     * @param deviceId 设备 ID
     * @param force 是否强制刷新
     */
    @JvmOverloads
    fun refreshDeviceReachability(deviceId: String, force: Boolean = false) {
        deviceManager.refreshDeviceReachability(deviceId, force)
    }

    /**
     * 刷新本机设备信息
     */
    fun refreshLocalDevice() {
        deviceManager.refreshLocalDevice()
        TransferLog.d("TransferManager", "LocalDevice refreshed")
    }

    /**
     * 刷新本机设备信息并按需重新上报 device_info 到信令服务器。
     *
     * 该方法会在刷新前后对比本机 IP 列表：
     * - 无变化：不触发上报。
     * - 有变化：调用 [SignalingClient.reportDeviceInfo]。
     */
    fun refreshLocalDeviceAndReport() {
        // The IP list is read before the refresh. Reading it afterwards would always compare the
        // new list with itself.
        val beforeIp = getLocalDevice().ipList
        refreshLocalDevice()
        val afterIp = getLocalDevice().ipList
        // This uses != (equals). The same addresses in a different order may count as a change,
        // depending on the ipList type.
        if (beforeIp != afterIp) {
            TransferLog.i(LOG_TAG, "🌐 本机 IP 变更: $beforeIp -> $afterIp，重新上报 device_info")
            signalingClient.reportDeviceInfo(getLocalDevice())
        } else {
            TransferLog.d(LOG_TAG, "🌐 本机 IP 未变化，跳过重新上报")
        }
    }

    /**
     * 立即从设备列表中移除某台设备（不等待信令服务器推送）
     *
     * @param deviceId 要移除的远端设备 ID
     */
    fun removeDeviceImmediately(deviceId: String) {
        TransferLog.i("TransferManager", "removeDeviceImmediately: $deviceId")
        deviceManager.removeDevice(deviceId)
    }

    /**
     * 发送文件删除结果
     *
     * @param deviceId 对端设备ID
     * @param replyTo 原始 fileDelete 指令 ID
     * @param results 每个文件的删除结果
     */
    fun replyFileDelete(deviceId: String, replyTo: String, results: List<DeleteResult>) {
        val reply = protocolManager.createFileDeleteReply(replyTo, results)
        // Delete, restore and send-to-phone replies go through sendTrackedReply keyed by the
        // original request ID. File finish, meta and pull replies use plain sendReply.
        sendTrackedReply(deviceId, replyTo, reply)
    }

    /**
     * 发送文件传输完成确认
     *
     * @param deviceId 对端设备ID
     * @param replyTo 原始 sendFile 指令 ID
     * @param batchId 批次ID
     * @param receivedFiles 成功接收的文件数
     * @param failedFiles 接收失败的文件数
     * @param totalSize 总大小
     */
    fun replyFileFinish(
        deviceId: String,
        replyTo: String,
        batchId: String,
        receivedFiles: Int,
        failedFiles: Int,
        totalSize: Long
    ) {
        val reply = protocolManager.createSendFileFinishReply(
            replyTo, batchId, receivedFiles, failedFiles, totalSize
        )
        sendReply(deviceId, reply)
    }

    /**
     * 文件列表查询结果回复，通过 WebRTC 发送
     *
     * @param deviceId 对端设备ID
     * @param replyTo 文件列表查询消息ID
     * @param files 文件列表
     */
    suspend fun replyFileList(deviceId: String, replyTo: String, files: List<FileMeta>) {
        val message = protocolManager.createFileListReply(replyTo, files)
        val result = transportManager.sendViaWebRTC(deviceId, message.toBytes())
        // A failed file list reply is only logged. The caller gets no result.
        if (result.isFailure()) {
            TransferLog.w("TransferManager", "Cannot reply file list: ${result.exceptionOrNull()?.message}")
        }
    }

    /**
     * 文件元信息查询结果回复
     *
     * @param deviceId 对端设备ID
     * @param replyTo 文件元信息查询消息ID
     * @param metadata 文件元信息列表
     */
    fun replyFileMeta(deviceId: String, replyTo: String, metadata: List<FileMeta>) {
        val reply = protocolManager.createFileMetaReply(replyTo, metadata)
        sendReply(deviceId, reply)
    }

    /**
     * 文件拉取完成回复
     *
     * @param deviceId 对端设备ID
     * @param replyTo 文件拉取消息ID
     * @param files 拉取的文件信息列表
     */
    fun replyFilePull(deviceId: String, replyTo: String, files: List<FilePullInfo>) {
        val reply = protocolManager.createFilePullReply(replyTo, files)
        sendReply(deviceId, reply)
    }

    /**
     * 回复还原请求（accept/reject）
     *
     * @param deviceId 对端设备ID
     * @param messageId 还原请求消息ID
     * @param accepted true=接受，false=拒绝
     * @param message 回复文案，为空时使用默认文案
     * @param errorCode 拒绝时的错误码，为空时使用 UNKNOWN_ERROR
     */
    fun replyRestoreRequest(deviceId: String, messageId: String, accepted: Boolean, message: String = "", errorCode: ErrorCode? = null) {
        val reply = if (accepted) {
            protocolManager.createRestoreRequestReply(replyTo = messageId, message = message.ifEmpty { "开始还原" })
        } else {
            // A rejection with no errorCode is sent as UNKNOWN_ERROR. An empty message in either
            // branch is replaced by the default text.
            protocolManager.createRestoreRequestErrorReply(replyTo = messageId, errorCode = errorCode ?: ErrorCode.UNKNOWN_ERROR, message = message.ifEmpty { "还原请求被拒绝" })
        }
        TransferLog.d("TransferManager", "replyRestoreRequest: accepted=$accepted, messageId=$messageId")
        sendTrackedReply(deviceId, messageId, reply)
    }

    /**
     * 回复发送到手机请求（accept/reject）
     *
     * @param deviceId 对端设备ID
     * @param messageId 发送到手机请求消息ID
     * @param accepted true=接受，false=拒绝
     * @param message 回复文案，为空时使用默认文案
     * @param errorCode 拒绝时的错误码，为空时使用 UNKNOWN_ERROR
     */
    fun replySendToPhone(deviceId: String, messageId: String, accepted: Boolean, message: String = "", errorCode: ErrorCode? = null) {
        val reply = if (accepted) {
            protocolManager.createSendToPhoneReply(replyTo = messageId, message = message.ifEmpty { "开始接收" })
        } else {
            protocolManager.createSendToPhoneErrorReply(replyTo = messageId, errorCode = errorCode ?: ErrorCode.UNKNOWN_ERROR, message = message.ifEmpty { "发送请求被拒绝" })
        }
        TransferLog.d("TransferManager", "replySendToPhone: accepted=$accepted, messageId=$messageId")
        sendTrackedReply(deviceId, messageId, reply)
    }

    @Deprecated("File payload transport moved to HTTPS")
    fun requestFileData(
        deviceId: String, fileId: String, transferId: String,
        offset: Long, length: Long, chunkSize: Int,
        callback: DataFileRequestCallback, timeoutMs: Long
    ) {
        // This never requests any data. Every call reports error 1005 through the callback at
        // once.
        callback.onError(1005, "HTTPS data plane is required")
    }

    /**
     * 发送消息
     * @param deviceId 目标设备ID
     * @param data 消息内容（byte 数组）
     */
    fun send(deviceId: String, data: ByteArray) {
        // Connectivity is checked on the caller's thread. The send itself runs later on the scope,
        // and its result is not passed to the listener.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            listener?.onError("设备未连接: $deviceId")
            return
        }
        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(deviceId, data)
        }
    }

    /**
     * 发送备份完成通知，通过 WebRTC 发送
     *
     * @param deviceId 对端设备ID
     * @param backupId 备份ID
     * @param successFiles 成功备份的文件数
     * @param failedFiles 失败的文件数
     * @param totalSize 总大小（字节）
     * @param duration 耗时（毫秒）
     * @param snapshotId 快照ID
     */
    fun sendBackupComplete(
        deviceId: String,
        backupId: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long,
        snapshotId: String,
        backupPhotoCount: Int,
        backupVideoCount: Int,
        backupType: String
    ) {
        // When the device is not connected, the call returns before the progress timestamp is
        // removed, so that entry stays in lastBackupProgressTime.
        if (!transportManager.isWebRTCConnected(deviceId)) {
            TransferLog.w("TransferManager", "sendBackupComplete: 设备未连接 $deviceId")
            return
        }

        val message = protocolManager.createBackupCompleteMessage(
            backupId = backupId,
            successFiles = successFiles,
            failedFiles = failedFiles,
            totalSize = totalSize,
            duration = duration,
            snapshotId = snapshotId,
            backupPhotoCount = backupPhotoCount,
            backupVideoCount = backupVideoCount,
            backupType = backupType
        )

        TransferLog.d("TransferManager", "sendBackupComplete: deviceId=$deviceId, backupId=$backupId, successFiles=$successFiles, failedFiles=$failedFiles, totalSize=$totalSize, duration=${duration}ms, snapshotId=$snapshotId, photoCount=$backupPhotoCount, videoCount=$backupVideoCount")

        // 清理该备份的进度时间戳记录
        lastBackupProgressTime.remove(backupId)

        scope.launch(Dispatchers.IO) {
            transportManager.sendViaWebRTC(
                deviceId = deviceId,
                data = message.toBytes()
            )
        }
    }

    // 各备份的进度时间戳记录（每个备份一条）
    private val lastBackupProgressTime = java.util.concurrent.ConcurrentHashMap<String, Long>()
}
