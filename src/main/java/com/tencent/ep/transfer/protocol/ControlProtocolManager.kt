/*
 * Turns raw control-channel bytes into typed messages, routes them, and builds outgoing requests
 * and replies. Incoming data goes through parse, then handleMessage, which sends replies to
 * handleReply and every other listed message kind to the optional handler. To match a response, a
 * sender calls registerPendingRequest with the request's message id before the reply can arrive,
 * then awaits the returned deferred. handleReply takes the entry out by replyTo and completes it,
 * and cancelPendingRequest and clearPendingRequests cancel entries instead. The create methods
 * only assemble message objects, wrapping reply results with ReplyMessage.success or an ErrorInfo
 * with ReplyMessage.error.
 */
package com.tencent.ep.transfer.protocol

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.ErrorCode
import com.tencent.ep.transfer.protocol.model.ErrorInfo
import com.tencent.ep.transfer.protocol.model.FileInfo
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FilePullInfo
import com.tencent.ep.transfer.protocol.model.FileStateInfo
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONArray
import org.json.JSONObject

/**
 * 控制协议管理器。
 *
 * 负责控制协议的编解码（UTF-8 JSON）、消息路由、待响应请求管理。
 * 待响应请求通过 messageId 匹配。
 */
class ControlProtocolManager {

    companion object {
        private const val TAG = "ControlProtocolManager"

        /**
         * 默认超时时间（毫秒）
         */
        private const val DEFAULT_TIMEOUT_MS = 30_000L
    }

    /**
     * 待响应请求（key: messageId, value: CompletableDeferred<ReplyMessage>）
     */
    private val pendingRequests = ConcurrentHashMap<String, CompletableDeferred<ReplyMessage>>()

    /**
     * 消息处理器
     */
    private var messageHandler: ControlMessageHandler? = null

    /**
     * 设置消息处理器
     */
    fun setMessageHandler(handler: ControlMessageHandler?) {
        // Passing null stops delivery of every non-reply message, because handleMessage reaches
        // the handler through a null-safe call. Those messages are then dropped without a log,
        // while replies still complete pending requests.
        this.messageHandler = handler
    }

    /**
     * A control channel to the device is open. Requests are matched by message id alone, so there
     * is no per-device state to set up; the channel is logged.
     */
    fun onConnectionEstablished(deviceId: String) {
        // Nothing is reset here. Requests registered before this connection stay in the map until
        // a reply, a cancel or clearPendingRequests removes them.
        TransferLog.i(TAG, "Control channel established: $deviceId, pending requests=${pendingRequests.size}")
    }

    /**
     * 解析控制消息数据
     *
     * @param data 原始数据
     * @return 解析后的消息，如果不是控制消息或解析失败则返回 null
     */
    fun parse(data: ByteArray): ControlMessage? {
        // Data that ControlMessage.isControlMessage rejects returns null without being decoded. A
        // null result does not tell the caller whether the data was not a control message or could
        // not be parsed.
        if (!ControlMessage.isControlMessage(data)) {
            return null
        }

        // The String constructor replaces malformed UTF-8 sequences with replacement characters
        // instead of throwing, so invalid bytes reach fromJson as altered text.
        val json = String(data, Charsets.UTF_8)
        // Whatever fromJson yields, including null, is returned unchanged.
        return ControlMessage.fromJson(json)
    }

    /**
     * 处理接收到的消息。
     *
     * @param fromDeviceId 发送方设备ID
     * @param message 解析后的消息
     */
    fun handleMessage(fromDeviceId: String, message: ControlMessage) {
        TransferLog.d(TAG, "Handle message: ${message.command} from $fromDeviceId")

        // The handler methods run synchronously on the caller's thread. A message type not listed
        // here matches no branch and is ignored.
        when (message) {
            is ReplyMessage -> handleReply(message)
            is SendFileListMessage -> messageHandler?.onSendFileList(fromDeviceId, message)
            is SendFileFinishMessage -> messageHandler?.onSendFileFinish(fromDeviceId, message)
            is FileMetaMessage -> messageHandler?.onFileMeta(fromDeviceId, message)
            is FileDeleteMessage -> messageHandler?.onFileDelete(fromDeviceId, message)
            is FilePullMessage -> messageHandler?.onFilePull(fromDeviceId, message)
            is FileListMessage -> messageHandler?.onFileList(fromDeviceId, message)
            // 备份相关消息
            is BackupStartMessage -> messageHandler?.onBackupStart(fromDeviceId, message)
            is BackupProgressMessage -> messageHandler?.onBackupProgress(fromDeviceId, message)
            is BackupCompleteMessage -> messageHandler?.onBackupComplete(fromDeviceId, message)
            // 其他消息
            is RestoreRequestMessage -> messageHandler?.onRestoreRequest(fromDeviceId, message)
            is SendToPhoneMessage -> messageHandler?.onSendToPhone(fromDeviceId, message)
            is UpdateTokenMessage -> messageHandler?.onUpdateToken(fromDeviceId, message)
            is IpUpdateMessage -> messageHandler?.onIpUpdate(fromDeviceId, message)
        }
    }

