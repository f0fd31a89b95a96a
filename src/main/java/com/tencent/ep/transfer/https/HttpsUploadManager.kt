/*
 * Sends files, backup batches, restore requests and benchmarks from the phone to paired PCs over
 * HTTPS, with all state keyed by the PC device id. A request starts in resolve, which turns the
 * device's stored PerDeviceTransferConfig into an Endpoint carrying two OkHttp clients pinned to
 * that device's certificate fingerprint; the clients stay cached in clientCache until configure,
 * resetDevice or reset drops them. Requests get their headers from authRequest, and most get their
 * URL from urlOf, whose bestHost picks the preferred host, then one on the local Wi-Fi subnet,
 * then the first usable one. Health probes try the candidate hosts in turn under a 20 s deadline
 * and save the host that answers as preferred, so later URLs go there. Uploads and resume probes
 * register in activeCalls and uploadCancelFlags, which the cancel methods act on. Outcomes go to
 * TransferReport, and the restore and send completion notices retry with back-off on their own
 * executor.
 */
package com.tencent.ep.transfer.https

import android.content.Context
import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.util.hostAppProductId
import com.tencent.ep.transfer.util.hostAppVersion
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject
import android.content.SharedPreferences
import android.net.Uri
import android.os.SystemClock
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicLongArray
import javax.net.ssl.X509TrustManager
import kotlin.jvm.JvmStatic
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import org.json.JSONArray

/**
 * Process-wide singleton obtained through getInstance; the private constructor stops callers from
 * creating a second manager with its own caches and executors. Property initializers and the init
 * block run in the order they appear, so the per-device store is initialised and legacy
 * preferences are migrated before any of the later fields exist.
 */
class HttpsUploadManager private constructor(context: Context) {

    companion object {

        private const val TAG = "HttpsUploadManager"
        /**
         * Preferences file holding only the legacy single-device keys; migrateLegacySingleSlot
         * reads them at start-up and clearDisk wipes the whole file.
         */
        private const val PREFS = "mqq_https_upload"

        /** PC 端磁盘空间不足时的错误标志。 */
        const val ERR_PC_DISK_FULL = "insufficient_space"

        private const val CODE_UPLOAD_CANCELLED = -3
        private const val HEALTH_OVERALL_TIMEOUT_MS = 20000L
        private const val KEY_CERT_FP = "cert_fp"
        private const val KEY_CHECK_CODE = "check_code"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_HOSTS = "hosts"
        private const val KEY_PORT = "port"
        private const val KEY_PREFERRED_HOST = "preferred_host"
        private const val KEY_TARGET_PC_DEVICE_ID = "target_pc_device_id"
        private const val MAX_UPLOAD_RETRIES = 2

        /**
         * Volatile so the unlocked read in getInstance sees a fully constructed manager published
         * by another thread.
         */
        @Volatile
        private var instance: HttpsUploadManager? = null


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


        @JvmStatic
        fun getInstance(context: Context): HttpsUploadManager {
            // Fast path without locking once the singleton exists.
            instance?.let { return it }
            synchronized(this) {
                // Re-checked under the companion lock, so two threads that both pass the fast path
                // still create only one manager. The application context is used so the singleton
                // holds no Activity.
                return instance ?: HttpsUploadManager(context.applicationContext).also { instance = it }
            }
        }


        @JvmStatic
        fun isPcDiskFullError(err: String?): Boolean {
            // Null or any other text gives false; "INSUFFICIENT_SPACE" matches because case is
            // ignored.
            return err?.equals("insufficient_space", ignoreCase = true) == true
        }


        /**
         * Megabytes per second from total bytes sent and wall time in milliseconds, with 0.0 when
         * either input is zero or negative. Example: 20,971,520 bytes (20 MiB) over 4,000 ms gives
         * 20 / 4 = 5.0.
         */
        internal fun aggregateClientBenchmarkSpeedMBps(totalBytes: Long, elapsedMs: Long): Double {
            if (totalBytes <= 0L || elapsedMs <= 0L) return 0.0
            return totalBytes.toDouble() / 1024.0 / 1024.0 / (elapsedMs.toDouble() / 1000.0)
        }


        internal fun isAggregateBenchmarkComplete(succeededStreams: Int, expectedStreams: Int): Boolean {
            // A benchmark counts as complete only when every expected stream succeeded. Zero
            // expected streams is never complete, so a run with no streams cannot pass with 0 ==
            // 0.
            return expectedStreams > 0 && succeededStreams == expectedStreams
        }


        // Returns -1.0 unless every expected stream reported valid bytes and time;
        // the speed is measured against the slowest stream (or the client time, if longer).
        internal fun aggregateServerBenchmarkSpeedMBps(
            samples: Collection<BenchmarkServerSample>,
            expectedStreams: Int,
            clientElapsedSec: Double = 0.0,
        ): Double {
            // A missing sample, an extra sample, or no expected streams gives the -1.0 "unknown"
            // value rather than a partial speed.
            if (expectedStreams <= 0 || samples.size != expectedStreams) return -1.0
            // Each sample needs positive bytes and a positive, finite duration; one bad stream
            // turns the whole result into -1.0.
            if (samples.any { it.totalBytes <= 0L || it.elapsedSec <= 0.0 || it.elapsedSec.isNaN() || it.elapsedSec.isInfinite() }) {
                return -1.0
            }
            val totalBytes = samples.sumOf { it.totalBytes }
            val slowest = samples.maxByOrNull { it.elapsedSec } ?: return -1.0
            val serverMaxSec = slowest.elapsedSec
            val clientElapsedValid = clientElapsedSec > 0.0 && !clientElapsedSec.isNaN() && !clientElapsedSec.isInfinite()
            // The divisor is the larger of the slowest server time and a valid client time.
            // Example: two streams of 10 MiB taking 2.0 s and 2.5 s with clientElapsedSec 3.0 give
            // 20 / 3.0 ≈ 6.67; with the default 0.0 the client time is ignored and the result is
            // 20 / 2.5 = 8.0.
            val totalSec = if (!clientElapsedValid) serverMaxSec else maxOf(serverMaxSec, clientElapsedSec)
            return totalBytes.toDouble() / 1024.0 / 1024.0 / totalSec
        }


        /**
         * Detects a full PC disk in an error body: either error equals insufficient_space, or
         * error is upload_failed and message mentions ENOSPC, both ignoring case. Blank bodies and
         * bodies that are not a JSON object give false instead of throwing. Example:
         * {"error":"upload_failed","message":"write ENOSPC"} gives true.
         */
        internal fun parsePcDiskFull(body: String?): Boolean {
            if (body.isNullOrBlank()) return false
            return try {
                val obj = JSONObject(body)
                val err = obj.optString("error", "")
                val msg = obj.optString("message", "")
                when {
                    err.equals("insufficient_space", ignoreCase = true) -> true
                    err.equals("upload_failed", ignoreCase = true) && msg.contains("ENOSPC", ignoreCase = true) -> true
                    else -> false
                }
            } catch (e: Exception) {
                false
            }
        }


        /**
         * Per-file speed used in upload reports; failed uploads and zero sizes or durations report
         * 0.0. Example: 52,428,800 bytes in 10,000 ms gives 50 / 10 = 5.0 MB/s.
         */
        internal fun fileSpeedMBps(success: Boolean, fileSize: Long, durationMs: Long): Double {
            if (!success || fileSize <= 0L || durationMs <= 0L) return 0.0
            return (fileSize.toDouble() / 1024.0 / 1024.0) / (durationMs.toDouble() / 1000.0)
        }
    }

    /**
     * Two clients built from one SSL context and trust manager pinned to certFingerprint. The
     * fingerprint is kept so resolve can tell whether a cached pair still matches the device's
     * current config.
     */
    internal class ClientPair(
        val certFingerprint: String,
        val upload: OkHttpClient,
        val health: OkHttpClient,
    )

    internal val appContext: Context = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Read once at construction and sent on every request as X-App-Version.
     */
    private val appVersion: String = hostAppVersion(appContext)

    /**
     * Shared by every benchmark run. At most 8 benchmark calls run at once, in total and per host,
     * so a parallelism above 8 leaves the extra streams queued until earlier ones finish.
     */
    private val benchmarkDispatcher = Dispatcher().apply {
        maxRequests = 8
        maxRequestsPerHost = 8
    }

    /**
     * Maps pcDeviceId to clients pinned to that device's fingerprint, filled lazily by resolve.
     * configure, resetDevice and reset remove entries so the next resolve rebuilds them.
     */
    private val clientCache = ConcurrentHashMap<String, ClientPair>()

