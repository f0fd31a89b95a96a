package com.tencent.ep.transferui.devices

/**
 * 设备备份统计信息。
 *
 * 由 [DeviceBackupSummaryLoader] 从 [com.tencent.ep.transferui.media.BackupHistoryStore] 派生，
 * 是无持久化状态：每次重建时重新计算，保证与真实备份历史一致。
 *
 * @property snapshotCount 历史备份次数（成功 + 部分成功的记录数）
 * @property backedUpCount 最近一次成功备份的项数（photo + video）
 * @property lastBackupTime 最近一次备份时间的字符串，空串表示无历史
 */
data class DeviceBackupSummary(
    val snapshotCount: Int = 0,
    val backedUpCount: Int = 0,
    val lastBackupTime: String = ""
)
