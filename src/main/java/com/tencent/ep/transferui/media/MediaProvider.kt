package com.tencent.ep.transferui.media

/**
 * 媒体扫描入口。
 */
interface MediaProvider {

    /**
     * 扫描全部图像和视频。
     *
     * @return Pair(photos, videos)
     */
    fun scanAllMediaFiles(): Pair<List<MediaItem>, List<MediaItem>>
}
