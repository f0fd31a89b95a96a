/*
 * Treats an item as a screenshot when its relativePath contains "Screenshot" in any case, so
 * "DCIM/screenshots/" matches. As a function object, it fits wherever a (MediaItem) -> Boolean
 * predicate is expected.
 */
package com.tencent.ep.transferui.cleanup

import com.tencent.ep.transferui.media.MediaItem

/**
 * 截图过滤器：判断媒体文件是否为截图。
 * 判断逻辑：relativePath 包含 "Screenshot"（忽略大小写）
 */
internal object ScreenshotFilter : (MediaItem) -> Boolean {
    override fun invoke(item: MediaItem): Boolean =
        item.relativePath.contains("Screenshot", ignoreCase = true)
}
