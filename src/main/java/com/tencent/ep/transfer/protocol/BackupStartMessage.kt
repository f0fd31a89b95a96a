/*
 * Represents the control message that announces a backup, carrying its id, file count, byte total,
 * backup type and photo and video counts. toPayloadData writes these fields into the object that
 * ControlMessage.toJsonString nests under payload.data. fromPayload rebuilds the message from that
 * object when ControlMessage.fromJson sees the backup_start command.
 */
package com.tencent.ep.transfer.protocol

import java.util.UUID
import org.json.JSONObject

data class BackupStartMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val backupId: String,
    val totalFiles: Int,
    val totalSize: Long,
    val backupType: String = BackupType.FULL,  // 备份类型：full/incremental/restore/migration
    val backupPhotoCount: Int = 0,  // 本次备份，照片数量
    val backupVideoCount: Int = 0   // 本次备份，视频数量
) : ControlMessage() {
    
    override val command: ControlCommand = ControlCommand.backup_start
    
    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("backupId", backupId)
            put("totalFiles", totalFiles)
            put("totalSize", totalSize)
            put("backupType", backupType)
            put("backupPhotoCount", backupPhotoCount)
            put("backupVideoCount", backupVideoCount)
            // The timestamp goes both here and at the envelope root, and fromPayload prefers this
            // copy, falling back to the root value.
            put("timestamp", timestamp)
        }
    }
    
    companion object {
        fun fromPayload(
            id: String,
            timestamp: Long,
            data: JSONObject
        ): BackupStartMessage {
            // backupId, totalFiles and totalSize are read with get calls and throw when absent,
            // while the remaining fields default to full and 0.
            return BackupStartMessage(
                id = id,
                timestamp = data.optLong("timestamp", timestamp),
                backupId = data.getString("backupId"),
                totalFiles = data.getInt("totalFiles"),
                totalSize = data.getLong("totalSize"),
                backupType = data.optString("backupType", BackupType.FULL),
                backupPhotoCount = data.optInt("backupPhotoCount", 0),
                backupVideoCount = data.optInt("backupVideoCount", 0)
            )
        }
    }
}
