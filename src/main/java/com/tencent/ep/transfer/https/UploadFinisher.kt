/*
 * Ends an upload. It drops the manager's cancel-flag entry for the file only while that entry
 * still holds this upload's flag. A failure with the flag set becomes code -3 with the message
 * cancelled. It then reports the result with the HEAD time total and calls the completion with the
 * same code and message.
 */
package com.tencent.ep.transfer.https

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/** Single completion point for an upload attempt. It removes only a still-owned cancel flag, reports the result and calls the completion. */
class UploadFinisher(
    private val manager: HttpsUploadManager,
    private val cancelFlag: AtomicBoolean,
    private val fileId: String,
    private val uploadStartMs: Long,
    private val pcDeviceId: String,
    private val headMsTotal: AtomicLong,
    private val completion: (Boolean, Int, String?) -> Unit,
    private val fileSize: Long,
    private val localPath: String?
) {
    operator fun invoke(success: Boolean, code: Int, msg: String?, size: Long = manager.resolvedSizeOrZero(fileSize, localPath), retry: Int = 0) {
        val currentFlag = manager.uploadCancelFlags[fileId]?.second
        // The identity check stops a newer upload of the same fileId, registered with its own
        // flag, from losing its entry.
        if (currentFlag === cancelFlag) manager.uploadCancelFlags.remove(fileId)
        val cancelled = !success && cancelFlag.get()
        val resultCode = if (cancelled) -3 else code
        val resultMsg = if (cancelled) "cancelled" else msg
        manager.reportUploadResult(success, resultCode, resultMsg, size, uploadStartMs, retry, pcDeviceId, headMsTotal.get())
        completion(success, resultCode, resultMsg)
    }
}
