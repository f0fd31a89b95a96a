/*
 * Supplies an upload body that streams the bytes of a file or a content URI from a resume offset,
 * in chunks of at most 64 KiB. Progress is reported as absolute positions, and the shared cancel
 * flag is checked before opening the source and around every chunk.
 */
package com.tencent.ep.transfer.https

import android.net.Uri
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.buffer
import okio.source

/** Streams a file or content:// URI from the resume offset, checking the cancel flag around each chunk. */
internal class ContentRequestBody(
    private val manager: HttpsUploadManager,
    private val remaining: Long,
    private val cancelFlag: AtomicBoolean,
    private val fileId: String,
    private val useFile: Boolean,
    private val file: File?,
    private val contentUri: Uri?,
    private val offset: Long,
    private val resolvedSize: Long,
    private val onBytes: ((String, Long, Long) -> Unit)?,
) : RequestBody() {
    override fun contentType() = "application/octet-stream".toMediaTypeOrNull()
    override fun contentLength() = remaining

    override fun writeTo(sink: BufferedSink) {
        // With nothing left to send, nothing is opened or written.
        if (remaining <= 0L) return
        if (cancelFlag.get()) {
            throw IOException("upload cancelled before start: $fileId")
        }
        val source = if (useFile) {
            file!!.source()
        } else {
            val stream = manager.appContext.contentResolver.openInputStream(contentUri!!)
                ?: throw IOException("cannot open uri=$contentUri")
            stream.source()
        }
        // Starts at offset so progress counts earlier sent bytes: with offset 1000000, a first
        // 65536-byte chunk reports 1065536.
        var written = offset
        source.buffer().use { input ->
            if (offset > 0L) {
                try {
                    // Running out of data before offset is rethrown as an IOException carrying the
                    // offset.
                    input.skip(offset)
                } catch (e: java.io.EOFException) {
                    throw IOException(
                        "cannot skip to resume offset=$offset: ${e.message}",
                        e,
                    )
                }
            }
            val buf = Buffer()
            var left = remaining
            while (left > 0L) {
                if (cancelFlag.get()) {
                    throw IOException(
                        "upload cancelled: $fileId sent=$written/$resolvedSize",
                    )
                }
                // Never asks for more than is left, so the last read stops at remaining.
                val read = input.read(buf, minOf(64 * 1024L, left))
                // If the source ends early, the loop stops having sent fewer than remaining bytes.
                if (read == -1L) break
                sink.write(buf, read)
                written += read
                left -= read
                // Checked again after the write so a cancelled chunk is not reported as progress.
                if (cancelFlag.get()) {
                    throw IOException(
                        "upload cancelled: $fileId sent=$written/$resolvedSize",
                    )
                }
                onBytes?.invoke(fileId, written, resolvedSize)
            }
        }
    }
}
