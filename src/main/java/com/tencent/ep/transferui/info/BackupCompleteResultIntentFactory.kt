/*
 * Turns the outcome of a backup run into an Intent for BackupCompleteActivity and can launch it.
 * start passes every argument to createIntent. createIntent calls buildParams to reduce the raw
 * counters into one ResultParams, then copies each field into a fixed extra key and sets the
 * launch flags. The object keeps no mutable state, so calls are independent and their order does
 * not matter.
 */
package com.tencent.ep.transferui.info

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tencent.ep.transferui.media.BackupProgressInfo
import com.tencent.ep.transferui.media.BackupScope

/**
 * 备份相关结果页统一入口。
 *
 * 说明：
 * 1) 统一封装完成页结果参数构造；
 * 2) 仅支持备份完成页；
 */
object BackupCompleteResultIntentFactory {

    /**
     * 结果页参数
     */
    private data class ResultParams(
        val success: Boolean,
        val totalFiles: Long,
        val totalBytes: Long,
        val failedCount: Int = 0,
        val successCount: Long = totalFiles,
        val isPartialSuccess: Boolean = false,
        val isFullFailed: Boolean = false,
        val failureMessage: String = "",
        val noNeedBackup: Boolean = false,
        val damagedCount: Int = 0
    )

    /**
     * 将数值限制在 0..Int.MAX_VALUE 范围内并转为 Int。
     */
    private fun toIntCount(value: Long): Int {
        /**
         * Failed and damaged counts are stored as Int extras, so Long input is clamped first: -5
         * becomes 0 and 3,000,000,000 becomes 2,147,483,647.
         */
        return value.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
    }

