package com.tencent.ep.transferui.media

import android.net.Uri

/**
 * 备份过程监听器
 *
 * 通过监听器模式向 UI 层报告备份进度和事件。
 */
interface BackupListener {

    /**
     * 扫描媒体库进度回调
     *
     * @param scannedCount 已扫描数量
     */
    fun onScanProgress(scannedCount: Int) {}

    /**
     * 扫描完成、开始执行备份时回调
     *
     * @param totalPhotos 总照片数
     * @param totalVideos 总视频数
     */
    fun onBackupStart(totalPhotos: Int, totalVideos: Int)

    /**
     * 扫描完成后回调待备份统计。
     *
     * @param pendingFiles 待备份文件总数
     * @param pendingPhotos 待备份照片数
     * @param pendingVideos 待备份视频数
     */
    fun onPendingComputed(pendingFiles: Int, pendingPhotos: Int, pendingVideos: Int) {}

    /**
     * 备份进度更新回调
     *
     * @param progress 备份进度信息
     */
    fun onBackupProgress(progress: BackupProgressInfo)

    /**
     * 备份完成
     *
     * @param success 是否成功完成
     * @param message 完成消息或错误信息
     */
    fun onBackupComplete(success: Boolean, message: String = "")

    /**
     * 文件传输日志回调
     *
     * @param message 日志消息
     */
    fun onLog(message: String)

    /**
     * 迁移模式：备份完成后通知需要删除原文件
     *
     * @param uris 待删除的媒体 URI 列表
     * @param photoCount 待删除的照片数
     * @param videoCount 待删除的视频数
     */
    fun onMigrationDeleteRequest(uris: List<Uri>, photoCount: Int, videoCount: Int) {}
}
