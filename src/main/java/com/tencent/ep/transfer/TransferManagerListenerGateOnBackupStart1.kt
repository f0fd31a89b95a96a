/*
 * Packages a backup-start event's totals, type and media counts as a callable applied to a
 * TransferListener.
 */
package com.tencent.ep.transfer

/**
 * No field here is nullable, so every value passes through unchanged.
 */
internal class TransferManagerListenerGateOnBackupStart(
    private val fromDeviceId: String,
    private val backupId: String,
    private val totalFiles: Int,
    private val totalSize: Long,
    private val backupType: String,
    private val backupPhotoCount: Int,
    private val backupVideoCount: Int,
    private val timestamp: Long,
) : (TransferListener) -> Unit {
    override fun invoke(listener: TransferListener) {
        // Named arguments keep backupPhotoCount and backupVideoCount from swapping if either
        // signature is reordered.
        listener.onBackupStart(
            fromDeviceId = fromDeviceId,
            backupId = backupId,
            totalFiles = totalFiles,
            totalSize = totalSize,
            backupType = backupType,
            backupPhotoCount = backupPhotoCount,
            backupVideoCount = backupVideoCount,
            timestamp = timestamp,
        )
    }
}
