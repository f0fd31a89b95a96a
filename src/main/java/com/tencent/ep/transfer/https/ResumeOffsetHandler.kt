/*
 * Continues an UploadAttempt once its resume-offset probe returns. It adds the probe time to the
 * attempt's HEAD total, picks a start offset, and asks the manager to upload from there. A failed
 * upload that the manager deems retryable, that is not a PC disk-full error and that was not
 * cancelled re-enters the attempt with the retry count raised by one, up to 2 retries. Every other
 * outcome goes to the attempt's finisher.
 */
package com.tencent.ep.transfer.https

import com.tencent.ep.transfer.log.TransferLog

/** Handles the resume-offset probe result and uploads the content from that offset. */
internal class ResumeOffsetHandler(private val attempt: UploadAttempt, private val retrySoFar: Int) : (Long, Long) -> Unit {
    override fun invoke(offset: Long, headMs: Long) {
        attempt.headMsTotal.addAndGet(headMs)
        // A negative offset from the probe is reported the same as a cancellation, with code -3.
        if (offset < 0L || attempt.cancelFlag.get()) { attempt.finish(false, -3, "cancelled", attempt.resolvedSize, retrySoFar); return }
        var startOffset = offset.coerceAtLeast(0L)
        // An offset past a known positive size is discarded and the upload starts again from 0.
        if (attempt.resolvedSize > 0L && startOffset > attempt.resolvedSize) {
            TransferLog.w("HttpsUploadManager", "resume offset($startOffset) > fileSize(${attempt.resolvedSize}), restart from 0: ${attempt.fileId}")
            startOffset = 0L
        }
        if (startOffset > 0L) {
            attempt.progress?.invoke(attempt.fileId, startOffset.coerceAtMost(attempt.resolvedSize), attempt.resolvedSize)
            TransferLog.i("HttpsUploadManager", "resume probe: fileId=${attempt.fileId} offset=$startOffset / ${attempt.resolvedSize} retry=$retrySoFar")
        }
        attempt.manager.putContentFromOffset(
            attempt.ep, attempt.file, attempt.useFile, attempt.contentUri, attempt.fileId, attempt.fileName, attempt.resolvedSize, startOffset, attempt.fileHash,
            attempt.transferId, attempt.subPath, attempt.livePhotoId, attempt.isPairedVideo, attempt.mtime, attempt.cancelFlag, attempt.progress ?: { _, _, _ -> }
        ) { ok, code, err ->
            if (!ok && !attempt.cancelFlag.get() && attempt.manager.isRetryableUploadFailure(code) && !HttpsUploadManager.isPcDiskFullError(err) && retrySoFar < 2) {
                val next = retrySoFar + 1
                TransferLog.w("HttpsUploadManager", "upload retryable fail, retry=$next/2 fileId=${attempt.fileId} code=$code err=$err")
                attempt.invoke(next)
            } else attempt.finish(ok, code, err, attempt.resolvedSize, retrySoFar)
        }
    }
}
