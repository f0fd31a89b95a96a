package com.tencent.ep.transferui.model

/**
 * 备份记录的类型，displayName 为记录列表中显示的类型名
 */
enum class BackupType(val displayName: String) {
    FILE_BACKUP("手动备份"),
    AUTO_BACKUP("自动备份"),
    MIGRATION("迁移"),
    RESTORE("还原"),
    SEND_TO_PHONE("发送到手机"),
    DELETE("删除"),
    OTHER("备份"),
}
