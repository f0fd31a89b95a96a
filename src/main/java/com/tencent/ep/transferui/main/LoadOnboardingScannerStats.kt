/*
 * Runs the onboarding media scan in the caller's coroutine context, then applies the stats on
 * Dispatchers.Main. On any Exception it logs the error and, on the main thread, restores the
 * fallback text for all three categories, zeroes the subtotal and refreshes the header.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.media.Scanner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 后台统计旧照片 / 视频 / 截图大小并在主线程展示；异常时恢复占位文案。
 */
internal suspend fun DataBackupView.loadOnboardingScannerStats() {
    try {
        val stats = Scanner.scanOnboardingStats()
        // The subtotal is set before the UI update and sums the three categories; for example 100
        // + 50 + 20 bytes gives 170.
        onboardingSubtotalBytes = stats.oldPhotosBytes + stats.videoBytes + stats.screenshotBytes
        withContext(Dispatchers.Main) {
            applyOnboardingScannerStats(this@loadOnboardingScannerStats, stats)
        }
    } catch (e: Exception) {
        TransferLog.e("DataBackupView", "loadOnboardingScannerStats failed: ${e.message}")
        withContext(Dispatchers.Main) {
            applyOldPhotosFallback()
            applyVideoFallback()
            applyScreenshotFallback()
            onboardingSubtotalBytes = 0L
            refreshOnboardingHeader()
        }
    }
}
