package com.tencent.ep.transfer.https

import android.content.Context
import android.os.SystemClock
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.JvmStatic
import okhttp3.Call
import org.json.JSONObject

// Nested result and handle types, plus companion helpers for singleton access,
// PC disk-full detection and benchmark speeds.
class HttpsUploadManager private constructor(context: Context) {

    private val appContext = context.applicationContext

    companion object {
        @Volatile
        private var instance: HttpsUploadManager? = null

        @JvmStatic
        fun getInstance(context: Context): HttpsUploadManager {
            // Double-checked locking: the @Volatile field lets the lock be skipped once the
            // instance is published.
            instance?.let { return it }
            synchronized(this) {
                // Only the application context is kept, so a passed-in Activity is never retained
                // by the singleton.
                return instance ?: HttpsUploadManager(context.applicationContext).also { instance = it }
            }
        }

        @JvmStatic
        fun isPcDiskFullError(err: String?): Boolean {
            return err?.equals("insufficient_space", ignoreCase = true) == true
        }

        internal fun aggregateClientBenchmarkSpeedMBps(totalBytes: Long, elapsedMs: Long): Double {
            if (totalBytes <= 0L || elapsedMs <= 0L) return 0.0
            // The result is in MiB per second, so 10 MiB over 2000 ms gives 5.0.
            return totalBytes.toDouble() / 1024.0 / 1024.0 / (elapsedMs.toDouble() / 1000.0)
        }

        internal fun isAggregateBenchmarkComplete(succeededStreams: Int, expectedStreams: Int): Boolean {
            // Zero expected streams never counts as complete.
            return expectedStreams > 0 && succeededStreams == expectedStreams
        }

        // Returns -1.0 unless every expected stream reported valid bytes and time;
        // the speed is measured against the slowest stream (or the client time, if longer).
        internal fun aggregateServerBenchmarkSpeedMBps(
            samples: Collection<BenchmarkServerSample>,
            expectedStreams: Int,
            clientElapsedSec: Double = 0.0,
        ): Double {
            if (expectedStreams <= 0 || samples.size != expectedStreams) return -1.0
            // NaN fails every comparison, so `<= 0.0` alone would let it through; it needs its own
            // check.
            if (samples.any { it.totalBytes <= 0L || it.elapsedSec <= 0.0 || it.elapsedSec.isNaN() || it.elapsedSec.isInfinite() }) {
                return -1.0
            }
            val totalBytes = samples.sumOf { it.totalBytes }
            val slowest = samples.maxByOrNull { it.elapsedSec } ?: return -1.0
            val serverMaxSec = slowest.elapsedSec
            val clientElapsedValid = clientElapsedSec > 0.0 && !clientElapsedSec.isNaN() && !clientElapsedSec.isInfinite()
            // For example, 30 MiB over streams whose slowest took 2 s, with the client measuring 3
            // s, gives 30 / 3 = 10.0 MiB/s.
            val totalSec = if (!clientElapsedValid) serverMaxSec else maxOf(serverMaxSec, clientElapsedSec)
            return totalBytes.toDouble() / 1024.0 / 1024.0 / totalSec
        }

        internal fun parsePcDiskFull(body: String?): Boolean {
            if (body.isNullOrBlank()) return false
            return try {
                val obj = JSONObject(body)
                val err = obj.optString("error", "")
                val msg = obj.optString("message", "")
                when {
                    err.equals("insufficient_space", ignoreCase = true) -> true
                    // ENOSPC counts only inside an upload_failed error, not under any other error
                    // code.
                    err.equals("upload_failed", ignoreCase = true) && msg.contains("ENOSPC", ignoreCase = true) -> true
                    else -> false
                }
            } catch (e: Exception) {
                // A body that is not valid JSON reads as not disk-full.
                false
            }
        }

        internal fun fileSpeedMBps(success: Boolean, fileSize: Long, durationMs: Long): Double {
            if (!success || fileSize <= 0L || durationMs <= 0L) return 0.0
            return (fileSize.toDouble() / 1024.0 / 1024.0) / (durationMs.toDouble() / 1000.0)
        }

    }

    data class BatchStartResult(
        val success: Boolean,
        val diskFreeBytes: Long = 0L,
        val error: String? = null,
        val httpCode: Int = 0,
        val wifiBand: String = "Unknown",
    )

    data class RestoreDownloadResult(
        val tempFile: File,
        val fileSize: Long,
        val fileName: String,
        val mtime: Long = 0L,
    )

    data class RestoreListEntry(
        val name: String,
        val path: String,
        val size: Long,
        val isFile: Boolean,
        val modTime: Long,
    )

    data class SendDownloadResult(
        val tempFile: File,
        val fileSize: Long,
        val fileName: String,
        val mtime: Long = 0L,
    )

    class BenchmarkHandle internal constructor(
        internal val startedAtMs: Long,
        private val writtenBytes: AtomicLong,
        private val calls: ConcurrentHashMap<Int, Call>,
        private val cancelRequested: AtomicBoolean,
    ) {
        fun sentBytes(): Long = writtenBytes.get()
        fun elapsedMs(): Long = (SystemClock.elapsedRealtime() - startedAtMs).coerceAtLeast(0L)

        fun cancel() {
            cancelRequested.set(true)
            // Setting the flag before draining lets code that registers calls see the cancel.
            // Calls are snapshotted before the map is cleared so none is missed, and any call
            // added after the snapshot is not cancelled here.
            val activeCalls = calls.values.toList()
            calls.clear()
            activeCalls.forEach { it.cancel() }
        }
    }

}
