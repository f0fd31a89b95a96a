package com.tencent.ep.transfer.https

import android.net.Uri
import android.os.SystemClock
import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

private const val TAG = "HttpsUploadManager"

class HttpsUploadManager {

    private val activeCalls = ConcurrentHashMap<String, Pair<String, Call>>()
    private val benchmarkReports = ConcurrentHashMap<String, BenchmarkReportSnapshot>()

    /**
     * One instance is shared by every step of a probe chain. completed tells late results to stop.
     */
    private class HealthProbeOperation {
        val completed = AtomicBoolean(false)
        val activeCall = AtomicReference<Call?>()
        val timeoutFuture = AtomicReference<ScheduledFuture<*>?>()
    }

    // Tries the candidate hosts one after another until one passes the health check.
    private fun probeHostsSequentially(
        ep: Endpoint,
        candidates: List<String>,
        index: Int,
        lastError: String?,
        lastHttpCode: Int = 0,
        operation: HealthProbeOperation,
        callback: (HealthResult) -> Unit,
    ) {
        // A finished operation stops the chain both here and in each result callback, so late
        // results after completion never reach callback.
        if (operation.completed.get()) return
        // An empty candidate list fails at once with "all hosts unreachable" and httpCode 0.
        if (index >= candidates.size) {
            TransferLog.w(
                TAG,
                "checkHealth: all ${candidates.size} hosts failed device=${ep.pcDeviceId.take(8)}, last=$lastError"
            )
            callback(
                HealthResult(
                    success = false,
                    error = lastError ?: "all hosts unreachable",
                    host = null,
                    httpCode = lastHttpCode
                )
            )
            return
        }
        val targetHost = candidates[index]
        checkHealthOnce(ep, targetHost, operation) { result ->
            if (operation.completed.get()) return@checkHealthOnce
            if (result.success) {
                // The working host is saved before the caller is told, so the caller can rely on
                // it being the preferred host.
                persistPreferredHost(ep.pcDeviceId, targetHost)
                TransferLog.i(
                    TAG,
                    "checkHealth: OK via $targetHost (tried ${index + 1}/${candidates.size}) device=${ep.pcDeviceId.take(8)}, preferredHost saved"
                )
                callback(result)
            } else {
                TransferLog.w(
                    TAG,
                    "checkHealth: fail via $targetHost (${index + 1}/${candidates.size}) device=${ep.pcDeviceId.take(8)}: ${result.error}"
                )
                // The next host is tried only after the previous result arrives. The newest
                // non-null error and the newest positive HTTP code are carried forward for the
                // final failure.
                probeHostsSequentially(
                    ep = ep,
                    candidates = candidates,
                    index = index + 1,
                    lastError = result.error ?: lastError,
                    lastHttpCode = if (result.httpCode > 0) result.httpCode else lastHttpCode,
                    operation = operation,
                    callback = callback
                )
            }
        }
    }

