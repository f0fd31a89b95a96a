/*
 * Defines the control message sent when a backup ends. It carries the outcome code, the file and
 * byte counts, the duration, and snapshot and media details. Senders build it with the success or
 * error factory and serialize it with toPayloadData. The receiving side rebuilds it with
 * fromPayload, which reads the same keys back and falls back to defaults.
 */
package com.tencent.ep.transfer.protocol

import java.util.UUID
import org.json.JSONObject

/**
 * 备份完成消息
 */
data class BackupCompleteMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val backupId: String,
    val result: Int = RESULT_SUCCESS,
    val errorMessage: String = "",
    val successFiles: Int = 0,
    val failedFiles: Int = 0,
    val totalSize: Long = 0,
    val duration: Long = 0,
    val snapshotId: String = "",        // 快照ID
    val backupPhotoCount: Int = 0,      // 本次备份的照片数量
    val backupVideoCount: Int = 0,      // 本次备份的视频数量
    val backupType: String = "full"     // 备份类型，默认 full（全量）
) : ControlMessage() {

    /**
     * Fixed for every instance and not written by toPayloadData.
     */
    override val command: ControlCommand = ControlCommand.backup_complete

    companion object {
        /**
         * These are the outcome codes stored in result; no factory produces RESULT_CANCELLED, so a
         * cancelled message needs the constructor or a decoded payload.
         */
        const val RESULT_SUCCESS = 0
        const val RESULT_ERROR = 1
        const val RESULT_CANCELLED = 2

        /**
         * Leaves errorMessage empty, and is the only factory that can set snapshotId and the photo
         * and video counts.
         */
        fun success(
            backupId: String,
            successFiles: Int,
            failedFiles: Int,
            totalSize: Long,
            duration: Long,
            snapshotId: String = "",
            backupPhotoCount: Int = 0,
            backupVideoCount: Int = 0,
            backupType: String = "full"
        ) = BackupCompleteMessage(
            backupId = backupId,
            result = RESULT_SUCCESS,
            successFiles = successFiles,
            failedFiles = failedFiles,
            totalSize = totalSize,
            duration = duration,
            snapshotId = snapshotId,
            backupPhotoCount = backupPhotoCount,
            backupVideoCount = backupVideoCount,
            backupType = backupType
        )

        /**
         * snapshotId and the photo and video counts stay at their defaults, so partial counts such
         * as successFiles = 3 and failedFiles = 2 can be reported, but no snapshot can.
         */
        fun error(
            backupId: String,
            errorMessage: String,
            successFiles: Int = 0,
            failedFiles: Int = 0,
            totalSize: Long = 0,
            duration: Long = 0,
            backupType: String = "full"
        ) = BackupCompleteMessage(
            backupId = backupId,
            result = RESULT_ERROR,
            errorMessage = errorMessage,
            successFiles = successFiles,
            failedFiles = failedFiles,
            totalSize = totalSize,
            duration = duration,
            backupType = backupType
        )

        // 负载中的 timestamp 优先于消息头的时间戳
        fun fromPayload(id: String, timestamp: Long, data: JSONObject) =
            BackupCompleteMessage(
                id = id,
                timestamp = data.optLong("timestamp", timestamp),
                backupId = data.getString("backupId"),
                result = data.optInt("result", 0),
                errorMessage = data.optString("errorMessage", ""),
                successFiles = data.optInt("successFiles", 0),
                failedFiles = data.optInt("failedFiles", 0),
                totalSize = data.optLong("totalSize", 0L),
                duration = data.optLong("duration", 0L),
                snapshotId = data.optString("snapshotId", ""),
                backupPhotoCount = data.optInt("backupPhotoCount", 0),
                backupVideoCount = data.optInt("backupVideoCount", 0),
                backupType = data.optString("backupType", "full")
            )
    }

    /**
     * Only an exact 0 counts as success. A decoded payload with no result key also reads as 0, and
     * so counts as success.
     */
    val isSuccess: Boolean get() = result == RESULT_SUCCESS

    /**
     * Writes every field except id and command, using the keys fromPayload reads, so a round trip
     * keeps all values.
     */
    override fun toPayloadData(): JSONObject = JSONObject().apply {
        put("backupId", backupId)
        put("result", result)
        put("errorMessage", errorMessage)
        put("successFiles", successFiles)
        put("failedFiles", failedFiles)
        put("totalSize", totalSize)
        put("duration", duration)
        put("snapshotId", snapshotId)
        put("backupPhotoCount", backupPhotoCount)
        put("backupVideoCount", backupVideoCount)
        put("backupType", backupType)
        // Writing timestamp lets fromPayload restore the sender's time instead of the receiving
        // header's value.
        put("timestamp", timestamp)
    }
}
