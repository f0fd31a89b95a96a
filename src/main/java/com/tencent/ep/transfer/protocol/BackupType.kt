package com.tencent.ep.transfer.protocol

/**
 * 备份类型常量
 */
object BackupType {
    /** 全量备份 */
    const val FULL = "full"
    /** 增量备份 */
    const val INCREMENTAL = "incremental"
    /** 迁移备份 */
    const val MIGRATION = "migration"
    /** 恢复 */
    const val RESTORE = "restore"
}