    private fun putContentFromOffset(
        ep: Endpoint,
        file: File?,
        useFile: Boolean,
        contentUri: Uri?,
        fileId: String,
        fileName: String,
        resolvedSize: Long,
        chunkOffset: Long,
        fileHash: String?,
        transferId: String,
        subPath: String?,
        livePhotoId: String?,
        isPairedVideo: Boolean,
        mtime: Long,
        cancelFlag: AtomicBoolean,
        progress: (fileId: String, sent: Long, total: Long) -> Unit,
        completion: (success: Boolean, httpCode: Int, error: String?) -> Unit,
    ) {
        // fileId is encoded so that slashes or spaces stay inside one path segment.
        val safeFileId = Uri.encode(fileId)
        val url = ep.urlOf("upload/$safeFileId")
        // A negative offset is clamped to 0, and an offset at or past the size yields zero
        // remaining bytes. For size 10_000 and offset 4_096, 5_904 bytes remain.
        val offset = chunkOffset.coerceAtLeast(0L)
        val remainingBytes = if (resolvedSize > offset) resolvedSize - offset else 0L
        // Streams the source from the chunk offset, stopping when the transfer is cancelled.
        val requestBody = object : RequestBody() {
            override fun contentType(): MediaType? = null

            // This length must match the bytes writeTo sends from the offset onward.
            override fun contentLength(): Long = remainingBytes

            override fun writeTo(sink: BufferedSink) {
                // A fresh stream is opened and skipped forward on every writeTo call, so writing
                // the body again restarts from the chunk offset rather than from where the last
                // attempt stopped.
                val input = (if (useFile && file != null) FileInputStream(file)
                else contentUri?.let { context.contentResolver.openInputStream(it) })
                    ?: throw IOException("cannot open source for $fileId")
                input.use { stream ->
                    var skipped = 0L
                    // skip may return fewer bytes than asked, so it loops. A result of zero or
                    // less is treated as failure so a stream that cannot advance does not spin
                    // forever.
                    while (skipped < offset) {
                        val n = stream.skip(offset - skipped)
                        if (n <= 0) throw IOException("cannot seek to offset $offset")
                        skipped += n
                    }
                    val buffer = ByteArray(64 * 1024)
                    // Progress is absolute, not per chunk. With offset 1_048_576, the first full
                    // read reports 1_114_112 of resolvedSize.
                    var sent = offset
                    while (true) {
                        // Cancellation is checked before every 64 KiB read. The thrown IOException
                        // fails the call, and onFailure then sees cancelFlag set and reports -3
                        // instead of a network error.
                        if (cancelFlag.get()) throw IOException("cancelled")
                        val read = stream.read(buffer)
                        if (read == -1) break
                        sink.write(buffer, 0, read)
                        sent += read
                        progress(fileId, sent, resolvedSize)
                    }
                }
            }
        }
        val builder = ep.authRequest(url)
            .put(requestBody)
            .header("Content-Type", "application/octet-stream")
            .header("X-File-Name", urlEncode(fileName))
            .header("X-File-Size", resolvedSize.toString())
            .header("X-Transfer-Id", transferId)
            .header("X-Chunk-Offset", offset.toString())
        if (!fileHash.isNullOrBlank()) builder.header("X-File-Hash", fileHash)
        if (!subPath.isNullOrBlank()) builder.header("X-File-Path", urlEncode(subPath))
        // X-Paired-Video is sent only together with a live photo id.
        if (!livePhotoId.isNullOrBlank()) {
            builder.header("X-Live-Photo-Id", livePhotoId)
            builder.header("X-Paired-Video", if (isPairedVideo) "1" else "0")
        }
        // A zero or negative mtime omits the header entirely.
        if (mtime > 0) builder.header("X-File-Mtime", mtime.toString())
        val call = ep.uploadClient.newCall(builder.build())
        // Keyed by fileId, so a second upload of the same fileId replaces the earlier entry. Both
        // callbacks remove the entry.
        activeCalls[fileId] = ep.pcDeviceId to call
        TransferLog.i(
            TAG,
            "upload start: device=${ep.pcDeviceId.take(8)} fileId=$fileId name=$fileName " +
                "size=$resolvedSize offset=$offset remaining=$remainingBytes " +
                "via=${if (useFile) "file" else "uri"} -> $url"
        )
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                activeCalls.remove(fileId)
                // -3 means cancelled and -4 means any other transport failure. reportUploadResult
                // maps -3 to "cancel" and other negatives to "network_error".
                if (call.isCanceled() || cancelFlag.get()) {
                    completion(false, -3, "cancelled")
                } else {
                    TransferLog.w(TAG, "upload failed: $fileId ${e.message}")
                    completion(false, -4, e.message)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                activeCalls.remove(fileId)
                response.use {
                    // Only 2xx counts as success. The body is read only on failure, to tell a full
                    // PC disk apart from other HTTP errors.
                    if (response.code in 200..299) {
                        TransferLog.i(TAG, "upload OK: $fileId status=${response.code} offset=$offset")
                        completion(true, response.code, null)
                    } else {
                        val resp = response.body?.string()
                        TransferLog.w(TAG, "upload HTTP ${response.code}: $fileId body=$resp")
                        val err = if (parsePcDiskFull(resp)) {
                            "insufficient_space"
                        } else {
                            "HTTP ${response.code}"
                        }
                        completion(false, response.code, err)
                    }
                }
            }
        })
    }

    private fun reportBatchComplete(success: Boolean, httpCode: Int) {
        TransferReport.report(
            "tf_proto_https_batch_complete_result",
            mapOf("dimension" to TransferEvents.dimOf("result" to if (success) "success" else "fail", "httpCode" to httpCode))
        )
    }

    private fun reportBatchStart(success: Boolean, httpCode: Int, diskFreeBytes: Long, reason: String?) {
        TransferReport.report(
            "tf_proto_https_batch_start_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to if (success) "success" else "fail",
                    "httpCode" to httpCode,
                    "diskFreeBytes" to diskFreeBytes,
                    "reason" to (reason ?: "")
                )
            )
        )
    }

    private fun reportHeadProbe(success: Boolean, bytesReceived: Long, durationMs: Long) {
        TransferReport.report(
            "tf_proto_https_head_probe_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to if (success) "success" else "fail",
                    "bytesReceived" to bytesReceived,
                    "duration_ms" to durationMs
                )
            )
        )
    }

    private fun reportHealthCheck(
        success: Boolean,
        httpCode: Int,
        reason: String?,
        activeUploads: Int,
        purpose: String,
        reportContext: HealthReportContext? = null,
    ) {
        val dim = arrayListOf<Pair<String, Any>>(
            "result" to if (success) "success" else "fail",
            "httpCode" to httpCode,
            "reason" to (reason ?: ""),
            "activeUploads" to activeUploads,
            "purpose" to purpose
        )
        // Trigger details are added only for the pre-backup connectivity purpose, and only when a
        // context is given.
        if (purpose == "pre_backup_connectivity" && reportContext != null) {
            dim.add("trigger" to reportContext.trigger)
            dim.add("isFirst" to reportContext.isFirst)
            dim.add("deviceType" to reportContext.deviceType)
        }
        TransferReport.report(
            "tf_proto_https_health_check_result",
            mapOf("dimension" to TransferEvents.dimOf(*dim.toTypedArray()))
        )
    }

    private fun reportManifestSync(success: Boolean, httpCode: Int, keyCount: Int, reason: String, durationMs: Long) {
        TransferReport.report(
            "tf_proto_https_manifest_sync_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to if (success) "success" else "fail",
                    "httpCode" to httpCode,
                    "keyCount" to keyCount,
                    "reason" to reason,
                    "duration_ms" to durationMs.coerceAtLeast(0L),
                )
            )
        )
    }

    private fun reportRestoreComplete(success: Boolean, errorCode: Int, dataSize: Int) {
        TransferReport.report(
            "tf_proto_rtc_send_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to if (success) "success" else "fail",
                    "msg" to "restore_complete",
                    "replyCommand" to "unknown",
                    "errorCode" to errorCode,
                    "dataSize" to dataSize
                )
            )
        )
    }

    private fun reportRestoreDownload(success: Boolean, httpCode: Int, fileSize: Long, reason: String?) {
        TransferReport.report(
            "tf_proto_https_restore_download_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to if (success) "success" else "fail",
                    "httpCode" to httpCode,
                    "fileSize" to fileSize,
                    "reason" to (reason ?: "")
                )
            )
        )
    }

    private fun reportRestoreList(success: Boolean, httpCode: Int, entryCount: Int, reason: String?) {
        TransferReport.report(
            "tf_proto_https_restore_list_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to if (success) "success" else "fail",
                    "httpCode" to httpCode,
                    "entryCount" to entryCount,
                    "reason" to (reason ?: "")
                )
            )
        )
    }

    private fun reportTlsPin(result: String, expected: String, got: String) {
        TransferReport.report(
            "tf_proto_https_tls_pin_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to result,
                    "expected" to expected.take(16),
                    "got" to got.take(16)
                )
            )
        )
    }

    private fun reportUploadResult(
        success: Boolean,
        code: Int,
        err: String?,
        fileSize: Long,
        startMs: Long,
        retry: Int,
        pcDeviceId: String,
        headMs: Long,
    ) {
        // elapsedRealtime is monotonic. The clamp keeps a startMs from the future from giving a
        // negative duration.
        val durationMs = (SystemClock.elapsedRealtime() - startMs).coerceAtLeast(0L)
        val fileSpeedMBps = fileSpeedMBps(success, fileSize, durationMs)
        // With no benchmark for this device, a default snapshot is reported.
        val snapshot = benchmarkReports[pcDeviceId] ?: BenchmarkReportSnapshot()
        // Negative codes are client-side outcomes and positive codes are HTTP statuses.
        val reportResult = if (success) "success" else if (code == -3) "cancel" else if (code < 0) "network_error" else "http_error"
        TransferReport.report(
            "tf_proto_https_upload_result",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "result" to reportResult,
                    "httpCode" to if (code > 0) code else 0,
                    "nsErrorCode" to if (code < 0) code else 0,
                    "fileSize" to fileSize,
                    "duration_ms" to durationMs,
                    "retry" to retry.coerceAtLeast(0),
                    "benchMBps" to String.format(Locale.US, "%.4f", snapshot.clientSpeedMBps),
                    "benchServerMBps" to String.format(Locale.US, "%.4f", snapshot.serverSpeedMBps),
                    "benchStatus" to snapshot.status,
                    "fileSpeedMBps" to String.format(Locale.US, "%.4f", fileSpeedMBps),
                    "headMs" to headMs.coerceAtLeast(0L),
                )
            )
        )
    }

    private fun reselectHostAndRetrySendDownload(
        pcDeviceId: String,
        sessionId: String,
        fileId: String,
        callback: (TransferResult<SendDownloadResult>) -> Unit
    ) {
        checkHealth(pcDeviceId, null, "same_subnet_check") { health ->
            if (!health.success) {
                TransferLog.w(TAG, "send/download give up: health failed after retry device=${pcDeviceId.take(8)} error=${health.error}")
                callback(TransferResult.failure(Exception(health.error ?: "PC unreachable")))
                return@checkHealth
            }
            // The healthy host is hinted before retrying so the retry can use it.
            health.host?.let { hintPreferredHost(pcDeviceId, it) }
            TransferLog.i(TAG, "send/download retry on host=${health.host} fileId=$fileId")
            // retryOnOtherHost is false, so a failed retry does not trigger another host
            // reselection.
            downloadSendFileOnce(pcDeviceId, sessionId, fileId, retryOnOtherHost = false, callback)
        }
    }

}
