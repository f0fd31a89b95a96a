/*
 * Asks the delegate for duplicate-photo totals and applies the result to the onboarding header on
 * viewScope.
 */
package com.tencent.ep.transferui.main

import com.tencent.ep.transfer.log.TransferLog
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

/**
 * 通过代理请求相册重复照片统计；回调只持有 view 的弱引用，结果在 viewScope 中更新界面。
 * 请求失败时恢复重复照片的兜底展示。
 */
internal fun loadOnboardingDuplicateStats(
    view: DataBackupView,
    delegate: DataBackupView.Companion.DuplicatePhotoDelegate,
) {
    try {
        // The view is held weakly so a pending callback does not keep it alive. If the view has
        // been collected, the result is silently dropped.
        val viewRef = WeakReference(view)
        delegate.requestDuplicatePhotoStats { totalBytes, count ->
            val activeView = viewRef.get() ?: return@requestDuplicatePhotoStats
            activeView.viewScope.launch {
                // Both values must be positive. For example, 5000 bytes with a count of 0 falls
                // back, and onboardingDupBytes becomes 0.
                if (totalBytes > 0 && count > 0) {
                    activeView.exitDuplicateFallback(totalBytes, count)
                    activeView.onboardingDupBytes = totalBytes
                } else {
                    activeView.applyDuplicateFallback()
                    activeView.onboardingDupBytes = 0L
                }
                activeView.refreshOnboardingHeader()
                activeView.adjustCtaLayout()
            }
        }
    } catch (e: Exception) {
        // Only exceptions thrown while issuing the request land here. In that case the fallback is
        // shown with zero bytes and the header is refreshed.
        TransferLog.e("DataBackupView", "loadOnboardingDuplicateStats failed: ${e.message}")
        view.viewScope.launch {
            view.applyDuplicateFallback()
            view.onboardingDupBytes = 0L
            view.refreshOnboardingHeader()
        }
    }
}
