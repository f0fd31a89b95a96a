/*
 * Adapts the pending-count callback: it reports the start figures first, then passes pending,
 * photo and video counts to the listener.
 */
package com.tencent.ep.transferui.media

/**
 * HTTPS 通道 pending 计算回调：
 *   1) 调用 [MediaBackupManager.reportTransStartNew] 上报；
 *   2) 透传给外层 listener（onPendingComputed）。
 */
internal class HttpsBackupPendingForwarder(
    private val listener: BackupListener
) : (Int, Long, Int, Int) -> Unit {
    override fun invoke(pending: Int, totalBytes: Long, totalPhotos: Int, totalVideos: Int) {
        MediaBackupManager.reportTransStartNew(pending, totalBytes, totalPhotos, totalVideos)
        // totalBytes goes only to the report, so the listener receives counts alone.
        listener.onPendingComputed(pending, totalPhotos, totalVideos)
    }
}
