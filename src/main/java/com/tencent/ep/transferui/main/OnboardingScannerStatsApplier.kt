/*
 * Decides each media category on its own. Positive bytes leave that category's fallback using the
 * real figures, while zero or less applies the fallback. The header and CTA layout are refreshed
 * once, after all three categories.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transferui.media.Scanner

/**
 * 按扫描得到的各类媒体字节数，决定退出还是应用老照片、视频、截图各自的兜底展示。
 */
internal fun applyOnboardingScannerStats(
    view: DataBackupView,
    stats: Scanner.OnboardingMediaStats,
) {
    if (stats.oldPhotosBytes > 0) view.exitOldPhotosFallback(stats.oldPhotosBytes) else view.applyOldPhotosFallback()
    if (stats.videoBytes > 0) view.exitVideoFallback(stats.videoBytes, stats.videoCount) else view.applyVideoFallback()
    if (stats.screenshotBytes > 0) view.exitScreenshotFallback(stats.screenshotBytes, stats.screenshotCount) else view.applyScreenshotFallback()
    view.refreshOnboardingHeader()
    view.adjustCtaLayout()
}
