package com.tencent.ep.transferui.media

import android.content.Context
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.RemoteTransferImpl
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Every field of the companion object is shared by all instances, so only one backup run's state
 * is held at a time.
 */
class MediaBackupManager private constructor(private val context: Context) {

    companion object {
        private const val TAG = "MediaBackupManager"

        /**
         * Holds the running orchestrator only for the duration of runHttpsMediaBackup; it is
         * nulled in finally.
         */
        @Volatile private var sActiveHttpsOrchestrator: HttpsBackupOrchestrator? = null

        // 首次部分备份后，范围外内容留给下次自动备份补传前的冷却截止时间
        @Volatile private var sBackfillCooldownUntilMs: Long = 0L

        /**
         * Reset to false at the end of every HTTPS run, whatever the outcome.
         */
        internal val sIsBackupInProgress = AtomicBoolean(false)

        @Volatile internal var sCurrentBackupId: String = ""

        @Volatile internal var sCurrentBackupType: String = "full"
        @Volatile internal var sCurrentIsFirstBackup: Boolean = false
        @Volatile internal var sCurrentBackupStartTime: Long = 0L
        @Volatile internal var sFunnelPlannedBytes: Long = 0L

        @Volatile internal var sReportTrigger: BackupHistoryStore.BackupTrigger = BackupHistoryStore.BackupTrigger.AUTO

        // 非 null 时覆盖本次备份记录的总大小
        @Volatile private var sHistoryOverrideTotalSize: Long? = null

        @Volatile internal var sCurrentPhotos: List<MediaItem> = emptyList()
        @Volatile internal var sCurrentVideos: List<MediaItem> = emptyList()

        @Volatile
        private var sPausedPhotos: List<MediaItem> = emptyList()

        @Volatile
        private var sPausedVideos: List<MediaItem> = emptyList()

        @Volatile internal var sLastProgress: BackupProgressInfo? = null

        @Volatile
        internal var sLastCompletionResult: BackupCompletionResult? = null

        // HTTPS 暂停时已传的文件数 / 字节数
        @Volatile internal var sHttpsPartialFiles: Long = 0L
        @Volatile internal var sHttpsPartialBytes: Long = 0L
    }

