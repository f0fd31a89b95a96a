/*
 * Handles the reply of one parallel upload-benchmark stream and, once enough streams succeed,
 * reports the aggregate result. All stream callbacks share the calls map, the settled and cancel
 * flags, the byte counters, the server sample map and the success counter; each instance touches
 * only its own streamIndex slot. Failures go to finishFailure, and aggregateSettled lets at most
 * one callback publish the BenchmarkResult.
 */
package com.tencent.ep.transfer.https

import com.tencent.ep.transfer.log.TransferLog
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLongArray
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/** One benchmark stream completion; byte verification precedes throughput aggregation. */
internal class BenchmarkStreamCallback(
    private val streamIndex: Int,
    private val calls: ConcurrentHashMap<Int, Call>,
    private val aggregateSettled: AtomicBoolean,
    private val cancelRequested: AtomicBoolean,
    private val finishFailure: (String, Boolean) -> Unit,
    private val streamWrittenBytes: AtomicLongArray,
    private val streamSizes: LongArray,
    private val serverSamples: ConcurrentHashMap<Int, HttpsUploadManager.BenchmarkServerSample>,
    private val succeededStreams: AtomicInteger,
    private val safeParallelism: Int,
    private val elapsedMs: () -> Long,
    private val safeTotalSize: Long,
    private val callback: (HttpsUploadManager.BenchmarkResult) -> Unit,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // Removes the entry only if it still maps to this call.
        calls.remove(streamIndex, call)
        // Failures after the aggregate is settled or after cancellation are dropped, so they
        // cannot override a finished or cancelled run.
        if (!aggregateSettled.get() && !cancelRequested.get()) {
            finishFailure("stream[$streamIndex]: ${e.message ?: "network"}", false)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        calls.remove(streamIndex, call)
        if (aggregateSettled.get()) {
            response.close()
            return
        }
        response.use {
            // Any code outside 200..299 fails the run without reading the body.
            if (response.code !in 200..299) {
                finishFailure("stream[$streamIndex]: HTTP ${response.code}", false)
                return
            }
            try {
                // A missing body becomes an empty object, giving totalBytes -1 and elapsedSec
                // -1.0, so no server sample is recorded but the stream can still succeed.
                val body = response.body?.string() ?: "{}"
                val json = JSONObject(body)
                val serverReceivedBytes = json.optLong("totalBytes", -1L)
                val serverElapsedSeconds = json.optDouble("elapsedSec", -1.0)
                val clientBytes = streamWrittenBytes.get(streamIndex)
                // The client side must have written exactly the planned size for this stream, e.g.
                // 1048576 of 1048576 bytes; a short count fails the run.
                if (clientBytes != streamSizes[streamIndex]) {
                    finishFailure(
                        "stream[$streamIndex]: incomplete clientBytes=$clientBytes expected=${streamSizes[streamIndex]}",
                        false,
                    )
                    return
                }
                // Only a complete server report with a usable duration becomes a server-side sample.
                if (
                    serverReceivedBytes == streamSizes[streamIndex] &&
                    serverElapsedSeconds > 0.0 &&
                    !serverElapsedSeconds.isNaN() &&
                    !serverElapsedSeconds.isInfinite()
                ) {
                    serverSamples[streamIndex] = HttpsUploadManager.BenchmarkServerSample(
                        totalBytes = serverReceivedBytes,
                        elapsedSec = serverElapsedSeconds,
                    )
                }
                val completed = succeededStreams.incrementAndGet()
                TransferLog.i(
                    "HttpsUploadManager",
                    "benchmark stream success index=$streamIndex bytes=$serverReceivedBytes serverSec=$serverElapsedSeconds completed=$completed/$safeParallelism",
                )
                // compareAndSet lets only the first callback that sees completion compute and
                // report the aggregate, even if two streams finish together.
                if (HttpsUploadManager.isAggregateBenchmarkComplete(
                        succeededStreams = completed,
                        expectedStreams = safeParallelism,
                    ) &&
                    aggregateSettled.compareAndSet(false, true)
                ) {
                    // Client elapsed time is at least 1 ms, so a 0 ms reading is reported as 0.001
                    // s rather than zero.
                    val clientElapsedMs = elapsedMs().coerceAtLeast(1L)
                    val clientMbps = HttpsUploadManager.aggregateClientBenchmarkSpeedMBps(
                        totalBytes = safeTotalSize,
                        elapsedMs = clientElapsedMs,
                    )
                    // Uses only the streams that left a valid server sample, which can be fewer
                    // than safeParallelism.
                    val serverMbps = HttpsUploadManager.aggregateServerBenchmarkSpeedMBps(
                        samples = serverSamples.values,
                        expectedStreams = safeParallelism,
                        clientElapsedSec = clientElapsedMs / 1000.0,
                    )
                    calls.clear()
                    TransferLog.i(
                        "HttpsUploadManager",
                        "benchmark aggregate success streams=$safeParallelism client=$clientMbps server=$serverMbps sec=${clientElapsedMs / 1000.0}",
                    )
                    callback(HttpsUploadManager.BenchmarkResult(clientMbps, serverMbps, clientElapsedMs / 1000.0))
                }
            } catch (e: Throwable) {
                // Anything thrown inside the try, such as a body that is not JSON, fails the run
                // with an invalid_response message.
                finishFailure("stream[$streamIndex]: invalid_response: ${e.message}", false)
            }
        }
    }
}
