package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.RemoteTransferImpl
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class MediaBackupManager private constructor() {

    companion object {

        private val sIsRestoring = AtomicBoolean(false)
        private val sIsBackupInProgress = AtomicBoolean(false)
        private val sAutoBackupSuppressedUntilRestart = ConcurrentHashMap<String, Boolean>()

        @Volatile private var sTransStartNewReported = false
        @Volatile private var sTransEndNewReported = false
        @Volatile private var sTransBackgroundNewReported = false
        @Volatile private var sFunnelPlannedFiles = 0L
        @Volatile private var sFunnelPlannedBytes = 0L
        @Volatile private var sFunnelPlannedPhotos = 0
        @Volatile private var sFunnelPlannedVideos = 0
        @Volatile private var sMobileIpsAtFunnelStart = ""
        @Volatile private var sNetworkLostDuringBackup = false

        @Volatile private var sCurrentTrigger: BackupHistoryStore.BackupTrigger = BackupHistoryStore.BackupTrigger.MANUAL
        @Volatile private var sReportTrigger: BackupHistoryStore.BackupTrigger = BackupHistoryStore.BackupTrigger.AUTO
        @Volatile private var sCurrentPcDeviceId = ""
        @Volatile private var sCurrentBackupStartTime = 0L
        @Volatile private var sCurrentIsFirstBackup = false
        @Volatile private var sCurrentBackupId = ""
        @Volatile private var sLastProgress: BackupProgressInfo? = null

        @Volatile private var sAutoBackupSuppressedBySetup = false

        @Volatile private var sRestoreSilenceUntil: Long = 0L
        @Volatile private var sNetworkChangedDuringBackup = false
        @Volatile private var sNetworkFunnelFlagsResolved = false

        @JvmStatic
        fun suppressAutoBackupUntilProcessRestart(deviceId: String?) {
            if (deviceId.isNullOrBlank()) return
            // putIfAbsent returns null only for the first call per device, so the log line appears
            // once; nothing here ever clears the entry, so suppression lasts for the rest of the
            // process.
            if (sAutoBackupSuppressedUntilRestart.putIfAbsent(deviceId, true) == null) {
                TransferLog.i("MediaBackupManager", "🛑 手动结束传输 → 本进程内抑制自动同步 device=${deviceId.take(8)}")
            }
        }

        @JvmStatic
        fun setAutoBackupSuppressedBySetup(suppressed: Boolean) {
            // This only records the flag. Polling code elsewhere reads it to skip auto backup
            // while the pairing page is shown.
            sAutoBackupSuppressedBySetup = suppressed
            TransferLog.i(
                "MediaBackupManager",
                if (suppressed) "配对页展示：抑制自动备份轮询" else "配对页结束：恢复自动备份轮询",
            )
        }

        @JvmStatic
        fun setBackupTrigger(trigger: BackupHistoryStore.BackupTrigger) {
            // Both the current trigger and the trigger used for reports are overwritten together.
            sCurrentTrigger = trigger
            sReportTrigger = trigger
        }

        @JvmStatic
        fun setRestoreStateStatic(isRestoring: Boolean) {
            sIsRestoring.set(isRestoring)
            if (isRestoring) {
                Scanner.pauseObserver()
                TransferLog.i("MediaBackupManager", "进入还原状态，暂停自动备份（static）")
            } else {
                // The 3 s deadline is written before the observer resumes, so it is already in
                // place when observed changes start arriving again.
                sRestoreSilenceUntil = System.currentTimeMillis() + 3_000L
                Scanner.resumeObserver()
                TransferLog.i("MediaBackupManager", "还原完成，设置 3 秒静默期（static）")
            }
        }

        @JvmStatic
        fun reportTransStartNew(pendingFiles: Int, pendingBytes: Long, pendingPhotos: Int, pendingVideos: Int) {
            // Only the first call of a round reports. Later calls return without touching the
            // planned totals or the IP snapshot.
            if (sTransStartNewReported) return
            sTransStartNewReported = true
            // Negative inputs are clamped to 0, so the planned totals are never negative.
            sFunnelPlannedFiles = pendingFiles.toLong().coerceAtLeast(0L)
            sFunnelPlannedBytes = pendingBytes.coerceAtLeast(0L)
            sFunnelPlannedPhotos = pendingPhotos.coerceAtLeast(0)
            sFunnelPlannedVideos = pendingVideos.coerceAtLeast(0)
            // These flags are reset so that resolveNetworkFunnelFlags compares against the IPs
            // captured just below.
            sNetworkLostDuringBackup = false
            sNetworkChangedDuringBackup = false
            sNetworkFunnelFlagsResolved = false
            // Any failure while reading local IPs leaves the snapshot empty.
            // resolveNetworkFunnelFlags then never flags a change, only a loss.
            sMobileIpsAtFunnelStart = runCatching {
                val remote = RemoteTransferImpl.me
                remote?.manager?.refreshLocalDevice()
                remote?.localDevice?.ipList.orEmpty().joinToString(",")
            }.getOrDefault("")
            // Any dimension other than "auto" is reported as "manual".
            val triggerDim = if (triggerDimensionStatic() == "auto") "auto" else "manual"
            val backupType = if (sCurrentIsFirstBackup) "first" else "repeat"
            val startFields = TransferBackupReportEnv.TaskFields(
                triggerDim,
                backupType,
                sCurrentBackupId,
                sFunnelPlannedFiles,
                sFunnelPlannedBytes,
                sFunnelPlannedPhotos,
                sFunnelPlannedVideos,
                0L,
                0L,
                0L,
                0L,
                "0",
                "0.00",
            )
            TransferReport.report(
                "tf_trans_start_new",
                mapOf("dimension" to TransferBackupReportEnv.commonDim(sCurrentPcDeviceId, startFields)),
            )
            TransferLog.i("MediaBackupManager", "[埋点] TRANS_START_NEW backupId=${sCurrentBackupId.take(8)} files=$pendingFiles bytes=$pendingBytes")
        }

        @JvmStatic
        fun reportTransBackgroundNew() {
            // Background is reported at most once per round. It needs TRANS_START_NEW already
            // sent, no End yet, and a backup still running.
            if (!sTransStartNewReported) {
                TransferLog.i("MediaBackupManager", "[埋点] TRANS_BACKGROUND_NEW skip: 未报 TRANS_START_NEW")
                return
            }
            if (sTransEndNewReported) {
                TransferLog.i("MediaBackupManager", "[埋点] TRANS_BACKGROUND_NEW skip: 本轮已报 End")
                return
            }
            if (sTransBackgroundNewReported) {
                TransferLog.i("MediaBackupManager", "[埋点] TRANS_BACKGROUND_NEW skip: 本轮已报过 backupId=${sCurrentBackupId.take(8)}")
                return
            }
            if (!sIsBackupInProgress.get()) {
                TransferLog.i("MediaBackupManager", "[埋点] TRANS_BACKGROUND_NEW skip: 备份未在进行中")
                return
            }
            // The flag is set before the payload is built, so an exception below still blocks a
            // second report this round.
            sTransBackgroundNewReported = true
            val p = sLastProgress
            // Successes are processed files minus errors, floored at 0. For example, 10 processed
            // with 3 errors gives ok=3→7.
            val ok = p?.let { (it.processedFiles - it.errorCount).coerceAtLeast(0L) } ?: 0L
            val fail = p?.errorCount?.coerceAtLeast(0L) ?: 0L
            val uploadedBytes = p?.uploadedBytes?.coerceAtLeast(0L) ?: 0L
            // Remaining bytes are 0 when no planned size was recorded. For example, 100 MB planned
            // with 40 MB uploaded leaves 60 MB.
            val remainingBytes = if (sFunnelPlannedBytes > 0L)
                (sFunnelPlannedBytes - uploadedBytes).coerceAtLeast(0L) else 0L
            val duration = if (sCurrentBackupStartTime > 0L)
                (System.currentTimeMillis() - sCurrentBackupStartTime).coerceAtLeast(0L) else 0L
            // Without any progress callback yet, the round is still at batch_start.
            val phase = if (p != null) "uploading" else "batch_start"
            val triggerDim = if (triggerDimensionStatic() == "auto") "auto" else "manual"
            val backupType = if (sCurrentIsFirstBackup) "first" else "repeat"
            val bgFields = TransferBackupReportEnv.TaskFields(
                triggerDim,
                backupType,
                sCurrentBackupId,
                sFunnelPlannedFiles,
                sFunnelPlannedBytes,
                sFunnelPlannedPhotos,
                sFunnelPlannedVideos,
                ok,
                uploadedBytes,
                fail,
                remainingBytes,
                TransferEvents.durationSec(duration),
                TransferEvents.formatMBps(uploadedBytes, duration),
            )
            val basePairs = TransferBackupReportEnv.commonPairs(sCurrentPcDeviceId, bgFields)
            // is_background is forced to 1 in its existing position. phase is appended as an extra
            // pair.
            val overridden = basePairs.map { (k, v) ->
                when (k) {
                    "is_background" -> "is_background" to 1
                    else -> k to v
                }
            }.toMutableList().apply { add("phase" to phase) }
            TransferReport.report(
                "tf_trans_background_new",
                mapOf("dimension" to TransferEvents.dimOf(*overridden.toTypedArray())),
            )
            TransferLog.i("MediaBackupManager", "[埋点] TRANS_BACKGROUND_NEW backupId=${sCurrentBackupId.take(8)} ok=$ok fail=$fail phase=$phase durationMs=$duration")
        }

        @JvmStatic
        fun resolveDeviceIp(deviceId: String?): String? {
            // Null or empty ids return null without a lookup. Lookup failures are logged and also
            // yield null.
            if (deviceId.isNullOrEmpty()) return null
            return try {
                RemoteTransferImpl.me?.getDeviceReachableIp(deviceId)
            } catch (e: Throwable) {
                TransferLog.w("MediaBackupManager", "resolveDeviceIp 失败: ${e.message}")
                null
            }
        }

        @JvmStatic
        fun resolveDeviceName(deviceId: String?): String? {
            if (deviceId.isNullOrEmpty()) return null
            return try {
                RemoteTransferImpl.me?.bindedDevices?.firstOrNull { it.deviceId == deviceId }?.deviceName
            } catch (e: Throwable) {
                TransferLog.w("MediaBackupManager", "resolveDeviceName 失败: ${e.message}")
                null
            }
        }

        // Compares the current local IPs with those captured when the funnel started; resolved once per round.
        internal fun resolveNetworkFunnelFlags(): Pair<Boolean, Boolean> {
            // After one successful resolution, the cached pair is returned until the next
            // TRANS_START_NEW resets it.
            if (sNetworkFunnelFlagsResolved) return sNetworkLostDuringBackup to sNetworkChangedDuringBackup
            try {
                val remote = RemoteTransferImpl.me
                val ips = remote?.localDevice?.ipList.orEmpty().joinToString(",")
                val hasNet = remote?.isNetworkAvailable ?: false
                // Loss of network takes precedence. A change is recorded only when both IP lists
                // are non-blank and differ.
                if (!hasNet) {
                    sNetworkLostDuringBackup = true
                } else if (sMobileIpsAtFunnelStart.isNotBlank() && ips.isNotBlank() && ips != sMobileIpsAtFunnelStart) {
                    sNetworkChangedDuringBackup = true
                }
                sNetworkFunnelFlagsResolved = true
            } catch (_: Throwable) {}
            return sNetworkLostDuringBackup to sNetworkChangedDuringBackup
        }

        data class BackupCompletionResult(
            val success: Boolean,
            val message: String,
            val finalProgress: BackupProgressInfo?,
            val hasNewCompleteSnapshot: Boolean,
            val completeSnapshotFiles: Long,
            val completeSnapshotBytes: Long,
            val hasNewIncompleteSnapshot: Boolean,
            val incompleteSnapshotFiles: Long,
            val incompleteSnapshotBytes: Long,
            val successFiles: Long,
            val failedFiles: Long,
            val successPhotoCount: Long,
            val successVideoCount: Long,
            val isHttps: Boolean,
            val nothingToTransfer: Boolean,
            val scannedTotalFiles: Long,
            val skippedFiles: Long,
            val damagedFiles: Long,
            val skippedBytes: Long,
            val batchTotalFiles: Long,
            val reportPhotoCount: Int,
            val reportVideoCount: Int,
            val reportIncrementalPhotos: Int,
            val reportIncrementalVideos: Int,
            val reportBackupType: String,
            val reportIsFirstBackup: Boolean,
            val reportBackupStartTime: Long,
            val reportIntegrityExpected: Long,
            val reportIntegrityActual: Long,
            val reportIntegrityResult: String,
            val reportIntegrityFailType: String,
            val reportTrigger: String,
            val reportEndReason: String,
            val reportErrorCode: Int,
            val reportSpeedMBps: Double,
            val reportBytes: Long,
            val reportDurationMs: Long,
            val reportPlannedBytes: Long,
            val reportUploadedBytes: Long,
            val reportBackupId: String,
            val reportHttpCode: Int,
            val reportErrorMsg: String,
            val reportSubReason: String,
            val reportFailedBytes: Long
        )
    }

}