    /**
     * Every path (paused, failed, succeeded, exception) sets sLastCompletionResult before calling
     * listener.onBackupComplete. The finally block always clears the in-progress flag, current id
     * and current lists.
     */
    fun runHttpsMediaBackup(
        backupId: String,
        pcDeviceId: String,
        photos: List<MediaItem>,
        videos: List<MediaItem>,
        allPhotos: List<MediaItem>,
        allVideos: List<MediaItem>,
        firstBackupScope: BackupScope,
        totalFileCount: Int,
        totalSize: Long,
        remoteTransfer: RemoteTransferImpl,
        listener: BackupListener
    ) {
        listener.onLog("========== HTTPS 直传备份 ==========")
        sCurrentBackupType = "https"
        val orch = HttpsBackupOrchestrator(context).also {
            sActiveHttpsOrchestrator = it
        }

        var success = false
        try {
            // Partial reporting is turned off only for AUTO-triggered runs.
            val enablePartialReport =
                sReportTrigger != BackupHistoryStore.BackupTrigger.AUTO

            val result = orch.run(
                backupId = backupId,
                pcDeviceId = pcDeviceId,
                photos = photos,
                videos = videos,
                enablePartialReport = enablePartialReport,
                isFirstBackup = sCurrentIsFirstBackup,
                onLog = { listener.onLog(it) },
                onProgress = { listener.onLog(it) },
                onStageChange = { listener.onLog(it) }
            )

            // 错误码 9（PC 磁盘满）且失败时标记熔断
            if (result.errorCode == 9 && !result.success) {
                // The disk-full mark is set only when error code 9 comes with a failed result. A
                // MANUAL trigger clears it on any other outcome.
                PcDiskFullGuard.mark(pcDeviceId)
            } else if (sReportTrigger == BackupHistoryStore.BackupTrigger.MANUAL) {
                // 手动点同步表示用户主动重试，清熔断让后续备份可以尝试
                PcDiskFullGuard.clear(pcDeviceId)
            }

            // 用户暂停标志或 orchestrator 返回的 paused 任一为 true 即视为暂停
            val isPause =
                consumeUserPausedFlag() || result.paused

            if (isPause) {
                TransferLog.i(TAG, "⏸ HTTPS 备份已暂停: successFiles=${result.successFiles}")
                listener.onLog("⏸ 已暂停传输（续传时按 manifest 去重跳过已传文件）")
                // Negative counts from the orchestrator are clamped to 0.
                sHttpsPartialFiles = result.successFiles.toLong().coerceAtLeast(0L)
                sHttpsPartialBytes = result.totalBytes.coerceAtLeast(0L)
                val endReason = result.endReason
                // A blank endReason becomes "cancel", and an errorCode of 0 is reported as state
                // 7. unfinishedBytes is attempted minus sent, floored at 0: 500 attempted and 320
                // sent gives 180.
                sLastCompletionResult = BackupCompletionResult(
                    success = false,
                    message = "PAUSED",
                    lastProgress = sLastProgress,
                    httpsUploaded = sHttpsPartialFiles > 0L,
                    httpsUploadedCount = sHttpsPartialFiles,
                    httpsTransferredBytes = sHttpsPartialBytes,
                    successFiles = sHttpsPartialFiles,
                    failedFiles = result.failedFiles.toLong(),
                    successPhotoCount = result.successPhotoCount.toLong(),
                    successVideoCount = result.successVideoCount.toLong(),
                    isHttps = true,
                    totalCount = totalFileCount.toLong(),
                    skippedFiles = result.skippedFiles.toLong(),
                    damagedFiles = result.damagedFiles.toLong(),
                    skippedBytes = result.skippedBytes,
                    estimatedBackfillCount = result.pendingFiles.toLong(),
                    totalPhotoCount = photos.size,
                    totalVideoCount = videos.size,
                    backupType = sCurrentBackupType,
                    isFirstBackup = sCurrentIsFirstBackup,
                    backupStartTime = sCurrentBackupStartTime,
                    reportTrigger = triggerDimension(),
                    endReason = if (endReason.isBlank()) "cancel" else endReason,
                    reportStateCode = if (result.errorCode != 0) result.errorCode else 7,
                    systemAvgSpeedMBps = result.speedMBps,
                    systemUsedBytes = result.totalBytes,
                    durationMs = result.durationMs,
                    systemPlannedBytes = result.attemptedBytes.takeIf { it > 0L } ?: sFunnelPlannedBytes,
                    systemFinishedBytes = result.totalBytes,
                    backupId = backupId,
                    reportHttpCode = result.reportHttpCode,
                    reportErrorMsg = if (result.reportErrorMsg.isBlank()) result.message else result.reportErrorMsg,
                    reportSubReason = result.reportSubReason,
                    unfinishedBytes = (result.attemptedBytes - result.totalBytes).coerceAtLeast(0L)
                )
                listener.onBackupComplete(false, "PAUSED")
                // Returning here skips the signature and record updates. The finally block still
                // runs with success still false, so the paused photo and video lists are kept for
                // resuming.
                return
            }

            success = result.success
            val successFiles = result.successFiles
            if (!success) {
                // "partial" needs at least one success and at least one failure. Three successes
                // with zero failures on an unsuccessful result still count as "fail".
                val outcome = if (result.successFiles > 0) {
                    if (result.failedFiles > 0) "partial" else "fail"
                } else {
                    "fail"
                }
                var endReason = result.endReason
                if (endReason.isBlank()) {
                    endReason = if (result.networkAborted) "disconnect" else "error"
                }
                // An errorCode of 0 is replaced by 8 when the network aborted and by 6 otherwise.
                // A non-zero code is passed through unchanged.
                val stateCode = if (result.errorCode == 0) {
                    if (result.networkAborted) 8 else 6
                } else {
                    result.errorCode
                }
                sLastCompletionResult = BackupCompletionResult(
                    success = false,
                    message = result.message,
                    lastProgress = sLastProgress,
                    uploadedBytes = result.totalBytes,
                    successFiles = result.successFiles.toLong(),
                    failedFiles = result.failedFiles.toLong(),
                    successPhotoCount = result.successPhotoCount.toLong(),
                    successVideoCount = result.successVideoCount.toLong(),
                    isHttps = true,
                    totalCount = totalFileCount.toLong(),
                    skippedFiles = result.skippedFiles.toLong(),
                    damagedFiles = result.damagedFiles.toLong(),
                    skippedBytes = result.skippedBytes,
                    estimatedBackfillCount = result.pendingFiles.toLong(),
                    totalPhotoCount = photos.size,
                    totalVideoCount = videos.size,
                    backupType = sCurrentBackupType,
                    isFirstBackup = sCurrentIsFirstBackup,
                    backupStartTime = sCurrentBackupStartTime,
                    plannedCount = totalFileCount.toLong(),
                    finishedCount = result.successFiles.toLong(),
                    outcome = outcome,
                    failedStage = "upload",
                    reportTrigger = triggerDimension(),
                    endReason = endReason,
                    reportStateCode = stateCode,
                    systemAvgSpeedMBps = result.speedMBps,
                    systemUsedBytes = result.totalBytes,
                    durationMs = result.durationMs,
                    systemPlannedBytes = result.attemptedBytes.takeIf { it > 0L } ?: sFunnelPlannedBytes,
                    systemFinishedBytes = result.totalBytes,
                    backupId = backupId,
                    reportHttpCode = result.reportHttpCode,
                    reportErrorMsg = if (result.reportErrorMsg.isBlank()) result.message else result.reportErrorMsg,
                    reportSubReason = result.reportSubReason,
                    unfinishedBytes = (result.attemptedBytes - result.totalBytes).coerceAtLeast(0L)
                )
                // On failure, the history total is the number of bytes actually sent, not the
                // planned totalSize.
                sHistoryOverrideTotalSize = result.totalBytes

                // 失败文件全部是损坏文件且非网络中断：按已完成处理签名与备份记录
                val onlyDamagedFailed = result.failedFiles > 0 &&
                    result.damagedFiles == result.failedFiles &&
                    !result.networkAborted
                // Requires at least one failure. Zero failures with zero damaged files does not
                // qualify, even though the two counts are equal.
                if (onlyDamagedFailed) {
                    try {
                        // For a partial first-backup scope, the signature covers only this round's
                        // lists. The 30 s cooldown starts from now.
                        if (firstBackupScope != BackupScope.ALL) {
                            updateMediaSignature(pcDeviceId, photos, videos)
                            sBackfillCooldownUntilMs = System.currentTimeMillis() + 30000L
                            TransferLog.i(
                                TAG,
                                "首次部分备份(scope=$firstBackupScope) 损坏收口：签名按本轮清单更新，" +
                                    "范围外留给下次自动备份补传（冷却 30s）"
                            )
                        } else {
                            updateMediaSignature(pcDeviceId, allPhotos, allVideos)
                        }
                    } catch (e: Exception) {
                        // Signature and record writes sit in separate try blocks, so a failure in
                        // one still lets the other run.
                        TransferLog.e(TAG, "HTTPS 损坏收口签名更新失败: ${e.message}", e)
                    }
                    try {
                        // With an empty pcDeviceId no record is written, whatever the scope.
                        if (pcDeviceId.isNotEmpty()) {
                            if (firstBackupScope == BackupScope.ALL) {
                                BackupRecordStore.getInstance(context)
                                    .save(pcDeviceId, photos, videos)
                            } else {
                                TransferLog.i(
                                    TAG,
                                    "首次部分备份(scope=$firstBackupScope) 损坏收口：跳过 BackupRecordStore 写入，避免未备份照片被标成已备份"
                                )
                            }
                        }
                    } catch (e: Exception) {
                        TransferLog.e(TAG, "HTTPS 损坏收口备份记录失败: ${e.message}", e)
                    }
                }
                listener.onBackupComplete(false, result.message)
            } else {
                // 以上次备份记录为基准计算本轮增量；无记录或出错时按全量计
                val (incPhotos, incVideos) = try {
                    val record = if (pcDeviceId.isNotEmpty()) {
                        BackupRecordStore.getInstance(context).load(pcDeviceId)
                    } else {
                        null
                    }
                    TransferLog.i(
                        TAG,
                        "[埋点诊断] HTTPS 增量计算: pcDevId=${pcDeviceId.take(8)}, lastRecord=${record != null}, " +
                            "lastPhotos=${record?.photos?.size ?: -1}, lastVideos=${record?.videos?.size ?: -1}, " +
                            "currentPhotos=${photos.size}, currentVideos=${videos.size}"
                    )
                    if (record != null) {
                        val lastPhotoIds = record.photos.map { it.id }.toHashSet()
                        val lastVideoIds = record.videos.map { it.id }.toHashSet()
                        val photoCount = photos.count { it.id !in lastPhotoIds }
                        val videoCount = videos.count { it.id !in lastVideoIds }
                        TransferLog.i(
                            TAG,
                            "[埋点诊断] HTTPS 增量结果: incPhotos=$photoCount, incVideos=$videoCount"
                        )
                        photoCount to videoCount
                    } else {
                        TransferLog.i(
                            TAG,
                            "[埋点诊断] HTTPS 无历史记录，增量=全量: photos=${photos.size}, videos=${videos.size}"
                        )
                        photos.size to videos.size
                    }
                } catch (e: Exception) {
                    TransferLog.w(TAG, "HTTPS 增量计算失败，回退全量: ${e.message}")
                    photos.size to videos.size
                }

                val endReason = result.endReason
                sLastCompletionResult = BackupCompletionResult(
                    success = true,
                    message = result.message,
                    lastProgress = sLastProgress,
                    uploadedCount = successFiles.toLong(),
                    uploadedBytes = result.totalBytes,
                    successFiles = result.successFiles.toLong(),
                    failedFiles = result.failedFiles.toLong(),
                    successPhotoCount = result.successPhotoCount.toLong(),
                    successVideoCount = result.successVideoCount.toLong(),
                    isHttps = true,
                    nothingToUpload = result.successFiles == 0 && result.failedFiles == 0,
                    totalCount = totalFileCount.toLong(),
                    skippedFiles = result.skippedFiles.toLong(),
                    damagedFiles = result.damagedFiles.toLong(),
                    skippedBytes = result.skippedBytes,
                    estimatedBackfillCount = result.pendingFiles.toLong(),
                    totalPhotoCount = photos.size,
                    totalVideoCount = videos.size,
                    uploadPhotos = incPhotos,
                    uploadVideos = incVideos,
                    backupType = sCurrentBackupType,
                    isFirstBackup = sCurrentIsFirstBackup,
                    backupStartTime = sCurrentBackupStartTime,
                    plannedCount = totalFileCount.toLong(),
                    finishedCount = successFiles.toLong(),
                    outcome = if (result.failedFiles == 0) "success"
                    else if (result.successFiles > 0) "partial" else "fail",
                    failedStage = if (result.failedFiles == 0) "none" else "upload",
                    reportTrigger = triggerDimension(),
                    endReason = if (endReason.isBlank()) "success" else endReason,
                    reportStateCode = result.errorCode,
                    systemAvgSpeedMBps = result.speedMBps,
                    systemUsedBytes = if (result.totalBytes > 0L) result.totalBytes else totalSize,
                    durationMs = result.durationMs,
                    systemPlannedBytes = result.attemptedBytes.takeIf { it > 0L } ?: sFunnelPlannedBytes,
                    systemFinishedBytes = result.totalBytes,
                    backupId = backupId,
                    reportHttpCode = result.reportHttpCode,
                    reportErrorMsg = if (result.reportErrorMsg.isBlank()) result.message else result.reportErrorMsg,
                    reportSubReason = result.reportSubReason,
                    unfinishedBytes = (result.attemptedBytes - result.totalBytes).coerceAtLeast(0L)
                )

                // Errors are logged and not rethrown, so a signature failure does not stop the
                // record save or the completion callback.
                try {
                    if (firstBackupScope != BackupScope.ALL) {
                        updateMediaSignature(pcDeviceId, photos, videos)
                        sBackfillCooldownUntilMs = System.currentTimeMillis() + 30000L
                        TransferLog.i(
                            TAG,
                            "首次部分备份(scope=$firstBackupScope)：签名按已传清单更新，" +
                                "范围外留给下次自动备份补传（冷却 30s）"
                        )
                    } else {
                        updateMediaSignature(pcDeviceId, allPhotos, allVideos)
                    }
                } catch (e: Exception) {
                    TransferLog.e(TAG, "HTTPS 签名更新失败: ${e.message}", e)
                }

                // 非 ALL 的首次部分备份不写 BackupRecordStore
                try {
                    if (pcDeviceId.isNotEmpty()) {
                        if (firstBackupScope == BackupScope.ALL) {
                            BackupRecordStore.getInstance(context)
                                .save(pcDeviceId, photos, videos)
                        } else {
                            TransferLog.i(
                                TAG,
                                "首次部分备份(scope=$firstBackupScope)：跳过 BackupRecordStore 写入，避免污染下一轮增量差集"
                            )
                        }
                    }
                } catch (e: Exception) {
                    TransferLog.e(TAG, "HTTPS 备份记录持久化失败: ${e.message}", e)
                }

                // The backup environment failure is cleared only on a successful result.
                clearBackupEnvFailure()
                // This falls back to totalSize when no bytes were reported, matching
                // systemUsedBytes above.
                sHistoryOverrideTotalSize = if (result.totalBytes > 0L) result.totalBytes else totalSize
                listener.onBackupComplete(true, result.message)
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "HTTPS 备份异常: ${e.message}", e)
            // On an exception every planned file is counted as failed, with state code 6 and
            // endReason "error".
            sLastCompletionResult = BackupCompletionResult(
                success = false,
                message = "HTTPS 备份异常: ${e.message}",
                lastProgress = sLastProgress,
                successFiles = 0L,
                failedFiles = totalFileCount.toLong(),
                successPhotoCount = 0L,
                successVideoCount = 0L,
                isHttps = true,
                totalCount = totalFileCount.toLong(),
                totalPhotoCount = photos.size,
                totalVideoCount = videos.size,
                backupType = sCurrentBackupType,
                isFirstBackup = sCurrentIsFirstBackup,
                backupStartTime = sCurrentBackupStartTime,
                reportTrigger = triggerDimension(),
                endReason = "error",
                reportStateCode = 6
            )
            listener.onBackupComplete(false, "HTTPS 备份异常: ${e.message}")
        } finally {
            // Runs after the paused return as well, so the orchestrator reference and in-progress
            // flag are never left set.
            sActiveHttpsOrchestrator = null
            sIsBackupInProgress.set(false)
            sCurrentBackupId = ""
            sCurrentPhotos = emptyList()
            sCurrentVideos = emptyList()
            // 成功完成后清空暂停时保留的清单
            if (success) {
                sPausedPhotos = emptyList()
                sPausedVideos = emptyList()
            }
            // 收尾：恢复扫描观察
            try { Scanner.resumeObserver() }
            catch (e: Exception) { TransferLog.w(TAG, "HTTPS 收尾 resumeObserver 失败: ${e.message}") }
        }
    }
}
