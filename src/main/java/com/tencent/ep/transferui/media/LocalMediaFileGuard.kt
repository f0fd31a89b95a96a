/*
 * Checks, before a media item is read, that its file exists and that its byte length equals the
 * size MediaStore recorded. validate rejects non-positive recorded sizes. It then tries the path
 * through java.io.File and falls back to a ContentResolver file descriptor, which is the only
 * route when the path is blank. Each route returns a Check with ok, a Reason and the measured
 * size, which is -1 when no size was taken. Exceptions from either route are caught and turned
 * into MISSING, so callers receive a result instead of a throw.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import android.net.Uri
import com.tencent.ep.transfer.log.TransferLog
import java.io.File

/**
 * 媒体文件可读性预检：校验文件是否存在且大小与 MediaStore 记录一致。
 */
object LocalMediaFileGuard {

    private const val TAG = "LocalMediaFileGuard"

    /**
     * MISSING covers anything that could not be opened or sized; SIZE_MISMATCH covers a readable
     * file whose length differs, or a non-positive recorded size.
     */
    enum class Reason { OK, MISSING, SIZE_MISMATCH }

    /**
     * @param ok           是否可读
     * @param reason       失败原因（成功时为 OK）
     * @param actualSize   实际字节数；未取到时为 -1
     */
    data class Check(
        val ok: Boolean,
        val reason: Reason,
        val actualSize: Long = -1L
    )

    /** 以 File API 校验。 */
    private fun checkViaFile(path: String, expected: Long): Check {
        return try {
            val f = File(path)
            // A directory at the path counts as MISSING, the same as no file at all.
            if (!f.exists() || !f.isFile) return Check(false, Reason.MISSING)
            val actual = f.length()
            // Sizes must match exactly, e.g. expected 2048 with 2000 on disk gives SIZE_MISMATCH
            // with actualSize 2000.
            if (actual != expected) return Check(false, Reason.SIZE_MISMATCH, actual)
            Check(true, Reason.OK, actual)
        } catch (e: Exception) {
            // 访问异常按 MISSING 处理
            TransferLog.w(TAG, "file API error path=$path: ${e.message}")
            Check(false, Reason.MISSING)
        }
    }

    /** 以 ContentResolver 通道校验。 */
    private fun checkViaUri(context: Context, uri: Uri, expected: Long, name: String): Check {
        return try {
            // Opens read-only just to learn the size through the descriptor; no content is read.
            val pfd = context.contentResolver.openFileDescriptor(uri, "r")
            if (pfd == null) {
                // 无法打开：视作 MISSING（调用方语义"不可读"）
                TransferLog.w(TAG, "unreadable $name: openFileDescriptor=null uri=$uri")
                return Check(false, Reason.MISSING)
            }
            // use is inline, so the early returns inside the lambda still close the descriptor on
            // the way out.
            pfd.use { fd ->
                val actual = fd.statSize
                // statSize is negative when the descriptor cannot report a size, e.g. a pipe; this
                // counts as unreadable and keeps the negative value in actualSize.
                if (actual < 0) {
                    TransferLog.w(TAG, "unreadable $name: statSize=$actual uri=$uri")
                    return Check(false, Reason.MISSING, actual)
                }
                if (actual != expected) {
                    TransferLog.w(
                        TAG,
                        "unreadable $name: size mismatch expected=$expected actual=$actual uri=$uri"
                    )
                    return Check(false, Reason.SIZE_MISMATCH, actual)
                }
                Check(true, Reason.OK, actual)
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "unreadable $name: ${e.message} uri=$uri")
            Check(false, Reason.MISSING)
        }
    }

    /**
     * 校验单项媒体文件是否可读。
     *
     * size <= 0 的 MediaStore 行一律视作 SIZE_MISMATCH。
     *
     * 通道策略：
     *   path 非空白 → 优先走 File API；File API 失败则回退到 ContentResolver 通道。
     *   path 为空白 → 仅走 ContentResolver 通道。
     */
    fun validate(context: Context, media: MediaItem): Check {
        val expectedSize = media.size
        // A zero or negative recorded size fails before any I/O, e.g. size 0 returns SIZE_MISMATCH
        // with actualSize 0.
        if (expectedSize <= 0L) {
            TransferLog.w(TAG, "unreadable ${media.name}: MediaStore size=$expectedSize")
            return Check(false, Reason.SIZE_MISMATCH, expectedSize)
        }
        val path = media.absolutePath
        if (path.isNotBlank()) {
            val fileCheck = checkViaFile(path, expectedSize)
            // A File success returns at once and the URI route is never tried.
            if (fileCheck.ok) return fileCheck
            // File API 失败 → 再试 URI
            val uriCheck = checkViaUri(context, media.uri, expectedSize, media.name)
            // Info is logged only when the URI route succeeds after a File failure, keeping the
            // File reason for diagnosis.
            if (uriCheck.ok) {
                TransferLog.i(
                    TAG,
                    "file API failed but uri ok ${media.name}: " +
                        "fileReason=${fileCheck.reason} path=$path"
                )
                return uriCheck
            }
            // 两路都失败：记录两路结果，返回 URI 通道的结果
            TransferLog.w(
                TAG,
                "unreadable ${media.name}: " +
                    "file=${fileCheck.reason}/${fileCheck.actualSize} " +
                    "uri=${uriCheck.reason}/${uriCheck.actualSize} " +
                    "expected=$expectedSize path=$path"
            )
            // When both routes fail, the URI result decides the reason, so a File SIZE_MISMATCH is
            // reported as MISSING if the descriptor could not be opened.
            return uriCheck
        }
        // With a blank path, the URI check is the only check and its result is returned as it is.
        return checkViaUri(context, media.uri, expectedSize, media.name)
    }
}
