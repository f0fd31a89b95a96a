/*
 * Turns backup callbacks into progress-screen updates on the held activity. Scan and pending-count
 * callbacks feed the preparing hint and the total label; onBackupStart clears every counter,
 * speed/ETA sample and displayed value left from the previous session; progress goes straight to
 * the activity's updateUi; completion either handles a pause or navigates to the result page. View
 * changes made here are posted with runOnUiThread, and most of those posts first check that the
 * activity is not finishing or destroyed.
 */
package com.tencent.ep.transferui.info

import android.net.Uri
import android.widget.Toast
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.media.BackupListener
import com.tencent.ep.transferui.media.BackupProgressInfo
import com.tencent.ep.transferui.media.MediaBackupManager

/**
 * BackupProgressListener — 传输回调监听。
 *
 * 通过 [activity] 引用访问 Activity 的所有 property 和 UI 方法。
 */
class BackupProgressListener(private val activity: BackupProgressActivity) : BackupListener {

    override fun onScanProgress(scannedCount: Int) {
        activity.runOnUiThread(Runnable {
            // The Runnable runs later than the callback, so the activity may be closing by then;
            // views are left alone in that case.
            if (activity.isFinishing || activity.isDestroyed) return@Runnable
            if (activity.preparingScan) {
                // The scanned count is not forwarded: the hint gets -1 while scanning and the real
                // pending count later from onPendingComputed.
                activity.showPreparingHint(-1)
            }
        })
    }

    override fun onPendingComputed(pendingFiles: Int, pendingPhotos: Int, pendingVideos: Int) {
        TransferLog.i(
            "BackupProgressActivity",
            "增量待传数: $pendingFiles (照片=$pendingPhotos 视频=$pendingVideos)"
        )
        // Zero keeps the previous total: with pendingFiles = 0 neither lastTotalFiles nor the
        // total label changes, though the preparing hint still receives 0.
        if (pendingFiles > 0) {
            activity.lastTotalFiles = pendingFiles.toLong()
        }
        activity.runOnUiThread(Runnable {
            if (activity.isFinishing || activity.isDestroyed) return@Runnable
            if (pendingFiles > 0) {
                activity.tvTotal.text = activity.getString(
                    R.string.transferui_progress_count_total_format, pendingFiles
                )
            }
            if (activity.preparingScan) {
                activity.showPreparingHint(pendingFiles)
            }
        })
    }

    override fun onBackupStart(totalPhotos: Int, totalVideos: Int) {
        TransferLog.d("BackupProgressActivity", "传输开始: 照片=$totalPhotos, 视频=$totalVideos")
        // 新会话开始：重置节流与排队切换状态，避免上一次会话残留导致首帧不显示
        activity.lastThumbnailName = null
        activity.lastStableCurrentFile = null
        activity.pendingCurrentFile = null
        activity.pendingCurrentFileAtMs = 0L
        activity.lastProgressFilesForSwitch = 0L
        activity.lastProcessedFiles = 0L
        activity.lastProcessedBytes = 0L
        // These session fields are cleared on the callback thread immediately, while the
        // view-related state further down is cleared only when the posted Runnable runs.
        activity.lastTotalFiles = 0L
        activity.lastTotalBytes = 0L
        activity.lastSpeedSampleBytes = -1L
        activity.lastSpeedSampleTimeMs = 0L
        activity.displayedSpeedBps = 0.0
        activity.etaSampleBytes = -1L
        activity.etaSampleTimeMs = 0L
        activity.etaSpeedBps = 0.0
        activity.displayedEtaSec = -1L
        activity.runOnUiThread(Runnable {
            // If the activity is closing, the view state below is not reset at all.
            if (activity.isFinishing || activity.isDestroyed) return@Runnable
            activity.stopRotation()
            activity.preparingScan = false
            activity.tvPreparingText.visibility = android.view.View.GONE
            // Clear all prior state so first progress shows dashes,
            // and reset throttle so the first onBackupProgress fires a full refresh.
            activity.lastProgressBindingMs = 0L
            activity.lastTransferStatusMessage = null
            activity.lastCurrentFile = ""
            activity.displayedTransferStatus = ""
            activity.displayedCurrentFile = ""
            activity.isFirstProgress = true
            // Reset speed/ETA smoothing state
            activity.speedEma = 0.0
            activity.lastSmoothedEtaSec = 0L
            // ETA stability is timed from when this Runnable runs, not from the callback itself.
            activity.etaStableSinceMs = System.currentTimeMillis()
            activity.ivThumbnail.setImageResource(R.drawable.transferui_ic_thumb_placeholder)
            activity.tvStage.text = "准备开始传输"
            activity.tvStart.text = activity.getString(R.string.transferui_progress_count_start_format, 0)
            // Overwrites any total shown by onPendingComputed with 0, matching lastTotalFiles
            // being reset above.
            activity.tvTotal.text = activity.getString(R.string.transferui_progress_count_total_format, 0)
            activity.tvSpeed.text = activity.getString(R.string.transferui_progress_speed_format, "-- MB/S")
            activity.updateTransferStatusUi("已准备好，开始传输…")
            activity.updateCurrentFileText("首项：等待中…")
            activity.updateProgressUi(0)
        })
    }

    override fun onBackupProgress(progress: BackupProgressInfo) {
        // Unlike the other callbacks, no UI-thread post or finishing check happens here; updateUi
        // is called on whatever thread delivers the callback.
        activity.updateUi(progress)
    }

    override fun onBackupComplete(success: Boolean, message: String) {
        TransferLog.i("BackupProgressActivity", "[埋点诊断] onBackupComplete: success=" + success +
                ", message=" + message + ", isPageForeground=" + activity.isPageForeground +
                ", isFinishing=" + activity.isFinishing + ", isDestroyed=" + activity.isDestroyed)
        activity.runOnUiThread(Runnable {
            // PAUSED：若用户已确认结束传输则跳转结束结果页，否则提示已暂停
            if (!success && "PAUSED" == message) {
                // Decides between leaving for the end-transfer result page and staying on this
                // screen with the buttons switched to the paused state.
                if (activity.endTransferConfirmed) {
                    activity.navigateToEndTransferResult()
                } else {
                    Toast.makeText(activity, "已暂停传输", Toast.LENGTH_SHORT).show()
                    activity.applyBtnState(BackupProgressActivity.BtnState.PAUSED)
                }
                return@Runnable
            }
            // 从 MediaBackupManager 静态变量取最近一次完成结果
            val cr = MediaBackupManager.getLastCompletionResult()
            activity.navigateToCompletionResult(
                success, message, cr?.finalProgress, "listener"
            )
        })
    }

    override fun onLog(message: String) {
        TransferLog.d("BackupProgressActivity", "传输日志: $message")
    }

    override fun onMigrationDeleteRequest(uris: List<Uri>, photoCount: Int, videoCount: Int) {
        activity.runOnUiThread(Runnable {
            Toast.makeText(activity, "迁移完成，可在设备详情清理本地副本", Toast.LENGTH_LONG).show()
        })
    }
}