    /**
     * 构建结果参数
     *
     * 根据成功/失败状态、进度信息与快照统计计算结果页展示的数据。
     */
    private fun buildParams(
        success: Boolean,
        message: String,
        progress: BackupProgressInfo?,
        fallbackTotalFiles: Long,
        fallbackTotalBytes: Long,
        fallbackProcessedFiles: Long,
        fallbackProcessedBytes: Long,
        hasNewCompleteSnapshot: Boolean,
        completeSnapshotFiles: Long,
        completeSnapshotBytes: Long,
        successFiles: Long,
        failedFiles: Long,
        skippedFiles: Long,
        damagedFiles: Long,
        batchTotalFiles: Long,
        nothingToTransfer: Boolean
    ): ResultParams {
        // The success path never reports failures; failure figures are computed only when success
        // is false.
        if (success) {
            // 被跳过、无需传输或仅有跳过的文件时，展示无需备份。
            if (message == "SKIPPED" || nothingToTransfer || (successFiles == 0L && failedFiles == 0L && skippedFiles > 0L)) {
                // Any one of the three conditions gives an empty result flagged noNeedBackup. For
                // example, successFiles 0, failedFiles 0 and skippedFiles 3 ends here even when
                // progress holds totals.
                return ResultParams(
                    success = true,
                    totalFiles = 0L,
                    totalBytes = 0L,
                    successCount = 0L,
                    noNeedBackup = true
                )
            }

            // Progress totals are used only when they are positive; a null progress or a zero
            // total falls back. For example, progress.totalFiles 0 with fallbackTotalFiles 12
            // gives 12.
            val totalFilesCandidate = progress?.totalFiles?.takeIf { it > 0L } ?: fallbackTotalFiles
            val resolvedTotalBytes = progress?.totalBytes?.takeIf { it > 0L } ?: fallbackTotalBytes
            // When successFiles is 0, the success count falls back to the resolved total, clamped
            // so a negative fallback shows as 0.
            val resolvedSuccessCount = successFiles
                .takeIf { it > 0L }
                ?: totalFilesCandidate.coerceAtLeast(0L)

            // failedCount and damagedCount are fixed at 0 here, even if failedFiles or
            // damagedFiles were passed in.
            return ResultParams(
                success = true,
                totalFiles = totalFilesCandidate.coerceAtLeast(0L),
                totalBytes = resolvedTotalBytes.coerceAtLeast(0L),
                failedCount = 0,
                successCount = resolvedSuccessCount,
                damagedCount = 0
            )
        }

        // The failure path resolves the total in the same way as the success path, but clamps it
        // immediately because later subtractions depend on it.
        val capturedTotalFiles = (progress?.totalFiles?.takeIf { it > 0L } ?: fallbackTotalFiles)
            .coerceAtLeast(0L)

        // Unlike the totals, processed values take the progress field even when it is 0, so a
        // non-null progress with 0 processed files hides the fallback.
        val capturedProcessedFiles = (progress?.processedFiles ?: fallbackProcessedFiles)
            .coerceAtLeast(0L)
        val capturedProcessedBytes = (progress?.processedBytes ?: fallbackProcessedBytes)
            .coerceAtLeast(0L)

        // Explicit success or failure counters take priority over the snapshot. If only
        // failedFiles is positive, completeFiles becomes successFiles, which is 0.
        val hasMergedSuccessAndFailed = successFiles > 0L || failedFiles > 0L
        val confirmedCompleteFiles = completeSnapshotFiles.coerceAtLeast(0L)
        val completeFiles = when {
            hasMergedSuccessAndFailed -> successFiles
            hasNewCompleteSnapshot -> confirmedCompleteFiles
            else -> 0L
        }
        // On this path exactly one of isPartialSuccess and isFullFailed is true: at least one
        // completed file means partial success, otherwise full failure.
        val confirmedSuccess = completeFiles > 0L
        val isFullFailed = !confirmedSuccess
        // Files in the batch that were not confirmed complete. With the default batchTotalFiles of
        // 0 this is always 0.
        val confirmedMissingFiles = (batchTotalFiles - completeFiles).coerceAtLeast(0L)
        val deliverySuccessCount = if (confirmedSuccess) completeFiles else 0L
        // The first matching rule wins: explicit failed count, then total minus completed, then
        // total minus processed.
        val remainingFiles = when {
            hasMergedSuccessAndFailed -> failedFiles.coerceAtLeast(0L)
            confirmedSuccess -> (capturedTotalFiles - completeFiles).coerceAtLeast(0L)
            capturedTotalFiles > 0L -> (capturedTotalFiles - capturedProcessedFiles).coerceAtLeast(0L)
            else -> 0L
        }
        // The larger estimate is reported. For example, successFiles 7, failedFiles 2 and
        // batchTotalFiles 10 give remaining 2 and missing 3, so failedCount is 3 and successCount
        // is 7.
        val effectiveFailedCount = maxOf(remainingFiles, confirmedMissingFiles)
        // Snapshot bytes are used when positive, otherwise processed bytes. They only reach the
        // result on partial success.
        val confirmedCompleteBytes = completeSnapshotBytes.takeIf { it > 0L } ?: capturedProcessedBytes
        // On partial success the totals show what was completed. On full failure they show the
        // run's total files and 0 bytes.
        val totalFilesForUi = if (confirmedSuccess) completeFiles else capturedTotalFiles
        val totalBytesForUi = if (confirmedSuccess) confirmedCompleteBytes else 0L

        // The message is passed through unchanged as failureMessage, and the damaged count goes
        // through the same Int clamp.
        return ResultParams(
            success = false,
            totalFiles = totalFilesForUi,
            totalBytes = totalBytesForUi,
            failedCount = toIntCount(effectiveFailedCount),
            successCount = deliverySuccessCount,
            isPartialSuccess = confirmedSuccess,
            isFullFailed = isFullFailed,
            failureMessage = message,
            damagedCount = toIntCount(damagedFiles)
        )
    }

