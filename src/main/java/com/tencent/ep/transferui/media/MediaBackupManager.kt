/*
 * Runs media backups to a paired PC over HTTPS, decides when an automatic round is needed, and
 * reports and records each round's outcome. All round state lives in volatile companion fields
 * that every instance shares. runHttpsMediaBackup fills sLastCompletionResult and resets the round
 * state in its finally block, and reportBackupCompletionEvents and recordBackupHistory read that
 * result afterwards. shouldBackup gates automatic rounds with a chain of checks that ends in
 * comparing a per-device media signature stored in SharedPreferences; updateMediaSignature
 * rewrites that signature after a round. reportTransStartNew must run once per round before the
 * funnel End and Background events, because both skip while its flag is unset.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import android.content.SharedPreferences
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.devices.BackupStateCenter
import com.tencent.ep.transferui.devices.DeviceCardStateStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import android.os.Environment
import com.tencent.ep.transfer.InboundOperationGate
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.model.BackupType
import com.tencent.ep.transferui.model.SnapshotItem
import java.util.Locale
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every instance reads and writes the same companion state, and getInstance keeps a single
 * process-wide instance. Constructing one runs the init block, which hands the context to three
 * state stores before sharedPrefs is opened.
 */
class MediaBackupManager(internal val context: Context) {

