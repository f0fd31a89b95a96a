/*
 * Completion callback for a blocking restore listing that appends one JSON object per entry to the
 * shared array, or records an error message, then releases the waiting thread.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.https.HttpsUploadManager
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * 将还原目录列表转成 JSON 条目写入数组，失败时记录错误信息，最后释放等待的线程
 */
internal class RestoreListCallback(private val arr: JSONArray, private val errMsg: Ref.ObjectRef<String?>, private val latch: CountDownLatch) : Function1<TransferResult<out List<HttpsUploadManager.RestoreListEntry>>, Unit> {
    override fun invoke(result: TransferResult<out List<HttpsUploadManager.RestoreListEntry>>) {
        if (result.isSuccess) {
            // A success carrying a null list is treated as empty, leaving the array unchanged.
            val entries = result.getOrNull().orEmpty()
            for (e in entries) {
                val o = JSONObject()
                o.put("name", e.name)
                // Entries whose isFile is false are reported as "dir".
                o.put("type", if (e.isFile) "file" else "dir")
                o.put("size", e.size)
                o.put("mtime", e.modTime)
                arr.put(o)
            }
        } else {
            // If the exception has no message, the text falls back to "list error", so errMsg is
            // set after any failure.
            errMsg.element = result.exceptionOrNull()?.message ?: "list error"
        }
        // Runs on both success and failure so the waiting thread is always released.
        latch.countDown()
    }
}