    /**
     * 处理响应消息，根据 replyTo 找到对应的请求并完成
     */
    private fun handleReply(reply: ReplyMessage) {
        // ConcurrentHashMap.remove is atomic, so a reply and a concurrent cancelPendingRequest
        // cannot both take the same entry. Example: a second reply with the same replyTo finds
        // nothing and only logs the warning below.
        val deferred = pendingRequests.remove(reply.replyTo)
        if (deferred != null) {
            // The entry is already out of the map, so the waiter receives this reply and the id
            // can be registered again afterwards.
            deferred.complete(reply)
        } else {
            TransferLog.w(TAG, "Received reply for unknown request: ${reply.replyTo}")
        }
    }

    /**
     * 注册待响应请求。
     *
     * @param messageId 请求消息ID
     * @return CompletableDeferred 用于等待响应
     */
    fun registerPendingRequest(messageId: String): CompletableDeferred<ReplyMessage> {
        val deferred = CompletableDeferred<ReplyMessage>()
        // A second registration under the same id replaces the earlier deferred without cancelling
        // it. A reply then completes only the newest deferred, and the earlier one gets no result
        // from this class.
        pendingRequests[messageId] = deferred
        return deferred
    }

    /**
     * 取消待响应请求
     */
    fun cancelPendingRequest(messageId: String) {
        // An unknown or already answered id is a no-op. A coroutine awaiting the cancelled
        // deferred gets a CancellationException.
        pendingRequests.remove(messageId)?.cancel()
    }

    /**
     * 清理所有待响应请求
     */
    fun clearPendingRequests() {
        // Every waiter still in the map is cancelled first, so its await throws
        // CancellationException rather than hanging once the entry is gone.
        pendingRequests.values.forEach { it.cancel() }
        pendingRequests.clear()
    }

    // ============ 创建消息的便捷方法 ============

    /**
     * 创建 send_file_list 请求消息
     */
    fun createSendFileListMessage(
        batchId: String,
        files: List<FileInfo>
    ): SendFileListMessage {
        return SendFileListMessage(batchId = batchId, files = files)
    }

    /**
     * 创建 send_file_list 成功响应
     */
    fun createSendFileListReply(
        replyTo: String,
        accepted: Boolean,
        instantTransfer: List<String> = emptyList(),
        needTransfer: List<String> = emptyList()
    ): ReplyMessage {
        val resultData = SendFileListResult(
            accepted = accepted,
            instantTransfer = instantTransfer,
            needTransfer = needTransfer
        )
        // The result object comes from SendFileListResult.toJson. With the default arguments, both
        // id lists are empty, and accepted alone carries the answer.
        return ReplyMessage.success(replyTo, ControlCommand.send_file_list, resultData.toJson())
    }

    /**
     * 创建 send_file_finish 请求消息
     */
    fun createSendFileFinishMessage(
        batchId: String,
        fileStates: List<FileStateInfo>
    ): SendFileFinishMessage {
        return SendFileFinishMessage(batchId = batchId, fileStates = fileStates)
    }

    /**
     * 创建 send_file_finish 响应
     */
    fun createSendFileFinishReply(
        replyTo: String,
        batchId: String,
        receivedFiles: Int,
        failedFiles: Int,
        totalSize: Long
    ): ReplyMessage {
        // acknowledged is always true here, even when failedFiles is above zero. Per-file failure
        // is told by the counts, not by this flag.
        val result = SendFileFinishResult(
            batchId = batchId,
            acknowledged = true,
            receivedFiles = receivedFiles,
            failedFiles = failedFiles,
            totalSize = totalSize
        )
        return ReplyMessage.success(replyTo, ControlCommand.send_file_finish, result.toJson())
    }

