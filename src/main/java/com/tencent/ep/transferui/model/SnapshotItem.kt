package com.tencent.ep.transferui.model

import com.tencent.ep.transferui.media.LocalDeviceHistoryLoader

/**
 * 备份/还原记录列表中的一项（快照）。
 *
 * time 为时间戳字符串（毫秒或秒）；source 为快照的源路径，空表示按 backupType 选择还原目录。
 */
data class SnapshotItem(
    val snapshotId: String,
    val snapshotName: String,
    val time: String,
    val batteryText: String,
    val storageText: String,
    val backupType: BackupType,
    val photoCount: Int,
    val videoCount: Int,
    val totalSize: Long = 0L,
    val success: Boolean = true,
    val result: SnapshotResult? = null,
    val source: String = "",
    /** 记录所属的电脑设备 ID */
    val deviceId: String = "",
) {
    /** 排序键：time 解析出的毫秒时间戳，解析失败为 0 */
    val sortKey: Long
        get() = LocalDeviceHistoryLoader.parseTimestampMs(time)
}
