/*
 * Merges a PC device's backup and restore history from the two local stores into one SnapshotItem
 * list, newest first. Each store is read in its own try block, so a failure in one still returns
 * the other's entries. The overloaded toSnapshotItem methods map both entry kinds, putting an
 * action tag in snapshotName and the timestamp as a string. parseTimestampMs turns that string
 * back into milliseconds for sorting.
 */
package com.tencent.ep.transferui.media

import android.content.Context

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.model.BackupType
import com.tencent.ep.transferui.model.SnapshotItem
import com.tencent.ep.transferui.model.SnapshotResult

/**
 * 从备份历史和还原历史构建伪设备快照列表
 */
object LocalDeviceHistoryLoader {

    private const val TAG = "LocalDeviceHistoryLoader"

    /**
     * 加载指定设备的本地历史记录作为伪快照列表
     *
     * @param context 上下文
     * @param pcDeviceId PC 设备 ID
     * @return 快照项列表（按时间倒序）
     */
    @JvmStatic
    fun load(context: Context, pcDeviceId: String): List<SnapshotItem> {
        // An empty device ID returns an empty list without reading either store.
        if (pcDeviceId.isEmpty()) return emptyList()

        val items = mutableListOf<SnapshotItem>()
        var backupCount = 0
        var restoreCount = 0

        // 加载备份历史
        try {
            val backups = BackupHistoryStore.getInstance(context).load(pcDeviceId)
            for (b in backups) {
                items.add(toSnapshotItem(b))
                backupCount++
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "加载备份历史失败: ${e.message}")
        }

        // 加载还原历史
        try {
            val restores = RestoreHistoryStore.getInstance(context).load(pcDeviceId)
            for (r in restores) {
                items.add(toSnapshotItem(r))
                restoreCount++
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "加载还原历史失败: ${e.message}")
        }

        TransferLog.i(TAG, "load: pcDeviceId=$pcDeviceId, 备份/删除=$backupCount 条, 还原/接收=$restoreCount 条")

        // 按时间倒序（最新的在前）
        return items.sortedByDescending { parseTimestampMs(it.time) }
    }

    /**
     * 将备份历史条目转为快照项
     */
    private fun toSnapshotItem(entry: BackupHistoryStore.BackupHistoryEntry): SnapshotItem {
        val result = when (entry.result) {
            BackupHistoryStore.BackupResult.SUCCESS -> SnapshotResult.SUCCESS
            BackupHistoryStore.BackupResult.FAILED -> SnapshotResult.FAILED
            BackupHistoryStore.BackupResult.PARTIAL -> SnapshotResult.PARTIAL
        }
        // DELETE entries are tagged local_delete; every other trigger is tagged local_backup.
        val actionName = if (entry.trigger == BackupHistoryStore.BackupTrigger.DELETE) "local_delete" else "local_backup"
        return SnapshotItem(
            snapshotId = entry.backupId,
            snapshotName = actionName,
            time = entry.timestamp.toString(),
            batteryText = "",
            storageText = "",
            backupType = when (entry.trigger) {
                // Triggers without a case below fall back to FILE_BACKUP.
                BackupHistoryStore.BackupTrigger.AUTO -> BackupType.AUTO_BACKUP
                BackupHistoryStore.BackupTrigger.MIGRATION -> BackupType.MIGRATION
                BackupHistoryStore.BackupTrigger.RESTORE -> BackupType.RESTORE
                BackupHistoryStore.BackupTrigger.DELETE -> BackupType.DELETE
                else -> BackupType.FILE_BACKUP
            },
            photoCount = entry.photoCount,
            videoCount = entry.videoCount,
            totalSize = entry.totalSize,
            success = entry.success,
            result = result,
            deviceId = entry.pcDeviceId
        )
    }

    /**
     * 解析时间字符串为时间戳（毫秒）
     * 支持毫秒时间戳和秒时间戳
     */
    fun parseTimestampMs(timeString: String): Long {
        return try {
            // 仅解析纯数字时间戳
            if (timeString.matches(Regex("^\\d+$"))) {
                // A digit string too long for Long makes toLong throw, and the catch returns 0.
                // Values below 10^10 are treated as seconds: 1700000000 becomes 1700000000000 ms,
                // while 1700000000000 is kept as it is.
                val ts = timeString.toLong()
                // 如果是秒级时间戳（小于 10^10），转为毫秒
                if (ts < 10_000_000_000L) ts * 1000 else ts
            } else {
                0L
            }
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * 将还原历史条目转换为快照项
     */
    private fun toSnapshotItem(entry: RestoreHistoryStore.RestoreHistoryEntry): SnapshotItem {
        // SEND_TO_PHONE becomes local_send with type SEND_TO_PHONE; any other restore type is
        // shown as local_restore with type RESTORE.
        val isSendToPhone = entry.type == RestoreHistoryStore.RestoreType.SEND_TO_PHONE
        val actionName = if (isSendToPhone) "local_send" else "local_restore"
        return SnapshotItem(
            snapshotId = entry.restoreId,
            snapshotName = actionName,
            time = entry.timestamp.toString(),
            batteryText = "",
            storageText = "",
            backupType = if (isSendToPhone) BackupType.SEND_TO_PHONE else BackupType.RESTORE,
            photoCount = entry.photoCount,
            videoCount = entry.videoCount,
            success = entry.success,
            deviceId = entry.pcDeviceId
        )
    }
}
