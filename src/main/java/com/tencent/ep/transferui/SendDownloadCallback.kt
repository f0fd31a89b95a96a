/*
 * Completion callback for a blocking send download that stores the result or an error message in
 * shared refs, then releases the waiting thread.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.https.HttpsUploadManager
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * 发送文件下载完成后记录结果或错误信息，并释放等待的线程
 */
internal class SendDownloadCallback(private val res: Ref.ObjectRef<HttpsUploadManager.SendDownloadResult?>, private val errMsg: Ref.ObjectRef<String?>, private val latch: CountDownLatch) : Function1<TransferResult<HttpsUploadManager.SendDownloadResult>, Unit> {
    override fun invoke(result: TransferResult<HttpsUploadManager.SendDownloadResult>) {
        // A failure without an exception message still sets errMsg to "download error", so a
        // failure never leaves errMsg null.
        if (result.isSuccess) res.element = result.getOrNull() else errMsg.element = result.exceptionOrNull()?.message ?: "download error"
        // Counting down only after the write lets the thread waiting on the latch read res or
        // errMsg once await returns.
        latch.countDown()
    }
}
