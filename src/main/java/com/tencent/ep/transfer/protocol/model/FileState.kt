/*
 * Defines the per-file transfer states and parses them back from their enum names.
 */
package com.tencent.ep.transfer.protocol.model

/**
 * 文件状态枚举
 */
enum class FileState {
    INIT,       // 初始状态：文件已注册，等待传输
    PROGRESS,   // 传输中：文件正在传输
    COMPLETE,   // 传输完成：文件传输成功
    ERROR;      // 传输错误：文件传输失败
    
    companion object {
        fun fromString(value: String): FileState {
            // The match is case-sensitive, so an unknown name such as "progress" falls back to
            // INIT instead of throwing.
            return values().find { it.name == value } ?: INIT
        }
    }
}
