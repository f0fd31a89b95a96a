package com.tencent.ep.transfer.https

import android.content.Context
import com.tencent.ep.transfer.log.TransferLog
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import okhttp3.Call
import okhttp3.OkHttpClient

/**
 * Manages HTTPS uploads and health checks for paired PC devices.
 */
class HttpsUploadManager(
    context: Context
) {

    // Version name of the host app; "0" when it cannot be read.
    private val appVersion: String =
        try {
            // versionName can be null, which also maps to "0".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0"
        } catch (_: Throwable) {
            "0"
        }

    private val clientCache = java.util.concurrent.ConcurrentHashMap<String, ClientPair>()

    private val healthDeadlineExecutor =
        Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "https-health-deadline").apply { isDaemon = true }
        }

    /** Retry executor for restore/complete and send/complete POST failures. */
    private val completeRetryExecutor =
        Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "https-complete-retry").apply { isDaemon = true }
        }

    /** fileId → (pcDeviceId, active call). */
    private val activeCalls = ConcurrentHashMap<String, Pair<String, Call>>()

    /** fileId → (pcDeviceId, cancel flag of the writer). */
    internal val uploadCancelFlags = ConcurrentHashMap<String, Pair<String, AtomicBoolean>>()

    private val benchmarkReports = ConcurrentHashMap<String, BenchmarkReportSnapshot>()

    private class ClientPair(
        val certFingerprint: String,
        val upload: OkHttpClient,
        val health: OkHttpClient,
    )

    /**
     * This is the state shared by the deadline task and the probe chain for one health check.
     */
    private class HealthProbeOperation {
        val completed = AtomicBoolean(false)
        val activeCall = AtomicReference<Call?>()
        val timeoutFuture = AtomicReference<ScheduledFuture<*>?>()
    }

    private fun resolve(pcDeviceId: String): Endpoint? {
        if (pcDeviceId.isBlank()) return null
        val cfg = PerDeviceTransferConfigStore.forDevice(pcDeviceId)
        if (cfg == null || !cfg.isValid) {
            TransferLog.w("HttpsUploadManager", "resolve: no valid config for ${pcDeviceId.take(8)}")
            return null
        }
        val expectedFp = cfg.certFingerprint.lowercase()
        val cached = clientCache[pcDeviceId]
        // The cached clients are reused only while they were built for the fingerprint currently
        // configured. A changed certificate forces a rebuild.
        if (cached != null && cached.certFingerprint == expectedFp) {
            return Endpoint(cfg, cached.upload, cached.health)
        }
        // Build a fresh pair for the current fingerprint.
        val fresh = try {
            // On failure nothing is cached, so the next resolve tries to build again.
            buildClientPair(expectedFp)
        } catch (t: Throwable) {
            TransferLog.e("HttpsUploadManager",
                "resolve: build client failed device=${pcDeviceId.take(8)}: ${t.message}", t)
            return null
        }
        // Two concurrent resolves may both build a pair; the later put replaces the earlier one.
        clientCache[pcDeviceId] = fresh
        return Endpoint(cfg, fresh.upload, fresh.health)
    }

    /** [fileSize] when positive, else the size of the local file, else 0. */
    private fun resolvedSizeOrZero(fileSize: Long, localPath: String?): Long {
        if (fileSize > 0) return fileSize
        val path = localPath?.takeIf { it.isNotBlank() } ?: return 0L
        val file = File(path)
        // A missing file yields 0 rather than an error.
        return if (file.exists()) file.length() else 0L
    }

    /**
     * Schedule one restore/complete retry with exponential back-off.
     */
    private fun scheduleRestoreCompleteRetry(
        endpoint: Endpoint,
        url: String,
        payload: String,
        payloadSize: Int,
        restoreId: String,
        attempt: Int,
        callback: (Boolean, String) -> Unit,
    ) {
        // Back-off doubles per attempt: attempt 0 waits 1000 ms, attempt 1 waits 2000 ms, attempt
        // 3 waits 8000 ms.
        val delayMs = 1_000L shl attempt
        TransferLog.w("HttpsUploadManager",
            "restore/complete retry #${attempt + 1} in ${delayMs}ms: restoreId=$restoreId")
        completeRetryExecutor.schedule(Runnable {
            postRestoreCompleteWithRetry(endpoint, url, payload, payloadSize, restoreId, attempt + 1, callback)
        }, delayMs, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    /** Schedule one send/complete retry with exponential back-off. */
    private fun scheduleSendCompleteRetry(
        endpoint: Endpoint,
        url: String,
        payload: String,
        sessionId: String,
        attempt: Int,
        callback: (Boolean, String) -> Unit,
    ) {
        // Same doubling as restore/complete: attempt 2 waits 4000 ms.
        val delayMs = 1_000L shl attempt
        TransferLog.w("HttpsUploadManager",
            "send/complete retry #${attempt + 1} in ${delayMs}ms: session=${sessionId.take(8)}")
        completeRetryExecutor.schedule(Runnable {
            postSendCompleteWithRetry(endpoint, url, payload, sessionId, attempt + 1, callback)
        }, delayMs, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    /** First two dot-separated parts of [ip], or [ip] itself when it has fewer. */
    private fun subnetPrefix(ip: String): String {
        val parts = ip.split(".")
        return if (parts.size >= 2) "${parts[0]}.${parts[1]}" else ip
    }

    /**
     * A malformed escape such as a lone "%" makes decoding fail, and the raw value is returned
     * unchanged.
     */
    private fun urlDecode(value: String): String = try {
        java.net.URLDecoder.decode(value, "UTF-8")
    } catch (_: Exception) { value }

    private fun urlEncode(value: String): String = try {
        // URLEncoder turns spaces into "+". A literal "+" is already encoded as %2B, so this
        // replace only rewrites spaces to %20.
        java.net.URLEncoder.encode(value, "UTF-8").replace("+", "%20")
    } catch (_: Exception) { value }

    /** URL of [path] on the best host of this endpoint. */
    private fun Endpoint.urlOf(path: String): String =
        "https://${bestHost(cfg)}:$port/$path"

    /** Hosts that are neither blank nor virtual or unusable addresses. */
    private fun usableHosts(cfg: PerDeviceTransferConfig): List<String> =
        cfg.hosts.filter { it.isNotBlank() && !isVirtualOrUnusableIp(it) }

    /**
     * Cancels every in-flight upload writer and every active OkHttp call.
     */
    fun cancelAllUploads() {
        // Writers are snapshotted and the map cleared before any flag is set. Uploads registered
        // after the clear are not cancelled by this call.
        val writerList = ArrayList(uploadCancelFlags.values)
        uploadCancelFlags.clear()
        writerList.forEach { it.second.set(true) }
        val callList = ArrayList(activeCalls.values)
        activeCalls.clear()
        callList.forEach { it.second.cancel() }
        TransferLog.i("HttpsUploadManager",
            "all uploads cancelled: calls=${callList.size} writers=${writerList.size}")
    }

    /**
     * Cancel a specific upload in progress.
     */
    fun cancelUpload(fileId: String) {
        // The writer is flagged before its call is cancelled, so it stops producing data for a
        // call that is being torn down.
        uploadCancelFlags.remove(fileId)?.second?.set(true)
        activeCalls.remove(fileId)?.second?.cancel()
    }

    /**
     * Cancel every in-flight upload and call that belongs to
     * [pcDeviceId].
     */
    fun cancelUploadsFor(pcDeviceId: String) {
        if (pcDeviceId.isBlank()) return
        // The matches are copied into a list first, so removing entries while iterating does not
        // touch the live map view.
        val writerHits = uploadCancelFlags.entries.filter { it.value.first == pcDeviceId }
        writerHits.forEach { (id, pair) ->
            uploadCancelFlags.remove(id)
            pair.second.set(true)
        }
        val callHits = activeCalls.entries.filter { it.value.first == pcDeviceId }
        // Writers were already stopped above; this early return only skips the log line when
        // nothing matched.
        if (callHits.isEmpty() && writerHits.isEmpty()) return
        callHits.forEach { (id, pair) ->
            activeCalls.remove(id)
            pair.second.cancel()
        }
        TransferLog.i("HttpsUploadManager",
            "cancelUploadsFor ${pcDeviceId.take(8)}: ${callHits.size} calls cancelled, ${writerHits.size} writers stopped")
    }

    /**
     * Health probe. If [host] is non-null only that address is probed;
     * otherwise the device's candidate hosts are probed in order. A 20 s
     * deadline finishes the probe with a timeout result.
     */
    fun checkHealth(
        pcDeviceId: String,
        host: String?,
        purpose: String,
        reportContext: HealthReportContext?,
        callback: (HealthResult) -> Unit,
    ) {
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            reportHealthCheck(false, 0, "not_configured", 0, purpose, reportContext)
            callback(HealthResult(false, error = "HTTPS not configured for device"))
            return
        }
        // An explicit host is probed as given, bypassing the usable-host filtering applied to
        // candidate hosts.
        val targetHosts = if (host != null) listOf(host) else orderedCandidateHosts(endpoint.cfg)
        if (targetHosts.isEmpty()) {
            reportHealthCheck(false, 0, "network", 0, purpose, reportContext)
            callback(HealthResult(false, error = "no usable hosts"))
            return
        }
        TransferLog.i(
            "HttpsUploadManager",
            "checkHealth: probing ${targetHosts.size} hosts in order=$targetHosts device=${endpoint.pcDeviceId.take(8)} port=${endpoint.port}",
        )
        val operation = HealthProbeOperation()
        val deadlineFuture = healthDeadlineExecutor.schedule(
            Runnable {
                finishHealthOperation(
                    operation = operation,
                    result = HealthResult(false, error = "timeout", errCode = 0),
                    purpose = purpose,
                    reportContext = reportContext,
                    callback = callback,
                    cancelActive = true,
                )
            },
            20_000L,
            TimeUnit.MILLISECONDS,
        )
        // The deadline future is stored only after scheduling. If the operation has already
        // completed by then, the future is taken back out and cancelled without interrupting, so a
        // finished probe does not leave its deadline pending.
        operation.timeoutFuture.set(deadlineFuture)
        if (operation.completed.get()) {
            operation.timeoutFuture.getAndSet(null)?.cancel(false)
        }
        // Normal completion passes cancelActive = false. Only the deadline path asks for the
        // in-flight call to be cancelled.
        probeHostsSequentially(
            endpoint,
            targetHosts,
            0,
            null,
            operation = operation,
            callback = { result ->
                finishHealthOperation(operation, result, purpose, reportContext, callback, cancelActive = false)
            },
        )
    }

    fun clearBenchmarkReportSnapshot(pcDeviceId: String) {
        if (pcDeviceId.isNotBlank()) {
            benchmarkReports.remove(pcDeviceId)
        }
    }

    /**
     * This serializes configure calls, so reading the old preferred host and storing the new
     * config are not interleaved with another configure.
     */
    @Synchronized
    fun configure(
        hosts: List<String>,
        httpsPort: Int,
        certFingerprint: String,
        checkCode: String,
        deviceId: String,
        targetPcDeviceId: String,
        deviceGuid: String,
    ) {
        val cleanHosts = hosts.filter { it.isNotBlank() }
        val fp = certFingerprint.lowercase()
        // The fingerprint is lowercased before the blank check, matching the lowercase comparison
        // in resolve. deviceGuid is not validated.
        if (cleanHosts.isEmpty() || httpsPort <= 0 || fp.isBlank() || checkCode.isBlank() ||
            deviceId.isBlank() || targetPcDeviceId.isBlank()
        ) {
            TransferLog.w("HttpsUploadManager", "configure: invalid args for ${targetPcDeviceId.take(8)}, skip")
            return
        }
        // Keep the previous preferred host only while it is still among the hosts.
        val preferredHost = PerDeviceTransferConfigStore.forDevice(targetPcDeviceId)
            ?.preferredHost
            ?.takeIf { it in cleanHosts }
        PerDeviceTransferConfigStore.put(
            PerDeviceTransferConfig(
                targetPcDeviceId, cleanHosts, httpsPort, fp, checkCode, deviceId, deviceGuid, preferredHost
            )
        )
        // The cached clients are dropped even when the fingerprint is unchanged, so the next
        // resolve builds from the new config.
        clientCache.remove(targetPcDeviceId)
        TransferLog.i("HttpsUploadManager",
            "configured: device=${targetPcDeviceId.take(8)} hosts=$cleanHosts port=$httpsPort" +
                " certFP=${fp.take(16)}... localDeviceId=${deviceId.take(8)}" +
                "... localDeviceGuid=${deviceGuid.take(8)}... appVersion=$appVersion" +
                " preferredHost=$preferredHost")
    }
}
