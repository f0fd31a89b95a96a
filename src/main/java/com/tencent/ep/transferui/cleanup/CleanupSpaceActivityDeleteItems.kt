/*
 * Deletes the given media items one at a time through the content resolver. It counts the items
 * that were removed, the ones refused for lack of permission, and the bytes freed, and it posts
 * progress to the UI thread every ten items. Afterwards it removes only the deleted ids from the
 * backup record store. It then switches to the main thread to show the result, clear the selection
 * and reload the record.
 */
package com.tencent.ep.transferui.cleanup

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.media.BackupRecordStore
import com.tencent.ep.transferui.media.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 执行删除（逐条静默删除，记录被拒文件）
 */
internal suspend fun CleanupSpaceActivity.deleteItems(items: List<MediaItem>) {
    // Only SecurityException counts as a refusal, so rows=0 or any other exception leaves an item
    // in neither count.
    var denied = 0
    var freedSize = 0L
    // 收集实际从系统相册中删除成功的媒体ID
    val deletedIds = mutableSetOf<String>()

    items.forEachIndexed { index, item ->
        try {
            val rows = contentResolver.delete(item.uri, null, null)
            if (rows > 0) {
                // 删除成功
                deletedIds.add(item.id)
                // Only confirmed deletions add size, so deleting items of 3 MB and 2 MB gives 5
                // MB.
                freedSize += item.size
            } else {
                // rows=0：不计入成功和denied
                TransferLog.w("CleanupSpaceActivity", "删除未生效(rows=0): ${item.name}")
            }
        } catch (e: java.lang.SecurityException) {
            // 缺少文件访问权限时抛出
            denied++
            TransferLog.w("CleanupSpaceActivity", "删除被拒(缺文件访问权限): ${item.name} - ${e.message}")
        } catch (e: Exception) {
            TransferLog.w("CleanupSpaceActivity", "删除失败: ${item.name} - ${e.message}")
        }

        // 每删除10个或全部完成时更新进度
        val current = index + 1
        // For 25 items, progress fires at 10, 20 and 25.
        if (current % 10 == 0 || current == items.size) {
            runOnUiThread {
                // The update is skipped if isDeleting has been cleared by the time the posted
                // block runs.
                if (isDeleting) {
                    updateDeletingProgress(current, items.size)
                }
            }
        }
    }

    TransferLog.i("CleanupSpaceActivity", ">>> performDelete 完成: deleted=${deletedIds.size}/${items.size}, denied=$denied, freed=${formatSize(freedSize)}")

    // 只移除真实删除成功的记录，保留未删除的
    if (deletedIds.isNotEmpty()) {
        BackupRecordStore.getInstance(this).removeDeleted(deviceId, deletedIds)
    }

    // 回到主线程显示结果
    withContext(Dispatchers.Main) {
        // Activity可能已在删除期间被销毁，需检查生命周期
        if (isFinishing || isDestroyed) {
            // A finishing or destroyed activity gets no result, selection reset or reload.
            return@withContext
        }

        hideDeletingLoading()

        // 显示删除结果
        showDeleteResult(items.size, deletedIds.size, denied, freedSize)

        // 重置选中状态
        categoryChecked.fill(false)
        listOf(catPhotos, catScreenshots, catVideos).forEach {
            it.check.setImageResource(R.drawable.transferui_ic_checkbox_off)
        }
        selectAllBtn.text = "全选"

        // 重新加载备份记录
        loadRecord()
    }
}
