/*
 * Orders items newest first by passing second before first to compareValues; an item that is not a
 * MediaFileItem throws ClassCastException.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transferui.browser.MediaFileItem

/**
 * 按修改时间从新到旧排序媒体文件
 */
class MediaModTimeDescendingComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues((second as MediaFileItem).modTime, (first as MediaFileItem).modTime)
    }
}
