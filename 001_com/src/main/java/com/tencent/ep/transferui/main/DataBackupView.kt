package com.tencent.ep.transferui.main

import android.app.Dialog
import android.view.View
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.media.BackupRecordStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 在主线程执行 action
 */
internal fun DataBackupView.postOnUiThread(action: () -> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        action()
    }
}

/**
 * 读取该设备的备份记录，统计照片与视频总大小；大于 0 时显示释放空间入口卡片，否则隐藏
 */
internal fun DataBackupView.refreshPromoCard(deviceId: String) {
    CoroutineScope(Dispatchers.IO).launch {
        val record = try {
            BackupRecordStore.getInstance(resContext).load(deviceId)
        } catch (e: Exception) {
            TransferLog.w("DataBackupView", "refreshPromoCard: 加载备份记录失败: ${e.message}")
            null
        }
        // Sums item sizes across photos and videos, e.g. 100 + 200 + 300 = 600. A missing record
        // or a failed load yields 0, which hides the card.
        val totalSize = record?.let { (it.photos + it.videos).map { item -> item.size }.sum() } ?: 0L
        // The load runs on IO, so views are touched only after switching back to Main.
        withContext(Dispatchers.Main) {
            if (totalSize > 0L) {
                cleanupSizeText.text = formatReleaseSize(totalSize)
                promoCard.visibility = View.VISIBLE
                // Reported only when the card becomes visible.
                TransferReport.report("tf_free_space_entrance")
            } else {
                promoCard.visibility = View.GONE
            }
        }
    }
}

/**
 * 活动规则弹窗：两个关闭按钮会上报关闭点击，背景区域只关闭弹窗
 */
internal fun DataBackupView.showActivityRuleDialog(
    dialog: Dialog,
    closeButton: View,
    confirmButton: View,
    backgroundView: View
) {
    closeButton.setOnClickListener {
        TransferReport.report("tf_activity_rule_close_click")
        dialog.dismiss()
    }
    confirmButton.setOnClickListener {
        TransferReport.report("tf_activity_rule_close_click")
        dialog.dismiss()
    }
    // Background taps dismiss without reporting the close event.
    backgroundView.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}

/**
 * 延迟 1 秒后，若仍有待展示的保活引导，则在当前栈顶 Activity 上展示
 */
internal fun DataBackupView.tryShowBackgroundPermissionGuide() {
    CoroutineScope(Dispatchers.Main).launch {
        delay(1000L)
        // Checked after the delay, so a trigger cleared during that second, or no resumed
        // activity, shows nothing.
        val trigger = DataBackupView.pendingKeepAliveGuideTrigger ?: return@launch
        val topResumedActivity = RemoteTransferImpl.me?.topResumedActivity ?: return@launch
        TransferLog.d(
            "DataBackupView",
            "\ud83d\udee1\ufe0f [keep-alive] 兜底 flush: 当前栈顶 ${topResumedActivity.javaClass.simpleName}, trigger=$trigger"
        )
        DataBackupView.tryFlushPendingKeepAliveGuideOn(topResumedActivity)
    }
}
