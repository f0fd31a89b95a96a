package com.tencent.ep.transferui.devices

/**
 * 单台 PC 设备的本会话备份进度
 *
 * 设计要点：
 *  - 仅保留**会话级**进度（当前/上次会话）；持久化的"上次备份成功"信息由 [DeviceCardStateStore] 负责
 *  - 默认值全部为 false / 0 / ""
 */
data class DeviceBackupProgressInfo(
    val isBackingUp: Boolean = false,
    val isComplete: Boolean = false,
    val isInterrupted: Boolean = false,
    val isFailed: Boolean = false,
    val isPartialFailure: Boolean = false,
    val success: Boolean = false,
    val completedFiles: Int = 0,
    val totalFiles: Int = 0,
    val progress: Int = 0,
    val message: String = "",
)
