package com.tencent.ep.transferui.media

import android.net.Uri

/**
 * 待备份媒体条目。
 */
data class MediaItem(
    val id: String,
    val name: String,          // 文件名
    val uri: Uri,
    val size: Long,            // 字节数
    val modTime: Long,
    val width: Int,
    val height: Int,
    val relativePath: String = "",
    val contentId: Long = 0L,
    val duration: Long = 0L,
    // 拍摄时间，0 = 不可用
    val dateTaken: Long = 0L,
    // 绝对路径，空串 = 不可用
    val absolutePath: String = "",
    val sourceMtime: Long = 0L
)
