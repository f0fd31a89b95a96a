/*
 * Builds progress reports from shared atomic counters, limits how often they are sent, and passes
 * each one to a callback. The attempted bytes are the sum of completed, failed-sent and in-flight
 * bytes. The counters are read one at a time without a lock, so a report can mix values from
 * different moments.
 */
package com.tencent.ep.transferui.media

import android.os.SystemClock
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

internal class ProgressEmitter(
  private val lastEmitMs: AtomicLong,
  private val completedFiles: AtomicInteger,
  private val completedBytes: AtomicLong,
  private val failedSentBytes: AtomicLong,
  private val inFlightBytes: AtomicLong,
  private val pending: ArrayList<UploadItem>,
  private val uploadTotalSize: Long,
  private val onProgress: (BackupProgressInfo) -> Unit,
  private val failedCount: AtomicInteger,
) : (String, Boolean) -> Unit {
  /**
   * The one-argument form is always unforced, so the throttle applies to it.
   */
  fun invoke(currentFile: String) = invoke(currentFile, false)

  override fun invoke(currentFile: String, force: Boolean) {
    // Unforced emits are throttled to one every 200 ms.
    if (!force) {
      val now = SystemClock.elapsedRealtime()
      val last = lastEmitMs.get()
      if (now - last < 200L) return
      // If another thread won the compare-and-set for this window, this call skips its emit.
      if (!lastEmitMs.compareAndSet(last, now)) return
    } else {
      lastEmitMs.set(SystemClock.elapsedRealtime())
    }
    val curFiles = completedFiles.get()
    val attemptBytes = completedBytes.get() + failedSentBytes.get() + inFlightBytes.get()
    // An empty pending list counts as one file, so the division below never divides by zero.
    val totalFiles = pending.size.toLong().coerceAtLeast(1L)
    val curFilesClamped = curFiles.toLong().coerceAtMost(totalFiles)
    // uploadedBytes later reports the unclamped sum, which can exceed the total.
    val attemptBytesClamped = attemptBytes.coerceAtMost(uploadTotalSize)
    // Percent uses bytes when the total is known and file counts otherwise. For example, 1000 of
    // 1000 bytes gives 99.9, not 100.
    val percentComplete = if (uploadTotalSize > 0L) {
      (attemptBytesClamped * 100.0 / uploadTotalSize).coerceIn(0.0, 99.9)
    } else {
      (curFilesClamped * 100.0 / totalFiles).coerceIn(0.0, 99.9)
    }
    onProgress(
      BackupProgressInfo(
        progressPercent = percentComplete,
        processedFiles = curFilesClamped,
        totalFiles = totalFiles,
        processedBytes = attemptBytesClamped,
        totalBytes = uploadTotalSize,
        uploadedBytes = attemptBytes,
        currentFile = currentFile,
        errorCount = failedCount.get().toLong(),
      )
    )
  }
}
