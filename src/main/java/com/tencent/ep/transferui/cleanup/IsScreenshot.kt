/*
 * Treats an item as a screenshot when its relative path contains "Screenshot", in any letter case.
 */
package com.tencent.ep.transferui.cleanup

import com.tencent.ep.transferui.media.MediaItem

/** 判断是否截屏（相对路径含"Screenshot"） */
internal object IsScreenshot : (MediaItem) -> Boolean {
    override fun invoke(item: MediaItem): Boolean =
        item.relativePath.contains("Screenshot", ignoreCase = true)
}
