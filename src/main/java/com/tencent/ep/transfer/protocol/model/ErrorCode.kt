/*
 * Enumerates the protocol's error kinds, each carrying the string that stands for it in JSON;
 * ErrorInfo writes that string and reads it back through fromString.
 */
package com.tencent.ep.transfer.protocol.model

/**
 * 错误代码
 */
enum class ErrorCode(val code: String) {
    /** 无效的消息 */
    INVALID_MESSAGE("INVALID_MESSAGE"),
    
    /** 不支持的命令 */
    UNSUPPORTED_COMMAND("UNSUPPORTED_COMMAND"),
    
    /** 文件不存在 */
    FILE_NOT_FOUND("FILE_NOT_FOUND"),
    
    /** 权限拒绝 */
    PERMISSION_DENIED("PERMISSION_DENIED"),
    
    /** 网络错误 */
    NETWORK_ERROR("NETWORK_ERROR"),
    
    /** 协议版本不匹配 */
    PROTOCOL_VERSION_MISMATCH("PROTOCOL_VERSION_MISMATCH"),
    
    /** 会话过期 */
    SESSION_EXPIRED("SESSION_EXPIRED"),
    
    /** 空间不足 */
    INSUFFICIENT_SPACE("INSUFFICIENT_SPACE"),
    
    /** 快照不存在 */
    SNAPSHOT_NOT_FOUND("SNAPSHOT_NOT_FOUND"),
    
    /** 恢复进行中 */
    RESTORE_IN_PROGRESS("RESTORE_IN_PROGRESS"),
    
    /** 设备繁忙 */
    DEVICE_BUSY("DEVICE_BUSY"),
    
    /** 未知错误 */
    UNKNOWN_ERROR("UNKNOWN_ERROR");
    
    companion object {
        /**
         * 从字符串解析错误代码
         * @return 对应的 ErrorCode，若不存在则返回 UNKNOWN_ERROR
         */
        fun fromString(value: String): ErrorCode {
            // Scans every constant comparing the exact, case-sensitive string, so an unknown or
            // differently cased value such as "file_not_found" becomes UNKNOWN_ERROR instead of
            // throwing.
            return values().find { it.code == value } ?: UNKNOWN_ERROR
        }
    }
}
