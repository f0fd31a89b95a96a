/*
 * Carries the running state of a backup as a control message: file and byte counts, a progress
 * value, the current file, and photo and video counts. toPayloadData and fromPayload map these
 * fields to and from the same JSON keys. On decoding, the header supplies the id and timestamp.
 */
package com.tencent.ep.transfer.protocol

import java.util.UUID
import org.json.JSONObject

/**
 * 备份进度消息
 */
data class BackupProgressMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val backupId: String,
    val completedFiles: Int,
    val totalFiles: Int,
    val completedSize: Long,
    val totalSize: Long,
    val progress: Float,
    val currentFile: String = "",
    val backupType: String = "full",        // 备份类型，默认 full（全量）
    val completedPhotoCount: Int = 0,       // 已完成的照片数
    val completedVideoCount: Int = 0        // 已完成的视频数
) : ControlMessage() {

    /**
     * Fixed for every instance and not written by toPayloadData.
     */
    override val command: ControlCommand = ControlCommand.backup_progress

    /**
     * No timestamp key is written, so a decoded copy takes its time from the header value passed
     * to fromPayload.
     */
    override fun toPayloadData(): JSONObject = JSONObject().apply {
        put("backupId", backupId)
        put("completedFiles", completedFiles)
        put("totalFiles", totalFiles)
        put("completedSize", completedSize)
        put("totalSize", totalSize)
        // progress is stored as given; nothing here bounds it or checks it against completedSize
        // and totalSize.
        put("progress", progress)
        put("currentFile", currentFile)
        put("backupType", backupType)
        put("completedPhotoCount", completedPhotoCount)
        put("completedVideoCount", completedVideoCount)
    }

    companion object {
        /**
         * backupId, the four counters and progress are read with get calls, which throw
         * JSONException when the key is missing. The other fields fall back to "", "full" or 0.
         * progress is read with getDouble and narrowed to Float.
         */
        fun fromPayload(id: String, timestamp: Long, data: JSONObject) =
            BackupProgressMessage(
                id = id,
                timestamp = timestamp,
                backupId = data.getString("backupId"),
                completedFiles = data.getInt("completedFiles"),
                totalFiles = data.getInt("totalFiles"),
                completedSize = data.getLong("completedSize"),
                totalSize = data.getLong("totalSize"),
                progress = data.getDouble("progress").toFloat(),
                currentFile = data.optString("currentFile", ""),
                backupType = data.optString("backupType", "full"),
                completedPhotoCount = data.optInt("completedPhotoCount", 0),
                completedVideoCount = data.optInt("completedVideoCount", 0)
            )
    }
}
