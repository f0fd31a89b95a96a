/*
 * Streams a fixed count of zero-filled bytes as an OkHttp upload body for throughput benchmarking.
 * Each chunk is added to a shared aggregate counter and to this stream's slot in a per-stream
 * array. The shared bodyWritten flag makes the body one-shot, and the shared cancel flag lets
 * another thread stop the write between chunks.
 */
package com.tencent.ep.transfer.https

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicLongArray

/**
 * Request body that streams synthetic benchmark bytes while publishing shared
 * aggregate and per-stream progress counters.
 *
 * Thread-safety: written once by OkHttp's streaming upload; counters are atomic.
 */
class BenchmarkRequestBody(
    private val streamSize: Long,
    private val bodyWritten: AtomicBoolean,
    private val cancelRequested: AtomicBoolean,
    private val writtenBytes: AtomicLong,
    private val streamWrittenBytes: AtomicLongArray,
    private val streamIndex: Int
) : RequestBody() {

    override fun contentType(): MediaType? = "application/octet-stream".toMediaTypeOrNull()

    override fun contentLength(): Long = streamSize

    override fun writeTo(sink: BufferedSink) {
        // A repeated writeTo call fails rather than resending the bytes and counting them twice.
        if (!bodyWritten.compareAndSet(false, true)) {
            throw IOException("benchmark body is one-shot")
        }

        val buf = ByteArray(64 * 1024)
        var remaining = streamSize
        while (remaining > 0L) {
            if (cancelRequested.get()) throw IOException("benchmark cancelled")
            // Chunks are at most 64 KiB, so a 150000-byte stream writes 65536, 65536, then 18928
            // bytes.
            val chunk = kotlin.math.min(buf.size.toLong(), remaining).toInt()
            sink.write(buf, 0, chunk)
            writtenBytes.addAndGet(chunk.toLong())
            streamWrittenBytes.addAndGet(streamIndex, chunk.toLong())
            remaining -= chunk
        }
    }
}
