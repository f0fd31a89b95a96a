package com.tencent.ep.transferui.media

import android.content.Context
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.RemoteTransferImpl
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 媒体文件备份管理器
 */
class MediaBackupManager private constructor(private val context: Context) {

    companion object {
        private const val TAG = "MediaBackupManager"

        private const val ENV_FAILURE_BACKOFF_MS = 30000L

        /**
         * Copy-on-write lets listeners be added while another thread is notifying.
         */
        private val sHistoryChangedListeners =
            CopyOnWriteArrayList<(String) -> Unit>()

        @JvmStatic
        fun addHistoryChangedListener(listener: (String) -> Unit) {
            sHistoryChangedListeners.add(listener)
        }

        /**
         * Returns the flag and clears it, so a second call sees false.
         */
        internal fun consumeEndTransferRequested(): Boolean {
            val r = sEndTransferRequested
            sEndTransferRequested = false
            return r
        }

        /**
         * True only within 30 s after the last environment failure; 0 means none recorded, and a
         * negative elapsed time (clock moved back) returns false.
         */
        private fun isInBackupEnvFailureBackoff(): Boolean {
            if (sLastEnvFailureAt == 0L) return false
            val elapsed = System.currentTimeMillis() - sLastEnvFailureAt
            return elapsed in 0 until ENV_FAILURE_BACKOFF_MS
        }

        private fun notifyHistoryChanged(pcDeviceId: String) {
            // An empty device id notifies no one.
            if (pcDeviceId.isEmpty()) return
            for (l in sHistoryChangedListeners) l(pcDeviceId)
        }

        @Volatile private var sEndTransferRequested: Boolean = false
        @Volatile private var sLastEnvFailureAt: Long = 0L
        @Volatile internal var sFunnelPlannedBytes: Long = 0L
        @Volatile internal var sFunnelPlannedFiles: Long = 0L
        @Volatile internal var sFunnelPlannedPhotos: Int = 0
        @Volatile internal var sFunnelPlannedVideos: Int = 0
        @Volatile internal var sNetworkChangedDuringBackup: Boolean = false
        @Volatile internal var sNetworkLostDuringBackup: Boolean = false
        @Volatile internal var sTransEndNewReported: Boolean = false
        @Volatile internal var sTransStartNewReported: Boolean = false
        @Volatile internal var sCurrentBackupId: String = ""
        @Volatile internal var sReportTrigger: BackupHistoryStore.BackupTrigger = BackupHistoryStore.BackupTrigger.AUTO
        @Volatile internal var sCurrentPcDeviceId: String = ""

        /**
         * 备份结束时的埋点上报
         */
        internal fun reportBackupCompletionEvents(
            completion: BackupCompletionResult,
            endTransferRequested: Boolean
        ) {
            // An ordinary pause that the user did not turn into an end-transfer reports nothing at
            // all, including the Trans_*_New end events.
            if (completion.message == "PAUSED" && !endTransferRequested) {
                TransferLog.i(TAG, "[埋点] 普通暂停，跳过 85503/85522/85523/Trans_*_New")
                return
            }

            // Every reporting error is caught and logged, so completion handling never throws to
            // the caller.
            try {
                TransferReport.report("tf_integrity_result", mapOf("dimension" to "expected=${completion.reportIntegrityExpected};actual=${completion.reportIntegrityActual};result=${completion.reportIntegrityResult};fail_type=${completion.reportIntegrityFailType}".toString()))

                // Error code 9 with at least one successful file takes the success branch.
                val isEnvFailureAlertEvent = completion.reportErrorCode == 9 && completion.successFiles > 0
                if (completion.success || isEnvFailureAlertEvent) {
                    // A user end is reported as a failure even when the backup itself succeeded.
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
                reportTransNewEvents(completion, endTransferRequested)

                // 活动：有成功传输的文件时通知活动系统
                val successCount = completion.successFiles.coerceAtLeast(0)
                if (successCount > 0) {
                    // Its own catch keeps the report events above unaffected and gives a separate
                    // log line.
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

        private fun reportTransNewEvents(
            completion: BackupCompletionResult,
            endTransferRequested: Boolean
        ) {
            // End events are only sent after a start event, so start and end stay paired.
            if (!sTransStartNewReported) {
                TransferLog.i(TAG, "[埋点] 未报 TRANS_START_NEW（preflight 失败），跳过 Trans_*_New End")
                return
            }

            // Set before the report is built, so it stays true even if reporting below throws.
            sTransEndNewReported = true

            // Called before the network flags are read below.
            resolveNetworkFunnelFlags()
            val successCount = completion.successFiles.coerceAtLeast(0)
            val failedCount = completion.failedFiles.coerceAtLeast(0)
            // "all" needs no user end, a successful completion and zero failures; any success
            // otherwise is "partial".
            val outcome = when {
                !endTransferRequested && completion.success && failedCount <= 0 -> "all"
                successCount > 0 -> "partial"
                else -> "fail"
            }

            val plannedFiles = sFunnelPlannedFiles
            // When not fully successful, failures are the larger of the reported count and planned
            // minus succeeded. For example, 10 planned, 7 succeeded and 1 reported gives 3.
            val failedCountForReport = when (outcome) {
                "all" -> 0L
                else -> maxOf(failedCount, (plannedFiles - successCount).coerceAtLeast(0))
            }
            val successCountForReport = when (outcome) {
                "fail" -> 0L
                else -> successCount
            }

            // Any trigger other than "auto" is reported as "manual".
            val trigger = if (completion.reportTrigger == "auto") "auto" else "manual"
            val triggerType = if (completion.reportIsFirstBackup) "first" else "repeat"
            val durationMs = completion.resolvedDurationMs()
            val uploadedBytes = completion.reportUploadedBytes.coerceAtLeast(0)
            val plannedBytes = sFunnelPlannedBytes
            // Reported failed bytes win when positive; otherwise planned minus uploaded, floored
            // at 0. For example, 500 planned and 300 uploaded gives 200.
            val failedSizeBytes = when (outcome) {
                "all" -> 0L
                else -> completion.reportFailedBytes.takeIf { it > 0 } ?: (plannedBytes - uploadedBytes).coerceAtLeast(0)
            }
            val averageSpeed = TransferEvents.formatMBps(uploadedBytes, durationMs)
            val durationSec = TransferEvents.durationSec(durationMs)
            val photoCount = sFunnelPlannedPhotos
            val videoCount = sFunnelPlannedVideos

            // Order matters here: a user end beats network flags, network flags beat the
            // completion's own reason, and a message containing "不可达" also counts as a disconnect.
            val endReason = when {
                endTransferRequested -> "cancel"
                sNetworkLostDuringBackup || sNetworkChangedDuringBackup -> "disconnect"
                completion.reportEndReason.isNotBlank() -> completion.reportEndReason
                completion.message.contains("不可达") -> "disconnect"
                outcome == "all" -> "success"
                else -> completion.reportEndReason.ifBlank { "error" }
            }
            // Any reason other than the three listed is reported as "error".
            val normalizedEndReason = when (endReason) {
                "success" -> "success"
                "cancel" -> "cancel"
                "disconnect" -> "disconnect"
                else -> "error"
            }

            // 0 for all, 8 for disconnect, 7 for cancel; otherwise the completion's code, falling
            // back to 6 when partial and 1 when failed.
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

            // The 200-character cut applies only to the completion's message, with the blank error
            // message falling back to the plain message.
            val errorMsgForReport = if (endTransferRequested) "USER_END_TRANSFER" else completion.reportErrorMsg.ifBlank { completion.message }.take(200)
            val normalizedReason = TransferEvents.normalizeFunnelReason(
                endTransferRequested,
                subReason,
                errorMsgForReport,
                normalizedEndReason
            )
            // Falls back to the backup id held in the companion when the completion has none.
            val backupIdForEvent = completion.reportBackupId.ifBlank { sCurrentBackupId }

            // A failed outcome reports 0 uploaded bytes.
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

            // The all-success event always sends "success" and code 0, whatever was computed
            // above.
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
         * Triggers not listed map to "manual".
         */
        private fun triggerDimensionStatic(): String = when (sReportTrigger) {
            BackupHistoryStore.BackupTrigger.AUTO -> "auto"
            BackupHistoryStore.BackupTrigger.MIGRATION -> "migration"
            BackupHistoryStore.BackupTrigger.RESTORE -> "restore"
            else -> "manual"
        }

    }
}
