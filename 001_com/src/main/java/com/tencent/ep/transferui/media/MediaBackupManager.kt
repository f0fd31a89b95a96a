package com.tencent.ep.transferui.media

import android.content.Context
import android.content.SharedPreferences
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.devices.BackupStateCenter
import com.tencent.ep.transferui.devices.DeviceCardStateStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class MediaBackupManager(internal val context: Context) {

    /**
     * All backup state here is process-wide and shared by every instance, not per manager.
     */
    companion object {
        private const val TAG = "MediaBackupManager"
        private const val PREF_NAME = "media_backup_prefs"
        private const val KEY_LAST_MEDIA_SIGNATURE_PREFIX = "last_media_signature_"
        private const val MEDIA_SOURCE_PREFIX = "/Media"

        private const val RESTORE_SILENCE_DURATION = 3000L
        private const val BACKFILL_COOLDOWN_MS = 30_000L
        private const val BACKUP_ENV_FAILURE_BACKOFF_MS = 30_000L

        const val PC_DISK_FULL_MARKER = "PC_DISK_FULL"
        const val USER_END_TRANSFER_HISTORY_MARKER = "USER_END_TRANSFER"

        // ✅ 恢复完成后的静默截止时间
        @Volatile private var sRestoreSilenceUntil = 0L
        @Volatile private var sBackfillCooldownUntilMs = 0L

        // ✅ 用户暂停标志
        @Volatile private var sUserPaused = false
        @Volatile private var sEndTransferRequested = false
        @Volatile private var sAutoBackupSuppressedBySetup = false
        /** 当前活动的 HTTPS 备份编排器。 */
        @Volatile private var sActiveHttpsOrchestrator: HttpsBackupOrchestrator? = null

        /** 最近一次备份环境失败的时间与原因。 */
        @Volatile private var sLastEnvFailureAt: Long = 0L
        @Volatile private var sLastEnvFailureReason: String = ""

        private val sAutoBackupSuppressedUntilRestart = ConcurrentHashMap<String, Boolean>()

        // ✅ 暂停前保存的队列，用于恢复
        @Volatile private var sPausedPhotos: List<MediaItem> = emptyList()
        @Volatile private var sPausedVideos: List<MediaItem> = emptyList()

        /** 写入备份历史时覆盖总大小（用后清空）。 */
        @Volatile
        private var sHistoryOverrideTotalSize: Long? = null

        @Volatile internal var sMobileIpsAtFunnelStart: String = ""  // 漏斗开始时的移动网络 IP 快照

        @Volatile private var sInstance: MediaBackupManager? = null

        private val sHistoryChangedListeners = CopyOnWriteArrayList<(String) -> Unit>()

        internal val sIsRestoring = AtomicBoolean(false)
        internal val sIsBackupInProgress = AtomicBoolean(false)

        // ✅ 当前备份信息（用于漏斗和完成时记录）
        @Volatile internal var sCurrentBackupId: String = ""
        @Volatile internal var sCurrentBackupType: String = "full"
        /** 本轮备份的触发来源，写入备份历史。 */
        @Volatile internal var sCurrentTrigger: BackupHistoryStore.BackupTrigger = BackupHistoryStore.BackupTrigger.MANUAL
        @Volatile internal var sReportTrigger: BackupHistoryStore.BackupTrigger = BackupHistoryStore.BackupTrigger.AUTO
        @Volatile internal var sCurrentPcDeviceId: String = ""
        /** 本轮备份开始时的待备份文件数 */
        @Volatile internal var sCurrentPendingFiles: Int = 0
        @Volatile internal var sCurrentResumed = false

        @Volatile internal var sTransStartNewReported: Boolean = false
        @Volatile internal var sTransBackgroundNewReported: Boolean = false
        @Volatile internal var sTransEndNewReported: Boolean = false

        @Volatile internal var sCurrentScope: BackupScope = BackupScope.ALL

        // ✅ 当前待备份数据
        @Volatile internal var sCurrentPhotos: List<MediaItem> = emptyList()
        @Volatile internal var sCurrentVideos: List<MediaItem> = emptyList()

        /** 上次上报的进度百分比桶 */
        @Volatile internal var sLastProgressReportBucket = -1

        /** 上一次备份的完成结果 */
        @Volatile internal var sLastCompletionResult: Companion.BackupCompletionResult? = null

        @Volatile internal var sLastProgress: BackupProgressInfo? = null

        @Volatile internal var sCurrentIsFirstBackup = false
        @Volatile internal var sNetworkChangedDuringBackup = false
        @Volatile internal var sNetworkLostDuringBackup = false
        @Volatile internal var sNetworkFunnelFlagsResolved = false

        /** 本轮备份开始时间戳 */
        @Volatile internal var sCurrentBackupStartTime: Long = 0
        @Volatile internal var sCurrentScannedCount: Int = 0
        /** 本轮扫描总文件数 */
        @Volatile internal var sCurrentScanTotalFiles: Long = 0L
        /** 完成结果的 UI 待展示 */
        @Volatile internal var sCompletionUiPending = false
        /** 业务漏斗：本轮计划备份的数量与字节 */
        @Volatile internal var sFunnelPlannedPhotos: Int = 0
        @Volatile internal var sFunnelPlannedVideos: Int = 0
        @Volatile internal var sFunnelPlannedFiles: Long = 0
        @Volatile internal var sFunnelPlannedBytes: Long = 0
        /** HTTPS 备份中途中断时已传输的部分统计。 */
        @Volatile internal var sHttpsPartialFiles: Long = 0L
        @Volatile internal var sHttpsPartialBytes: Long = 0L
    }

    private var autoBackupEnabled = false

    init {
        // ✅ 初始化 BackupStateCenter
        BackupStateCenter.attachContext(context)
        // ✅ 初始化 DeviceCardStateStore（状态持久化）
        DeviceCardStateStore.init(context)
        // ✅ 初始化 PcDiskFullGuard
        PcDiskFullGuard.init(context)
    }

    /**
     * Property initializers and init blocks run in declaration order, so sharedPrefs is not yet
     * set while the init block above runs.
     */
    private val sharedPrefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /** 由数量与最新修改时间计算媒体签名。 */
    private fun calculateSignature(photos: List<MediaItem>, videos: List<MediaItem>): String {
        val pc = photos.size
        val photoLatest = latestByModTime(photos)
        val photoLatestModTime = photoLatest?.modTime ?: 0L
        
        val vc = videos.size
        val videoLatest = latestByModTime(videos)
        val videoLatestModTime = videoLatest?.modTime ?: 0L

        var idHash = 0L
        // 简单的 Hash 混合，不需要每个ID都算，太耗时。只算数量+最新时间通常就够了。
        idHash = idHash * 31 + pc
        idHash = idHash * 31 + vc
        
        // ✅ 计算签名字符串
        val signature = "$pc:$vc:$photoLatestModTime:$videoLatestModTime:${idHash.toString(16)}"
        
        // ✅ 打印计算签名的详细数据
        TransferLog.d(TAG, "📊 计算签名详情:")
        TransferLog.d(TAG, "  照片: count=$pc, 最新=${photoLatest?.name}(time=$photoLatestModTime)")
        TransferLog.d(TAG, "  视频: count=$vc, 最新=${videoLatest?.name}(time=$videoLatestModTime)")
        
        // 视频较多时只打印前3个和后3个，以及总数（防止日志过多）
        if (videos.size <= 10) {
            videos.forEachIndexed { index, video ->
                TransferLog.d(TAG, "  视频[$index]: ${video.name}, modTime=${video.modTime}, size=${video.size}")
            }
        } else {
            // 只打印前3个和后3个
            videos.take(3).forEachIndexed { index, video ->
                TransferLog.d(TAG, "  视频[$index]: ${video.name}, modTime=${video.modTime}, size=${video.size}")
            }
            // Reached only with more than 10 videos, so the skipped count is positive. With 12
            // videos, indices 0 to 2 and 9 to 11 are printed and 6 are skipped.
            TransferLog.d(TAG, "  ... 省略 ${videos.size - 6} 个 ...")
            videos.takeLast(3).forEachIndexed { index, video ->
                val actualIndex = videos.size - 3 + index
                TransferLog.d(TAG, "  视频[$actualIndex]: ${video.name}, modTime=${video.modTime}, size=${video.size}")
            }
        }
        
        TransferLog.d(TAG, "  签名结果: $signature")
        return signature
    }

    /** 当前连接的 PC 设备 ID；为空白时返回 null。 */
    internal fun connectedDeviceIdForBackup(): String? = sCurrentPcDeviceId.takeIf { it.isNotBlank() }

    private fun getLastMediaSignature(pcDeviceId: String): String {
        // Each PC device has its own key. With no stored signature this returns the empty string.
        return sharedPrefs.getString(KEY_LAST_MEDIA_SIGNATURE_PREFIX + pcDeviceId, "") ?: ""
    }
    
    private val mediaProvider get() = MediaProviderHolder.get()

    /**
     * The flag lives in the companion, so every instance shares one in-progress state.
     */
    private fun isBackupInProgress(): AtomicBoolean = sIsBackupInProgress

    private fun latestByModTime(items: List<MediaItem>): MediaItem? {
        var latest: MediaItem? = null
        for (item in items) {
            // The strict comparison keeps the earliest item among equal modTimes. An empty list
            // returns null, which the signature turns into 0.
            if (latest == null || item.modTime > latest.modTime) {
                latest = item
            }
        }
        return latest
    }

    internal fun recordBackupHistory(
        pcDeviceId: String,
        completion: Companion.BackupCompletionResult
    ) {
        try {
            if (pcDeviceId.isEmpty() || sCurrentBackupId.isEmpty()) {
                TransferLog.w(
                    TAG,
                    "recordBackupHistory: pcDeviceId/backupId 为空，跳过"
                )
                return
            }
            val successCount = resolveSuccessFileCount(completion)
            // Zero-new is either an explicit nothing-to-transfer or a successful run with no
            // transferred and no failed files. Such runs still get a history row, with zero counts
            // and size.
            val isZeroNew = completion.nothingToTransfer ||
                    (completion.success && successCount == 0L && completion.failedFiles == 0L)
            // A run that moved nothing and is not zero-new writes no row.
            if (!isZeroNew && successCount <= 0L) {
                TransferLog.i(
                    TAG,
                    "recordBackupHistory: 无成功文件且非「无新增」，不写历史 msg=${completion.message.take(40)}"
                )
                return
            }
            val photoCount = if (isZeroNew) {
                0
            } else {
                completion.successPhotoCount.coerceAtLeast(0L).toInt()
            }
            val videoCount = if (isZeroNew) {
                0
            } else {
                completion.successVideoCount.coerceAtLeast(0L).toInt()
            }
            if (!isZeroNew && photoCount == 0 && videoCount == 0 && successCount > 0L) {
                TransferLog.w(
                    TAG,
                    "recordBackupHistory: 无 photo/video 拆分，用 successFiles=$successCount 记到照片"
                )
            }
            // When the completion has no photo/video split but files succeeded, the whole count
            // goes to photos so the row is not empty.
            val historyPhotoCount = if (!isZeroNew && photoCount == 0 && videoCount == 0 && successCount > 0L) {
                successCount.toInt()
            } else {
                photoCount
            }
            val historyVideoCount = if (!isZeroNew && photoCount == 0 && videoCount == 0 && successCount > 0L) {
                0
            } else {
                videoCount
            }
            val totalSize = if (isZeroNew) {
                0L
            } else {
                // Size precedence: the one-shot override, then complete snapshot bytes, then
                // incomplete snapshot bytes (each only if positive), then processed bytes from the
                // final progress.
                sHistoryOverrideTotalSize
                    ?: completion.completeSnapshotBytes.takeIf { it > 0L }
                    ?: completion.incompleteSnapshotBytes.takeIf { it > 0L }
                    ?: completion.finalProgress?.processedBytes
                    ?: 0L
            }
            // The override is cleared only once past the early returns, so a skipped call leaves
            // it for the next recorded run.
            sHistoryOverrideTotalSize = null
            TransferLog.i(
                TAG,
                "[审计] recordBackupHistory: backupId=${sCurrentBackupId.take(8)} photoCount=$historyPhotoCount videoCount=$historyVideoCount zeroNew=$isZeroNew successFiles=$successCount failedFiles=${completion.failedFiles} size=$totalSize pcDeviceId=$pcDeviceId trigger=$sCurrentTrigger"
            )
            // The result is always SUCCESS here, including zero-new rows.
            val entry = BackupHistoryStore.BackupHistoryEntry(
                backupId = sCurrentBackupId,
                pairId = pcDeviceId,
                trigger = sCurrentTrigger,
                result = BackupHistoryStore.BackupResult.SUCCESS,
                photoCount = historyPhotoCount,
                videoCount = historyVideoCount,
                totalSize = totalSize.coerceAtLeast(0L),
                timestamp = System.currentTimeMillis(),
                errorMessage = ""
            )
            BackupHistoryStore.getInstance(context).add(pcDeviceId, entry)
            notifyHistoryChanged(pcDeviceId)
        } catch (e: Exception) {
            // Failures are logged and swallowed, so history writing never breaks the caller.
            TransferLog.e(TAG, "记录备份历史失败: ${e.message}", e)
        }
    }

    internal fun recordUserEndTransferHistory(
        completionResult: Companion.BackupCompletionResult
    ) {
        // nothingToTransfer is forced off so an ended transfer counts as zero-new only if it
        // reports success with no transferred and no failed files. If it moved nothing and is not
        // zero-new, no row is written. successFiles is resolved before the copy, so the same
        // fallback order applies.
        recordBackupHistory(
            pcDeviceId = sCurrentPcDeviceId,
            completion = completionResult.copy(
                successFiles = resolveSuccessFileCount(completionResult),
                successPhotoCount = completionResult.successPhotoCount,
                successVideoCount = completionResult.successVideoCount,
                nothingToTransfer = false
            )
        )
    }

    internal fun resolveBackupDeviceIp(deviceId: String): String {
        return resolveDeviceIp(deviceId)
    }

    internal fun resolveBackupDeviceName(deviceId: String): String {
        return resolveDeviceName(deviceId)
    }

    internal fun resolveSuccessFileCount(
        completion: Companion.BackupCompletionResult
    ): Long = when {
        completion.successFiles > 0L -> completion.successFiles
        completion.incompleteSnapshotFiles > 0L -> completion.incompleteSnapshotFiles
        else -> (completion.successPhotoCount + completion.successVideoCount).coerceAtLeast(0L)
    }
}
