/*
 * Completion callback for a blocking restore download that stores the result or an error message
 * in shared refs, then releases the waiting thread.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.https.HttpsUploadManager
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * 还原文件下载完成后记录结果或错误信息，并释放等待的线程
 */
internal class RestoreDownloadCallback(private val res: Ref.ObjectRef<HttpsUploadManager.RestoreDownloadResult?>, private val errMsg: Ref.ObjectRef<String?>, private val latch: CountDownLatch) : Function1<TransferResult<HttpsUploadManager.RestoreDownloadResult>, Unit> {
    override fun invoke(result: TransferResult<HttpsUploadManager.RestoreDownloadResult>) {
        // A failure without an exception message still sets errMsg to "download error", so errMsg
        // is never left null after a failure.
        if (result.isSuccess) res.element = result.getOrNull() else errMsg.element = result.exceptionOrNull()?.message ?: "download error"
        // Counting down only after the write lets the thread waiting on the latch read res or
        // errMsg once await returns.
        latch.countDown()
    }
}
