/*
 * Reads one device's backup history from BackupHistoryStore and reduces it to a
 * DeviceBackupSummary, keeping no state, so every call recomputes from the stored records. Any
 * exception becomes an all-default summary.
 */
package com.tencent.ep.transferui.devices

import android.content.Context

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.media.BackupHistoryStore

/**
 * 从历史记录派生设备备份摘要。
 *
 * 只读取、只计算，不写任何状态。
 */
object DeviceBackupSummaryLoader {

    private const val TAG = "DeviceBackupSummary"

    /**
     * 读取指定设备的备份摘要。
     *
     * @param context 上下文
     * @param deviceId 设备 ID
     * @return 备份摘要（无历史或读取失败时返回默认值，不返回 null）
     */
    fun load(context: Context, deviceId: String): DeviceBackupSummary {
        return try {
            val history = BackupHistoryStore.getInstance(context).load(deviceId)
            // 最近备份时间与历史次数包含 SUCCESS + PARTIAL。
            // backedUpCount 只取最近一次 SUCCESS 记录的 photo + video 数。
            // FAILED 不进入任何统计。
            val successHistory = history.filter { it.success }
            // maxByOrNull gives null on an empty list, so backedUpCount falls back to 0. Example:
            // successes at timestamp 100 (3 photos, 2 videos) and 200 (1, 1) give 2.
            val lastSuccessRecord = successHistory.maxByOrNull { it.timestamp }
            val backedUpCount = lastSuccessRecord?.let { it.photoCount + it.videoCount } ?: 0
            // Keeps records that are successful or have result PARTIAL; this list drives both
            // snapshotCount and lastBackupTime.
            val timelineHistory = history.filter {
                it.success || it.result == BackupHistoryStore.BackupResult.PARTIAL
            }
            val lastTimelineRecord = timelineHistory.maxByOrNull { it.timestamp }
            // The raw timestamp number becomes the string, and it stays empty when no record
            // qualifies.
            val lastBackupTime = lastTimelineRecord?.timestamp?.toString() ?: ""
            TransferLog.d(
                TAG,
                "deviceId=${deviceId.take(8)} latest='$lastBackupTime', " +
                    "history=${timelineHistory.size}, backedUp=$backedUpCount"
            )
            DeviceBackupSummary(
                snapshotCount = timelineHistory.size,
                backedUpCount = backedUpCount,
                lastBackupTime = lastBackupTime
            )
        } catch (e: Exception) {
            // The summary falls back to 0, 0 and an empty time.
            TransferLog.e(TAG, "加载备份统计失败: ${e.message}")
            DeviceBackupSummary()
        }
    }
}
