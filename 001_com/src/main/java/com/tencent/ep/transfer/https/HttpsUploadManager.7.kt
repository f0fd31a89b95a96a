package com.tencent.ep.transfer.https

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import com.tencent.ep.transfer.log.TransferLog
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import okhttp3.Call
import okhttp3.OkHttpClient

class HttpsUploadManager private constructor(
    appContext: Context,
) {
    /**
     * Holds only the application context, so the singleton never retains an Activity.
     */
    private val appContext = appContext.applicationContext

    // fileId -> (pcDeviceId, in-flight call)
    private val activeCalls = ConcurrentHashMap<String, Pair<String, Call>>()

    // pcDeviceId -> (upload?, health?) clients. Recreated on cert fingerprint change.
    private val clients = ConcurrentHashMap<String, ClientPair>()

    private fun getUploadClient(
        pcDeviceId: String,
        certFingerprint: String,
    ): OkHttpClient {
        val pair = clients[pcDeviceId]
        // Cached clients are reused only while the fingerprint matches. Otherwise both clients are
        // rebuilt and the cached pair is replaced.
        if (pair != null && pair.certFingerprint == certFingerprint) {
            return pair.upload
        }
        val clientPair = buildClients(certFingerprint)
        clients[pcDeviceId] = clientPair
        return clientPair.upload
    }

    private fun upsertEndpoint(updated: Endpoint) {
        endpoints[updated.cfg.deviceKey] = updated
        // Keeps one endpoint per pcDeviceId. Upserting "pc1:443" drops "pc1:8443", but not
        // "pc10:443", because the prefix includes the colon.
        endpoints.keys.asSequence()
            .filter { it != updated.cfg.deviceKey && it.startsWith("${updated.pcDeviceId}:") }
            .toList()
            .forEach { endpoints.remove(it) }
    }

    private fun queryUploadedBytes(
        endpoint: Endpoint,
        fileId: String,
        callback: (Long, Long) -> Unit,
    ) {
        val request = endpoint.authRequest(endpoint.urlOf("upload/${Uri.encode(fileId)}")).head().build()
        val httpCall = endpoint.uploadClient.newCall(request)
        // Tracks the probe under fileId before enqueueing, replacing any call already tracked for
        // that file.
        activeCalls[fileId] = endpoint.pcDeviceId to httpCall
        val probeStartElapsedMs = SystemClock.elapsedRealtime()
        // Uses elapsedRealtime, which is monotonic, so wall-clock changes cannot skew the measured
        // duration.
        fun probeElapsedMs(): Long = SystemClock.elapsedRealtime() - probeStartElapsedMs
        httpCall.enqueue(
            object : okhttp3.Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Removes the entry only if it still holds this call, so a newer call
                    // registered for the same fileId stays tracked.
                    if (activeCalls[fileId]?.second === call) activeCalls.remove(fileId)
                    val elapsedMs = probeElapsedMs()
                    // A cancelled probe reports -1 and any other failure reports 0, so the
                    // callback can tell a cancel from a probe that just found no resumable bytes.
                    if (call.isCanceled()) {
                        TransferLog.d("HttpsUploadManager", "HEAD resume probe cancelled: $fileId")
                        reportHeadProbe(success = false, bytesReceived = -1L, durationMs = elapsedMs)
                        callback(-1L, elapsedMs)
                    } else {
                        TransferLog.d("HttpsUploadManager", "HEAD resume probe failed: $fileId ${e.message}")
                        reportHeadProbe(success = false, bytesReceived = 0L, durationMs = elapsedMs)
                        callback(0L, elapsedMs)
                    }
                }

                override fun onResponse(call: Call, response: okhttp3.Response) {
                    // Same identity check as in onFailure, so a newer call for this fileId is
                    // never dropped.
                    if (activeCalls[fileId]?.second === call) activeCalls.remove(fileId)
                    val elapsedMs = probeElapsedMs()
                    // Closes the response on every path, including when the callback throws.
                    response.use {
                        // A missing or non-numeric header counts as 0 bytes. A non-2xx response
                        // still passes its parsed value to the callback; only the report marks it
                        // as failed.
                        val bytes = response.header("X-Bytes-Received")?.toLongOrNull() ?: 0L
                        reportHeadProbe(response.code in 200..299, bytes, elapsedMs)
                        callback(bytes, elapsedMs)
                    }
                }
            },
        )
    }

    // -3 is never retried; network errors (<0), 5xx, 408 and 429 are.
    internal fun isRetryableUploadFailure(code: Int): Boolean =
        code != -3 && (code < 0 || code >= 500 || code == 408 || code == 429)

    internal data class ResolvedTextTarget(
        val target: TextTransferTarget,
        val displayName: String,
    )

    companion object {
        private const val TAG = "HttpsUploadManager"
        // 5 × 1024 × 1024 = 5,242,880 bytes per chunk.
        private const val UPLOAD_CHUNK_SIZE = 5 * 1024 * 1024
        private const val MAX_RETRY = 3
        private const val UPDATE_THROTTLE_MS = 250L
        private const val SPEED_WINDOW_MS = 2_000L
        private const val SPEED_UPDATE_MS = 500L
        private const val SPEED_MIN_ELAPSED_MS = 300L
        private const val HTTPS_JSON_TIMEOUT_MS = 60_000L
        private const val HTTPS_BENCHMARK_TIMEOUT_MS = 60_000L
        private const val HTTPS_CALL_TIMEOUT_GRACE_MS = 5_000L
        private const val USER_CANCELLED_MESSAGE = "已被撤回"

        internal const val DEFAULT_CONNECTION_POOL_MAX_IDLE = 8

        private const val PC_DISK_FULL_CODE = "PC_DISK_FULL"
        internal const val PC_DISK_FULL_USER_MESSAGE = "电脑空间不足"

        private const val TRANSIENT_CHUNK_ELAPSED_WINDOW_MS = 120_000L
        private const val CONNECTION_STATE_EVENT = "CONNECTION_STATE"
        private const val REPORT_EVENT_LOG_MARK_RESET_REQUEST = 11
        private const val REPORT_EVENT_AUTH_TOKEN_REQUEST = 12
        private const val REPORT_EVENT_AUTH_TOKEN_ROT = 13
        val REPORT_EVENT_TRANSFER_FAILURE_RATE = 16
        val REPORT_EVENT_HEALTH_FAILURE = 17
        val REPORT_EVENT_TRANSFER_SPEED = 18
        val REPORT_EVENT_CHUNK_FAILURE = 19
        val REPORT_EVENT_CHUNK_DISCONNECT = 20
        val REPORT_EVENT_NATIVE_CALLS = 26
        private const val REPORT_EVENT_HEAD_PROBE = 34
        private const val REPORT_STATUS_SUCCESS = 0
        private const val REPORT_STATUS_FAILURE = 3
        private const val REPORT_NODE_START_TRANSFER = 2
        private const val REPORT_NODE_CHUNK_TRANSFER = 3
        private const val REPORT_VALUE_RESPONSE_KIND_SUCCESS = 0
        private const val REPORT_VALUE_RESPONSE_KIND_TIME_OUT = 2
        private const val REPORT_VALUE_RESPONSE_KIND_OTHER = 3
        private const val REPORT_VALUE_SPEED_STATUS_CRITICAL = 0
        private const val REPORT_VALUE_SPEED_STATUS_WARNING = 1
        private const val REPORT_VALUE_SPEED_STATUS_HEALTHY = 2
        private const val REPORT_VALUE_SPEED_STATUS_BENCHMARK = 3
        private const val REPORT_VALUE_OPENSSL_SSL_ERROR = 6
        private const val REPORT_VALUE_OPENSSL_ERROR_STACK = 7
        private const val REPORT_VALUE_UPLOAD_PARSER = 0
        private const val REPORT_VALUE_CURL_UPLOAD = 1
        private const val REPORT_VALUE_DOWNLOAD_PARSER = 3
        private const val REPORT_VALUE_CURL_DOWNLOAD = 4
        private const val REPORT_VALUE_CONFIG_PARSER = 6
        private const val REPORT_VALUE_CURL_CONFIG = 7
        private const val REPORT_VALUE_PROXY_PARSER = 9
        private const val REPORT_VALUE_PROXY_ENDPOINT = 10
        private const val REPORT_VALUE_PROXY_RELAY = 11
        private const val REPORT_VALUE_ANDROID_UPLOAD = 86

        @Volatile
        private var instance: HttpsUploadManager? = null

        // Double-checked locking on the volatile field. The first caller's context builds the
        // instance, and later contexts are ignored.
        @JvmStatic
        fun getInstance(context: Context): HttpsUploadManager =
            instance ?: synchronized(this) {
                instance ?: HttpsUploadManager(context).also { instance = it }
            }

        // Null yields false. Any message containing the code matches, wherever it appears.
        @JvmStatic
        fun isPcDiskFullError(err: String?): Boolean = err?.contains(PC_DISK_FULL_CODE) == true
    }

    private class Endpoint(
        /** Per-device config snapshot.  [PerDeviceTransferConfig.deviceKey] 是 endpoints key。 */
        val cfg: PerDeviceTransferConfig,
        /** Bulk upload + HEAD resume probe 客户端. */
        val uploadClient: OkHttpClient,
        /** Health probe 客户端. */
        val healthClient: OkHttpClient,
    ) {
        val pcDeviceId: String get() = cfg.targetPcDeviceId
        val port: Int get() = cfg.httpsPort
    }

    private class ClientPair(
        val certFingerprint: String,
        val upload: OkHttpClient,
        val health: OkHttpClient,
    )

    private class HealthProbeOperation {
        val completed = AtomicBoolean(false)
        val activeCall = AtomicReference<Call?>()
        val timeoutFuture =
            AtomicReference<java.util.concurrent.ScheduledFuture<*>?>()
    }

    data class HealthResult(
        val success: Boolean,
        val activeUploads: Int = 0,
        val port: Int = 0,
        val error: String? = null,
        val host: String? = null,
        val httpCode: Int = 0,
    )

    data class HealthReportContext(
        val trigger: String,
        val isFirst: String,
        val deviceType: String = "android",
    )

    data class BenchmarkResult(
        val clientSpeedMBps: Double,
        val serverSpeedMBps: Double = -1.0,
        val elapsedSec: Double,
        val error: String? = null,
        val timedOut: Boolean = false,
    ) {
        /**
         * Needs both no error and a positive client speed, so a result with 0.0 speed and no error
         * still counts as failed.
         */
        val success: Boolean
            get() = error == null && clientSpeedMBps > 0
    }

    data class BenchmarkServerSample(
        val totalBytes: Long,
        val elapsedSec: Double,
    )

    data class BenchmarkReportSnapshot(
        val clientSpeedMBps: Double = 0.0,
        val serverSpeedMBps: Double = -1.0,
        val status: String = "pending",
    )
}
