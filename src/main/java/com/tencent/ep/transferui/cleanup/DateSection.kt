package com.tencent.ep.transferui.cleanup

import com.tencent.ep.transferui.media.MediaItem

/**
 * 按日期分组的数据类
 */
data class DateSection(
    val dateLabel: String,       // 显示用的日期文本
    val dateKey: String,         // 分组用的日期键
    val items: List<MediaItem>   // 该日期下的媒体列表
)
