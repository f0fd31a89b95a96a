package com.tencent.ep.transfer.protocol

/**
 * 控制指令类型
 */
enum class ControlCommand {
    send_file_list,
    send_file_finish,
    file_meta,              // 单文件元数据
    file_delete,            // 删除单个文件
    file_pull,              // 请求传输单个文件
    file_list,              // 文件列表
    backup_start,           // 开始备份
    backup_progress,        // 备份进度
    backup_complete,        // 备份完成
    restore_request,        // 恢复请求
    send_to_phone,          // 传至手机
    update_token,           // 更新 Token
    ip_update,              // IP 更新
    reply;                  // 响应
    
    companion object {
        fun fromString(value: String): ControlCommand? {
            // Matching is exact and case-sensitive on constant names. The lowercase names are the
            // wire values, so renaming a constant changes the protocol. An unknown name gives
            // null.
            return values().find { it.name == value }
        }
    }
}
