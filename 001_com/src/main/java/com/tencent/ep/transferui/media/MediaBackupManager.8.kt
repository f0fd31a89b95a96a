package com.tencent.ep.transferui.media

import android.content.Context

class MediaBackupManager(
    private val context: Context,
    private val pcConnectionManager: PCConnectionManager
) {
    companion object {
        /**
         * Every property is required and has no default, so each construction site must pass all
         * of them, and positional calls silently misassign same-typed values if the order changes.
         * As a data class, equals, hashCode, copy and componentN cover every field, so reordering
         * also shifts destructuring positions. finalProgress is the only nullable property; the
         * report counts are Int, while the success counts are Long.
         */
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