    companion object {
        private const val TAG = "MediaBackupManager"
        private const val PREF_NAME = "media_backup_prefs"
        /**
         * The stored key is this prefix followed by the PC device id, so each paired PC keeps its
         * own last signature.
         */
        private const val KEY_LAST_MEDIA_SIGNATURE_PREFIX = "last_media_signature_"
        private const val MEDIA_SOURCE_PREFIX = "/Media"

        private const val RESTORE_SILENCE_DURATION = 3000L
        private const val BACKFILL_COOLDOWN_MS = 30_000L
        /**
         * shouldBackup uses this only to print the seconds left in the backoff. Whether backoff is
         * active is decided by isInBackupEnvFailureBackoff, which uses ENV_FAILURE_BACKOFF_MS;
         * both are 30 s.
         */
        private const val BACKUP_ENV_FAILURE_BACKOFF_MS = 30_000L

        const val PC_DISK_FULL_MARKER = "PC_DISK_FULL"
        const val USER_END_TRANSFER_HISTORY_MARKER = "USER_END_TRANSFER"

        // ✅ 恢复完成后的静默截止时间
        @Volatile private var sRestoreSilenceUntil = 0L
        /**
         * Set to now + 30 s after a first backup limited to a partial scope.
         * isBackfillCooldownActive compares the wall clock against it, so the initial 0 reads as
         * inactive.
         */
        @Volatile private var sBackfillCooldownUntilMs = 0L

        // ✅ 用户暂停标志
        @Volatile private var sUserPaused = false
        /**
         * Set by markEndTransferRequested and cleared by consumeEndTransferRequested,
         * clearEndTransferRequested or discardPausedBackup. pauseCurrentBackup passes it to the
         * orchestrator's cancel, so marking it before a pause turns that pause into an end of
         * transfer.
         */
        @Volatile private var sEndTransferRequested = false
        /**
         * Only setAutoBackupSuppressedBySetup writes it; other code reads it through
         * isAutoBackupSuppressedBySetup.
         */
        @Volatile private var sAutoBackupSuppressedBySetup = false
        /** 当前活动的 HTTPS 备份编排器。 */
        @Volatile private var sActiveHttpsOrchestrator: HttpsBackupOrchestrator? = null

        /** 最近一次备份环境失败的时间与原因。 */
        @Volatile private var sLastEnvFailureAt: Long = 0L
        /**
         * Paired with sLastEnvFailureAt. A timestamp of 0 means no backoff is active, and
         * clearBackupEnvFailure resets both fields together.
         */
        @Volatile private var sLastEnvFailureReason: String = ""

        /**
         * Used as a concurrent set: only key presence matters and every value is true. Nothing
         * here removes keys, so a suppression lasts for the rest of the process.
         */
        private val sAutoBackupSuppressedUntilRestart = ConcurrentHashMap<String, Boolean>()

        // ✅ 暂停前保存的队列，用于恢复
        @Volatile private var sPausedPhotos: List<MediaItem> = emptyList()
        /**
         * Filled by pauseCurrentBackup from the current lists. They are emptied by
         * consumePausedSnapshot, by discardPausedBackup, or when a round finishes successfully.
         */
        @Volatile private var sPausedVideos: List<MediaItem> = emptyList()

        /** 写入备份历史时覆盖总大小（用后清空）。 */
        @Volatile
        private var sHistoryOverrideTotalSize: Long? = null

        /**
         * Comma-joined local IP list captured by reportTransStartNew. resolveNetworkFunnelFlags
         * compares the current list against it, and a blank value turns off change detection.
         */
        @Volatile internal var sMobileIpsAtFunnelStart: String = ""  // 漏斗开始时的移动网络 IP 快照

        @Volatile private var sInstance: MediaBackupManager? = null

        /**
         * A copy-on-write list lets notifyHistoryChanged iterate while other threads add or remove
         * listeners without a ConcurrentModificationException.
         */
        private val sHistoryChangedListeners = CopyOnWriteArrayList<(String) -> Unit>()

        internal val sIsRestoring = AtomicBoolean(false)
        /**
         * Read by shouldBackup, pauseCurrentBackup and reportTransBackgroundNew. The finally block
         * of runHttpsMediaBackup sets it back to false.
         */
        internal val sIsBackupInProgress = AtomicBoolean(false)

        // ✅ 当前备份信息（用于漏斗和完成时记录）
        @Volatile internal var sCurrentBackupId: String = ""
        /**
         * runHttpsMediaBackup sets this to "https", and it is copied into reportBackupType of
         * every completion result that method builds.
         */
        @Volatile internal var sCurrentBackupType: String = "full"
        /** 本轮备份的触发来源，写入备份历史。 */
        @Volatile internal var sCurrentTrigger: BackupHistoryStore.BackupTrigger = BackupHistoryStore.BackupTrigger.MANUAL
        /**
         * setBackupTrigger writes both trigger fields. sCurrentTrigger goes into history entries,
         * while sReportTrigger drives the report dimension strings, partial reporting and
         * disk-full clearing.
         */
        @Volatile internal var sReportTrigger: BackupHistoryStore.BackupTrigger = BackupHistoryStore.BackupTrigger.AUTO
        /**
         * Device id for the report common pairs, for connectedDeviceIdForBackup and for
         * recordUserEndTransferHistory.
         */
        @Volatile internal var sCurrentPcDeviceId: String = ""
        /** 本轮备份开始时的待备份文件数 */
        @Volatile internal var sCurrentPendingFiles: Int = 0
        /**
         * Reported as resumed=1 or resumed=0 in the completion dimension.
         */
        @Volatile internal var sCurrentResumed = false

        @Volatile internal var sTransStartNewReported: Boolean = false
        @Volatile internal var sTransBackgroundNewReported: Boolean = false
        /**
         * Once-per-round flags for the funnel events. Start gates the Background and End events,
         * and End being set stops a later background edge from reporting. None of them is reset in
         * this class.
         */
        @Volatile internal var sTransEndNewReported: Boolean = false

        /**
         * Reported as the scope only when the round is a first backup; any other round reports
         * ALL.
         */
        @Volatile internal var sCurrentScope: BackupScope = BackupScope.ALL

        // ✅ 当前待备份数据
        @Volatile internal var sCurrentPhotos: List<MediaItem> = emptyList()
        /**
         * Lists of the round in progress. findMediaByName, getCurrentBackupTotal and
         * pauseCurrentBackup read them, and the finally block of runHttpsMediaBackup empties them.
         */
        @Volatile internal var sCurrentVideos: List<MediaItem> = emptyList()

        /** 上次上报的进度百分比桶 */
        @Volatile internal var sLastProgressReportBucket = -1

        /** 上一次备份的完成结果 */
        @Volatile internal var sLastCompletionResult: Companion.BackupCompletionResult? = null

        /**
         * Progress snapshot used as finalProgress in completion results and as the source of
         * counts for the Background event.
         */
        @Volatile internal var sLastProgress: BackupProgressInfo? = null

        @Volatile internal var sCurrentIsFirstBackup = false
        @Volatile internal var sNetworkChangedDuringBackup = false
        @Volatile internal var sNetworkLostDuringBackup = false
        /**
         * Latch that makes resolveNetworkFunnelFlags compute once per round. reportTransStartNew
         * clears it together with both network flags.
         */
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
        /**
         * Written only on the pause path of runHttpsMediaBackup, from the orchestrator's success
         * count and uploaded bytes.
         */
        @Volatile internal var sHttpsPartialBytes: Long = 0L


        /**
         * Backoff window checked by isInBackupEnvFailureBackoff.
         */
        private const val ENV_FAILURE_BACKOFF_MS = 30000L


        @JvmStatic
        fun addHistoryChangedListener(listener: (String) -> Unit) {
            sHistoryChangedListeners.add(listener)
        }


        /**
         * Read-and-reset, so a single end request is acted on by only one consumer.
         */
        internal fun consumeEndTransferRequested(): Boolean {
            val r = sEndTransferRequested
            sEndTransferRequested = false
            return r
        }


        /**
         * True only while 0 ≤ elapsed < 30000 ms. For example, a failure marked at t=1000 blocks
         * at t=25000 (elapsed 24000) but not at t=31000 (elapsed 30000). A negative elapsed, from
         * the clock moving backwards, also ends the backoff.
         */
        private fun isInBackupEnvFailureBackoff(): Boolean {
            if (sLastEnvFailureAt == 0L) return false
            val elapsed = System.currentTimeMillis() - sLastEnvFailureAt
            return elapsed in 0 until ENV_FAILURE_BACKOFF_MS
        }


        /**
         * An empty device id notifies nobody. Listeners run synchronously on the caller's thread
         * in registration order, and an exception from one stops the rest.
         */
        private fun notifyHistoryChanged(pcDeviceId: String) {
            if (pcDeviceId.isEmpty()) return
            for (l in sHistoryChangedListeners) l(pcDeviceId)
        }


        /**
         * 备份结束时的埋点上报
         */
        internal fun reportBackupCompletionEvents(
            completion: BackupCompletionResult,
            endTransferRequested: Boolean
        ) {
            // A plain pause sends no events at all. A pause that follows markEndTransferRequested
            // goes on and is reported as a user end of transfer.
            if (completion.message == "PAUSED" && !endTransferRequested) {
                TransferLog.i(TAG, "[埋点] 普通暂停，跳过 85503/85522/85523/Trans_*_New")
                return
            }

            try {
                // The integrity event is sent for every round that is not skipped above, with
                // expected/actual/result/fail_type packed into one dimension string.
                TransferReport.report("tf_integrity_result", mapOf("dimension" to "expected=${completion.reportIntegrityExpected};actual=${completion.reportIntegrityActual};result=${completion.reportIntegrityResult};fail_type=${completion.reportIntegrityFailType}".toString()))

                // Error code 9 (PC disk full, per runHttpsMediaBackup) with at least one success
                // takes the success branch. For example, code 9 with 12 files sent reports
                // tf_backup_complete, unless the user ended the transfer.
                val isEnvFailureAlertEvent = completion.reportErrorCode == 9 && completion.successFiles > 0
                if (completion.success || isEnvFailureAlertEvent) {
                    // Even a successful round is reported as tf_backup_fail with reason
                    // USER_END_TRANSFER when the user ended it.
                    if (endTransferRequested) {
                        val reason = "USER_END_TRANSFER"
                        TransferReport.report("tf_backup_fail", mapOf("dimension" to completion.buildFailDimension(reason, true), "reason" to reason))
                    } else {
                        TransferReport.report("tf_backup_complete", mapOf("dimension" to completion.buildCompleteDimension()))
                    }
                } else {
                    val reason = if (endTransferRequested) "USER_END_TRANSFER" else completion.message
                    TransferReport.report("tf_backup_fail", mapOf("dimension" to completion.buildFailDimension(reason, endTransferRequested), "reason" to reason))
                }
                // Funnel events follow the older events and apply their own guard on the Start
                // flag.
                reportTransNewEvents(completion, endTransferRequested)

                // 活动：有成功传输的文件时通知活动系统
                val successCount = completion.successFiles.coerceAtLeast(0)
                if (successCount > 0) {
                    try {
                        RemoteTransferImpl.giftCloudSpaceDelegate
                            ?.onTransferCompleted(successCount)
                    } catch (e: Throwable) {
                        TransferLog.w(TAG, "[活动] 传输完成回调失败: ${e.message}", e)
                    }
                }
            } catch (e: Throwable) {
                TransferLog.w(TAG, "[埋点] 备份结束埋点上报失败: ${e.message}", e)
            }
        }


        /**
         * Picks one of three funnel End events (all, partial or fail) and fills its fields from
         * the completion plus the companion plan figures. The End flag is set before any report
         * call, so a background edge arriving after this point is skipped even if reporting
         * throws.
         */
        private fun reportTransNewEvents(
            completion: BackupCompletionResult,
            endTransferRequested: Boolean
        ) {
            if (!sTransStartNewReported) {
                TransferLog.i(TAG, "[埋点] 未报 TRANS_START_NEW（preflight 失败），跳过 Trans_*_New End")
                return
            }

            sTransEndNewReported = true

            resolveNetworkFunnelFlags()
            val successCount = completion.successFiles.coerceAtLeast(0)
            val failedCount = completion.failedFiles.coerceAtLeast(0)
            val outcome = when {
                // Examples: success, no failures and no end request gives "all"; an end request
                // with 5 files sent gives "partial" even when success is true; 0 files sent gives
                // "fail".
                !endTransferRequested && completion.success && failedCount <= 0 -> "all"
                successCount > 0 -> "partial"
                else -> "fail"
            }

            val plannedFiles = sFunnelPlannedFiles
            // For non-all outcomes the failure count is the larger of reported failures and
            // planned-minus-sent. For example, 100 planned, 60 sent and 10 failed gives max(10,
            // 40) = 40.
            val failedCountForReport = when (outcome) {
                "all" -> 0L
                else -> maxOf(failedCount, (plannedFiles - successCount).coerceAtLeast(0))
            }
            val successCountForReport = when (outcome) {
                "fail" -> 0L
                else -> successCount
            }

            // Any trigger other than "auto", including migration and restore, is reported as
            // manual.
            val trigger = if (completion.reportTrigger == "auto") "auto" else "manual"
            val triggerType = if (completion.reportIsFirstBackup) "first" else "repeat"
            val durationMs = completion.resolvedDurationMs()
            val uploadedBytes = completion.reportUploadedBytes.coerceAtLeast(0)
            val plannedBytes = sFunnelPlannedBytes
            // Uses the reported failed bytes when positive, otherwise planned minus uploaded. For
            // example, 500 MB planned and 320 MB uploaded gives 180 MB.
            val failedSizeBytes = when (outcome) {
                "all" -> 0L
                else -> completion.reportFailedBytes.takeIf { it > 0 } ?: (plannedBytes - uploadedBytes).coerceAtLeast(0)
            }
            val averageSpeed = TransferEvents.formatMBps(uploadedBytes, durationMs)
            val durationSec = TransferEvents.durationSec(durationMs)
            val photoCount = sFunnelPlannedPhotos
            val videoCount = sFunnelPlannedVideos

            // The first matching rule wins: cancel, then the network lost/changed flags, then an
            // explicit end reason, then a message containing "不可达", then success for "all". The
            // last branch runs only when reportEndReason is blank, so it always yields "error".
            val endReason = when {
                endTransferRequested -> "cancel"
                sNetworkLostDuringBackup || sNetworkChangedDuringBackup -> "disconnect"
                completion.reportEndReason.isNotBlank() -> completion.reportEndReason
                completion.message.contains("不可达") -> "disconnect"
                outcome == "all" -> "success"
                else -> completion.reportEndReason.ifBlank { "error" }
            }
            // Collapses any custom end reason into one of four values.
            val normalizedEndReason = when (endReason) {
                "success" -> "success"
                "cancel" -> "cancel"
                "disconnect" -> "disconnect"
                else -> "error"
            }

            // "all" always gets 0. Otherwise disconnect gives 8 and cancel gives 7, and any other
            // case uses the completion's code, defaulting to 6 for partial and 1 for fail. For
            // example, a partial round ending in error with code 0 gets 6.
            val errorCode = when (outcome) {
                "all" -> 0
                "partial" -> {
                    when (normalizedEndReason) {
                        "disconnect" -> 8
                        "cancel" -> 7
                        else -> {
                            val fromCompletion = completion.reportErrorCode
                            if (fromCompletion != 0) fromCompletion else 6
                        }
                    }
                }
                else -> {
                    when (normalizedEndReason) {
                        "disconnect" -> 8
                        "cancel" -> 7
                        else -> {
                            if (completion.reportErrorCode != 0) completion.reportErrorCode else 1
                        }
                    }
                }
            }
            val subReason = resolveFunnelSubReason(completion, endTransferRequested, normalizedEndReason)

            // A user end always reports USER_END_TRANSFER. Otherwise it uses the reported message,
            // or the completion message if that is blank, capped at 200 characters.
            val errorMsgForReport = if (endTransferRequested) "USER_END_TRANSFER" else completion.reportErrorMsg.ifBlank { completion.message }.take(200)
            val normalizedReason = TransferEvents.normalizeFunnelReason(
                endTransferRequested,
                subReason,
                errorMsgForReport,
                normalizedEndReason
            )
            val backupIdForEvent = completion.reportBackupId.ifBlank { sCurrentBackupId }

            // Arguments are positional, so their order must match the TaskFields parameter list.
            // Uploaded bytes are reported as 0 for a fail outcome.
            val fields = TransferBackupReportEnv.TaskFields(
                trigger,
                triggerType,
                backupIdForEvent,
                plannedFiles,
                plannedBytes,
                photoCount,
                videoCount,
                successCountForReport,
                if (outcome == "fail") 0L else uploadedBytes,
                failedCountForReport,
                failedSizeBytes,
                durationSec,
                averageSpeed
            )
            val common = TransferBackupReportEnv.commonPairs(sCurrentPcDeviceId, fields)
            TransferLog.i(TAG, "[埋点] Trans_*_New outcome=$outcome ok=$successCountForReport failed=$failedCountForReport plannedFiles=$plannedFiles plannedBytes=$plannedBytes photos=$photoCount videos=$videoCount uploadedBytes=$uploadedBytes endReason=$normalizedEndReason errorCode=$errorCode reason=$normalizedReason sub=$subReason")

            // The all-success event carries a fixed success/0. The other two events add the
            // reason, sub reason, error message and HTTP code.
            when (outcome) {
                "all" -> TransferReport.report("tf_trans_all_success_new", mapOf("dimension" to
                    TransferEvents.dimOf(
                        *common,
                        "endReason" to "success",
                        "errorCode" to 0
                    )))
                "partial" -> TransferReport.report("tf_trans_part_success_new", mapOf("dimension" to
                    TransferEvents.dimOf(
                        *common,
                        "endReason" to normalizedEndReason,
                        "errorCode" to errorCode,
                        "reason" to normalizedReason,
                        "sub_reason" to subReason,
                        "errorMsg" to errorMsgForReport,
                        "httpCode" to completion.reportHttpCode
                    )))
                else -> TransferReport.report("tf_trans_fail_new", mapOf("dimension" to
                    TransferEvents.dimOf(
                        *common,
                        "endReason" to normalizedEndReason,
                        "errorCode" to errorCode,
                        "reason" to normalizedReason,
                        "sub_reason" to subReason,
                        "errorMsg" to errorMsgForReport,
                        "httpCode" to completion.reportHttpCode
                    )))
            }
        }


        /**
         * Network flags are passed as they currently stand; reportTransNewEvents resolves them
         * before calling this.
         */
        private fun resolveFunnelSubReason(
            completion: BackupCompletionResult,
            endTransferRequested: Boolean,
            normalizedEndReason: String
        ): String = BackupMetricRules.funnelSubReason(
            endTransferRequested,
            sNetworkLostDuringBackup,
            sNetworkChangedDuringBackup,
            completion.reportSubReason,
            completion.reportErrorCode,
            normalizedEndReason
        )


        /**
         * Companion copy of the instance triggerDimension for static callers. The Start and
         * Background events further collapse its result to auto or manual.
         */
        private fun triggerDimensionStatic(): String = when (sReportTrigger) {
            BackupHistoryStore.BackupTrigger.AUTO -> "auto"
            BackupHistoryStore.BackupTrigger.MIGRATION -> "migration"
            BackupHistoryStore.BackupTrigger.RESTORE -> "restore"
            else -> "manual"
        }


        /**
         * 取当前调用栈: 跳过本方法自身及其后 skip 层栈帧, 取随后 depth 层, 以 " <- " 连接
         */
        fun callerStackHead(skip: Int, depth: Int): String {
            // Dropping skip + 1 frames removes this method's own frame, and coerceAtMost keeps the
            // drop within the trace length. For example, skip=0, depth=2 yields the direct caller
            // and its caller as "Class.method:line <- Class.method:line".
            return try {
                val st = Throwable().stackTrace
                st.drop((skip + 1).coerceAtMost(st.size))
                    .take(depth)
                    .joinToString(" <- ") { "${it.className.substringAfterLast('.')}.${it.methodName}:${it.lineNumber}" }
                    .ifEmpty { "<unknown>" }
            } catch (t: Throwable) {
                "<error:${t.message}>"
            }
        }


        @JvmStatic
        fun clearBackupEnvFailure() {
            // Logs only when a backoff was actually active; the reset below runs in either case.
            if (sLastEnvFailureAt != 0L) {
                TransferLog.i("MediaBackupManager", "✅ clearBackupEnvFailure: 退避已清除（之前 reason=${sLastEnvFailureReason}）")
            }
            sLastEnvFailureAt = 0L
            sLastEnvFailureReason = ""
        }


        @JvmStatic
        fun getCurrentBackupTotal(): Int {
            // Counts the lists of the round in progress, so it is 0 between rounds once the
            // finally block has emptied them.
            return sCurrentPhotos.size + sCurrentVideos.size
        }


        @JvmStatic
        fun getCurrentPendingTotal(): Int {
            return sCurrentPendingFiles
        }


        @JvmStatic
        fun clearEndTransferRequested() {
            sEndTransferRequested = false
        }


        @JvmStatic
        fun isPausedAndResumable(): Boolean {
            // Resumable only when nothing is running and at least one paused list is non-empty.
            return !sIsBackupInProgress.get() && (sPausedPhotos.isNotEmpty() || sPausedVideos.isNotEmpty())
        }


        @JvmStatic
        fun discardPausedBackup() {
            // Also drops the pause flag and any pending end request, so a later round starts with
            // neither.
            if (sPausedPhotos.isNotEmpty() || sPausedVideos.isNotEmpty()) {
                TransferLog.i("MediaBackupManager", "🗑 discardPausedBackup: 清空 paused 清单")
                sPausedPhotos = emptyList()
                sPausedVideos = emptyList()
            }
            sUserPaused = false
            sEndTransferRequested = false
        }


        internal fun consumeUserPausedFlag(): Boolean {
            val was = sUserPaused
            sUserPaused = false
            return was
        }


        /** 只读查询: 与 [consumeUserPausedFlag] 的区别是本方法不清除标志。 */
        internal fun peekUserPausedFlag(): Boolean = sUserPaused


        /**
         * Returns the lists and empties them, so a second call returns two empty lists.
         */
        internal fun consumePausedSnapshot(): Pair<List<MediaItem>, List<MediaItem>> {
            val pair = sPausedPhotos to sPausedVideos
            sPausedPhotos = emptyList()
            sPausedVideos = emptyList()
            return pair
        }


        /**
         * Compares wall-clock time against the deadline; a deadline of 0 is always in the past.
         */
        @JvmStatic
        val isBackfillCooldownActive: Boolean
            get() = System.currentTimeMillis() < sBackfillCooldownUntilMs


        @JvmStatic
        val isAutoBackupSuppressedBySetup: Boolean
            get() = sAutoBackupSuppressedBySetup


        @JvmStatic
        fun isAutoBackupSuppressedUntilRestart(deviceId: String?): Boolean {
            // Blank ids are never suppressed, which matches suppressAutoBackupUntilProcessRestart
            // ignoring them.
            if (deviceId.isNullOrBlank()) return false
            return sAutoBackupSuppressedUntilRestart.containsKey(deviceId)
        }


        @JvmStatic
        val isAnyBackupInProgress: Boolean
            get() = sIsBackupInProgress.get()


        @JvmStatic
        val isRestoring: Boolean
            get() = sIsRestoring.get()


        @JvmStatic
        fun markCompletionUiPending() {
            sCompletionUiPending = true
        }


        @JvmStatic
        fun consumePendingCompletionUi(): Boolean {
            val was = sCompletionUiPending
            sCompletionUiPending = false
            return was
        }


        @JvmStatic
        fun hasPendingCompletionUi(): Boolean {
            // Requires both the pending flag and a stored result, unlike
            // consumePendingCompletionUi, which checks only the flag.
            return sCompletionUiPending && sLastCompletionResult != null
        }


        @JvmStatic
        fun getLastCompletionResult(): BackupCompletionResult? = sLastCompletionResult


        @JvmStatic
        fun getCurrentProgress(): BackupProgressInfo? = sLastProgress


        @JvmStatic
        fun getCurrentBackupId(): String = sCurrentBackupId


        @JvmStatic
        fun getCurrentPcDeviceId(): String = sCurrentPcDeviceId


        /** 先按文件名精确匹配, 再找名字被 name 包含的条目; 返回值第二项表示是否为视频 */
        @JvmStatic
        fun findMediaByName(name: String): Pair<MediaItem, Boolean>? {
            if (name.isEmpty()) return null
            // An exact name match wins over a containment match, and photos are checked before
            // videos in each pass. For example, "IMG_1.jpg.tmp" finds an item named "IMG_1.jpg"
            // only in the second pass.
            sCurrentPhotos.firstOrNull { it.name == name }?.let { return it to false }
            sCurrentVideos.firstOrNull { it.name == name }?.let { return it to true }
            sCurrentPhotos.firstOrNull { name.contains(it.name) }?.let { return it to false }
            sCurrentVideos.firstOrNull { name.contains(it.name) }?.let { return it to true }
            return null
        }


        @JvmStatic
        fun isAutoBackupBlocked(deviceId: String?): Boolean {
            // Blocked if either the in-process suppression or the PC disk-full mark applies to the
            // device.
            return isAutoBackupSuppressedUntilRestart(deviceId) ||
                   PcDiskFullGuard.isMarked(deviceId)
        }


        @JvmStatic
        fun getInstance(context: Context): MediaBackupManager {
            // Double-checked locking on the volatile field. The context passed to the first call
            // is turned into the application context, and later calls ignore their context.
            return sInstance ?: synchronized(this) {
                sInstance ?: MediaBackupManager(context.applicationContext).also { sInstance = it }
            }
        }


        fun getRestoreTargetPath(snapshotItem: SnapshotItem): String {
            val source = snapshotItem.source
            // Same test as isMediaSnapshot: "/Media" and "/Media/" both take the fallback download
            // folder.
            if (source.trimEnd('/') == "/Media") {
                val fallback = Environment.getExternalStorageDirectory().absolutePath + "/Download/Kopia_Restore"
                TransferLog.w("MediaBackupManager", "媒体快照不应使用文件路径恢复，回退: $fallback")
                return fallback
            }
            // An absolute source other than "/" is used as is. A relative source such as
            // "Pictures/Trip" is joined to the external storage root below.
            if (source.startsWith("/") && source.length > 1) {
                TransferLog.d("MediaBackupManager", "使用快照源路径作为恢复目标: $source")
                return source
            }
            if (!source.isBlank()) {
                val joined = Environment.getExternalStorageDirectory().absolutePath + "/" + source
                TransferLog.d("MediaBackupManager", "快照源路径为相对路径，拼接后: $joined")
                return joined
            }
            // Reached only when the source is blank: file and auto backups restore to DCIM,
            // migration to its own download folder, and anything else to the default restore
            // folder.
            val path = when (snapshotItem.backupType) {
                BackupType.FILE_BACKUP -> Environment.getExternalStorageDirectory().absolutePath + "/DCIM"
                BackupType.AUTO_BACKUP -> Environment.getExternalStorageDirectory().absolutePath + "/DCIM"
                BackupType.MIGRATION -> Environment.getExternalStorageDirectory().absolutePath + "/Download/Migration_Restore"
                else -> Environment.getExternalStorageDirectory().absolutePath + "/Download/Kopia_Restore"
            }
            TransferLog.w("MediaBackupManager", "快照源路径为空，使用回退路径: $path (类型=${snapshotItem.backupType.displayName})")
            return path
        }


        @JvmStatic
        fun globalBusyUserHint(): String? {
            return when {
                // Checks in order receiving, restoring, backing up, and the first match decides
                // the hint. null means none of them is active.
                InboundOperationGate.isSending() -> "当前正在接收照片，请稍后再试"
                isRestoring -> "当前正在还原，请稍后再试"
                isAnyBackupInProgress -> "当前正在备份，请稍后再试"
                else -> null
            }
        }


        fun isMediaSnapshot(snapshotItem: SnapshotItem): Boolean {
            return snapshotItem.source.trimEnd('/') == "/Media"
        }


        @JvmStatic
        fun markBackupEnvFailure(reason: String) {
            // Starts a 30 s window in which shouldBackup returns false at its backoff check.
            sLastEnvFailureAt = System.currentTimeMillis()
            sLastEnvFailureReason = reason
            TransferLog.w("MediaBackupManager", "🚧 markBackupEnvFailure: reason=$reason, 接下来 30s 内 shouldBackup 将拦截")
        }


        @JvmStatic
        fun markEndTransferRequested() {
            sEndTransferRequested = true
        }


        @JvmStatic
        fun onAppEnteredBackground() {
            // Forwards to the running orchestrator, if any, then tries the one-off Background
            // funnel event.
            sActiveHttpsOrchestrator?.onAppEnteredBackground()
            TransferLog.i(
                "MediaBackupManager",
                "[埋点] onAppEnteredBackground 边沿触发 startReported=$sTransStartNewReported" +
                    " bgReported=$sTransBackgroundNewReported" +
                    " endReported=$sTransEndNewReported" +
                    " inProgress=${sIsBackupInProgress.get()}" +
                    " backupId=${sCurrentBackupId.take(8)}"
            )
            // A reporting failure is logged so the background transition itself is not
            // interrupted.
            try {
                reportTransBackgroundNew()
            } catch (t: Throwable) {
                TransferLog.w("MediaBackupManager", "[埋点] TRANS_BACKGROUND_NEW 失败: ${t.message}", t)
            }
        }


        @JvmStatic
        fun onAppEnteredForeground() {
            sActiveHttpsOrchestrator?.onAppEnteredForeground()
        }


        /** 记录当前清单以便恢复, 并取消正在进行的 HTTPS 备份 */
        @JvmStatic
        fun pauseCurrentBackup(): Boolean {
            // Returns false and changes nothing when no round is running.
            if (!sIsBackupInProgress.get()) {
                TransferLog.i("MediaBackupManager", "⏸ pauseCurrentBackup: 当前没有备份在跑，忽略")
                return false
            }
            sUserPaused = true
            // The lists are copied before cancelling because the finally block of
            // runHttpsMediaBackup empties sCurrentPhotos and sCurrentVideos when the round ends.
            sPausedPhotos = sCurrentPhotos
            sPausedVideos = sCurrentVideos
            TransferLog.i(
                "MediaBackupManager",
                "⏸ pauseCurrentBackup: 保留清单 photos=${sPausedPhotos.size} videos=${sPausedVideos.size}，取消 HTTPS 备份"
            )
            try {
                // The end-transfer flag is passed through so the orchestrator can tell an end from
                // a pause. A failed cancel is only logged, and the method still reports true.
                sActiveHttpsOrchestrator?.cancel(sEndTransferRequested)
            } catch (t: Throwable) {
                TransferLog.w("MediaBackupManager", "⏸ cancel HTTPS orchestrator failed: ${t.message}")
            }
            return true
        }


        @JvmStatic
        fun removeHistoryChangedListener(listener: (String) -> Unit) {
            sHistoryChangedListeners.remove(listener)
        }


        @JvmStatic
        fun suppressAutoBackupUntilProcessRestart(deviceId: String?) {
            if (deviceId.isNullOrBlank()) return
            // putIfAbsent returns null only on the first insert, so each device is logged once.
            if (sAutoBackupSuppressedUntilRestart.putIfAbsent(deviceId, true) == null) {
                TransferLog.i("MediaBackupManager", "🛑 手动结束传输 → 本进程内抑制自动同步 device=${deviceId.take(8)}")
            }
        }


        @JvmStatic
        fun setAutoBackupSuppressedBySetup(suppressed: Boolean) {
            sAutoBackupSuppressedBySetup = suppressed
            TransferLog.i(
                "MediaBackupManager",
                if (suppressed) "配对页展示：抑制自动备份轮询" else "配对页结束：恢复自动备份轮询",
            )
        }


        @JvmStatic
        fun setBackupTrigger(trigger: BackupHistoryStore.BackupTrigger) {
            sCurrentTrigger = trigger
            // Both trigger fields are set together so history entries and report dimensions agree.
            sReportTrigger = trigger
        }


        /**
         * Static counterpart of setRestoreState, using a literal 3000 ms silence.
         */
        @JvmStatic
        fun setRestoreStateStatic(isRestoring: Boolean) {
            sIsRestoring.set(isRestoring)
            if (isRestoring) {
                Scanner.pauseObserver()
                TransferLog.i("MediaBackupManager", "进入还原状态，暂停自动备份（static）")
            } else {
                // shouldBackup refuses every check until this deadline passes.
                sRestoreSilenceUntil = System.currentTimeMillis() + 3_000L
                Scanner.resumeObserver()
                TransferLog.i("MediaBackupManager", "还原完成，设置 3 秒静默期（static）")
            }
        }


        @JvmStatic
        fun reportTransStartNew(pendingFiles: Int, pendingBytes: Long, pendingPhotos: Int, pendingVideos: Int) {
            // Once per round: later calls are ignored until something resets the flag. The plan
            // figures are floored at 0, and both network flags and their latch are reset for the
            // new round.
            if (sTransStartNewReported) return
            sTransStartNewReported = true
            sFunnelPlannedFiles = pendingFiles.toLong().coerceAtLeast(0L)
            sFunnelPlannedBytes = pendingBytes.coerceAtLeast(0L)
            sFunnelPlannedPhotos = pendingPhotos.coerceAtLeast(0)
            sFunnelPlannedVideos = pendingVideos.coerceAtLeast(0)
            sNetworkLostDuringBackup = false
            sNetworkChangedDuringBackup = false
            sNetworkFunnelFlagsResolved = false
            // The local device is refreshed before its IPs are read. Any failure stores "", which
            // turns off IP change detection for the round.
            sMobileIpsAtFunnelStart = runCatching {
                val remote = RemoteTransferImpl.me
                remote?.manager?.refreshLocalDevice()
                remote?.localDevice?.ipList.orEmpty().joinToString(",")
            }.getOrDefault("")
            val triggerDim = if (triggerDimensionStatic() == "auto") "auto" else "manual"
            val backupType = if (sCurrentIsFirstBackup) "first" else "repeat"
            // Progress-related fields start at zero, with duration "0" and speed "0.00" passed as
            // strings.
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
            // Four guards in order: Start not reported, End already reported, Background already
            // reported, no round running. Passing all of them sets the flag, so a round reports at
            // most once.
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
            sTransBackgroundNewReported = true
            val p = sLastProgress
            // Successes are processed minus errors, floored at 0. For example, 40 processed with 3
            // errors gives ok=37 and fail=3, and no progress gives 0 for both.
            val ok = p?.let { (it.processedFiles - it.errorCount).coerceAtLeast(0L) } ?: 0L
            val fail = p?.errorCount?.coerceAtLeast(0L) ?: 0L
            val uploadedBytes = p?.uploadedBytes?.coerceAtLeast(0L) ?: 0L
            // Remaining bytes are reported only when the plan is known. For example, 1000 planned
            // and 400 uploaded gives 600.
            val remainingBytes = if (sFunnelPlannedBytes > 0L)
                (sFunnelPlannedBytes - uploadedBytes).coerceAtLeast(0L) else 0L
            val duration = if (sCurrentBackupStartTime > 0L)
                (System.currentTimeMillis() - sCurrentBackupStartTime).coerceAtLeast(0L) else 0L
            // The phase is "uploading" once any progress has been recorded, otherwise
            // "batch_start".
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
            // The common is_background value is replaced with 1 and a phase pair is appended; all
            // other pairs pass through unchanged.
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
            // Returns null for a missing id, a missing remote, or any exception.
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
                // Takes the name of the first bound device with a matching id.
                RemoteTransferImpl.me?.bindedDevices?.firstOrNull { it.deviceId == deviceId }?.deviceName
            } catch (e: Throwable) {
                TransferLog.w("MediaBackupManager", "resolveDeviceName 失败: ${e.message}")
                null
            }
        }


