package com.tencent.ep.transferui.media

import java.util.Locale

class MediaBackupManager(private val activity: LastPageActivity) {

    companion object {

        /**
         * Volatile because these flags are written and read from different threads without a lock.
         */
        @JvmField
        @Volatile
        internal var sCurrentResumed: Boolean = false

        @JvmField
        @Volatile
        internal var sCurrentScope: BackupScope = BackupScope.ALL

        // ==================== 备份结果数据类 ====================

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
            fun buildCompleteDimension(): String {
                val durationMs = resolvedDurationMs()
                val actualBytes = resolvedBytes()
                val actualSpeed = resolvedSpeedMBps()
                val endReason = reportEndReason.ifBlank { "success" }
                // With no end reason set, the code is forced to 0 so a success line never carries
                // a stale error code.
                val errCode = if (reportEndReason.isBlank()) 0 else reportErrorCode
                val isFirstStr = if (reportIsFirstBackup) "first" else "repeat"
                // Locale.US keeps a dot as the decimal separator. The scope and resumed fields
                // read the shared companion flags at call time, not at result creation. Scope is
                // reported only for first backups and is ALL otherwise.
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
                    // Both the stored message and the caller's reason are checked, since reason
                    // may differ from message.
                    message.contains("不可达", ignoreCase = false) || reason.contains("不可达", ignoreCase = false) -> "disconnect"
                    else -> "error"
                }
                // Mirrors the branch order of endReason. A preset reportEndReason keeps its
                // reportErrorCode unchanged, even if that code is 0.
                val errCode = when {
                    isUserEndTransfer -> 7
                    reportEndReason.isNotBlank() -> reportErrorCode
                    endReason == "disconnect" -> 8
                    else -> 6
                }
                val isFirstStr = if (reportIsFirstBackup) "first" else "repeat"
                return "trigger=$reportTrigger;endReason=$endReason;errorCode=$errCode;successFiles=$successFiles;failedFiles=$failedFiles;bytes=$actualBytes;duration=$durationMs;speedMBps=${String.format(Locale.US, "%.4f", actualSpeed)};isFirst=$isFirstStr;reason=$reason"
            }

            // Takes the first positive byte count: reportBytes, then the complete snapshot, then
            // the incomplete snapshot, which is floored at 0.
            fun resolvedBytes(): Long = reportBytes.takeIf { it > 0 }
                ?: completeSnapshotBytes.takeIf { it > 0 }
                ?: incompleteSnapshotBytes.coerceAtLeast(0)

            // Falls back to the time elapsed from reportBackupStartTime until now, so the value
            // grows each time it is called. Clock skew is clamped to 0.
            fun resolvedDurationMs(): Long = reportDurationMs.takeIf { it > 0 }
                ?: reportBackupStartTime.takeIf { it > 0 }?.let {
                    (System.currentTimeMillis() - it).coerceAtLeast(0)
                } ?: 0

            // Uses the first positive source, so a reported speed wins. Otherwise it is MiB per
            // second from resolved bytes and duration: 10485760 bytes over 5000 ms gives 2.0. Zero
            // bytes or zero duration gives 0.0, never a division by zero.
            fun resolvedSpeedMBps(): Double = reportSpeedMBps.takeIf { it > 0.0 }
                ?: resolvedDurationMs().takeIf { it > 0 && resolvedBytes() > 0 }?.let {
                    (resolvedBytes().toDouble() / (1024.0 * 1024.0)) / (it.toDouble() / 1000.0)
                } ?: 0.0
        }
    }

}
