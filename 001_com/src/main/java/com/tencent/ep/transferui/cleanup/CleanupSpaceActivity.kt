package com.tencent.ep.transferui.cleanup

import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.browser.ThumbnailManager
import com.tencent.ep.transferui.media.BackupRecordStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * 清理空间页面。
 */
class CleanupSpaceActivity {

    // ──────────────────────────────────────────────────────────────
    // 私有方法
    // ──────────────────────────────────────────────────────────────

    /**
     * 从 BackupRecordStore 读取当前 deviceId 的备份记录。
     * 过滤掉设备上已不存在的文件后更新 allPhotos/allVideos 并刷新展示。
     */
    private suspend fun loadRecord() {
        // With no saved record, both lists are emptied and the view is still refreshed, so nothing
        // from an earlier load stays shown.
        val diskRecord = BackupRecordStore.getInstance(this).load(deviceId)
        if (diskRecord == null) {
            withContext(Dispatchers.Main) {
                allPhotos = emptyList()
                allVideos = emptyList()
                applyFilterAndRefresh()
            }
            return
        }

        // 查询设备当前存在的文件 ID 集合，过滤已删除文件，并把过滤结果写回磁盘记录
        val existingIds = queryExistingMediaIds()
        val filteredPhotos = diskRecord.photos.filter { it.contentId in existingIds }
        val filteredVideos = diskRecord.videos.filter { it.contentId in existingIds }
        // The count covers both lists. For example, photos 10 to 8 and videos 5 to 5 gives 2. The
        // disk record is rewritten only when the count is above zero.
        val removedCount = diskRecord.photos.size - filteredPhotos.size +
                diskRecord.videos.size - filteredVideos.size
        if (removedCount > 0) {
            TransferLog.i("CleanupSpaceActivity", "loadRecord: 过滤掉 $removedCount 个已删除文件，同步更新磁盘记录")
            BackupRecordStore.getInstance(this).save(deviceId, filteredPhotos, filteredVideos)
        }

        // The lists are assigned and refreshed together on the main thread.
        withContext(Dispatchers.Main) {
            allPhotos = filteredPhotos
            allVideos = filteredVideos
            TransferLog.i("CleanupSpaceActivity", "加载备份记录: photos=${allPhotos.size} videos=${allVideos.size}")
            applyFilterAndRefresh()
        }
    }

    /**
     * 从 ThumbnailManager 加载缩略图，通过 thumbSemaphore 限制并发。
     * 加载失败或结果为空时显示占位图。
     */
    private suspend fun loadThumbnail(uri: Uri, isVideo: Boolean, iv: ImageView) {
        // The permit is held through both the load and the main-thread image set, so it limits
        // whole thumbnail jobs.
        thumbSemaphore.withPermit {
            val bmp: Bitmap? = try {
                ThumbnailManager.getInstance(this).loadLocalThumbnail(uri, isVideo)
            } catch (e: Exception) {
                TransferLog.w("CleanupSpaceActivity", "缩略图加载异常: uri=$uri, ${e.message}")
                null
            }
            TransferLog.d("CleanupSpaceActivity", "loadThumbnail result: uri=$uri, bmp=${if (bmp != null) "${bmp.width}x${bmp.height}" else "null"}")
            withContext(Dispatchers.Main) {
                if (bmp != null) {
                    iv.setImageBitmap(bmp)
                } else {
                    TransferLog.w("CleanupSpaceActivity", "缩略图为空，显示占位: uri=$uri")
                    iv.setImageResource(android.R.drawable.ic_menu_gallery)
                }
            }
        }
    }

}