    /**
     * 创建 file_meta 请求消息
     */
    fun createFileMetaMessage(paths: List<String>): FileMetaMessage {
        return FileMetaMessage(paths = paths)
    }

    /**
     * 创建 file_meta 响应
     */
    fun createFileMetaReply(
        replyTo: String,
        metadata: List<FileMeta>
    ): ReplyMessage {
        // Builds {"metadata":[...]} in input order. An empty list still writes the key with an
        // empty array.
        val resultData = JSONObject().apply {
            val metaArray = JSONArray()
            for (meta in metadata) {
                metaArray.put(meta.toJson())
            }
            put("metadata", metaArray)
        }
        return ReplyMessage.success(replyTo, ControlCommand.file_meta, resultData)
    }

    /**
     * 创建 file_delete 请求消息
     */
    fun createFileDeleteMessage(paths: List<String>): FileDeleteMessage {
        return FileDeleteMessage(paths = paths)
    }

    /**
     * 创建 file_delete 响应
     */
    fun createFileDeleteReply(
        replyTo: String,
        results: List<DeleteResult>
    ): ReplyMessage {
        // Results keep the order of the input list, one toJson object per DeleteResult, under the
        // key "results".
        val resultData = JSONObject().apply {
            val resultsArray = JSONArray()
            for (r in results) {
                resultsArray.put(r.toJson())
            }
            put("results", resultsArray)
        }
        return ReplyMessage.success(replyTo, ControlCommand.file_delete, resultData)
    }

    /**
     * 创建 file_pull 请求消息
     */
    fun createFilePullMessage(paths: List<String>): FilePullMessage {
        return FilePullMessage(paths = paths)
    }

    /**
     * 创建 file_pull 响应
     */
    fun createFilePullReply(
        replyTo: String,
        files: List<FilePullInfo>
    ): ReplyMessage {
        // Unlike the meta, delete and list replies, the result JSON here comes from
        // FilePullResult.toJson rather than being assembled inline.
        val result = FilePullResult(files)
        return ReplyMessage.success(replyTo, ControlCommand.file_pull, result.toJson())
    }

    /**
     * 创建 file_list 请求消息
     */
    fun createFileListMessage(path: String): FileListMessage {
        return FileListMessage(path = path)
    }

    /**
     * 创建 file_list 响应
     */
    fun createFileListReply(
        replyTo: String,
        files: List<FileMeta>
    ): ReplyMessage {
        // Same shape as the file_meta reply, but the array sits under "files". An empty directory
        // listing gives {"files":[]}.
        val resultData = JSONObject().apply {
            val filesArray = JSONArray()
            for (f in files) {
                filesArray.put(f.toJson())
            }
            put("files", filesArray)
        }
        return ReplyMessage.success(replyTo, ControlCommand.file_list, resultData)
    }

