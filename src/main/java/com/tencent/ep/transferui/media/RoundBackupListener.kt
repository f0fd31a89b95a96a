/*
 * Wraps the outer BackupListener for one backup round. Before forwarding each callback, it updates
 * the shared static fields on MediaBackupManager, the per-device card in BackupStateCenter and the
 * analytics events. The round is identified by thisBackupId, a mutable reference whose id can be
 * set after construction. When that id is non-empty and differs from sCurrentBackupId, progress
 * and pending callbacks are dropped without forwarding. Start resets the report bucket and the
 * card. Progress and pending refresh the card. Completion builds or reuses the completion result,
 * writes the card outcome, records history, reports events and posts a local notification. The
 * outer listener is called last in each callback.
 */
package com.tencent.ep.transferui.media

import android.net.Uri
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.devices.BackupPendingCounter
import com.tencent.ep.transferui.devices.BackupStateCenter
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * 每轮备份的内层包装 listener。
 *
 * 过期轮次（被新轮覆盖）的 `onPendingComputed` / `onBackupProgress` 直接丢弃，
 * 不污染 [MediaBackupManager] 的静态字段；其余回调处理后透传给外层 listener。
 */
class RoundBackupListener internal constructor(
    private val scope: StartMediaBackupScope,
    private val thisBackupId: ObjectRef<String>
) : BackupListener {

    /**
     * 当前 listener 是否为过期轮次（被新轮覆盖）。
     * 未启动（thisBackupId 为空）的保守默认为「不是过期」，让早期回调正常透传。
     */
    private fun isStaleRound(): Boolean =
        thisBackupId.element.isNotEmpty() && MediaBackupManager.sCurrentBackupId != thisBackupId.element

    /**
     * Setting the bucket to -1 makes the round's first progress callback report, because a percent
     * from 0 upward maps to a bucket of at least 0.
     */
    override fun onBackupStart(totalPhotos: Int, totalVideos: Int) {
        // 每轮重置进度上报桶
        MediaBackupManager.sLastProgressReportBucket = -1
        // The trigger is read once and shared by the log line and both start events.
        val trigger = scope.manager.triggerDimension()
        TransferLog.i(
            "MediaBackupManager",
            "[埋点诊断] onBackupStart: totalPhotos=$totalPhotos totalVideos=$totalVideos " +
                "triggerDim=$trigger sReportTrigger=${MediaBackupManager.sReportTrigger.name} " +
                "sCurrentTrigger=${MediaBackupManager.sCurrentTrigger.name}"
        )
        // Both start events carry the same dimensions: the trigger plus first or repeat, taken
        // from sCurrentIsFirstBackup.
        TransferReport.report(
            "tf_backup_start",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "trigger" to trigger,
                    "isFirst" to if (MediaBackupManager.sCurrentIsFirstBackup) "first" else "repeat"
                )
            )
        )
        // "传输开始"事件，与"备份开始"并存
        TransferReport.report(
            "tf_transfer_start",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "trigger" to trigger,
                    "isFirst" to if (MediaBackupManager.sCurrentIsFirstBackup) "first" else "repeat"
                )
            )
        )

        // 新批次启动，角标进度归零
        val key = scope.manager.connectedDeviceIdForBackup()
        // With no connected device id the card reset is skipped, but the outer listener is still
        // notified.
        if (key != null) {
            BackupStateCenter.onProgress(key, completedFiles = 0, totalFiles = 0, progress = 0)
        }

        scope.outerListener.onBackupStart(totalPhotos, totalVideos)
    }

    override fun onBackupProgress(progress: BackupProgressInfo) {
        // A round is stale only if its id is set and is no longer current; an empty id passes, so
        // callbacks that arrive before the id is assigned still go through.
        if (isStaleRound()) {
            TransferLog.d(
                "MediaBackupManager",
                "丢弃迟到进度: round=${thisBackupId.element.take(8)} " +
                    "current=${MediaBackupManager.sCurrentBackupId.take(8)} " +
                    "done=${progress.processedFiles}/${progress.totalFiles}"
            )
            return
        }
        // Stored before the bucket check, so sLastProgress follows every non-stale update and not
        // only the reported ones.
        MediaBackupManager.sLastProgress = progress
        // 进度上报按 10% 粒度
        val bucket = progress.progressPercent.toInt() / 10
        // An event is sent only when the bucket changes, so going from 37% to 39% sends nothing
        // and reaching 40% sends one; falling back to a lower bucket also reports.
        if (bucket != MediaBackupManager.sLastProgressReportBucket) {
            MediaBackupManager.sLastProgressReportBucket = bucket
            TransferReport.report(
                "tf_backup_progress",
                mapOf(
                    "dimension" to TransferEvents.dimOf(
                        "percent" to progress.progressPercent.toInt(),
                        "done" to progress.processedFiles,
                        "total" to progress.totalFiles,
                        "trigger" to scope.manager.triggerDimension()
                    )
                )
            )
        }

        // 刷新角标的文件完成数/总数/百分比
        val key = scope.manager.connectedDeviceIdForBackup()
        // The card receives the Long counts narrowed with toInt and the percent truncated to a
        // whole number.
        if (key != null) {
            BackupStateCenter.onProgress(
                key,
                completedFiles = progress.processedFiles.toInt(),
                totalFiles = progress.totalFiles.toInt(),
                progress = progress.progressPercent.toInt()
            )
        }

        scope.outerListener.onBackupProgress(progress)
    }

    /**
     * Completion is not checked for staleness. It reads the shared static fields as they stand,
     * then writes the card, history, events and notification, and calls the outer listener at the
     * end.
     */
    override fun onBackupComplete(success: Boolean, message: String) {
        TransferLog.i(
            "MediaBackupManager",
            "[埋点诊断] MediaBackupManager.inner.onBackupComplete: " +
                "success=$success message=$message"
        )

        // Read once, so the fallback result, the card counts and the notification all use the same
        // snapshot.
        val progressInfo = MediaBackupManager.sLastProgress
        // 本轮未落盘 completionResult 时，按当前轮次状态构造兜底结果
        val result = MediaBackupManager.sLastCompletionResult
            ?: MediaBackupManager.Companion.BackupCompletionResult(
                success = success,
                message = message,
                finalProgress = progressInfo,
                scannedTotalFiles = MediaBackupManager.sCurrentScanTotalFiles,
                successFiles = progressInfo?.processedFiles ?: 0L,
                failedFiles = if (success) 0L else 1L,
                nothingToTransfer = true,
                reportIsFirstBackup = MediaBackupManager.sCurrentIsFirstBackup,
                reportPhotoCount = MediaBackupManager.sCurrentPhotos.size,
                reportVideoCount = MediaBackupManager.sCurrentVideos.size,
                isHttps = true,
                reportTrigger = scope.manager.triggerDimension(),
                reportBackupStartTime = MediaBackupManager.sCurrentBackupStartTime
            )
        // The fallback sets nothingToTransfer and isHttps to true, counts processedFiles as
        // successes and sets failedFiles to 1 only on failure. It is stored back, so later reads
        // of sLastCompletionResult also see it.
        MediaBackupManager.sLastCompletionResult = result

        // 备份结束后清零 partial 快照
        MediaBackupManager.sHttpsPartialFiles = 0L
        // Both partial counters are cleared on every completion, whether it succeeded or not.
        MediaBackupManager.sHttpsPartialBytes = 0L

        // deviceId only backs up an empty sCurrentPcDeviceId; notifyDeviceId is still null if
        // neither source has a value.
        val deviceId = scope.manager.connectedDeviceIdForBackup()
        // 优先用 sCurrentPcDeviceId，为空时退回当前连接的设备
        val notifyDeviceId = MediaBackupManager.sCurrentPcDeviceId.takeIf { it.isNotEmpty() } ?: deviceId

        // 同步写 BackupStateCenter：让卡片状态反映"完成/中断/失败"
        if (notifyDeviceId != null) {
            // An empty connected-device id gives no card update; sCurrentPcDeviceId was already
            // filtered out when empty.
            val cardKey = notifyDeviceId.takeIf { it.isNotEmpty() }
            if (cardKey != null) {
                // On success the card shows the device's manifest count; if fetching it throws,
                // backedUpCount is passed as null.
                if (success) {
                    val totalCount = try {
                        BackupPendingCounter
                            .fetchManifestCount(scope.manager.context, cardKey)
                    } catch (e: Exception) {
                        // 异常视同未知
                        TransferLog.w(
                            "MediaBackupManager",
                            "fetchManifestCount on success failed: ${e.message}"
                        )
                        null
                    }
                    BackupStateCenter.onComplete(
                        deviceId = cardKey,
                        success = true,
                        message = message,
                        backedUpCount = totalCount
                    )
                } else {
                    // 失败场景把 completed/total 写进 StateCenter
                    val successFiles = scope.manager.resolveSuccessFileCount(result)
                    // Example: zero resolved successes with processedFiles 12 gives completedFiles
                    // 12, yet the card still shows failure, because the branch below tests
                    // successFiles and not completedFiles.
                    val completedFiles = if (successFiles > 0L) {
                        successFiles.toInt()
                    } else {
                        progressInfo?.processedFiles?.toInt() ?: 0
                    }
                    // The total comes from the progress snapshot whenever there is one, even 0;
                    // without progress, batchTotalFiles counts only when positive.
                    val knownTotalFiles = if (progressInfo != null) {
                        progressInfo.totalFiles.toInt()
                    } else {
                        result.batchTotalFiles.toInt().takeIf { it > 0 }
                    }
                    // The last fallback is the scanned total, raised to at least completedFiles,
                    // e.g. 5 scanned with 8 completed gives 8.
                    val totalFiles = knownTotalFiles
                        ?: result.scannedTotalFiles.toInt().coerceAtLeast(completedFiles)
                    // 已有成功文件视为"中断"，否则视为"失败"
                    if (successFiles > 0L) {
                        TransferLog.i(
                            "MediaBackupManager",
                            "卡片态=中断 deviceId=${cardKey.take(8)} successFiles=$successFiles " +
                                "msg=${message.take(40)}"
                        )
                        BackupStateCenter.onInterrupted(
                            deviceId = cardKey,
                            completedFiles = completedFiles,
                            totalFiles = totalFiles,
                            message = message
                        )
                    } else {
                        TransferLog.i(
                            "MediaBackupManager",
                            "卡片态=失败 deviceId=${cardKey.take(8)} successFiles=0 " +
                                "msg=${message.take(40)}"
                        )
                        // isPartialFailure is false here because zero successes count as a full
                        // failure.
                        BackupStateCenter.onComplete(
                            deviceId = cardKey,
                            success = false,
                            message = message,
                            isPartialFailure = false,
                            completedFiles = completedFiles,
                            totalFiles = totalFiles
                        )
                    }
                }
            }
        }
        // 判断是否为用户主动点"结束备份"触发的暂停
        val explicitUserEnd = (message == "PAUSED") &&
            MediaBackupManager.consumeEndTransferRequested()

        // Because of &&, the end-request flag is consumed only for a PAUSED message, and any other
        // message clears it here. A PAUSED completion without a pending end request records no
        // history.
        if (message != "PAUSED") {
            // 清掉本轮可能残留的结束请求标记
            MediaBackupManager.clearEndTransferRequested()

            // History needs a current round id; when sCurrentBackupId is empty, nothing is
            // recorded.
            if (MediaBackupManager.sCurrentBackupId.isNotEmpty()) {
                // 持久化本轮备份历史
                scope.manager.recordBackupHistory(MediaBackupManager.sCurrentPcDeviceId, result)
            }
        } else if (explicitUserEnd) {
            // 用户主动结束，记录专属历史
            if (MediaBackupManager.sCurrentBackupId.isNotEmpty()) {
                scope.manager.recordUserEndTransferHistory(result)
            }
        }

        // Runs on every completion; explicitUserEnd separates user-ended pauses from other
        // outcomes.
        MediaBackupManager.reportBackupCompletionEvents(result, explicitUserEnd)

        // 本地完成通知：在历史写入与埋点上报之后分发
        BackupCompleteNotifier.notify(
            context = scope.manager.context,
            deviceId = notifyDeviceId,
            success = success,
            message = message,
            finalProgress = progressInfo,
            deviceName = scope.manager.resolveBackupDeviceName(notifyDeviceId),
            deviceIp = scope.manager.resolveBackupDeviceIp(notifyDeviceId),
            mode = "backup",
            hasNewCompleteSnapshot = result.hasNewCompleteSnapshot,
            completeSnapshotFiles = result.completeSnapshotFiles,
            completeSnapshotBytes = result.completeSnapshotBytes,
            successFiles = result.successFiles,
            failedFiles = result.failedFiles,
            skippedFiles = result.skippedFiles,
            damagedFiles = result.damagedFiles,
            batchTotalFiles = result.batchTotalFiles,
            nothingToTransfer = result.nothingToTransfer
        )

        // The outer listener hears of completion only after state, history, events and
        // notification are all done.
        scope.outerListener.onBackupComplete(success, message)
    }

    override fun onLog(message: String) {
        scope.outerListener.onLog(message)
    }

    override fun onScanProgress(scannedCount: Int) {
        scope.outerListener.onScanProgress(scannedCount)
    }

    /**
     * A stale round leaves sCurrentPendingFiles and the card untouched and does not call the outer
     * listener.
     */
    override fun onPendingComputed(pendingFiles: Int, pendingPhotos: Int, pendingVideos: Int) {
        // 过期轮次丢弃
        if (isStaleRound()) return

        // 快照最近一轮算出的待传输文件数
        MediaBackupManager.sCurrentPendingFiles = pendingFiles.coerceAtLeast(0)
        TransferLog.i(
            "MediaBackupManager",
            "增量待传数算出: pending=$pendingFiles (photos=$pendingPhotos videos=$pendingVideos) " +
                "scanTotal=${MediaBackupManager.sCurrentScannedCount}"
        )

        // 初始化当前角标快照：完成数归零，总数为待传数
        val key = scope.manager.connectedDeviceIdForBackup()
        // The card total uses the clamped value, so a negative pending shows 0 on the card while
        // the outer listener receives the raw number.
        if (key != null) {
            BackupStateCenter.onProgress(
                key,
                completedFiles = 0,
                totalFiles = MediaBackupManager.sCurrentPendingFiles,
                progress = 0
            )
        }

        scope.outerListener.onPendingComputed(pendingFiles, pendingPhotos, pendingVideos)
    }

    override fun onMigrationDeleteRequest(uris: List<Uri>, photoCount: Int, videoCount: Int) {
        // 迁移删除请求透传给外层
        scope.outerListener.onMigrationDeleteRequest(uris, photoCount, videoCount)
    }
}