        // Compares the current local IPs with those captured when the funnel started; resolved once per round.
        internal fun resolveNetworkFunnelFlags(): Pair<Boolean, Boolean> {
            // After the first successful pass, the cached flags are returned unchanged for the
            // rest of the round.
            if (sNetworkFunnelFlagsResolved) return sNetworkLostDuringBackup to sNetworkChangedDuringBackup
            try {
                val remote = RemoteTransferImpl.me
                val ips = remote?.localDevice?.ipList.orEmpty().joinToString(",")
                val hasNet = remote?.isNetworkAvailable ?: false
                // No network marks the round as lost and skips the change check, so a single pass
                // never sets both flags.
                if (!hasNet) {
                    sNetworkLostDuringBackup = true
                } else if (sMobileIpsAtFunnelStart.isNotBlank() && ips.isNotBlank() && ips != sMobileIpsAtFunnelStart) {
                    sNetworkChangedDuringBackup = true
                }
                sNetworkFunnelFlagsResolved = true
            } catch (_: Throwable) {}
            return sNetworkLostDuringBackup to sNetworkChangedDuringBackup
        }


        /**
         * Result of one round: outcome and counts, plus report* fields used only for analytics.
         * runHttpsMediaBackup builds it in four shapes: pause, failure, success and exception. The
         * resolved* helpers fill in bytes, duration and speed when the reported values are zero.
         */
        data class BackupCompletionResult(
            val success: Boolean,
            val message: String,
            val finalProgress: BackupProgressInfo?,
            val hasNewCompleteSnapshot: Boolean = false,
            val completeSnapshotFiles: Long = 0,
            val completeSnapshotBytes: Long = 0,
            val hasNewIncompleteSnapshot: Boolean = false,
            val incompleteSnapshotFiles: Long = 0,
            val incompleteSnapshotBytes: Long = 0,
            val successFiles: Long = 0,
            val failedFiles: Long = 0,
            val successPhotoCount: Long = 0,
            val successVideoCount: Long = 0,
            val isHttps: Boolean = false,
            val nothingToTransfer: Boolean = false,
            val scannedTotalFiles: Long = 0,
            val skippedFiles: Long = 0,
            val damagedFiles: Long = 0,
            val skippedBytes: Long = 0,
            /** 本轮未能传完、留待下一轮补传的文件数。 */
            val estimatedBackfillCount: Long = 0,
            val batchTotalFiles: Long = 0,
            // === 上报数据维度 ===
            val reportPhotoCount: Int = 0,
            val reportVideoCount: Int = 0,
            val reportIncrementalPhotos: Int = 0,
            val reportIncrementalVideos: Int = 0,
            val reportBackupType: String = "full",
            val reportIsFirstBackup: Boolean = false,
            val reportBackupStartTime: Long = 0,
            val reportIntegrityExpected: Long = 0,
            val reportIntegrityActual: Long = 0,
            val reportIntegrityResult: String = "success",
            val reportIntegrityFailType: String = "none",
            val reportTrigger: String = "manual",
            val reportEndReason: String = "",
            val reportErrorCode: Int = 0,
            val reportSpeedMBps: Double = 0.0,
            val reportBytes: Long = 0,
            val reportDurationMs: Long = 0,
            val reportPlannedBytes: Long = 0,
            val reportUploadedBytes: Long = 0,
            val reportBackupId: String = "",
            val reportHttpCode: Int = 0,
            val reportErrorMsg: String = "",
            val reportSubReason: String = "",
            val reportFailedBytes: Long = 0
        ) {
            // A blank end reason reports success with error code 0, whatever reportErrorCode
            // holds. Scope and resumed are read from the companion at call time, not when the
            // result was built.
            fun buildCompleteDimension(): String {
                val durationMs = resolvedDurationMs()
                val actualBytes = resolvedBytes()
                val actualSpeed = resolvedSpeedMBps()
                val endReason = reportEndReason.ifBlank { "success" }
                val errCode = if (reportEndReason.isBlank()) 0 else reportErrorCode
                val isFirstStr = if (reportIsFirstBackup) "first" else "repeat"
                // size and bytes carry the same value. Speed uses Locale.US with four decimals, so
                // the separator is always a dot.
                return "trigger=$reportTrigger;photos=$reportIncrementalPhotos;videos=$reportIncrementalVideos;size=${actualBytes};bytes=$actualBytes;duration=$durationMs;speedMBps=${String.format(Locale.US, "%.4f", actualSpeed)};type=$reportBackupType;is_first_backup=$reportIsFirstBackup;isFirst=$isFirstStr;successFiles=$successFiles;failedFiles=$failedFiles;endReason=$endReason;errorCode=$errCode;scope=${(if (reportIsFirstBackup) sCurrentScope else BackupScope.ALL).value};resumed=${if (sCurrentResumed) 1 else 0}"
            }

            fun buildFailDimension(reason: String = message, isUserEndTransfer: Boolean = false): String {
                val durationMs = resolvedDurationMs()
                val actualBytes = resolvedBytes()
                val actualSpeed = resolvedSpeedMBps()

                // 用户手动终止：endReason=cancel，errorCode=7
                // 其他有 reportEndReason 的：直接用已设置的值
                // 断连兜底：endReason=disconnect，errorCode=8
                // 其他失败：endReason=error，errorCode=6
                val endReason = when {
                    isUserEndTransfer -> "cancel"
                    reportEndReason.isNotBlank() -> reportEndReason
                    // The caller-supplied reason is checked for "不可达" as well as the message, so a
                    // disconnect can be detected from either.
                    message.contains("不可达", ignoreCase = false) || reason.contains("不可达", ignoreCase = false) -> "disconnect"
                    else -> "error"
                }
                val errCode = when {
                    isUserEndTransfer -> 7
                    // An explicit end reason keeps the reported error code even when that code is
                    // 0.
                    reportEndReason.isNotBlank() -> reportErrorCode
                    endReason == "disconnect" -> 8
                    else -> 6
                }
                val isFirstStr = if (reportIsFirstBackup) "first" else "repeat"
                return "trigger=$reportTrigger;endReason=$endReason;errorCode=$errCode;successFiles=$successFiles;failedFiles=$failedFiles;bytes=$actualBytes;duration=$durationMs;speedMBps=${String.format(Locale.US, "%.4f", actualSpeed)};isFirst=$isFirstStr;reason=$reason"
            }

            // Takes the first positive value among reported bytes and complete snapshot bytes,
            // otherwise incomplete bytes floored at 0. For example, 0, 0 and 2048 gives 2048.
            fun resolvedBytes(): Long = reportBytes.takeIf { it > 0 }
                ?: completeSnapshotBytes.takeIf { it > 0 }
                ?: incompleteSnapshotBytes.coerceAtLeast(0)

            // Without a reported duration it measures from the start time to now, and with neither
            // it returns 0.
            fun resolvedDurationMs(): Long = reportDurationMs.takeIf { it > 0 }
                ?: reportBackupStartTime.takeIf { it > 0 }?.let {
                    (System.currentTimeMillis() - it).coerceAtLeast(0)
                } ?: 0

            // Converts to MiB per second. For example, 52428800 bytes over 10000 ms gives 50 / 10
            // = 5.0. A zero duration or zero bytes gives 0.0.
            fun resolvedSpeedMBps(): Double = reportSpeedMBps.takeIf { it > 0.0 }
                ?: resolvedDurationMs().takeIf { it > 0 && resolvedBytes() > 0 }?.let {
                    (resolvedBytes().toDouble() / (1024.0 * 1024.0)) / (it.toDouble() / 1000.0)
                } ?: 0.0
        }
    }

    /**
     * Set by startMediaObserver and cleared by stopAllMediaObservers; stopping a single tag leaves
     * it unchanged.
     */
    private var autoBackupEnabled = false

    /**
     * Init blocks and property initializers run in source order, so the three stores receive the
     * context before sharedPrefs is opened.
     */
    init {
        // ✅ 初始化 BackupStateCenter
        BackupStateCenter.attachContext(context)
        // ✅ 初始化 DeviceCardStateStore（状态持久化）
        DeviceCardStateStore.init(context)
        // ✅ 初始化 PcDiskFullGuard
        PcDiskFullGuard.init(context)
    }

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
        // A missing key reads as "", which shouldBackup treats as "never backed up".
        return sharedPrefs.getString(KEY_LAST_MEDIA_SIGNATURE_PREFIX + pcDeviceId, "") ?: ""
    }
    
    /**
     * The getter fetches the provider from the holder on every access instead of caching it.
     */
    private val mediaProvider get() = MediaProviderHolder.get()

    private fun isBackupInProgress(): AtomicBoolean = sIsBackupInProgress

    /**
     * The strict > keeps the earliest of equal times; an empty list gives null.
     */
    private fun latestByModTime(items: List<MediaItem>): MediaItem? {
        var latest: MediaItem? = null
        for (item in items) {
            if (latest == null || item.modTime > latest.modTime) {
                latest = item
            }
        }
        return latest
    }

    /**
     * Writes one SUCCESS history entry per round and then notifies listeners. It reads
     * sCurrentBackupId, which the finally block of runHttpsMediaBackup resets to "", so after that
     * point the method returns without writing.
     */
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
            // "Zero new" covers nothing to transfer, or a success with no files sent and none
            // failed; such rounds are written with zero counts and size.
            val isZeroNew = completion.nothingToTransfer ||
                    (completion.success && successCount == 0L && completion.failedFiles == 0L)
            // Any other round needs at least one sent file to be recorded.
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
            // When no photo/video split exists, all sent files count as photos. For example, 15
            // sent with both splits 0 records 15 photos and 0 videos.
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
            // Size priority: the override from runHttpsMediaBackup, then complete, then incomplete
            // snapshot bytes, then processed bytes from final progress, then 0.
            val totalSize = if (isZeroNew) {
                0L
            } else {
                sHistoryOverrideTotalSize
                    ?: completion.completeSnapshotBytes.takeIf { it > 0L }
                    ?: completion.incompleteSnapshotBytes.takeIf { it > 0L }
                    ?: completion.finalProgress?.processedBytes
                    ?: 0L
            }
            sHistoryOverrideTotalSize = null
            TransferLog.i(
                TAG,
                "[审计] recordBackupHistory: backupId=${sCurrentBackupId.take(8)} photoCount=$historyPhotoCount videoCount=$historyVideoCount zeroNew=$isZeroNew successFiles=$successCount failedFiles=${completion.failedFiles} size=$totalSize pcDeviceId=$pcDeviceId trigger=$sCurrentTrigger"
            )
            val entry = BackupHistoryStore.BackupHistoryEntry(
                backupId = sCurrentBackupId,
                pcDeviceId = pcDeviceId,
                trigger = sCurrentTrigger,
                result = BackupHistoryStore.BackupResult.SUCCESS,
                photoCount = historyPhotoCount,
                videoCount = historyVideoCount,
                totalSize = totalSize.coerceAtLeast(0L),
                timestamp = System.currentTimeMillis(),
                errorMessage = ""
            )
            // Stored before listeners are notified, so a listener reading the store sees the new
            // entry.
            BackupHistoryStore.getInstance(context).add(pcDeviceId, entry)
            notifyHistoryChanged(pcDeviceId)
        } catch (e: Exception) {
            TransferLog.e(TAG, "记录备份历史失败: ${e.message}", e)
        }
    }

    internal fun recordUserEndTransferHistory(
        completionResult: Companion.BackupCompletionResult
    ) {
        // nothingToTransfer is forced to false so that ending with nothing sent is not recorded as
        // a "no new files" round. With zero successes recordBackupHistory writes nothing.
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

    internal fun resolveBackupDeviceIp(deviceId: String?): String {
        return resolveDeviceIp(deviceId).orEmpty()
    }

    internal fun resolveBackupDeviceName(deviceId: String?): String {
        return resolveDeviceName(deviceId).orEmpty()
    }

    /**
     * Priority: successFiles, then incomplete snapshot files, then the photo + video split. For
     * example, successFiles 0 and incomplete 7 gives 7.
     */
    internal fun resolveSuccessFileCount(
        completion: Companion.BackupCompletionResult
    ): Long = when {
        completion.successFiles > 0L -> completion.successFiles
        completion.incompleteSnapshotFiles > 0L -> completion.incompleteSnapshotFiles
        else -> (completion.successPhotoCount + completion.successVideoCount).coerceAtLeast(0L)
    }


    /**
     * Runs one HTTPS round through a new orchestrator and maps its result to sLastCompletionResult
     * along one of four paths: pause, failure, success or exception. Each path then calls
     * listener.onBackupComplete. Failure with only damaged files and success also update the
     * signature and the backup record according to firstBackupScope. The finally block clears all
     * per-round state, even on the pause return.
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
        remoteTransfer: RemoteTransferImpl?,
        listener: BackupListener
    ) {
        listener.onLog("========== HTTPS 直传备份 ==========")
        sCurrentBackupType = "https"
        // Published before the run so pauseCurrentBackup and the foreground/background hooks can
        // reach it.
        val orch = HttpsBackupOrchestrator(context).also {
            sActiveHttpsOrchestrator = it
        }

        var success = false
        try {
            // Partial reporting is on for every trigger except AUTO, including migration and
            // restore.
            val enablePartialReport =
                sReportTrigger != BackupHistoryStore.BackupTrigger.AUTO

            val result = orch.run(
                backupId = backupId,
                pcDeviceId = pcDeviceId,
                photos = photos,
                videos = videos,
                isManual = enablePartialReport,
                isFirst = sCurrentIsFirstBackup,
                onLog = HttpsBackupLogForwarder(listener),
                onProgress = HttpsBackupProgressForwarder(listener),
                onFunnelStart = HttpsBackupPendingForwarder(listener)
            )

            // 错误码 9（PC 磁盘满）且失败时标记熔断
            if (result.errorCode == 9 && !result.success) {
                // Any other outcome of a MANUAL round clears the mark, including a failure with a
                // different code. AUTO rounds never clear it here.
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
                // Partial figures are kept for the paused round. The end reason defaults to
                // "cancel" and the code to 7 when the orchestrator gives none.
                sHttpsPartialFiles = result.successFiles.toLong().coerceAtLeast(0L)
                sHttpsPartialBytes = result.totalBytes.coerceAtLeast(0L)
                val endReason = result.endReason
                sLastCompletionResult = BackupCompletionResult(
                    success = false,
                    message = "PAUSED",
                    finalProgress = sLastProgress,
                    hasNewIncompleteSnapshot = sHttpsPartialFiles > 0L,
                    incompleteSnapshotFiles = sHttpsPartialFiles,
                    incompleteSnapshotBytes = sHttpsPartialBytes,
                    successFiles = sHttpsPartialFiles,
                    failedFiles = result.failedFiles.toLong(),
                    successPhotoCount = result.successPhotoCount.toLong(),
                    successVideoCount = result.successVideoCount.toLong(),
                    isHttps = true,
                    scannedTotalFiles = totalFileCount.toLong(),
                    skippedFiles = result.skippedFiles.toLong(),
                    damagedFiles = result.damagedFiles.toLong(),
                    skippedBytes = result.skippedBytes,
                    estimatedBackfillCount = result.pendingFiles.toLong(),
                    reportPhotoCount = photos.size,
                    reportVideoCount = videos.size,
                    reportBackupType = sCurrentBackupType,
                    reportIsFirstBackup = sCurrentIsFirstBackup,
                    reportBackupStartTime = sCurrentBackupStartTime,
                    reportTrigger = triggerDimension(),
                    reportEndReason = if (endReason.isBlank()) "cancel" else endReason,
                    reportErrorCode = if (result.errorCode != 0) result.errorCode else 7,
                    reportSpeedMBps = result.speedMBps,
                    reportBytes = result.totalBytes,
                    reportDurationMs = result.durationMs,
                    reportPlannedBytes = result.attemptedBytes.takeIf { it > 0L } ?: sFunnelPlannedBytes,
                    reportUploadedBytes = result.totalBytes,
                    reportBackupId = backupId,
                    reportHttpCode = result.reportHttpCode,
                    reportErrorMsg = if (result.reportErrorMsg.isBlank()) result.message else result.reportErrorMsg,
                    reportSubReason = result.reportSubReason,
                    reportFailedBytes = (result.attemptedBytes - result.totalBytes).coerceAtLeast(0L)
                )
                // Returning still runs finally. success stays false there, so the paused lists
                // survive for a resume.
                listener.onBackupComplete(false, "PAUSED")
                return
            }

            success = result.success
            val successFiles = result.successFiles
            if (!success) {
                // A failed round is "partial" only with both sends and failures. For example, 5
                // sent and 0 failed without success still counts as "fail".
                val outcome = if (result.successFiles > 0) {
                    if (result.failedFiles > 0) "partial" else "fail"
                } else {
                    "fail"
                }
                // A blank end reason becomes disconnect when the network aborted, otherwise error.
                // A zero error code becomes 8 or 6 to match.
                var endReason = result.endReason
                if (endReason.isBlank()) {
                    endReason = if (result.networkAborted) "disconnect" else "error"
                }
                val stateCode = if (result.errorCode == 0) {
                    if (result.networkAborted) 8 else 6
                } else {
                    result.errorCode
                }
                sLastCompletionResult = BackupCompletionResult(
                    success = false,
                    message = result.message,
                    finalProgress = sLastProgress,
                    incompleteSnapshotBytes = result.totalBytes,
                    successFiles = result.successFiles.toLong(),
                    failedFiles = result.failedFiles.toLong(),
                    successPhotoCount = result.successPhotoCount.toLong(),
                    successVideoCount = result.successVideoCount.toLong(),
                    isHttps = true,
                    scannedTotalFiles = totalFileCount.toLong(),
                    skippedFiles = result.skippedFiles.toLong(),
                    damagedFiles = result.damagedFiles.toLong(),
                    skippedBytes = result.skippedBytes,
                    estimatedBackfillCount = result.pendingFiles.toLong(),
                    reportPhotoCount = photos.size,
                    reportVideoCount = videos.size,
                    reportBackupType = sCurrentBackupType,
                    reportIsFirstBackup = sCurrentIsFirstBackup,
                    reportBackupStartTime = sCurrentBackupStartTime,
                    reportIntegrityExpected = totalFileCount.toLong(),
                    reportIntegrityActual = result.successFiles.toLong(),
                    reportIntegrityResult = outcome,
                    reportIntegrityFailType = "upload",
                    reportTrigger = triggerDimension(),
                    reportEndReason = endReason,
                    reportErrorCode = stateCode,
                    reportSpeedMBps = result.speedMBps,
                    reportBytes = result.totalBytes,
                    reportDurationMs = result.durationMs,
                    reportPlannedBytes = result.attemptedBytes.takeIf { it > 0L } ?: sFunnelPlannedBytes,
                    reportUploadedBytes = result.totalBytes,
                    reportBackupId = backupId,
                    reportHttpCode = result.reportHttpCode,
                    reportErrorMsg = if (result.reportErrorMsg.isBlank()) result.message else result.reportErrorMsg,
                    reportSubReason = result.reportSubReason,
                    reportFailedBytes = (result.attemptedBytes - result.totalBytes).coerceAtLeast(0L)
                )
                // History records the bytes actually uploaded in this round.
                sHistoryOverrideTotalSize = result.totalBytes

                // 失败文件全部是损坏文件且非网络中断：按已完成处理签名与备份记录
                val onlyDamagedFailed = result.failedFiles > 0 &&
                    result.damagedFiles == result.failedFiles &&
                    !result.networkAborted
                if (onlyDamagedFailed) {
                    try {
                        // A partial first-scope round stores the signature of this round's lists
                        // and starts the 30 s backfill cooldown. A full-scope round stores the
                        // signature of the whole library.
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
                        TransferLog.e(TAG, "HTTPS 损坏收口签名更新失败: ${e.message}", e)
                    }
                    // Only a full-scope round writes the backup record, so photos outside a
                    // partial scope are not marked as backed up.
                    try {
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
                    finalProgress = sLastProgress,
                    completeSnapshotFiles = successFiles.toLong(),
                    completeSnapshotBytes = result.totalBytes,
                    successFiles = result.successFiles.toLong(),
                    failedFiles = result.failedFiles.toLong(),
                    successPhotoCount = result.successPhotoCount.toLong(),
                    successVideoCount = result.successVideoCount.toLong(),
                    isHttps = true,
                    nothingToTransfer = result.successFiles == 0 && result.failedFiles == 0,
                    scannedTotalFiles = totalFileCount.toLong(),
                    skippedFiles = result.skippedFiles.toLong(),
                    damagedFiles = result.damagedFiles.toLong(),
                    skippedBytes = result.skippedBytes,
                    estimatedBackfillCount = result.pendingFiles.toLong(),
                    reportPhotoCount = photos.size,
                    reportVideoCount = videos.size,
                    reportIncrementalPhotos = incPhotos,
                    reportIncrementalVideos = incVideos,
                    reportBackupType = sCurrentBackupType,
                    reportIsFirstBackup = sCurrentIsFirstBackup,
                    reportBackupStartTime = sCurrentBackupStartTime,
                    reportIntegrityExpected = totalFileCount.toLong(),
                    reportIntegrityActual = successFiles.toLong(),
                    reportIntegrityResult = if (result.failedFiles == 0) "success"
                    else if (result.successFiles > 0) "partial" else "fail",
                    reportIntegrityFailType = if (result.failedFiles == 0) "none" else "upload",
                    reportTrigger = triggerDimension(),
                    reportEndReason = if (endReason.isBlank()) "success" else endReason,
                    reportErrorCode = result.errorCode,
                    reportSpeedMBps = result.speedMBps,
                    reportBytes = if (result.totalBytes > 0L) result.totalBytes else totalSize,
                    reportDurationMs = result.durationMs,
                    reportPlannedBytes = result.attemptedBytes.takeIf { it > 0L } ?: sFunnelPlannedBytes,
                    reportUploadedBytes = result.totalBytes,
                    reportBackupId = backupId,
                    reportHttpCode = result.reportHttpCode,
                    reportErrorMsg = if (result.reportErrorMsg.isBlank()) result.message else result.reportErrorMsg,
                    reportSubReason = result.reportSubReason,
                    reportFailedBytes = (result.attemptedBytes - result.totalBytes).coerceAtLeast(0L)
                )

                // Same signature rule as the damaged-only path: the round's lists for a partial
                // first scope, the whole library otherwise.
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

                // A successful round lifts any environment-failure backoff at once. The history
                // size uses uploaded bytes, or the planned size if none were uploaded.
                clearBackupEnvFailure()
                sHistoryOverrideTotalSize = if (result.totalBytes > 0L) result.totalBytes else totalSize
                listener.onBackupComplete(true, result.message)
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "HTTPS 备份异常: ${e.message}", e)
            // An unexpected exception counts every file as failed, with end reason error and code
            // 6.
            sLastCompletionResult = BackupCompletionResult(
                success = false,
                message = "HTTPS 备份异常: ${e.message}",
                finalProgress = sLastProgress,
                successFiles = 0L,
                failedFiles = totalFileCount.toLong(),
                successPhotoCount = 0L,
                successVideoCount = 0L,
                isHttps = true,
                scannedTotalFiles = totalFileCount.toLong(),
                reportPhotoCount = photos.size,
                reportVideoCount = videos.size,
                reportBackupType = sCurrentBackupType,
                reportIsFirstBackup = sCurrentIsFirstBackup,
                reportBackupStartTime = sCurrentBackupStartTime,
                reportTrigger = triggerDimension(),
                reportEndReason = "error",
                reportErrorCode = 6
            )
            listener.onBackupComplete(false, "HTTPS 备份异常: ${e.message}")
        } finally {
            // Clearing the in-progress flag here is what lets shouldBackup accept the next round.
            // The backup id is reset, so history must be recorded before this point.
            sActiveHttpsOrchestrator = null
            sIsBackupInProgress.set(false)
            sCurrentBackupId = ""
            sCurrentPhotos = emptyList()
            sCurrentVideos = emptyList()
            // 成功完成后清空暂停时保留的清单
            if (success) {
                // Paused lists are kept after failures and pauses so a later resume can still use
                // them.
                sPausedPhotos = emptyList()
                sPausedVideos = emptyList()
            }
            // 收尾：恢复扫描观察
            try { Scanner.resumeObserver() }
            catch (e: Exception) { TransferLog.w(TAG, "HTTPS 收尾 resumeObserver 失败: ${e.message}") }
        }
    }


    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    private fun setLastMediaSignature(pcDeviceId: String, signature: String) {
        val editor = sharedPrefs.edit()
        editor.putString(KEY_LAST_MEDIA_SIGNATURE_PREFIX + pcDeviceId, signature)
        editor.apply()
    }


    /**
     * Instance counterpart of triggerDimensionStatic, used for reportTrigger in completion
     * results.
     */
    internal fun triggerDimension(): String =
        when (sReportTrigger) {
            BackupHistoryStore.BackupTrigger.AUTO -> "auto"
            BackupHistoryStore.BackupTrigger.MIGRATION -> "migration"
            BackupHistoryStore.BackupTrigger.RESTORE -> "restore"
            else -> "manual"
        }


    /**
     * Only logs; media observers stay registered until their owners stop them.
     */
    fun cleanup() {
        TransferLog.i(TAG, "MediaBackupManager 资源已清理（媒体监听保持，由各注册方自行注销）")
    }


    /**
     * With the key removed, the next shouldBackup reads "" and allows a backup as if it were the
     * first.
     */
    fun clearMediaSignature(pcDeviceId: String) {
        val editor = sharedPrefs.edit()
        editor.remove(KEY_LAST_MEDIA_SIGNATURE_PREFIX + pcDeviceId)
        editor.apply()
        TransferLog.i(TAG, "清除设备签名缓存: pcDeviceId=$pcDeviceId")
    }


    /**
     * An empty id is rejected with a warning instead of removing the bare-prefix key.
     */
    fun resetMediaSignature(pcDeviceId: String) {
        if (pcDeviceId.isNotEmpty()) {
            clearMediaSignature(pcDeviceId)
        } else {
            TransferLog.w(TAG, "resetMediaSignature: pcDeviceId 为空，无法重置")
        }
    }


    /**
     * Entering restore pauses the scanner observer. Leaving it starts a 3 s silence, using the
     * top-level RESTORE_SILENCE_DURATION_MS, before resuming the observer.
     */
    fun setRestoreState(isRestoring: Boolean) {
        sIsRestoring.set(isRestoring)
        if (isRestoring) {
            Scanner.pauseObserver()
            TransferLog.i(TAG, "进入还原状态，暂停自动备份")
        } else {
            sRestoreSilenceUntil = System.currentTimeMillis() + RESTORE_SILENCE_DURATION_MS
            Scanner.resumeObserver()
            TransferLog.i(TAG, "还原完成，设置 ${RESTORE_SILENCE_DURATION_MS / 1000} 秒静默期")
        }
    }


    /**
     * Checks in order: blank id, round running, restoring, receiving, restore silence, env
     * backoff, HTTPS readiness, then signature comparison; the first failing check returns false.
     * Each scan-based call may rescan the whole library.
     */
    fun shouldBackup(pcDeviceId: String, snapshot: MediaScanSnapshot? = null): Boolean {
        // pcDeviceId 为空立即拒绝
        if (pcDeviceId.isBlank()) {
            TransferLog.w(TAG, "shouldBackup: pcDeviceId 为空")
            return false
        }
        if (isBackupInProgress().get()) {
            TransferLog.i(TAG, "备份正在进行中，跳过检查")
            return false
        }

        if (sIsRestoring.get()) {
            TransferLog.w(TAG, "🚫 还原正在进行中（sIsRestoring=true），跳过备份检查")
            return false
        }

        // 正在接收 PC 发来的照片时抑制备份
        if (InboundOperationGate.isSending()) {
            TransferLog.w(TAG, "🚫 正在接收 PC 发来的照片，跳过备份检查")
            return false
        }

        // 检查是否在还原静默期内
        if (System.currentTimeMillis() < sRestoreSilenceUntil) {
            val remainingMs = sRestoreSilenceUntil - System.currentTimeMillis()
            TransferLog.i(TAG, "还原静默期内（剩余 ${remainingMs / 1000} 秒），跳过备份检查")
            return false
        }

        // 检查是否在环境失败退避期内
        if (isInBackupEnvFailureBackoff()) {
            // Remaining time uses the companion's BACKUP_ENV_FAILURE_BACKOFF_MS, which has the
            // same 30 s value as the window that was checked.
            val remainingMs = BACKUP_ENV_FAILURE_BACKOFF_MS - (System.currentTimeMillis() - sLastEnvFailureAt)
            TransferLog.i(TAG, "🚧 环境失败退避中（reason=$sLastEnvFailureReason，剩余 ${remainingMs / 1000}s），跳过备份检查")
            return false
        }

        // 设备 HTTPS 通道未就绪时跳过，并进入环境失败退避
        val devHttpsReady = try {
            RemoteTransferImpl.me?.isHttpBackupReady(pcDeviceId) == true
        } catch (_: Throwable) { false }
        if (!devHttpsReady) {
            TransferLog.i(TAG, "🚪 shouldBackup: 设备 ${pcDeviceId.take(8)} HTTPS 未配置，跳过")
            // Marking a failure means the next 30 s of checks stop at the backoff step without
            // asking for readiness again.
            markBackupEnvFailure("https-not-ready")
            return false
        }

        // 获取保存的签名
        val savedSignature = getLastMediaSignature(pcDeviceId)
        TransferLog.d(TAG, "🔍 shouldBackup 开始检查 (pcDeviceId=${pcDeviceId.take(8)})")
        TransferLog.d(TAG, "  上次保存的签名: ${if (savedSignature.isEmpty()) "(空)" else savedSignature}")

        // 扫描所有照片和视频（优先复用快照）
        val (photos, videos) = if (Scanner.isSnapshotReusable(snapshot)) {
            val s = snapshot!!
            TransferLog.d(TAG, "  复用扫描快照: ${s.photos.size} 张照片, ${s.videos.size} 个视频")
            s.photos to s.videos
        } else {
            val (p, v) = mediaProvider.scanAllMediaFiles()
            TransferLog.d(TAG, "  扫描到 ${p.size} 张照片, ${v.size} 个视频")
            p to v
        }

        // 如果没有文件，且此前从未同步过空清单，需要向 PC 发一次空清单
        if (photos.isEmpty() && videos.isEmpty()) {
            val signature = calculateSignature(photos, videos)
            if (savedSignature.isNotEmpty() && savedSignature == signature) {
                TransferLog.i(TAG, "没有媒体文件，且空媒体列表已同步过，跳过备份检查")
                return false
            }
            TransferLog.i(TAG, "没有媒体文件，需向 PC 同步空媒体列表，触发一次空清单备份")
            return true
        }

        val currentSignature = calculateSignature(photos, videos)
        TransferLog.d(TAG, "  当前计算的签名: $currentSignature")
        TransferLog.d(TAG, "  签名对比: saved=$savedSignature vs current=$currentSignature, 相同=${currentSignature == savedSignature}")

        // 无缓存签名时直接放行备份
        if (savedSignature.isEmpty()) {
            TransferLog.i(TAG, "签名为空（首次备份或已重置），需要备份: ${photos.size}张照片, ${videos.size}个视频")
            return true
        }

        // 签名相同则无需备份
        if (currentSignature == savedSignature) {
            TransferLog.i(TAG, "签名相同，无变化")
            return false
        }

        // 签名前 4 段依次为照片数、视频数、最新照片时间、最新视频时间；
        // 时间差不超过 300 视为无变化
        val partsS = savedSignature.split(":")
        val partsC = currentSignature.split(":")
        // With fewer than four parts the fields cannot be compared, so the code falls through and
        // allows a backup.
        if (partsS.size >= 4 && partsC.size >= 4) {
            val photoCountChanged = partsS[0] != partsC[0]
            val videoCountChanged = partsS[1] != partsC[1]
            val photoMaxTimeChanged = kotlin.math.abs(
                (partsC[2].toLongOrNull() ?: 0L) - (partsS[2].toLongOrNull() ?: 0L)
            ) > 300
            val videoMaxTimeChanged = kotlin.math.abs(
                (partsC[3].toLongOrNull() ?: 0L) - (partsS[3].toLongOrNull() ?: 0L)
            ) > 300

            val hasChange = photoCountChanged || videoCountChanged || photoMaxTimeChanged || videoMaxTimeChanged

            TransferLog.i(TAG, "签名对比: 上次=$savedSignature, 当前=$currentSignature, " +
                    "photoCountChanged=$photoCountChanged, videoCountChanged=$videoCountChanged, " +
                    "photoTimeChanged=$photoMaxTimeChanged, videoTimeChanged=$videoMaxTimeChanged, " +
                    "结论=${if (hasChange) "有变化" else "无实质变化"}")
            return hasChange
        }
        TransferLog.i(TAG, "签名格式不匹配，认为有变化")
        return true
    }


    /**
     * Moves onto the IO dispatcher and delegates to startMediaBackupBody, passing the device id
     * first; it returns once the body finishes.
     */
    public suspend fun startMediaBackup(
        outerListener: BackupListener,
        targetPcDeviceId: String,
        preScanned: MediaScanSnapshot? = null,
        firstBackupScope: BackupScope? = null,
        scopeRetry: Boolean = false
    ) {
        return withContext(Dispatchers.IO) {
            startMediaBackupBody(targetPcDeviceId, outerListener, preScanned, firstBackupScope, scopeRetry)
        }
    }


    /**
     * The scanner is initialised before an observer is registered for the tag; the flag is set
     * afterwards.
     */
    fun startMediaObserver(tag: String, onAutoBackupRequested: () -> Unit) {
        Scanner.init(context)
        Scanner.startMediaObserver(tag, onAutoBackupRequested)
        autoBackupEnabled = true
    }


    fun stopAllMediaObservers() {
        Scanner.stopAllMediaObservers()
        autoBackupEnabled = false
        TransferLog.i(TAG, "媒体库监听已全部停止")
    }


    fun stopMediaObserver(tag: String) {
        Scanner.stopMediaObserver(tag)
        TransferLog.i(TAG, "媒体库监听已注销: tag=$tag")

    }


    /**
     * Both lists must be non-null to be used; if either is null the whole library is rescanned.
     * The new signature always overwrites the stored one, even when unchanged.
     */
    fun updateMediaSignature(
        pcDeviceId: String,
        backupPhotos: List<MediaItem>? = null,
        backupVideos: List<MediaItem>? = null
    ) {
        // pcDeviceId 为空直接跳过签名更新
        if (pcDeviceId.isBlank()) {
            TransferLog.w(TAG, "updateMediaSignature: pcDeviceId 为空，跳过（签名必须按设备存）")
            return
        }

        // 先记录当前保存的签名
        val oldSignature = getLastMediaSignature(pcDeviceId)
        TransferLog.i(TAG, "📝 开始更新签名 (pcDeviceId=${pcDeviceId.take(8)})，当前保存的签名: ${if (oldSignature.isEmpty()) "(空)" else oldSignature}")

        // 如果传入了备份列表，使用本次备份的列表计算签名（确保与实际备份一致）
        // 否则重新扫描计算
        val (photos, videos) = if (backupPhotos != null && backupVideos != null) {
            TransferLog.i(TAG, "📝 使用本次备份的列表计算签名: ${backupPhotos.size} 张照片, ${backupVideos.size} 个视频")
            backupPhotos to backupVideos
        } else {
            val (p, v) = mediaProvider.scanAllMediaFiles()
            TransferLog.i(TAG, "📝 重新扫描计算签名: ${p.size} 张照片, ${v.size} 个视频")
            p to v
        }
        val signature = calculateSignature(photos, videos)

        val changed = oldSignature != signature
        setLastMediaSignature(pcDeviceId, signature)
        TransferLog.i(TAG, "📝 更新媒体库签名: ${oldSignature.ifEmpty { "(空)" }} -> $signature (${if (changed) "已变化" else "未变化"})")

        // 签名发生变化时，记录各字段的变化
        if (changed) {
            TransferLog.i(TAG, "📝 签名变化原因分析:")
            val oldParts = oldSignature.split(":")
            val newParts = signature.split(":")
            // 前 4 段为照片数、视频数、最新照片时间、最新视频时间，第 6 段为快照 ID
            if (oldParts.size >= 4 && newParts.size >= 4) {
                if (oldParts[0] != newParts[0]) TransferLog.i(TAG, "  - 照片数量: ${oldParts[0]} -> ${newParts[0]}")
                if (oldParts[1] != newParts[1]) TransferLog.i(TAG, "  - 视频数量: ${oldParts[1]} -> ${newParts[1]}")
                if (oldParts[2] != newParts[2]) TransferLog.i(TAG, "  - 最新照片时间: ${oldParts[2]} -> ${newParts[2]}")
                if (oldParts[3] != newParts[3]) TransferLog.i(TAG, "  - 最新视频时间: ${oldParts[3]} -> ${newParts[3]}")
                val oldSnapId = if (oldParts.size >= 6) oldParts[5] else ""
                val newSnapId = if (newParts.size >= 6) newParts[5] else ""
                if (oldSnapId != newSnapId) TransferLog.i(TAG, "  - 快照ID: ${oldSnapId.ifEmpty { "(空)" }} -> ${newSnapId.ifEmpty { "(空)" }}")
            }
        }
    }
}

/**
 * Inside MediaBackupManager the companion's private constant of the same name takes precedence;
 * this internal one is visible to the rest of the module.
 */
internal const val KEY_LAST_MEDIA_SIGNATURE_PREFIX = "last_media_signature_"

/**
 * setRestoreState resolves to this constant because the companion has no member of this name.
 */
private const val RESTORE_SILENCE_DURATION_MS = 3000L  // 3 秒静默期

/**
 * Inside the class the companion's constant of the same name shadows this one.
 */
private const val BACKUP_ENV_FAILURE_BACKOFF_MS = 30_000L
