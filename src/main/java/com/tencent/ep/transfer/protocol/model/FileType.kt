/*
 * Classifies transferred files by kind; fromString maps any unknown or differently cased name to
 * OTHER.
 */
package com.tencent.ep.transfer.protocol.model

enum class FileType {
    IMAGE,     // 图片文件
    VIDEO,     // 视频文件
    OTHER;     // 其他文件
    
    companion object {
        fun fromString(value: String): FileType {
            return values().find { it.name == value } ?: OTHER
        }
    }
}
