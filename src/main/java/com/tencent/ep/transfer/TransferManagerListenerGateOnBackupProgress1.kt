/*
 * Wraps one backup-progress update as a callable that forwards its counts, sizes and progress
 * value to a TransferListener's onBackupProgress.
 */
package com.tencent.ep.transfer

/**
 * Holds one progress event for delivery to each listener; a null currentFile reaches listeners
 * as an empty name.
 */
internal class TransferManagerListenerGateOnBackupProgress(
    private val fromDeviceId: String,
    private val backupId: String,
    private val completedFiles: Int,
    private val totalFiles: Int,
    private val completedSize: Long,
    private val totalSize: Long,
    private val progress: Float,
    private val currentFile: String?,
    private val backupType: String,
    private val completedPhotoCount: Int,
    private val completedVideoCount: Int,
) : (TransferListener) -> Unit {
    /**
     * No arithmetic happens here: progress is passed as given and is not derived from
     * completedSize and totalSize, so any mismatch reaches listeners unchanged.
     */
    override fun invoke(listener: TransferListener) {
        // Named arguments stop same-typed values such as completedFiles and totalFiles, or
        // completedSize and totalSize, from being swapped if either parameter list is reordered.
        listener.onBackupProgress(
            fromDeviceId = fromDeviceId,
            backupId = backupId,
            completedFiles = completedFiles,
            totalFiles = totalFiles,
            completedSize = completedSize,
            totalSize = totalSize,
            progress = progress,
            currentFile = currentFile.orEmpty(),
            backupType = backupType,
            completedPhotoCount = completedPhotoCount,
            completedVideoCount = completedVideoCount,
        )
    }
}