    /**
     * 创建 backup_complete 消息
     */
    fun createBackupCompleteMessage(
        backupId: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long,
        snapshotId: String = "",
        backupPhotoCount: Int = 0,
        backupVideoCount: Int = 0,
        backupType: String = "full"
    ): BackupCompleteMessage {
        // The success variant passes every count through unchanged. snapshotId defaults to an
        // empty string and the photo and video counts to zero when the caller does not supply
        // them.
        return BackupCompleteMessage.success(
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
    }

    /**
     * 创建错误响应
     */
    fun createErrorReply(
        replyTo: String,
        replyCommand: ControlCommand,
        errorCode: ErrorCode,
        message: String,
        details: String? = null
    ): ReplyMessage {
        // The caller chooses replyCommand, unlike the restore_request and send_to_phone error
        // builders below, which fix it.
        return ReplyMessage.error(
            replyTo = replyTo,
            replyCommand = replyCommand,  // 关联的控制指令
            error = ErrorInfo(errorCode, message, details)
        )
    }

    /**
     * 创建 backup_start 消息
     */
    fun createBackupStartMessage(
        backupId: String,
        totalFiles: Int,
        totalSize: Long,
        backupType: String = "full",
        backupPhotoCount: Int = 0,
        backupVideoCount: Int = 0
    ): BackupStartMessage {
        // The counts and sizes are passed through as given, and nothing checks them against each
        // other.
        return BackupStartMessage(
            backupId = backupId,
            totalFiles = totalFiles,
            totalSize = totalSize,
            backupType = backupType,
            backupPhotoCount = backupPhotoCount,
            backupVideoCount = backupVideoCount
        )
    }

    /**
     * 创建 backup_progress 消息
     */
    fun createBackupProgressMessage(
        backupId: String,
        completedFiles: Int,
        totalFiles: Int,
        completedSize: Long,
        totalSize: Long,
        progress: Float,
        currentFile: String = "",
        backupType: String = "full",
        completedPhotoCount: Int = 0,
        completedVideoCount: Int = 0
    ): BackupProgressMessage {
        // progress is taken as given by the caller and is not computed from completedFiles over
        // totalFiles or completedSize over totalSize, so it can disagree with them.
        return BackupProgressMessage(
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
    }

    /**
     * 创建 backup_complete 错误消息
     */
    fun createBackupErrorMessage(
        backupId: String,
        errorMessage: String,
        successFiles: Int = 0,
        failedFiles: Int = 0,
        totalSize: Long = 0,
        duration: Long = 0,
        backupType: String = "full"
    ): BackupCompleteMessage {
        // Errors use the same BackupCompleteMessage type as success, so a receiver sees both
        // through onBackupComplete. This variant takes no snapshotId or photo and video counts,
        // and all counts default to zero.
        return BackupCompleteMessage.error(
            backupId = backupId,
            errorMessage = errorMessage,
            successFiles = successFiles,
            failedFiles = failedFiles,
            totalSize = totalSize,
            duration = duration,
            backupType = backupType
        )
    }

    // ============ 指令创建方法 ============

    /**
     * 创建 restore_request 消息
     */
    fun createRestoreRequestMessage(
        snapshotId: String,
        restoreType: String = "full",
        categories: List<String> = emptyList(),
        pathList: List<String> = emptyList()
    ): RestoreRequestMessage {
        // Empty categories and pathList are sent as given. Only restoreType tells which kind of
        // restore is meant.
        return RestoreRequestMessage(
            snapshotId = snapshotId,
            restoreType = restoreType,
            categories = categories,
            pathList = pathList
        )
    }

    /**
     * 创建 update_token 消息
     */
    fun createUpdateTokenMessage(
        token: String,
        accountId: String,
        deviceId: String,
        deviceModel: String,
        accountType: Int = 1,
        pruCode: Int = 0
    ): UpdateTokenMessage {
        // accountType defaults to 1 and pruCode to 0 when the caller omits them.
        return UpdateTokenMessage(
            token = token,
            accountId = accountId,
            deviceId = deviceId,
            deviceModel = deviceModel,
            accountType = accountType,
            pruCode = pruCode
        )
    }

    // ============ 回执创建方法 ============

    /**
     * 创建 restore_request 成功回执
     */
    fun createRestoreRequestReply(replyTo: String, message: String = "开始还原"): ReplyMessage {
        // The result is a single-key object {"message": message}, and the default text is a fixed
        // Chinese string.
        return ReplyMessage.success(
            replyTo = replyTo,
            replyCommand = ControlCommand.restore_request,
            result = JSONObject().apply { put("message", message) }
        )
    }

    /**
     * 创建 restore_request 错误回执
     */
    fun createRestoreRequestErrorReply(
        replyTo: String,
        errorCode: ErrorCode,
        message: String,
        details: String? = null
    ): ReplyMessage {
        // Same as createErrorReply, with replyCommand fixed to restore_request.
        return ReplyMessage.error(
            replyTo = replyTo,
            replyCommand = ControlCommand.restore_request,
            error = ErrorInfo(errorCode, message, details)
        )
    }

    /**
     * 创建 send_to_phone 成功回执
     */
    fun createSendToPhoneReply(replyTo: String, message: String = "开始接收"): ReplyMessage {
        // Same single-key result shape as the restore_request reply, tagged send_to_phone.
        return ReplyMessage.success(
            replyTo = replyTo,
            replyCommand = ControlCommand.send_to_phone,
            result = JSONObject().apply { put("message", message) }
        )
    }

    /**
     * 创建 send_to_phone 错误回执
     */
    fun createSendToPhoneErrorReply(
        replyTo: String,
        errorCode: ErrorCode,
        message: String,
        details: String? = null
    ): ReplyMessage {
        // Same as createErrorReply, with replyCommand fixed to send_to_phone.
        return ReplyMessage.error(
            replyTo = replyTo,
            replyCommand = ControlCommand.send_to_phone,
            error = ErrorInfo(errorCode, message, details)
        )
    }
}
