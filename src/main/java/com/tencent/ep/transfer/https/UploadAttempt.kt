package com.tencent.ep.transfer.https

import android.net.Uri
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/** One upload attempt. It queries the current resume offset, starts PUT, and retries retryable failures up to two times while carrying the HEAD timing total. */
internal class UploadAttempt(
    val manager: HttpsUploadManager,
    val cancelFlag: AtomicBoolean,
    val finish: UploadFinisher,
    val resolvedSize: Long,
    val ep: HttpsUploadManager.Endpoint,
    val fileId: String,
    val headMsTotal: AtomicLong,
    val progress: ((String, Long, Long) -> Unit)?,
    val file: File?,
    val useFile: Boolean,
    val contentUri: Uri?,
    val fileName: String,
    val fileHash: String?,
    val transferId: String,
    val subPath: String?,
    val livePhotoId: String?,
    val isPairedVideo: Boolean,
    val mtime: Long
) : (Int) -> Unit {
    /**
     * retrySoFar is 0 on the first call. Every retry checks cancel first and probes the offset
     * again, so it resumes from what the server now holds.
     */
    override fun invoke(retrySoFar: Int) {
        if (cancelFlag.get()) { finish(false, -3, "cancelled", resolvedSize, retrySoFar); return }
        manager.queryUploadedBytes(ep, fileId, ResumeOffsetHandler(this, retrySoFar))
    }
}
