/*
 * Immutable snapshot of backup progress counts, byte totals, ETA, current file and error count;
 * every field defaults to zero or empty, so BackupProgressInfo() is a blank state.
 */
package com.tencent.ep.transferui.media

data class BackupProgressInfo(
    val progressPercent: Double = 0.0,
    val processedFiles: Long = 0,
    val totalFiles: Long = 0,
    val processedBytes: Long = 0,
    val totalBytes: Long = 0,
    val hashedFiles: Long = 0,
    val hashedBytes: Long = 0,
    val cachedFiles: Long = 0,
    val cachedBytes: Long = 0,
    val uploadedBytes: Long = 0,
    val estimatedETA: Long = 0,
    val currentFile: String = "",
    val errorCount: Long = 0
)
