/*
 * Captures one backup-complete event as a function of TransferListener, so one object can be
 * applied to any number of listeners.
 */
package com.tencent.ep.transfer

/**
 * All fields are set at construction, so every invoke passes identical values and each listener
 * sees the same event.
 */
internal class TransferManagerListenerGateOnBackupComplete(
    private val fromDeviceId: String,
    private val backupId: String,
    private val result: Int,
    private val errorMessage: String?,
    private val successFiles: Int,
    private val failedFiles: Int,
    private val totalSize: Long,
    private val duration: Long,
    private val snapshotId: String?,
    private val backupPhotoCount: Int,
    private val backupVideoCount: Int,
    private val timestamp: Long,
    private val backupType: String,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        // A null errorMessage or snapshotId becomes an empty string here, so listeners never
        // receive null for them; for example, errorMessage = null arrives as "".
        listener.onBackupComplete(
            fromDeviceId = fromDeviceId,
            backupId = backupId,
            result = result,
            errorMessage = errorMessage.orEmpty(),
            successFiles = successFiles,
            failedFiles = failedFiles,
            totalSize = totalSize,
            duration = duration,
            snapshotId = snapshotId.orEmpty(),
            backupPhotoCount = backupPhotoCount,
            backupVideoCount = backupVideoCount,
            timestamp = timestamp,
            backupType = backupType,
        )
    }
}
