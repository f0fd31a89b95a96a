package com.tencent.ep.transferui.browser

import android.graphics.Bitmap

/** 媒体文件条目（含缩略图 Bitmap）。 */
internal data class MediaFileItem(
    val name: String,
    val path: String,
    val size: Long,
    val modTime: Long,
    val isVideo: Boolean = false,
    var duration: Long = 0,
    @Volatile var thumbnailBitmap: Bitmap? = null
)
