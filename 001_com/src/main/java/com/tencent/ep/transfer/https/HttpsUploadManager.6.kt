package com.tencent.ep.transfer.https

import android.net.Uri
import android.os.SystemClock
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.util.hostAppProductId
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicLongArray
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

class HttpsUploadManager {

    companion object

    /** Dispatcher used only by benchmark calls, kept apart from the upload client's own. */
    private val benchmarkDispatcher: Dispatcher = Dispatcher()

    private val clientCache: ConcurrentHashMap<String, ClientPair> = ConcurrentHashMap()

    /**
     * Keyed by fileId. The value pairs the owning device id with the cancel flag, so uploads can
     * also be found per device.
     */
    val uploadCancelFlags: ConcurrentHashMap<String, Pair<String, AtomicBoolean>> = ConcurrentHashMap()

    fun notifyBatchComplete(
        pcDeviceId: String,
        backupId: String,
        successFiles: Int,
        failedFiles: Int,
        totalBytes: Long,
        durationMs: Long,
        endedByMobileUser: Boolean,
        isManual: Boolean,
        errorMessage: String?,
        callback: (Boolean, String?) -> Unit
    ) {
        // When no endpoint exists, the callback runs at once on the caller's thread. Otherwise it
        // runs later on an OkHttp dispatcher thread.
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            reportBatchComplete(false, 0)
            callback(false, "HTTPS not configured for device")
            return
        }
        val url = endpoint.urlOf("backup-batch/complete")
        // A null errorMessage is sent as an empty string, so the key is always present.
        val payload = JSONObject()
            .put("backupId", backupId)
            .put("successFiles", successFiles)
            .put("failedFiles", failedFiles)
            .put("totalBytes", totalBytes)
            .put("durationMs", durationMs)
            .put("endedByMobileUser", endedByMobileUser)
            .put("isManual", isManual)
            .put("errorMessage", errorMessage ?: "")
        val body = payload.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val request = endpoint.authRequest(url, true).post(body).build()
        // Only the first 8 characters of the device id are logged.
        TransferLog.i(
            "HttpsUploadManager",
            "batchComplete -> $url device=${endpoint.pcDeviceId.take(8)} success=$successFiles " +
                "failed=$failedFiles bytes=$totalBytes endedByMobileUser=$endedByMobileUser " +
                "isManual=$isManual error=${errorMessage ?: ""} productId=${hostAppProductId()}"
        )
        endpoint.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                reportBatchComplete(false, 0)
                callback(false, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response even if the report or the callback throws.
                response.use {
                    // Only exactly 200 counts as success; any other 2xx status is reported as a
                    // failure.
                    val ok = response.code == 200
                    TransferLog.i("HttpsUploadManager", "batchComplete status=${response.code}")
                    reportBatchComplete(ok, response.code)
                    callback(ok, if (ok) null else "HTTP ${response.code}")
                }
            }
        })
    }

    fun notifyBatchStart(
        pcDeviceId: String,
        backupId: String,
        totalFiles: Int,
        totalSize: Long,
        files: List<Map<String, Any?>>,
        mediaManifest: List<Map<String, Any?>>?,
        isManual: Boolean,
        callback: (BatchStartResult) -> Unit
    ) {
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            reportBatchStart(false, 0, 0L, "HTTPS not configured for device")
            callback(BatchStartResult(false, error = "HTTPS not configured for device"))
            return
        }
        val url = endpoint.urlOf("backup-batch/start")
        val payload = JSONObject()
            .put("backupId", backupId)
            .put("totalFiles", totalFiles)
            .put("totalSize", totalSize)
            .put("files", mapsToJsonArray(files))
            .put("isManual", isManual)
        // A null manifest leaves the key out entirely rather than sending it as null.
        if (mediaManifest != null) {
            payload.put("mediaManifest", mapsToJsonArray(mediaManifest))
        }
        val body = payload.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val request = endpoint.authRequest(url, true).post(body).build()
        TransferLog.i(
            "HttpsUploadManager",
            "batchStart -> $url device=${endpoint.pcDeviceId.take(8)} backupId=$backupId files=$totalFiles " +
                "size=$totalSize isManual=$isManual productId=${hostAppProductId()}"
        )
        endpoint.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                reportBatchStart(false, 0, 0L, e.message)
                callback(BatchStartResult(false, error = e.message))
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (response.code != 200) {
                        // A failure while reading the error body yields null, so the report and
                        // the callback still run.
                        val raw = try {
                            response.body?.string()
                        } catch (e: Exception) {
                            null
                        }
                        // The PC reports a full disk in the error body.
                        val diskFull = parsePcDiskFull(raw)
                        val reason = if (diskFull) "insufficient_space" else "HTTP ${response.code}"
                        if (diskFull) {
                            TransferLog.w(
                                "HttpsUploadManager",
                                "batchStart PC disk full: HTTP ${response.code} body=$raw"
                            )
                        }
                        reportBatchStart(false, response.code, 0L, reason)
                        callback(BatchStartResult(false, error = reason, httpCode = response.code))
                    } else {
                        // An empty body is read as an empty object. A missing diskFreeBytes then
                        // reports 0, and a blank wifiBand reports "Unknown".
                        val raw = response.body?.string() ?: "{}"
                        val json = JSONObject(raw)
                        val diskFreeBytes = json.optLong("diskFreeBytes", 0L)
                        val wifiBand = json.optString("wifiBand", "").ifBlank { "Unknown" }
                        TransferLog.i(
                            "HttpsUploadManager",
                            "batchStart OK: diskFree=$diskFreeBytes wifiBand=$wifiBand"
                        )
                        reportBatchStart(true, 200, diskFreeBytes, null)
                        callback(BatchStartResult(true, diskFreeBytes, httpCode = 200, wifiBand = wifiBand))
                    }
                }
            }
        })
    }

    fun notifyRestoreComplete(
        pcDeviceId: String,
        restoreId: String,
        snapshotId: String,
        successFiles: Int,
        failedFiles: Int,
        totalBytes: Long,
        durationMs: Long,
        errorMessage: String?,
        callback: (Boolean, String?) -> Unit
    ) {
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            reportRestoreComplete(false, -2, 0)
            callback(false, "HTTPS not configured for device")
            return
        }
        val url = endpoint.urlOf("restore/complete")
        val bodyJson = JSONObject()
            .put("restoreId", restoreId)
            .put("snapshotId", snapshotId)
            .put("successFiles", successFiles)
            .put("failedFiles", failedFiles)
            .put("totalBytes", totalBytes)
            .put("durationMs", durationMs)
            .put("errorMessage", errorMessage ?: "")
        val payload = bodyJson.toString()
        // The size is counted in UTF-8 bytes, not characters, so a non-ASCII character in
        // errorMessage counts as more than one.
        val payloadSize = payload.toByteArray(Charsets.UTF_8).size
        TransferLog.i(
            "HttpsUploadManager",
            "restore/complete -> $url device=${endpoint.pcDeviceId.take(8)} restoreId=$restoreId " +
                "success=$successFiles failed=$failedFiles bytes=$totalBytes error=${errorMessage ?: ""}"
        )
        // Retries begin at attempt 0.
        postRestoreCompleteWithRetry(endpoint, url, payload, payloadSize, restoreId, 0, callback)
    }

    /** Reports how many bytes of the file were already uploaded, or 0 when the device has no HTTPS endpoint. */
    fun queryUploadedBytes(pcDeviceId: String, fileId: String, callback: (Long) -> Unit) {
        // A device without an endpoint reports 0, the same value as a file with nothing uploaded
        // yet.
        val endpoint = resolve(pcDeviceId) ?: return callback(0)
        queryUploadedBytes(endpoint, fileId) { _, uploadedBytes ->
            callback(uploadedBytes)
        }
    }

    fun reportSendComplete(
        pcDeviceId: String,
        sessionId: String,
        successFiles: Int,
        failedFiles: Int,
        totalBytes: Long,
        durationMs: Long,
        errorMessage: String?,
        errorCode: String?,
        callback: (Boolean, String?) -> Unit
    ) {
        // The callback runs synchronously and the method returns without sending anything.
        val ep = resolve(pcDeviceId) ?: run { callback(false, "HTTPS not configured for device"); return }
        val url = ep.urlOf("send/complete")
        val payload = JSONObject()
            .put("sessionId", sessionId)
            .put("successFiles", successFiles)
            .put("failedFiles", failedFiles)
            .put("totalBytes", totalBytes)
            .put("durationMs", durationMs)
            .put("errorMessage", errorMessage ?: "")
            .put("errorCode", errorCode ?: "")
            .toString()
        TransferLog.i(
            "HttpsUploadManager",
            "send/complete -> $url device=${ep.pcDeviceId.take(8)} session=${sessionId.take(8)} " +
                "success=$successFiles failed=$failedFiles bytes=$totalBytes code=${errorCode ?: ""} error=${errorMessage ?: ""}"
        )
        postSendCompleteWithRetry(ep, url, payload, sessionId, 0, callback)
    }

    @Synchronized
    fun reset() {
        // Uploads are cancelled first, while their entries in uploadCancelFlags are still there to
        // be found. Synchronized so a full reset and a per-device reset never interleave.
        cancelAllUploads()
        clientCache.clear()
        PerDeviceTransferConfigStore.clear()
        clearDisk()
        TransferLog.i("HttpsUploadManager", "reset (all devices)")
    }

    @Synchronized
    fun resetDevice(pcDeviceId: String) {
        // A blank id is ignored, so it can never match or clear any device's state.
        if (pcDeviceId.isBlank()) return
        PerDeviceTransferConfigStore.remove(pcDeviceId)
        clientCache.remove(pcDeviceId)
        cancelUploadsFor(pcDeviceId)
        TransferLog.i("HttpsUploadManager", "resetDevice: ${pcDeviceId.take(8)}")
    }

    private val benchmarkReports: ConcurrentHashMap<String, BenchmarkReportSnapshot> = ConcurrentHashMap()
    fun setBenchmarkReportSnapshot(pcDeviceId: String, snapshot: BenchmarkReportSnapshot) {
        // Blank device ids are ignored, so no snapshot is stored under them.
        if (pcDeviceId.isNullOrBlank()) return
        benchmarkReports[pcDeviceId] = snapshot
    }
    fun startBenchmark(
        pcDeviceId: String,
        totalSizeBytes: Long,
        parallelism: Int,
        timeoutMs: Long,
        callback: (BenchmarkResult) -> Unit
    ): BenchmarkHandle? {
        // Unlike the notify methods, a device without an endpoint returns null and never invokes
        // the callback.
        val ep = resolve(pcDeviceId) ?: return null
        // Negative sizes become 0, and parallelism becomes at least 1, which keeps the quota
        // division from dividing by zero. The timeout becomes at least 1 ms.
        val safeTotalSizeBytes = totalSizeBytes.coerceAtLeast(0L)
        val streams = parallelism.coerceAtLeast(1)
        val safeTimeoutMs = timeoutMs.coerceAtLeast(1L)
        val bytesSent = AtomicLong(0L)
        val uploadedPerStream = AtomicLongArray(streams)
        val calls = ConcurrentHashMap<Int, Call>()
        val cancelled = AtomicBoolean(false)
        val finished = AtomicBoolean(false)
        val finalErrorCode = AtomicInteger(0)
        val requestIds = ConcurrentHashMap<Int, String>()
        val startedAt = SystemClock.elapsedRealtime()
        // This client has its own dispatcher, so benchmark streams do not use the upload client's
        // dispatcher. Its call timeout is one second past the benchmark timeout, e.g. 5000 ms
        // gives 6000 ms. Connection-failure retries are off, so a failed stream is not resent by
        // OkHttp.
        val benchmarkClient = ep.uploadClient.newBuilder()
            .dispatcher(benchmarkDispatcher)
            .callTimeout(safeTimeoutMs + 1_000L, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .build()
        // The handle shares the byte counter, the call map and the cancel flag with the running
        // streams, so it sees their live state.
        val handle = BenchmarkHandle(startedAt, bytesSent, calls, cancelled)

        val progressTicker = startBenchmarkTicker(startedAt)

        val finishOnce = startBenchmarkCompletion(
            finished,
            progressTicker,
            safeTimeoutMs,
            bytesSent,
            handle,
            streams,
            callback
        )

        // Splits the total evenly; the first (total % streams) streams carry one extra byte.
        val streamQuotas = LongArray(streams) { index ->
            val base = safeTotalSizeBytes / streams
            // The remainder is below streams, so toInt cannot overflow. For example, 10 bytes over
            // 3 streams gives quotas of 4, 3 and 3.
            val remainder = (safeTotalSizeBytes % streams).toInt()
            base + if (index < remainder) 1L else 0L
        }

        // Every call is built and stored in calls before any is enqueued, so calls holds every
        // stream before the first one can finish or be cancelled through the handle.
        val prepared = ArrayList<Pair<Int, Call>>(streams)
        for (stream in 0 until streams) {
                val streamQuota = streamQuotas[stream]

                // Each stream gets its own cancel flag as well as the shared one, so one stream
                // can stop without cancelling the others.
                val streamCancelled = AtomicBoolean(false)
                val body = startBenchmarkBody(
                    streamQuota,
                    streamCancelled,
                    cancelled,
                    bytesSent,
                    uploadedPerStream,
                    stream
                )
                val url = ep.urlOf("benchmark")
                val builder = ep.authRequest(url)
                    .header("X-Benchmark-Stream", stream.toString())
                    .put(body)
                val request = builder.build()

                val call = benchmarkClient.newCall(request)
                calls[stream] = call
                prepared.add(stream to call)
        }

        TransferLog.i(
            "HttpsUploadManager",
            "benchmark aggregate start device=${ep.pcDeviceId.take(8)} streams=$streams totalBytes=$safeTotalSizeBytes " +
                "streamBytes=${streamQuotas.joinToString()}"
        )

        prepared.forEach { (stream, call) ->
            call.enqueue(startBenchmarkStream(
                stream,
                calls,
                finished,
                cancelled,
                finishOnce,
                uploadedPerStream,
                streamQuotas,
                requestIds,
                finalErrorCode,
                streams,
                progressTicker,
                safeTotalSizeBytes,
                callback
            ))
        }
        return handle
    }

    /**
     * Always passes a null content Uri, so a missing or blank local path fails with code -2.
     */
    fun uploadFile(
        pcDeviceId: String,
        localPath: String,
        fileId: String,
        fileName: String,
        fileSize: Long,
        fileHash: String?,
        transferId: String,
        subPath: String?,
        livePhotoId: String?,
        isPairedVideo: Boolean,
        mtime: Long,
        progress: ((String, Long, Long) -> Unit)?,
        completion: (Boolean, Int, String?) -> Unit
    ) {
        uploadContent(
            pcDeviceId = pcDeviceId,
            localPath = localPath,
            contentUri = null,
            fileId = fileId,
            fileName = fileName,
            fileSize = fileSize,
            fileHash = fileHash,
            transferId = transferId,
            subPath = subPath,
            livePhotoId = livePhotoId,
            isPairedVideo = isPairedVideo,
            mtime = mtime,
            progress = progress,
            completion = completion
        )
    }

    fun uploadContent(
        pcDeviceId: String,
        localPath: String?,
        contentUri: Uri?,
        fileId: String,
        fileName: String,
        fileSize: Long,
        fileHash: String?,
        transferId: String,
        subPath: String?,
        livePhotoId: String?,
        isPairedVideo: Boolean,
        mtime: Long,
        progress: ((String, Long, Long) -> Unit)?,
        completion: (Boolean, Int, String?) -> Unit
    ) {
        val startTime = SystemClock.elapsedRealtime()
        val cancelled = AtomicBoolean(false)
        // The cancel flag is registered before anything can fail, so cancelling by fileId or by
        // device works from the start. A later upload with the same fileId replaces this entry.
        uploadCancelFlags[fileId] = Pair(pcDeviceId, cancelled)
        val totalUploadedBytes = AtomicLong(0L)
        val deliver = uploadContentCallback(
            this,
            cancelled,
            fileId,
            startTime,
            pcDeviceId,
            totalUploadedBytes,
            completion,
            fileSize,
            localPath
        )
        val ep = resolve(pcDeviceId) ?: run {
            deliver(false, -1, "HTTPS not configured for device")
            return
        }
        // A blank path counts as no file. A directory, or a path that does not exist, also leaves
        // hasFile false.
        val file = localPath?.takeIf { it.isNotBlank() }?.let(::File)
        val hasFile = file != null && file.exists() && file.isFile

        // Without a usable file, the content Uri must be present; the upload reads from it
        // instead.
        if (!hasFile && contentUri == null) {
            deliver(false, -2, "File not found")
            return
        }
        // A non-positive size is replaced by the file length only when a file exists. For a
        // content Uri the given size is passed on unchanged.
        var knownSize = fileSize
        if (knownSize <= 0L && hasFile) {
            knownSize = file!!.length()
        }

        val uploadContentToDeliver = uploadContentStep(
            manager = this,
            cancelled = cancelled,
            deliver = deliver,
            sizeBytes = knownSize,
            ep = ep,
            fileId = fileId,
            totalUploadedBytes = totalUploadedBytes,
            progress = progress,
            file = file,
            hasFile = hasFile,
            contentUri = contentUri,
            fileName = fileName,
            sha256 = fileHash,
            transferId = transferId,
            albumName = subPath,
            burstId = livePhotoId,
            isPairedVideo = isPairedVideo,
            lastModifiedSec = mtime
        )
        uploadContentToDeliver(0)
    }
}