    /**
     * Single thread that runs the 20 s deadlines scheduled by checkHealth.
     */
    private val healthDeadlineExecutor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "https-health-deadline")
    }

    /**
     * Single thread that fires the delayed restore/complete and send/complete retries; each task
     * only enqueues an OkHttp call, so network I/O does not block this thread.
     */
    private val completeRetryExecutor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "https-complete-retry")
    }
    /**
     * Maps fileId to the owning pcDeviceId and the in-flight call, for upload PUTs and HEAD resume
     * probes; the device id lets cancelUploadsFor select by device. There is one entry per fileId,
     * so registering a new call for the same file replaces the older entry.
     */
    private val activeCalls = ConcurrentHashMap<String, Pair<String, Call>>()
    /**
     * Maps fileId to the owning pcDeviceId and a cancel flag registered by uploadContent; the
     * streaming request body in putContentFromOffset polls the flag between buffers.
     */
    internal val uploadCancelFlags = ConcurrentHashMap<String, Pair<String, AtomicBoolean>>()

    /**
     * Runs after appContext and prefs are initialised, which is all migrateLegacySingleSlot needs.
     * The fields declared below this block are still uninitialised while it runs, so nothing
     * called from here may touch them.
     */
    init {
        PerDeviceTransferConfigStore.init(appContext)
        migrateLegacySingleSlot()
    }

    /**
     * Maps pcDeviceId to the latest benchmark result, set and cleared by the public methods and
     * read by reportUploadResult; a device without an entry reports the default snapshot.
     */
    private val benchmarkReports = ConcurrentHashMap<String, BenchmarkReportSnapshot>()
    /**
     * Attempts count from 0 and a retry is scheduled while attempt < 3, so restore/complete is
     * sent at most 4 times, after delays of 1 s, 2 s and 4 s. sendCompleteMaxRetries gives
     * send/complete the same schedule.
     */
    private val restoreCompleteMaxRetries = 3
    private val sendCompleteMaxRetries = 3

    /**
     * Base builder for every request to a PC: the check code, local device id and app version are
     * sent each time. The mobile GUID header is added only when the config has one. X-Product-Id
     * is added only when withProductId is true and the host app reports a non-blank id; the batch
     * start and batch complete calls are the ones that pass true.
     */
    private fun Endpoint.authRequest(
        url: String,
        withProductId: Boolean = false,
    ): Request.Builder = Request.Builder()
        .url(url)
        .header("X-Check-Code", cfg.checkCode)
        .header("X-Device-Id", cfg.localDeviceId)
        .header("X-App-Version", appVersion)
        .apply {
            if (cfg.localDeviceGuid.isNotBlank()) {
                header("X-Mobile-Guid", cfg.localDeviceGuid)
            }
            if (withProductId) {
                val productId = hostAppProductId()
                if (productId.isNotBlank()) {
                    header("X-Product-Id", productId)
                }
            }
        }


    /** 选最优 host：优选 host → 同网段优先 → 首个可用 host */
    private fun bestHost(cfg: PerDeviceTransferConfig): String {
        val shortDeviceId = cfg.targetPcDeviceId.take(8)
        val available = usableHosts(cfg)
        // With no usable host, falls back to the first non-blank configured host even if it is a
        // virtual address. If there is none, it falls back to the loopback literal, so a URL can
        // still be built.
        if (available.isEmpty()) return cfg.hosts.firstOrNull { it.isNotBlank() } ?: "127.0.0.1"

        // 1. 配置中保存的优选 host
        cfg.preferredHost
            ?.takeIf { it in available }
            ?.let { preferred ->
                TransferLog.d(TAG, "bestHost: preferred $preferred device=$shortDeviceId")
                return preferred
            }

        // 2. 同网段兜底
        val localIp = getLocalWifiIpv4()
        if (localIp != null) {
            val localSubnet = subnetPrefix(localIp)
            available.firstOrNull { subnetPrefix(it) == localSubnet }?.let { sameSubnet ->
                TransferLog.d(TAG, "bestHost: same subnet $sameSubnet (local=$localIp) device=$shortDeviceId")
                return sameSubnet
            }
        }

        // 3. 最终兜底
        TransferLog.d(TAG, "bestHost: fallback ${available.first()} device=$shortDeviceId")
        // Last resort: the first usable host in configured order.
        return available.first()
    }

    /**
     * Builds the upload and health clients for one device; both trust only a server whose leaf
     * certificate matches expectedFp. The upload client has a 3 s connect timeout, 15 s read and
     * write inactivity timeouts and no overall call limit, so a long upload runs as long as bytes
     * keep moving. The health client caps a whole probe at 5 s. Both let OkHttp retry failed
     * connections.
     */
    private fun buildClientPair(expectedFp: String): ClientPair {
        val trustManager = fingerprintTrustManager(expectedFp)
        val sslContext = SSLContext.getInstance("TLS").apply {
            init(null, arrayOf<TrustManager>(trustManager), null)
        }
        val socketFactory: SSLSocketFactory = sslContext.socketFactory
        // 证书已按指纹校验，按 IP 直连时不再校验主机名
        val hostnameVerifier = HostnameVerifier { _, _ -> true }

        val upload = OkHttpClient.Builder()
            .sslSocketFactory(socketFactory, trustManager)
            .hostnameVerifier(hostnameVerifier)
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .callTimeout(0, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

        val health = OkHttpClient.Builder()
            .sslSocketFactory(socketFactory, trustManager)
            .hostnameVerifier(hostnameVerifier)
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .callTimeout(5, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

        return ClientPair(expectedFp, upload, health)
    }

    /**
     * Shared state of one checkHealth run. completed flips to true at most once and decides who
     * delivers the result. activeCall is the probe currently in flight, so the deadline can cancel
     * it. timeoutFuture is the deadline, so an early result can cancel it.
     */
    internal class HealthProbeOperation {
        val completed = AtomicBoolean(false)

        val activeCall = AtomicReference<Call?>()

        val timeoutFuture = AtomicReference<ScheduledFuture<*>?>()
    }

    /**
     * Sends one POST with an empty JSON object to /health on targetHost, using the device's health
     * client. The URL is built here rather than through urlOf because the caller chooses the host.
     */
    private fun checkHealthOnce(
        ep: Endpoint,
        targetHost: String,
        operation: HealthProbeOperation,
        callback: (HealthResult) -> Unit,
    ) {
        val url = "https://$targetHost:${ep.port}/health"

        val req = ep.authRequest(url)
            .post("{}".toRequestBody("application/json".toMediaTypeOrNull()))
            .build()

        TransferLog.i(TAG, "checkHealth -> $url")

        val call = ep.healthClient.newCall(req)
        operation.activeCall.set(call)

        // The call is published before this check. If the deadline finished the operation in
        // between, the new call is cancelled instead of enqueued, and callback is not invoked,
        // because the operation has already delivered its timeout.
        if (operation.completed.get()) {
            operation.activeCall.compareAndSet(call, null)
            call.cancel()
            return
        }

        // The response is handled by HealthOnceCallback, which receives the operation, the
        // caller's callback and the probed host.
        call.enqueue(HealthOnceCallback(operation, callback, targetHost))
    }

    /**
     * Wipes every key in the legacy preferences file; apply() writes asynchronously.
     */
    private fun clearDisk(){
        prefs.edit().clear().apply()
    }

    // ── send/download（PC → Android）────────────────────────────────

    /** PC 发文件的下载结果。[mtime] 缺头/非法为 0。 */
    data class SendDownloadResult(
        val tempFile: File,
        val size: Long,
        val fileName: String,
        val mtime: Long,
    )

    /**
     * One attempt to fetch a PC-sent file: POSTs sessionId and fileId to send/download and streams
     * the body into a temp file. When retryOnOtherHost is true, a network failure, a 5xx status,
     * or a body or size error triggers reselectHostAndRetrySendDownload, which retries with the
     * flag false, so at most two downloads are attempted. Statuses below 500 other than 200 fail
     * at once.
     */
    private fun downloadSendFileOnce(
        pcDeviceId: String,
        sessionId: String,
        fileId: String,
        retryOnOtherHost: Boolean,
        callback: (TransferResult<SendDownloadResult>) -> Unit,
    ) {
        /**
         * resolve returns null for a blank id, a missing or invalid config, or a client build
         * failure; the callback then gets a failure synchronously on the caller's thread.
         */
        val ep = resolve(pcDeviceId) ?: run {
            callback(TransferResult.failure(Exception("HTTPS not configured for device")))
            return
        }

        /**
         * The host is chosen now by bestHost. On the retry path it is chosen again after
         * hintPreferredHost has stored the host that passed the health check.
         */
        val url = ep.urlOf("send/download")
        val payload = JSONObject()
            .put("sessionId", sessionId)
            .put("fileId", fileId)

        val req = ep.authRequest(url)
            .post(payload.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .build()

        TransferLog.i(
            TAG,
            "send/download -> $url device=${ep.pcDeviceId.take(8)} session=${sessionId.take(8)} fileId=$fileId retryable=$retryOnOtherHost"
        )

        ep.uploadClient.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                TransferLog.w(TAG, "send/download failed: fileId=$fileId ${e.message}")
                if (retryOnOtherHost) {
                    reselectHostAndRetrySendDownload(pcDeviceId, sessionId, fileId, callback)
                } else {
                    callback(TransferResult.failure(e))
                }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // Only 200 counts as success here; the error body is read for the log before
                    // use closes the response.
                    if (response.code != 200) {
                        val body = response.body?.string()
                        TransferLog.w(TAG, "send/download HTTP ${response.code}: fileId=$fileId body=$body")
                        if (retryOnOtherHost && response.code >= 500) {
                            reselectHostAndRetrySendDownload(pcDeviceId, sessionId, fileId, callback)
                        } else {
                            callback(TransferResult.failure(Exception("HTTP ${response.code}")))
                        }
                        return
                    }

                    try {
                        // The file name arrives URL-encoded; a missing header becomes empty and
                        // later falls back to fileId.
                        val fileNameHdr = response.header("X-File-Name")?.let { urlDecode(it) }.orEmpty()
                        // -1 means there is no usable size header, and it turns off the size check
                        // below.
                        val sizeHdr = response.header("X-File-Size")?.toLongOrNull() ?: -1L
                        // 缺头 / 非法返回 0
                        val mtime = MtimeProtocol.parse(response.header("X-File-Mtime"))

                        // Created in the app cache directory. On success it is not deleted here
                        // and is left to the caller; every failure path below deletes it before
                        // reporting.
                        val tmp = File.createTempFile("send_", ".tmp", appContext.cacheDir)
                        try {
                            response.body?.source()?.let { source ->
                                tmp.outputStream().use { out ->
                                    val buf = Buffer()
                                    // Reads up to 64 KiB per step into an okio Buffer and drains
                                    // it to the file, so memory use stays bounded whatever the
                                    // file size.
                                    while (source.read(buf, 65536L) != -1L) {
                                        out.write(buf.readByteArray())
                                    }
                                }
                            } ?: throw IOException("empty response body")
                        } catch (e: Exception) {
                            runCatching { tmp.delete() }
                            throw e
                        }

                        val actualSize = tmp.length()
                        // A size header that disagrees with the bytes received is treated as a
                        // broken download. Example: header 1,048,576 with 1,000,000 bytes on disk
                        // deletes the file and throws IOException, which leads to the retry path
                        // on the first attempt.
                        if (sizeHdr >= 0 && sizeHdr != actualSize) {
                            runCatching { tmp.delete() }
                            throw IOException("size mismatch header=$sizeHdr actual=$actualSize")
                        }

                        val fileName = fileNameHdr.ifBlank { fileId }

                        TransferLog.i(
                            TAG,
                            "send/download OK: fileId=$fileId -> ${tmp.absolutePath} name=$fileName size=$actualSize mtime=$mtime"
                        )
                        callback(
                            TransferResult.success(
                                SendDownloadResult(
                                    tempFile = tmp,
                                    size = actualSize,
                                    fileName = fileName,
                                    mtime = mtime,
                                )
                            )
                        )
                    } catch (e: Exception) {
                        // Stream, size and temp-file errors land here; on the first attempt they
                        // retry on another host, otherwise they fail the callback.
                        TransferLog.e(TAG, "send/download parse failed: fileId=$fileId ${e.message}", e)
                        if (retryOnOtherHost) {
                            reselectHostAndRetrySendDownload(pcDeviceId, sessionId, fileId, callback)
                        } else {
                            callback(TransferResult.failure(e))
                        }
                    }
                }
            }
        })
    }

    /**
     * Reports the health outcome before invoking the callback. A success is recorded as HTTP 200
     * whatever code the result holds, and normalizeHealthReason reduces the reason to a small set
     * of values.
     */
    private fun emitHealthCheckResult(
        result: HealthResult,
        purpose: String,
        reportContext: HealthReportContext?,
        callback: (HealthResult) -> Unit,
    ) {
        reportHealthCheck(
            success = result.success,
            httpCode = if (result.success) 200 else result.httpCode,
            reason = normalizeHealthReason(result.success, result.httpCode, result.error),
            activeUploads = result.activeUploads,
            purpose = purpose,
            reportContext = reportContext,
        )
        callback(result)
    }

    /** Fingerprint-only TrustManager: the server is trusted only if the SHA-256
     *  fingerprint of the leaf certificate equals the expected one.
     *  `checkClientTrusted` throws because client-cert authentication is not supported. */
    private fun fingerprintTrustManager(expectedFp: String): X509TrustManager {
        return object : X509TrustManager {
            override fun checkClientTrusted(
                chain: Array<java.security.cert.X509Certificate>, authType: String,
            ) {
                throw UnsupportedOperationException("client auth not supported")
            }

            override fun checkServerTrusted(
                chain: Array<java.security.cert.X509Certificate>, authType: String,
            ) {
                if (chain.isEmpty()) {
                    reportTlsPin(result = "no_cert", expected = expectedFp, got = "")
                    throw CertificateException("empty cert chain")
                }
                // The fingerprint is the lowercase hex of SHA-256 over the DER encoding of the
                // leaf certificate (chain[0]); only the leaf is compared.
                val gotFp = MessageDigest.getInstance("SHA-256")
                    .digest(chain[0].encoded)
                    .joinToString(separator = "", transform = { "%02x".format(it) })
                // The expected value is lowercased here, as in resolve and configure, so an
                // upper-case fingerprint still matches.
                if (gotFp != expectedFp.lowercase()) {
                    TransferLog.e(
                        "HttpsUploadManager",
                        "TLS fingerprint MISMATCH expected=$expectedFp got=$gotFp",
                    )
                    // Every outcome, including a match, is reported; reportTlsPin cuts both
                    // fingerprints to their first 16 characters.
                    reportTlsPin(result = "mismatch", expected = expectedFp, got = gotFp)
                    throw CertificateException("certificate fingerprint mismatch")
                }
                TransferLog.d("HttpsUploadManager", "TLS fingerprint MATCH")
                reportTlsPin(result = "match", expected = expectedFp, got = gotFp)
            }

            override fun getAcceptedIssuers(): Array<java.security.cert.X509Certificate> = emptyArray()
        }
    }


    /**
     * Ends a health probe once, whichever path gets here first: the 20 s deadline or the host
     * walk. Later callers return without effect, so the report and the caller's callback happen at
     * most once. The deadline is cancelled without interrupting. cancelActive, which only the
     * deadline passes as true, aborts the probe still in flight.
     */
    internal fun finishHealthOperation(
        operation: HealthProbeOperation,
        result: HealthResult,
        purpose: String,
        reportContext: HealthReportContext?,
        callback: (HealthResult) -> Unit,
        cancelActive: Boolean = false,
    ) {
        if (!operation.completed.compareAndSet(false, true)) return
        operation.timeoutFuture.getAndSet(null)?.cancel(false)
        val call = operation.activeCall.getAndSet(null)
        if (cancelActive) call?.cancel()
        emitHealthCheckResult(
            result = result,
            purpose = purpose,
            reportContext = reportContext,
            callback = callback,
        )
    }


    /**
     * Returns the first non-loopback IPv4 address on an interface named wlan*, eth* or en0, in the
     * order the system lists interfaces. Any error, or no such address, gives null, and callers
     * then skip the same-subnet step.
     */
    private fun getLocalWifiIpv4(): String? { return try {
        for (iface in java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
            val name = iface.name ?: continue
            if (!name.startsWith("wlan") && !name.startsWith("eth") && name != "en0") continue
            for (addr in java.util.Collections.list(iface.inetAddresses)) {
                if (!addr.isLoopbackAddress && addr is java.net.Inet4Address) {
                    return addr.hostAddress
                }
            }
        }
        null
    } catch (e: Exception) {
        null
    } }


    /**
     * Returns true for link-local, loopback and common virtual-adapter addresses.
     */
    private fun isVirtualOrUnusableIp(ip: String): Boolean =
        ip.startsWith("169.254.") ||

            ip.startsWith("127.") ||

            ip.startsWith("192.168.255.") ||

            ip.startsWith("192.168.56.") ||

            ip.startsWith("172.17.")


    /**
     * Turns each map into a JSON object. Null values are stored as JSONObject.NULL because putting
     * a plain null into an org.json object removes the key, and the field would then be missing
     * from the payload.
     */
    private fun mapsToJsonArray(list: List<Map<String, Any?>>): JSONArray {
        val array = JSONArray()
        for (map in list) {
            val obj = JSONObject()
            for ((key, value) in map) {
                obj.put(key, value ?: JSONObject.NULL)
            }
            array.put(obj)
        }
        return array
    }


    /** Moves the old single-device config out of prefs into the per-device store, then clears it. */
    private fun migrateLegacySingleSlot() {
        val pcDeviceId = prefs.getString("target_pc_device_id", null) ?: ""
        // There is nothing to migrate without a target device id; the file is still cleared so
        // stray keys do not linger.
        if (pcDeviceId.isBlank()) {
            clearDisk()
            return
        }
        val hosts = prefs.getString("hosts", null)
            ?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?: emptyList()
        val port = prefs.getInt("port", 0)
        val certFp = (prefs.getString("cert_fp", null) ?: "").lowercase()
        val checkCode = prefs.getString("check_code", null) ?: ""
        val deviceId = prefs.getString("device_id", null) ?: ""
        // A legacy preferred host survives only if it is non-blank and one of the parsed hosts;
        // otherwise the migrated config has none.
        val preferredHost = prefs.getString("preferred_host", null)
            ?.trim()
            ?.takeIf { it.isNotEmpty() && hosts.contains(it) }
        val store = PerDeviceTransferConfigStore
        // An existing per-device entry wins and is not overwritten by legacy data.
        if (store.forDevice(pcDeviceId) == null) {
            store.put(
                PerDeviceTransferConfig(
                    pcDeviceId, hosts, port, certFp, checkCode, deviceId,
                    preferredHost = preferredHost,
                )
            )
            TransferLog.i(
                "HttpsUploadManager",
                "migrated legacy single-slot config -> per-device store: " + pcDeviceId.take(8),
            )
        }
        // Cleared after migrating, so the next start finds no device id and the migration does
        // nothing more.
        clearDisk()
    }


    /**
     * Maps a health result to a report reason. Order matters, because the message checks run
     * before the status code. Examples: code 0 with "HTTP 503" gives http_5xx via the parsed
     * message; code 0 with "timeout" gives network; a message containing "cancel" gives cancel
     * even though its code is 0; code 302 with no message gives unknown; success gives an empty
     * string.
     */
    private fun normalizeHealthReason(success: Boolean, httpCode: Int, raw: String?): String {
        if (success) return ""
        val message = raw.orEmpty()
        return when {
            message.contains("not configured", ignoreCase = true) -> "not_configured"
            message.contains("HTTPS not configured", ignoreCase = true) -> "not_configured"
            message.contains("no usable hosts", ignoreCase = true) -> "network"
            message.contains("all hosts unreachable", ignoreCase = true) -> "network"
            httpCode in 400..499 -> "http_4xx"
            httpCode in 500..599 -> "http_5xx"
            message.startsWith("HTTP ") -> {
                val code = message.removePrefix("HTTP ").trim().toIntOrNull() ?: 0
                when (code) {
                    in 400..499 -> "http_4xx"
                    in 500..599 -> "http_5xx"
                    else -> "network"
                }
            }
            message.contains("cancel", ignoreCase = true) -> "cancel"
            httpCode == 0 -> "network"
            else -> "unknown"
        }
    }


    /** Preferred host first, then hosts on the local Wi-Fi subnet, then the remaining hosts. */
    private fun orderedCandidateHosts(cfg: PerDeviceTransferConfig): List<String> {
        val hosts = usableHosts(cfg)
        if (hosts.isEmpty()) return emptyList()
        val ordered = LinkedHashSet<String>()
        cfg.preferredHost?.takeIf { hosts.contains(it) }?.let { ordered.add(it) }
        val localIp = getLocalWifiIpv4()
        if (localIp != null) {
            val prefix = subnetPrefix(localIp)
            for (host in hosts.filter { subnetPrefix(it) == prefix }) {
                ordered.add(host)
            }
        }
        for (host in hosts) {
            ordered.add(host)
        }
        return ordered.toList()
    }


    private fun persistPreferredHost(pcDeviceId: String, host: String) {
        synchronized(this) {
            val store = PerDeviceTransferConfigStore
            val config = store.forDevice(pcDeviceId) ?: return
            if (config.preferredHost != host) {
                store.put(config.copy(preferredHost = host))
            }
        }
    }


    /**
     * Sends restore/complete. Network failures and 5xx statuses are retried with back-off until
     * attempt reaches restoreCompleteMaxRetries; other statuses fail at once. The URL is fixed by
     * the first call, so every retry goes to the same host. The final outcome is reported once:
     * errorCode -1 for a network failure, otherwise the HTTP status.
     */
    private fun postRestoreCompleteWithRetry(
        ep: Endpoint,
        url: String,
        payload: String,
        payloadSize: Int,
        restoreId: String,
        attempt: Int,
        callback: (Boolean, String?) -> Unit,
    ) {
        val body = payload.toRequestBody("application/json".toMediaTypeOrNull())
        val request = ep.authRequest(url).post(body).build()
        ep.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (attempt < restoreCompleteMaxRetries) {
                    scheduleRestoreCompleteRetry(ep, url, payload, payloadSize, restoreId, attempt, callback)
                } else {
                    // attempt + 1 is the number of requests made; at attempt 3 the log shows 4.
                    TransferLog.w("HttpsUploadManager", "restore/complete failed (giving up after ${attempt + 1}): restoreId=$restoreId ${e.message}")
                    reportRestoreComplete(success = false, errorCode = -1, dataSize = payloadSize)
                    callback(false, e.message)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val ok = response.code == 200
                    TransferLog.i("HttpsUploadManager", "restore/complete status=${response.code} restoreId=$restoreId attempt=${attempt + 1}")
                    if (ok) {
                        reportRestoreComplete(success = true, errorCode = 0, dataSize = payloadSize)
                        callback(true, null)
                    } else if (response.code in 500..599 && attempt < restoreCompleteMaxRetries) {
                        scheduleRestoreCompleteRetry(ep, url, payload, payloadSize, restoreId, attempt, callback)
                    } else {
                        reportRestoreComplete(
                            success = false,
                            errorCode = response.code,
                            dataSize = payloadSize,
                        )
                        callback(false, "HTTP ${response.code}")
                    }
                }
            }
        })
    }


    // ══════════════════════════════════════════════════════════════
    //  Send complete
    // ══════════════════════════════════════════════════════════════

    private fun postSendCompleteWithRetry(
        ep: Endpoint,
        url: String,
        payload: String,
        sessionId: String,
        attempt: Int,
        callback: (Boolean, String?) -> Unit,
    ) {
        // Same retry scheme as restore/complete: a network failure or 5xx schedules attempt + 1
        // until sendCompleteMaxRetries, and every attempt reuses the first URL. Unlike
        // restore/complete, nothing is sent to TransferReport.
        val body = payload.toRequestBody("application/json".toMediaTypeOrNull())
        val request = ep.authRequest(url).post(body).build()
        ep.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (attempt < sendCompleteMaxRetries) {
                    scheduleSendCompleteRetry(ep, url, payload, sessionId, attempt, callback)
                } else {
                    TransferLog.w("HttpsUploadManager", "send/complete failed (giving up after ${attempt + 1}): session=${sessionId.take(8)} ${e.message}")
                    callback(false, e.message)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val ok = response.code == 200
                    TransferLog.i("HttpsUploadManager", "send/complete status=${response.code} session=${sessionId.take(8)} attempt=${attempt + 1}")
                    if (ok) {
                        callback(true, null)
                    } else if (response.code in 500..599 && attempt < sendCompleteMaxRetries) {
                        scheduleSendCompleteRetry(ep, url, payload, sessionId, attempt, callback)
                    } else {
                        callback(false, "HTTP ${response.code}")
                    }
                }
            }
        })
    }


    // Tries the candidate hosts one after another until one passes the health check.
    internal fun probeHostsSequentially(
        ep: Endpoint,
        candidates: List<String>,
        index: Int,
        lastError: String?,
        lastHttpCode: Int = 0,
        operation: HealthProbeOperation,
        callback: (HealthResult) -> Unit,
    ) {
        // The deadline may already have finished the operation; stop here so no further probe
        // starts.
        if (operation.completed.get()) return
        // All candidates failed. The result carries the latest error and the latest positive HTTP
        // code seen, with "all hosts unreachable" when no probe gave error text.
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
                // The host that answered becomes the preferred host, so bestHost and
                // orderedCandidateHosts try it first next time.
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
                // The next host is probed from the previous probe's callback thread. lastError
                // keeps the newest non-null error and lastHttpCode the newest positive code, so a
                // later connection error does not erase an earlier HTTP status.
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


    /**
     * Uploads one file, or its remainder from chunkOffset, with a single PUT to upload/<fileId>.
     * The body streams from the local file when useFile is true and file is non-null, otherwise
     * from contentUri. The call is registered in activeCalls so it can be cancelled. completion
     * receives true with the 2xx status; otherwise false with -3 when cancelled, -4 for other I/O
     * failures, or the HTTP status with error text.
     */
    internal fun putContentFromOffset(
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
        // Percent-encoded so an id containing slashes or spaces stays one path segment.
        val safeFileId = Uri.encode(fileId)
        val url = ep.urlOf("upload/$safeFileId")
        val offset = chunkOffset.coerceAtLeast(0L)
        // Negative offsets are clamped to 0, and an offset past the end sends nothing. Example:
        // resolvedSize 10,000 and offset 4,000 leave 6,000 bytes.
        val remainingBytes = if (resolvedSize > offset) resolvedSize - offset else 0L
        // Streams the source from the chunk offset, stopping when the transfer is cancelled.
        val requestBody = object : RequestBody() {
            override fun contentType(): MediaType? = null

            // This value is declared as the request length, so the bytes streamed from the offset
            // to the end of the source have to add up to remainingBytes.
            override fun contentLength(): Long = remainingBytes

            // The source is opened inside writeTo rather than once outside, so every time OkHttp
            // writes the body it starts from a fresh stream positioned at the offset.
            override fun writeTo(sink: BufferedSink) {
                val input = (if (useFile && file != null) FileInputStream(file)
                else contentUri?.let { appContext.contentResolver.openInputStream(it) })
                    ?: throw IOException("cannot open source for $fileId")
                input.use { stream ->
                    var skipped = 0L
                    // skip may move less than requested, so the loop repeats. A step that moves
                    // nothing throws rather than looping forever, which also happens when the
                    // source is shorter than the offset.
                    while (skipped < offset) {
                        val n = stream.skip(offset - skipped)
                        if (n <= 0) throw IOException("cannot seek to offset $offset")
                        skipped += n
                    }
                    val buffer = ByteArray(64 * 1024)
                    var sent = offset
                    while (true) {
                        // Polled before every read, so a set flag stops the upload within one 64
                        // KiB buffer. The thrown IOException fails the call, and onFailure reports
                        // -3 because the flag is set.
                        if (cancelFlag.get()) throw IOException("cancelled")
                        val read = stream.read(buffer)
                        if (read == -1) break
                        sink.write(buffer, 0, read)
                        sent += read
                        // Progress is the absolute position against the total size, so a resumed
                        // upload does not restart from zero. Example: offset 4,000 and a first
                        // read of 1,000 bytes give progress(fileId, 5,000, 10,000).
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
        // The live-photo headers go together: X-Paired-Video is sent only when a live-photo id is
        // present, as "1" or "0".
        if (!livePhotoId.isNullOrBlank()) {
            builder.header("X-Live-Photo-Id", livePhotoId)
            builder.header("X-Paired-Video", if (isPairedVideo) "1" else "0")
        }
        // A zero or negative mtime is treated as unknown and the header is left out.
        if (mtime > 0) builder.header("X-File-Mtime", mtime.toString())
        val call = ep.uploadClient.newCall(builder.build())
        // Registered before enqueue so cancelUpload or cancelUploadsFor can reach the call as soon
        // as it exists; both callbacks remove it.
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
                // Cancellation arrives as an IOException, so the call's cancelled state or the
                // flag decides between -3 and a plain network error.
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
                    if (response.code in 200..299) {
                        TransferLog.i(TAG, "upload OK: $fileId status=${response.code} offset=$offset")
                        completion(true, response.code, null)
                    } else {
                        val resp = response.body?.string()
                        TransferLog.w(TAG, "upload HTTP ${response.code}: $fileId body=$resp")
                        // A disk-full error body becomes the insufficient_space error text, while
                        // the HTTP status is kept as the code.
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


    /**
     * Reports a health outcome. trigger, isFirst and deviceType are added only for the
     * pre_backup_connectivity purpose, and only when a context was supplied.
     */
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


    /**
     * Negative durations are clamped to 0 before reporting.
     */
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


    /**
     * Restore completion is reported under the RTC send event with a fixed msg. errorCode is 0 on
     * success, -1 for a network failure, -2 when the device is not configured, otherwise the HTTP
     * status.
     */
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


    /**
     * Only the first 16 characters of each fingerprint go into the report.
     */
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


    /**
     * Reports one upload outcome together with the device's latest benchmark snapshot. The code
     * decides the result: success; -3 gives cancel; other negatives give network_error; anything
     * else gives http_error. Positive codes go to httpCode and negative ones to nsErrorCode, with
     * 0 in the other field. Speeds use Locale.US with four decimals, so the separator is a dot on
     * every locale. Example: 10 MiB in 2,000 ms gives fileSpeedMBps "5.0000".
     */
    internal fun reportUploadResult(
        success: Boolean,
        code: Int,
        err: String?,
        fileSize: Long,
        startMs: Long,
        retry: Int,
        pcDeviceId: String,
        headMs: Long,
    ) {
        // Clamped so a startMs later than now gives 0 instead of a negative duration.
        val durationMs = (SystemClock.elapsedRealtime() - startMs).coerceAtLeast(0L)
        val fileSpeedMBps = fileSpeedMBps(success, fileSize, durationMs)
        val snapshot = benchmarkReports[pcDeviceId] ?: BenchmarkReportSnapshot()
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


    /**
     * Second chance for send/download. It probes all candidate hosts again (host null), stores the
     * host that answered as preferred so urlOf picks it, then downloads once more with retries
     * off. A failed probe ends the download with the probe's error.
     */
    private fun reselectHostAndRetrySendDownload(
        pcDeviceId: String,
        sessionId: String,
        fileId: String,
        callback: (TransferResult<SendDownloadResult>) -> Unit
    ) {
        checkHealth(pcDeviceId, null, "same_subnet_check", null) { health ->
            if (!health.success) {
                TransferLog.w(TAG, "send/download give up: health failed after retry device=${pcDeviceId.take(8)} error=${health.error}")
                callback(TransferResult.failure(Exception(health.error ?: "PC unreachable")))
                return@checkHealth
            }
            health.host?.let { hintPreferredHost(pcDeviceId, it) }
            TransferLog.i(TAG, "send/download retry on host=${health.host} fileId=$fileId")
            downloadSendFileOnce(pcDeviceId, sessionId, fileId, retryOnOtherHost = false, callback)
        }
    }


    /**
     * Builds an Endpoint from the current config on each call, so host and preferred-host changes
     * take effect at once. The OkHttp clients are reused as long as the cached pair was built for
     * the same lowercased fingerprint. A blank id, a missing or invalid config, or a client build
     * failure gives null, and callers then answer "HTTPS not configured for device".
     */
    private fun resolve(pcDeviceId: String): Endpoint? {
        if (pcDeviceId.isBlank()) return null
        val cfg = PerDeviceTransferConfigStore.forDevice(pcDeviceId)
        if (cfg == null || !cfg.isValid) {
            TransferLog.w("HttpsUploadManager", "resolve: no valid config for ${pcDeviceId.take(8)}")
            return null
        }
        val expectedFp = cfg.certFingerprint.lowercase()
        val cached = clientCache[pcDeviceId]
        if (cached != null && cached.certFingerprint == expectedFp) {
            return Endpoint(cfg, cached.upload, cached.health)
        }
        // Build a fresh pair for the current fingerprint.
        val fresh = try {
            buildClientPair(expectedFp)
        } catch (t: Throwable) {
            TransferLog.e("HttpsUploadManager",
                "resolve: build client failed device=${pcDeviceId.take(8)}: ${t.message}", t)
            return null
        }
        // The fresh pair replaces any pair built for an older fingerprint.
        clientCache[pcDeviceId] = fresh
        return Endpoint(cfg, fresh.upload, fresh.health)
    }


    /** [fileSize] when positive, else the size of the local file, else 0. */
    internal fun resolvedSizeOrZero(fileSize: Long, localPath: String?): Long {
        // Example: fileSize 0 with an existing 4,096-byte file at localPath gives 4,096; a blank
        // path or a missing file gives 0.
        if (fileSize > 0) return fileSize
        val path = localPath?.takeIf { it.isNotBlank() } ?: return 0L
        val file = File(path)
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
        callback: (Boolean, String?) -> Unit,
    ) {
        // The back-off doubles per attempt: attempt 0 waits 1,000 ms, 1 waits 2,000 ms, 2 waits
        // 4,000 ms, and the scheduled post runs with attempt + 1.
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
        callback: (Boolean, String?) -> Unit,
    ) {
        // Same 1 s, 2 s, 4 s schedule as restore/complete.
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
     * A malformed encoding returns the header text unchanged instead of failing the download.
     */
    private fun urlDecode(value: String): String = try {
        java.net.URLDecoder.decode(value, "UTF-8")
    } catch (_: Exception) { value }


    private fun urlEncode(value: String): String = try {
        // URLEncoder produces form encoding, where spaces become '+'. A literal '+' is already
        // escaped as %2B, so the replace only touches spaces. Example: "a b+c.jpg" becomes
        // "a%20b%2Bc.jpg".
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
        // The flags are set after the map is cleared, and each stopped writer sees its flag at its
        // next buffer. The calls are then cancelled, so their onFailure reports -3.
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
        // Signals the writer and cancels the HTTP call of one file; an unknown id does nothing.
        uploadCancelFlags.remove(fileId)?.second?.set(true)
        activeCalls.remove(fileId)?.second?.cancel()
    }


    /**
     * Cancel every in-flight upload and call that belongs to
     * [pcDeviceId].
     */
    fun cancelUploadsFor(pcDeviceId: String) {
        if (pcDeviceId.isBlank()) return
        // Matches on the device id stored with each entry, so uploads to other PCs keep running.
        val writerHits = uploadCancelFlags.entries.filter { it.value.first == pcDeviceId }
        writerHits.forEach { (id, pair) ->
            uploadCancelFlags.remove(id)
            pair.second.set(true)
        }
        val callHits = activeCalls.entries.filter { it.value.first == pcDeviceId }
        // If nothing belongs to the device, return without logging.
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
        // Configuration failures are reported and answered synchronously on the caller's thread,
        // and no deadline is started.
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            reportHealthCheck(false, 0, "not_configured", 0, purpose, reportContext)
            callback(HealthResult(false, error = "HTTPS not configured for device"))
            return
        }
        // A given host is probed as it is, without the usable-host filter; otherwise the order
        // comes from orderedCandidateHosts.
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
        // If no host answers within 20,000 ms, the deadline ends the probe with error "timeout"
        // and code 0, reported as network, and cancels the probe in flight.
        val deadlineFuture = healthDeadlineExecutor.schedule(
            Runnable {
                finishHealthOperation(
                    operation = operation,
                    result = HealthResult(false, error = "timeout", httpCode = 0),
                    purpose = purpose,
                    reportContext = reportContext,
                    callback = callback,
                    cancelActive = true,
                )
            },
            20_000L,
            TimeUnit.MILLISECONDS,
        )
        // The future is stored after scheduling. If the operation completed before it was stored,
        // finishHealthOperation found no future to cancel, so it is cancelled here.
        operation.timeoutFuture.set(deadlineFuture)
        if (operation.completed.get()) {
            operation.timeoutFuture.getAndSet(null)?.cancel(false)
        }
        // Probing starts at index 0. Both a success and an all-hosts failure pass through
        // finishHealthOperation, which drops them if the deadline has already fired.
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


    /**
     * Blank ids are ignored. After removal, upload reports for the device use the default
     * snapshot.
     */
    fun clearBenchmarkReportSnapshot(pcDeviceId: String) {
        if (pcDeviceId.isNotBlank()) {
            benchmarkReports.remove(pcDeviceId)
        }
    }


    /**
     * Stores or replaces the config of one PC. Blank entries are dropped from hosts and the
     * fingerprint is lowercased. The call is ignored when no host remains, the port is not
     * positive, or the fingerprint, check code, local device id or target id is blank; deviceGuid
     * may be blank. Virtual addresses are kept here and filtered later by usableHosts.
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
        // Dropping the cached clients makes the next resolve build a fresh pair, even when the
        // fingerprint did not change.
        clientCache.remove(targetPcDeviceId)
        TransferLog.i("HttpsUploadManager",
            "configured: device=${targetPcDeviceId.take(8)} hosts=$cleanHosts port=$httpsPort" +
                " certFP=${fp.take(16)}... localDeviceId=${deviceId.take(8)}" +
                "... localDeviceGuid=${deviceGuid.take(8)}... appVersion=$appVersion" +
                " preferredHost=$preferredHost")
    }


    // ---- Restore download from PC ----

    /**
     * Download a PC backup file to the phone for restore.
     * Returns the downloaded temp file via the callback.
     */
    fun downloadRestoreFile(
        pcDeviceId: String,
        snapshotId: String,
        filePath: String,
        callback: (TransferResult<RestoreDownloadResult>) -> Unit
    ) {
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            callback(TransferResult.failure(Exception("HTTPS not configured for device")))
            return
        }

        val url = endpoint.urlOf("restore/download")
        val body = JSONObject()
            .put("snapshotId", snapshotId)
            .put("filePath", filePath)
        val requestBody = body.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val request = endpoint.authRequest(url)
            .post(requestBody)
            .build()

        TransferLog.i("HttpsUploadManager", "restore/download -> $url device=${endpoint.pcDeviceId.take(8)} filePath=$filePath")

        // Unlike send/download there is no retry on another host: a network failure or a non-200
        // status fails at once. Each outcome goes through reportRestoreDownload, with code 0 for
        // network failures.
        endpoint.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                TransferLog.w("HttpsUploadManager", "restore/download failed: $filePath ${e.message}")
                reportRestoreDownload(false, 0, 0, e.message)
                callback(TransferResult.failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (response.code != 200) {
                        val errBody = response.body?.string()
                        TransferLog.w("HttpsUploadManager", "restore/download HTTP ${response.code}: $filePath body=$errBody")
                        reportRestoreDownload(false, response.code, 0, "HTTP ${response.code}")
                        callback(TransferResult.failure(Exception("HTTP ${response.code}")))
                        return
                    }
                    try {
                        val fileName = response.header("X-File-Name")
                            ?.let { urlDecode(it) } ?: ""
                        // -1 when the header is missing or not a number.
                        val fileSize = response.header("X-File-Size")?.toLongOrNull() ?: -1L
                        // Missing or invalid mtime header falls back to the protocol's default.
                        val fileMtimeMs = com.tencent.ep.transfer.https.MtimeProtocol.parse(response.header("X-File-Mtime"))

                        val tempFile = File.createTempFile("restore_", ".tmp", appContext.cacheDir)
                        try {
                            val source = response.body?.source() ?: throw IOException("empty response body")
                            FileOutputStream(tempFile).use { output ->
                                val buffer = Buffer()
                                while (source.read(buffer, 64 * 1024L) != -1L) {
                                    output.write(buffer.readByteArray())
                                }
                            }
                        } catch (e: Exception) {
                            try {
                                tempFile.delete()
                            } catch (ignored: Exception) {
                            }
                            throw e
                        }

                        val actualSize = tempFile.length()
                        // A size mismatch is only logged here, whereas send/download treats it as
                        // a failure; the file is still returned with its actual size.
                        if (fileSize >= 0 && fileSize != actualSize) {
                            TransferLog.w("HttpsUploadManager", "restore/download size mismatch header=$fileSize actual=$actualSize file=$filePath")
                        }
                        // The fallback name is the last path segment. Example: "DCIM/Camera/a.jpg"
                        // gives "a.jpg".
                        val resolvedFileName = fileName.ifBlank { filePath.substringAfterLast('/') }
                        TransferLog.i("HttpsUploadManager", "restore/download OK: $filePath -> ${tempFile.absolutePath} size=$actualSize mtime=$fileMtimeMs")
                        reportRestoreDownload(true, 200, actualSize, null)

                        callback(TransferResult.success(RestoreDownloadResult(tempFile, actualSize, resolvedFileName, fileMtimeMs)))
                    } catch (e: Exception) {
                        TransferLog.e("HttpsUploadManager", "restore/download parse failed: $filePath ${e.message}", e)
                        // Stream or file errors after a 200 are reported with code 200 and the
                        // exception message as the reason.
                        reportRestoreDownload(false, 200, 0, e.message)
                        callback(TransferResult.failure(e))
                    }
                }
            }
        })
    }


    /**
     * Download a file sent by the PC, retrying once on another host.
     */
    fun downloadSendFile(
        pcDeviceId: String,
        sessionId: String,
        fileId: String,
        callback: (TransferResult<SendDownloadResult>) -> Unit
    ) {
        // First attempt, with the retry on another host enabled.
        downloadSendFileOnce(pcDeviceId, sessionId, fileId, true, callback)
    }


    /**
     * Fetch the backup manifest: the list of keys reported by the PC.
     */
    fun fetchBackupManifest(
        pcDeviceId: String,
        callback: (TransferResult<List<String>>) -> Unit
    ) {
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            reportManifestSync(false, 0, 0, "network", 0L)
            callback(TransferResult.failure(Exception("HTTPS not configured for device")))
            return
        }

        val url = endpoint.urlOf("backup-manifest")
        val body = "{}".toRequestBody("application/json".toMediaTypeOrNull())
        val request = endpoint.authRequest(url).post(body).build()
        val startMs = SystemClock.elapsedRealtime()

        TransferLog.i("HttpsUploadManager", "backup-manifest -> $url device=${endpoint.pcDeviceId.take(8)}")

        // Single attempt. The reported duration is measured from just before enqueue, for both
        // failures and successes.
        endpoint.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val duration = SystemClock.elapsedRealtime() - startMs
                reportManifestSync(false, 0, 0, "network", duration)
                callback(TransferResult.failure(e))
            }
            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val duration = SystemClock.elapsedRealtime() - startMs
                    if (response.code != 200) {
                        reportManifestSync(false, response.code, 0, "http_error", duration)
                        callback(TransferResult.failure(Exception("HTTP ${response.code}")))
                        return
                    }
                    try {
                        // The body must be a JSON array of keys, and a missing body is treated as
                        // an empty array. Any parse error is caught as Throwable and reported as
                        // invalid_response.
                        val text = response.body?.string() ?: "[]"
                        val array = org.json.JSONArray(text)
                        val list = ArrayList<String>(array.length())
                        for (i in 0 until array.length()) list.add(array.getString(i))
                        TransferLog.i(
                            "HttpsUploadManager",
                            "backup-manifest OK: ${list.size} keys device=${endpoint.pcDeviceId.take(8)}"
                        )
                        reportManifestSync(true, response.code, list.size, "", duration)
                        callback(TransferResult.success(list))
                    } catch (e: Throwable) {
                        reportManifestSync(false, response.code, 0, "invalid_response", duration)
                        callback(TransferResult.failure(Exception(e.message, e)))
                    }
                }
            }
        })
    }


    /**
     * Counts entries in activeCalls, so HEAD resume probes are counted as well as upload PUTs.
     */
    val activeUploadCount: Int
        get() = activeCalls.size


    /**
     * True when at least one stored device has a valid config; no clients are built.
     */
    fun hasAnyConfiguredDevice(): Boolean =
        PerDeviceTransferConfigStore.allDeviceIds().any { id ->
            val config = PerDeviceTransferConfigStore.forDevice(id)
            config != null && config.isValid
        }


    /**
     * Marks [host] as the preferred host of the device, adding it in front of
     * the known hosts when it is not among them yet.
     */
    @Synchronized
    fun hintPreferredHost(pcDeviceId: String, host: String?) {
        // Null, empty or whitespace-only hosts are ignored, and the stored value is trimmed.
        val trimmed = host?.trim()?.takeIf { it.isNotEmpty() } ?: return
        if (pcDeviceId.isBlank()) return
        if (isVirtualOrUnusableIp(trimmed)) {
            TransferLog.d("HttpsUploadManager", "hintPreferredHost: ignore virtual/unusable $trimmed")
            return
        }
        val store = PerDeviceTransferConfigStore
        val config = store.forDevice(pcDeviceId)
        if (config == null) {
            TransferLog.d("HttpsUploadManager", "hintPreferredHost: no config for ${pcDeviceId.take(8)}, ignore")
            return
        }
        if (config.preferredHost == trimmed) return
        val hosts = if (config.hosts.contains(trimmed)) config.hosts else (listOf(trimmed) + config.hosts).distinct()
        store.put(config.copy(hosts = hosts, preferredHost = trimmed))
        TransferLog.i(
            "HttpsUploadManager",
            "hintPreferredHost: device=${pcDeviceId.take(8)} preferredHost=$trimmed" +
                if (hosts != config.hosts) " mergedIntoHosts=$hosts" else ""
        )
    }


    fun isHttpBackupReady(deviceId: String): Boolean {
        // Checks only for a blank id and stored validity. Unlike resolve it builds no clients, so
        // a later client build failure can still make requests fail.
        if (deviceId.isBlank()) return false
        val config = PerDeviceTransferConfigStore.forDevice(deviceId)
        return config != null && config.isValid
    }


    // ---- Restore file listing from PC ----

    /**
     * List files in a PC backup directory.
     * @param dirPath relative path within the backup, or "" for the root
     */
    fun listRestoreFiles(
        pcDeviceId: String,
        snapshotId: String,
        dirPath: String,
        callback: (TransferResult<List<RestoreListEntry>>) -> Unit
    ) {
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            callback(TransferResult.failure(Exception("HTTPS not configured for device")))
            return
        }

        val url = endpoint.urlOf("restore/list")
        val body = JSONObject()
            .put("snapshotId", snapshotId)
            .put("dirPath", dirPath)
        val requestBody = body.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val request = endpoint.authRequest(url)
            .post(requestBody)
            .build()

        TransferLog.i("HttpsUploadManager", "restore/list -> $url device=${endpoint.pcDeviceId.take(8)} dirPath=$dirPath")

        endpoint.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                TransferLog.w("HttpsUploadManager", "restore/list failed: $dirPath ${e.message}")
                reportRestoreList(false, 0, 0, e.message)
                callback(TransferResult.failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (response.code != 200) {
                        val errBody = response.body?.string()
                        TransferLog.w("HttpsUploadManager", "restore/list HTTP ${response.code}: $dirPath body=$errBody")
                        reportRestoreList(false, response.code, 0, "HTTP ${response.code}")
                        callback(TransferResult.failure(Exception("HTTP ${response.code}")))
                        return
                    }
                    try {
                        val bodyStr = response.body?.string() ?: "{}"
                        val json = JSONObject(bodyStr)
                        // A response without an entries array gives an empty list rather than an
                        // error.
                        val entriesArray = json.optJSONArray("entries") ?: JSONArray()
                        val list = ArrayList<RestoreListEntry>(entriesArray.length())
                        for (i in 0 until entriesArray.length()) {
                            val obj = entriesArray.getJSONObject(i)
                            val name = obj.optString("name", "")
                            // Entries without a name are skipped.
                            if (name.isEmpty()) continue
                            val type = obj.optString("type", "file")
                            // An explicit isFile field wins. Otherwise anything whose type is not
                            // "dir" counts as a file, including an entry with no type.
                            val isFile = if (obj.has("isFile")) obj.optBoolean("isFile", true) else type != "dir"
                            // A blank or missing path is built from the listed directory. Example:
                            // dirPath "DCIM" and name "a.jpg" give "DCIM/a.jpg"; at the root ("")
                            // the path is just "a.jpg".
                            val path = obj.takeIf { it.has("path") }?.optString("path")
                                ?.takeIf { it.isNotBlank() }
                                ?: if (dirPath.isEmpty()) name else "$dirPath/$name"
                            val size = obj.optLong("size", 0L)
                            // The entry's mtime goes through MtimeProtocol.sanitize, with 0 when
                            // absent.
                            val entryMtime = com.tencent.ep.transfer.https.MtimeProtocol.sanitize(obj.optLong("mtime", 0L))
                            list.add(RestoreListEntry(name, path, size, isFile, entryMtime))
                        }
                        TransferLog.i("HttpsUploadManager", "restore/list OK: $dirPath -> ${list.size} entries")
                        reportRestoreList(true, 200, list.size, null)
                        callback(TransferResult.success(list))
                    } catch (e: Exception) {
                        TransferLog.e("HttpsUploadManager", "restore/list parse failed: $dirPath ${e.message}", e)
                        reportRestoreList(false, 200, 0, e.message)
                        callback(TransferResult.failure(e))
                    }
                }
            }
        })
    }


    /**
     * Tells the PC that a backup batch ended, in a single attempt without retry, with the product
     * id header. callback gets (ok, HTTP code, error), with code 0 for a missing config or a
     * network failure.
     */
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
        callback: (Boolean, Int, String?) -> Unit
    ) {
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            reportBatchComplete(false, 0)
            callback(false, 0, "HTTPS not configured for device")
            return
        }
        val url = endpoint.urlOf("backup-batch/complete")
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
        TransferLog.i(
            "HttpsUploadManager",
            "batchComplete -> $url device=${endpoint.pcDeviceId.take(8)} success=$successFiles " +
                "failed=$failedFiles bytes=$totalBytes endedByMobileUser=$endedByMobileUser " +
                "isManual=$isManual error=${errorMessage ?: ""} productId=${hostAppProductId()}"
        )
        endpoint.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                reportBatchComplete(false, 0)
                callback(false, 0, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val ok = response.code == 200
                    TransferLog.i("HttpsUploadManager", "batchComplete status=${response.code}")
                    reportBatchComplete(ok, response.code)
                    callback(ok, response.code, if (ok) null else "HTTP ${response.code}")
                }
            }
        })
    }


    /**
     * Announces a backup batch with its file list and, when given, the media manifest; a null
     * mediaManifest leaves the key out. On failure a full PC disk becomes the insufficient_space
     * error, and any other status becomes "HTTP <code>". A 200 body is read leniently.
     */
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
                        val raw = try {
                            response.body?.string()
                        } catch (e: Exception) {
                            null
                        } ?: "{}"
                        // A 200 whose body is not JSON still counts as success, with diskFreeBytes
                        // 0 and wifiBand "Unknown".
                        val json = try {
                            JSONObject(raw)
                        } catch (e: Exception) {
                            JSONObject()
                        }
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
        // Byte length of the UTF-8 payload, used only as dataSize in reports; the character count
        // would differ for non-ASCII text.
        val payloadSize = payload.toByteArray(Charsets.UTF_8).size
        TransferLog.i(
            "HttpsUploadManager",
            "restore/complete -> $url device=${endpoint.pcDeviceId.take(8)} restoreId=$restoreId " +
                "success=$successFiles failed=$failedFiles bytes=$totalBytes error=${errorMessage ?: ""}"
        )
        // Starts at attempt 0; retries follow postRestoreCompleteWithRetry.
        postRestoreCompleteWithRetry(endpoint, url, payload, payloadSize, restoreId, 0, callback)
    }


    /** Reports how many bytes of the file were already uploaded, or 0 when the device has no HTTPS endpoint. */
    fun queryUploadedBytes(pcDeviceId: String, fileId: String, callback: (Long) -> Unit) {
        // The callback gets -1 when the HEAD probe was cancelled, 0 when it failed, and otherwise
        // the server's X-Bytes-Received value or 0. The probe's elapsed time is dropped.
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
        // An unconfigured device is answered synchronously, with no retry.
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
        // Starts at attempt 0, with the same retry rules as restore/complete.
        postSendCompleteWithRetry(ep, url, payload, sessionId, 0, callback)
    }


    /**
     * Clears every device. In-flight uploads are cancelled first, so none keeps running while its
     * clients and config are removed; then cached clients, stored configs and legacy prefs go.
     * Benchmark snapshots are not cleared.
     */
    @Synchronized
    fun reset() {
        cancelAllUploads()
        clientCache.clear()
        PerDeviceTransferConfigStore.clear()
        clearDisk()
        TransferLog.i("HttpsUploadManager", "reset (all devices)")
    }


    /**
     * Removes the config and cached clients of one PC, then cancels its uploads and resume probes;
     * other devices are untouched.
     */
    @Synchronized
    fun resetDevice(pcDeviceId: String) {
        if (pcDeviceId.isBlank()) return
        PerDeviceTransferConfigStore.remove(pcDeviceId)
        clientCache.remove(pcDeviceId)
        cancelUploadsFor(pcDeviceId)
        TransferLog.i("HttpsUploadManager", "resetDevice: ${pcDeviceId.take(8)}")
    }

    /**
     * Replaces the snapshot that reportUploadResult reads for the device; blank ids are ignored.
     */
    fun setBenchmarkReportSnapshot(pcDeviceId: String, snapshot: BenchmarkReportSnapshot) {
        if (pcDeviceId.isNullOrBlank()) return
        benchmarkReports[pcDeviceId] = snapshot
    }

    /**
     * Uploads totalSizeBytes split over parallel PUT streams to the benchmark endpoint. It returns
     * a handle for progress and cancellation, or null without calling back when the device is not
     * configured. Inputs are clamped: size at least 0, at least one stream, timeout at least 1 ms.
     * Per-stream results and the final callback go through BenchmarkStreamCallback and
     * BenchmarkCompletion, which share the counters and flags created here.
     */
    fun startBenchmark(
        pcDeviceId: String,
        totalSizeBytes: Long,
        parallelism: Int,
        timeoutMs: Long,
        callback: (BenchmarkResult) -> Unit
    ): BenchmarkHandle? {
        val ep = resolve(pcDeviceId) ?: return null
        val safeTotalSizeBytes = totalSizeBytes.coerceAtLeast(0L)
        val streams = parallelism.coerceAtLeast(1)
        val safeTimeoutMs = timeoutMs.coerceAtLeast(1L)
        val bytesSent = AtomicLong(0L)
        val uploadedPerStream = AtomicLongArray(streams)
        val calls = ConcurrentHashMap<Int, Call>()
        val cancelled = AtomicBoolean(false)
        val finished = AtomicBoolean(false)
        val succeededStreams = AtomicInteger(0)
        val serverSamples = ConcurrentHashMap<Int, BenchmarkServerSample>()
        val startedAt = SystemClock.elapsedRealtime()
        // A copy of the upload client that keeps its pinning but runs on the shared benchmark
        // dispatcher. Each call gets the timeout plus 1 s, and failed connections are not retried,
        // so a broken stream fails instead of being sent again.
        val benchmarkClient = ep.uploadClient.newBuilder()
            .dispatcher(benchmarkDispatcher)
            .callTimeout(safeTimeoutMs + 1_000L, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .build()
        val handle = BenchmarkHandle(startedAt, bytesSent, calls, cancelled)

        val progressTicker = BenchmarkElapsedMs(startedAt)

        val finishOnce = BenchmarkCompletion(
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
            // Example: 10 bytes over 3 streams gives base 3 and remainder 1, so the quotas are [4,
            // 3, 3]. The remainder is below the stream count, so toInt cannot overflow.
            val remainder = (safeTotalSizeBytes % streams).toInt()
            base + if (index < remainder) 1L else 0L
        }

        val prepared = ArrayList<Pair<Int, Call>>(streams)
        for (stream in 0 until streams) {
                val streamQuota = streamQuotas[stream]

                val streamCancelled = AtomicBoolean(false)
                val body = BenchmarkRequestBody(
                    streamQuota,
                    streamCancelled,
                    cancelled,
                    bytesSent,
                    uploadedPerStream,
                    stream
                )
                // bestHost is evaluated per stream, so streams normally share one host unless the
                // preferred host changes during set-up.
                val url = ep.urlOf("benchmark")
                val builder = ep.authRequest(url)
                    .header("X-Benchmark-Stream", stream.toString())
                    .put(body)
                val request = builder.build()

                val call = benchmarkClient.newCall(request)
                // Every call is created and registered in calls before any is enqueued, so the
                // handle's cancel sees every stream.
                calls[stream] = call
                prepared.add(stream to call)
        }

        TransferLog.i(
            "HttpsUploadManager",
            "benchmark aggregate start device=${ep.pcDeviceId.take(8)} streams=$streams totalBytes=$safeTotalSizeBytes " +
                "streamBytes=${streamQuotas.joinToString()}"
        )

        prepared.forEach { (stream, call) ->
            call.enqueue(BenchmarkStreamCallback(
                stream,
                calls,
                finished,
                cancelled,
                finishOnce,
                uploadedPerStream,
                streamQuotas,
                serverSamples,
                succeededStreams,
                streams,
                progressTicker,
                safeTotalSizeBytes,
                callback
            ))
        }
        return handle
    }


    /**
     * Entry point for a local path only; forwards to uploadContent with no content URI.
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


    /**
     * Entry point for one upload from a local path or a content URI. The cancel flag is registered
     * first, so cancelUpload works even during set-up. Set-up failures go through the same
     * UploadFinisher: -1 when the device is not configured, -2 when there is neither an existing
     * regular file nor a URI.
     */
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
        uploadCancelFlags[fileId] = Pair(pcDeviceId, cancelled)
        val totalUploadedBytes = AtomicLong(0L)
        val deliver = UploadFinisher(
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
        val file = localPath?.takeIf { it.isNotBlank() }?.let(::File)
        val hasFile = file != null && file.exists() && file.isFile

        if (!hasFile && contentUri == null) {
            deliver(false, -2, "File not found")
            return
        }
        // With only a URI the given size is kept as it is, which may be 0 or negative.
        var knownSize = fileSize
        if (knownSize <= 0L && hasFile) {
            // file!! holds because hasFile is true only for a non-null, existing regular file.
            knownSize = file!!.length()
        }

        val uploadContentToDeliver = UploadAttempt(
            this,
            cancelled,
            deliver,
            knownSize,
            ep,
            fileId,
            totalUploadedBytes,
            progress,
            file,
            hasFile,
            contentUri,
            fileName,
            fileHash,
            transferId,
            subPath,
            livePhotoId,
            isPairedVideo,
            mtime
        )
        uploadContentToDeliver(0)
    }


    // pcDeviceId -> (upload?, health?) clients. Recreated on cert fingerprint change.
    private val clients = ConcurrentHashMap<String, ClientPair>()

    // deviceKey ("pcDeviceId:port") -> endpoint, one per pcDeviceId (see upsertEndpoint).
    private val endpoints = ConcurrentHashMap<String, Endpoint>()


    private fun getUploadClient(
        pcDeviceId: String,
        certFingerprint: String,
    ): OkHttpClient {
        val pair = clients[pcDeviceId]
        if (pair != null && pair.certFingerprint == certFingerprint) {
            return pair.upload
        }
        val clientPair = buildClientPair(certFingerprint)
        clients[pcDeviceId] = clientPair
        return clientPair.upload
    }


    private fun upsertEndpoint(updated: Endpoint) {
        endpoints[updated.cfg.deviceKey] = updated
        endpoints.keys.asSequence()
            .filter { it != updated.cfg.deviceKey && it.startsWith("${updated.pcDeviceId}:") }
            .toList()
            .forEach { endpoints.remove(it) }
    }


    /**
     * HEAD request to upload/<fileId> asking how many bytes the PC already holds; it is registered
     * in activeCalls so upload cancellation also stops it. The callback gets (bytes, elapsed ms):
     * -1 when cancelled, 0 on other failures. On any response it gets the X-Bytes-Received header
     * or 0, even for non-2xx statuses, which are only reported as failures.
     */
    internal fun queryUploadedBytes(
        endpoint: Endpoint,
        fileId: String,
        callback: (Long, Long) -> Unit,
    ) {
        val request = endpoint.authRequest(endpoint.urlOf("upload/${Uri.encode(fileId)}")).head().build()
        val httpCall = endpoint.uploadClient.newCall(request)
        activeCalls[fileId] = endpoint.pcDeviceId to httpCall
        val probeStartElapsedMs = SystemClock.elapsedRealtime()
        fun probeElapsedMs(): Long = SystemClock.elapsedRealtime() - probeStartElapsedMs
        httpCall.enqueue(
            object : okhttp3.Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Removes the entry only if it still holds this call, because a PUT for the
                    // same fileId may already have replaced it and must stay cancellable.
                    if (activeCalls[fileId]?.second === call) activeCalls.remove(fileId)
                    val elapsedMs = probeElapsedMs()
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
                    if (activeCalls[fileId]?.second === call) activeCalls.remove(fileId)
                    val elapsedMs = probeElapsedMs()
                    response.use {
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


    /**
     * Built anew by each resolve call. pcDeviceId and port read through to cfg.
     */
    internal class Endpoint(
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


    /**
     * httpCode 0 means no HTTP status was obtained; host is null in the failure results built in
     * this file.
     */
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


    /**
     * success requires no error and a positive client speed. serverSpeedMBps stays -1.0 when no
     * server figure exists, the same value aggregateServerBenchmarkSpeedMBps returns.
     */
    data class BenchmarkResult(
        val clientSpeedMBps: Double,
        val serverSpeedMBps: Double = -1.0,
        val elapsedSec: Double,
        val error: String? = null,
        val timedOut: Boolean = false,
    ) {
        val success: Boolean
            get() = error == null && clientSpeedMBps > 0
    }


    /**
     * One stream's figures, where elapsedSec is in seconds; aggregateServerBenchmarkSpeedMBps
     * accepts the sample only when both values are positive and the time is finite.
     */
    data class BenchmarkServerSample(
        val totalBytes: Long,
        val elapsedSec: Double,
    )


    /**
     * These defaults are what reportUploadResult sends when no benchmark is stored: 0.0 for the
     * client, -1.0 for the server and status "pending".
     */
    data class BenchmarkReportSnapshot(
        val clientSpeedMBps: Double = 0.0,
        val serverSpeedMBps: Double = -1.0,
        val status: String = "pending",
    )


    /**
     * error holds insufficient_space, "HTTP <code>", a network message, or the not-configured
     * text. wifiBand is "Unknown" when the PC gives none.
     */
    data class BatchStartResult(
        val success: Boolean,
        val diskFreeBytes: Long = 0L,
        val error: String? = null,
        val httpCode: Int = 0,
        val wifiBand: String = "Unknown",
    )


    /**
     * tempFile lies in the cache directory and is left to the caller; fileSize is the byte count
     * actually written.
     */
    data class RestoreDownloadResult(
        val tempFile: File,
        val fileSize: Long,
        val fileName: String,
        val mtime: Long = 0L,
    )


    /**
     * When the PC omits path, it is built from the listed directory and the name.
     */
    data class RestoreListEntry(
        val name: String,
        val path: String,
        val size: Long,
        val isFile: Boolean,
        val modTime: Long,
    )


    /**
     * View onto one running benchmark, sharing the byte counter, call map and run-wide cancel flag
     * created in startBenchmark. cancel sets that flag, which every stream's request body
     * received, and cancels the calls. The map is cleared, so a second cancel finds no calls.
     */
    class BenchmarkHandle internal constructor(
        internal val startedAtMs: Long,
        private val writtenBytes: AtomicLong,
        private val calls: ConcurrentHashMap<Int, Call>,
        private val cancelRequested: AtomicBoolean,
    ) {
        fun sentBytes(): Long = writtenBytes.get()
        /**
         * Clamped so the elapsed time is never negative.
         */
        fun elapsedMs(): Long = (SystemClock.elapsedRealtime() - startedAtMs).coerceAtLeast(0L)

        fun cancel() {
            cancelRequested.set(true)
            val activeCalls = calls.values.toList()
            calls.clear()
            activeCalls.forEach { it.cancel() }
        }
    }
}

private const val TAG = "HttpsUploadManager"