    /**
     * 创建Intent
     *
     * 计算结果参数，并把参数与设备信息写入 Intent。
     */
    fun createIntent(
        context: Context,
        deviceName: String?,
        success: Boolean,
        message: String,
        progress: BackupProgressInfo?,
        fallbackTotalFiles: Long = 0L,
        fallbackTotalBytes: Long = 0L,
        fallbackProcessedFiles: Long = 0L,
        fallbackProcessedBytes: Long = 0L,
        deviceId: String? = null,
        deviceIp: String? = null,
        mode: String = "backup",
        hasNewCompleteSnapshot: Boolean = false,
        completeSnapshotFiles: Long = 0L,
        completeSnapshotBytes: Long = 0L,
        successFiles: Long = 0L,
        failedFiles: Long = 0L,
        skippedFiles: Long = 0L,
        damagedFiles: Long = 0L,
        batchTotalFiles: Long = 0L,
        nothingToTransfer: Boolean = false,
        firstBackupScope: BackupScope? = null
    ): Intent {
        // All counters are forwarded unchanged, so the clamping and fallback rules in buildParams
        // decide every displayed number.
        val resultParams = buildParams(
            success = success,
            message = message,
            progress = progress,
            fallbackTotalFiles = fallbackTotalFiles,
            fallbackTotalBytes = fallbackTotalBytes,
            fallbackProcessedFiles = fallbackProcessedFiles,
            fallbackProcessedBytes = fallbackProcessedBytes,
            hasNewCompleteSnapshot = hasNewCompleteSnapshot,
            completeSnapshotFiles = completeSnapshotFiles,
            completeSnapshotBytes = completeSnapshotBytes,
            successFiles = successFiles,
            failedFiles = failedFiles,
            skippedFiles = skippedFiles,
            damagedFiles = damagedFiles,
            batchTotalFiles = batchTotalFiles,
            nothingToTransfer = nothingToTransfer
        )

        // Extra types matter to readers: total_files, total_bytes and success_count are Long,
        // failed_count and damaged_count are Int. Null device name, id and ip are stored as null
        // String extras.
        return Intent(context, BackupCompleteActivity::class.java).apply {
            putExtra("device_name", deviceName)
            putExtra("total_files", resultParams.totalFiles)
            putExtra("total_bytes", resultParams.totalBytes)
            putExtra("no_need_backup", resultParams.noNeedBackup)
            putExtra("success", resultParams.success)
            putExtra("failed_count", resultParams.failedCount)
            putExtra("success_count", resultParams.successCount)
            putExtra("partial_success", resultParams.isPartialSuccess)
            putExtra("full_failed", resultParams.isFullFailed)
            putExtra("failure_message", resultParams.failureMessage)
            putExtra("damaged_count", resultParams.damagedCount)
            putExtra("device_id", deviceId)
            putExtra("device_ip", deviceIp)
            putExtra("mode", mode)

            // The scope key is written only when a scope is given, so with a null scope the key is
            // absent rather than null. Its value field is what gets stored.
            firstBackupScope?.let { putExtra("first_backup_scope", it.value) }

            // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the activity in
            // the task, delivering this Intent to it instead of stacking a new page.
            addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            // Starting an activity from a non-Activity context, such as the application context,
            // needs NEW_TASK, or Android rejects the launch.
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    /**
     * 启动流程
     *
     * 构建 Intent 并启动备份完成页。
     */
    fun start(
        context: Context,
        deviceName: String?,
        success: Boolean,
        message: String,
        progress: BackupProgressInfo?,
        fallbackTotalFiles: Long = 0L,
        fallbackTotalBytes: Long = 0L,
        fallbackProcessedFiles: Long = 0L,
        fallbackProcessedBytes: Long = 0L,
        deviceId: String? = null,
        deviceIp: String? = null,
        mode: String = "backup",
        hasNewCompleteSnapshot: Boolean = false,
        completeSnapshotFiles: Long = 0L,
        completeSnapshotBytes: Long = 0L,
        successFiles: Long = 0L,
        failedFiles: Long = 0L,
        skippedFiles: Long = 0L,
        damagedFiles: Long = 0L,
        batchTotalFiles: Long = 0L,
        nothingToTransfer: Boolean = false,
        firstBackupScope: BackupScope? = null
    ) {
        // start adds nothing of its own, so any Intent produced by createIntent with the same
        // arguments is identical.
        val intent = createIntent(
            context = context,
            deviceName = deviceName,
            success = success,
            message = message,
            progress = progress,
            fallbackTotalFiles = fallbackTotalFiles,
            fallbackTotalBytes = fallbackTotalBytes,
            fallbackProcessedFiles = fallbackProcessedFiles,
            fallbackProcessedBytes = fallbackProcessedBytes,
            deviceId = deviceId,
            deviceIp = deviceIp,
            mode = mode,
            hasNewCompleteSnapshot = hasNewCompleteSnapshot,
            completeSnapshotFiles = completeSnapshotFiles,
            completeSnapshotBytes = completeSnapshotBytes,
            successFiles = successFiles,
            failedFiles = failedFiles,
            skippedFiles = skippedFiles,
            damagedFiles = damagedFiles,
            batchTotalFiles = batchTotalFiles,
            nothingToTransfer = nothingToTransfer,
            firstBackupScope = firstBackupScope
        )
        // This launch relies on the flags from createIntent, so it works from both Activity and
        // non-Activity contexts.
        context.startActivity(intent)
    }
}
