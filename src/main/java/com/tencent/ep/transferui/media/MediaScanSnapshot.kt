package com.tencent.ep.transferui.media

/**
 * 媒体扫描单次快照。
 *
 * @property photos 图片列表
 * @property videos 视频列表
 * @property generation 扫描代号
 * @property scannedAtMs 扫描完成时间戳
 */
data class MediaScanSnapshot(
    val photos: List<MediaItem>,
    val videos: List<MediaItem>,
    val generation: Long,
    val scannedAtMs: Long
) {
    /**
     * Computed on each read from both lists, e.g. 3 photos + 2 videos gives 5.
     */
    val scannedCount: Int get() = photos.size + videos.size
}
