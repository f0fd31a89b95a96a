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

class HttpsUploadManager private constructor(context: Context) {

    companion object {

        private const val TAG = "HttpsUploadManager"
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

        @Volatile
        private var instance: HttpsUploadManager? = null

    }

    internal class ClientPair(
        val certFingerprint: String,
        val upload: OkHttpClient,
        val health: OkHttpClient,
    )

    private val appContext: Context = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private val appVersion: String = hostAppVersion(appContext)

    /**
     * Benchmark calls get their own dispatcher, so they are limited to 8 at once overall and 8 per
     * host without queuing behind other clients.
     */
    private val benchmarkDispatcher = Dispatcher().apply {
        maxRequests = 8
        maxRequestsPerHost = 8
    }

    private val clientCache = ConcurrentHashMap<String, ClientPair>()

    /**
     * Deadline and retry tasks each run on a single named thread, so tasks of one kind never
     * overlap.
     */
    private val healthDeadlineExecutor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "https-health-deadline")
    }

    private val completeRetryExecutor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "https-complete-retry")
    }
    private val activeCalls = ConcurrentHashMap<String, Pair<String, Call>>()
    private val uploadCancelFlags = ConcurrentHashMap<String, Pair<String, AtomicBoolean>>()

    init {
        // The config store must be ready before the legacy migration, which moves old settings
        // into it.
        PerDeviceTransferConfigStore.init(appContext)
        migrateLegacySingleSlot()
    }

    private val benchmarkReports = ConcurrentHashMap<String, BenchmarkReportSnapshot>()
    private val restoreCompleteMaxRetries = 3
    private val sendCompleteMaxRetries = 3

    private fun Endpoint.authRequest(
        url: String,
        withProductId: Boolean = false,
    ): Request.Builder = Request.Builder()
        .url(url)
        .header("X-Check-Code", cfg.checkCode)
        .header("X-Device-Id", cfg.localDeviceId)
        .header("X-App-Version", appVersion)
        .apply {
            // The GUID header is sent only when a GUID is known.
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
        // Only the first 8 characters are used, and only in log lines.
        val shortDeviceId = cfg.targetPcDeviceId.take(8)
        val available = usableHosts(cfg)
        // With no usable host, the first non-blank configured host is returned, or loopback if
        // there is none.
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
            // The same-subnet step is skipped when there is no local Wi-Fi IPv4 address.
            available.firstOrNull { subnetPrefix(it) == localSubnet }?.let { sameSubnet ->
                TransferLog.d(TAG, "bestHost: same subnet $sameSubnet (local=$localIp) device=$shortDeviceId")
                return sameSubnet
            }
        }

        // 3. 最终兜底
        TransferLog.d(TAG, "bestHost: fallback ${available.first()} device=$shortDeviceId")
        return available.first()
    }

    /**
     * Both clients share one fingerprint-checking socket factory, so they accept the same server
     * certificate.
     */
    private fun buildClientPair(expectedFp: String): ClientPair {
        val trustManager = fingerprintTrustManager(expectedFp)
        // Null key managers send no client certificate. A null SecureRandom uses the default
        // source.
        val sslContext = SSLContext.getInstance("TLS").apply {
            init(null, arrayOf<TrustManager>(trustManager), null)
        }
        val socketFactory: SSLSocketFactory = sslContext.socketFactory
        // 证书已按指纹校验，按 IP 直连时不再校验主机名
        val hostnameVerifier = HostnameVerifier { _, _ -> true }

        // callTimeout 0 puts no cap on the whole call. A long upload is bounded only by a 15 s
        // stall on a single read or write.
        val upload = OkHttpClient.Builder()
            .sslSocketFactory(socketFactory, trustManager)
            .hostnameVerifier(hostnameVerifier)
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .callTimeout(0, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

        // A probe is capped at 5 s per call. The overall deadline for a check is enforced
        // separately.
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
     * This state is shared between one probe and its deadline task. Only the first of them to set
     * completed may report.
     */
    internal class HealthProbeOperation {
        val completed = AtomicBoolean(false)

        val activeCall = AtomicReference<Call?>()

        val timeoutFuture = AtomicReference<ScheduledFuture<*>?>()
    }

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

        // The call is published before this check so either side can cancel it. If the deadline
        // fired before activeCall was set, it found nothing to cancel, so the call is dropped here
        // and never enqueued.
        if (operation.completed.get()) {
            operation.activeCall.compareAndSet(call, null)
            call.cancel()
            return
        }

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                operation.activeCall.compareAndSet(call, null)
                // 超时或其他结果已先到达时不再回调
                if (!operation.completed.compareAndSet(false, true)) return
                // getAndSet(null) means only the winning path cancels the deadline task.
                // cancel(false) leaves it alone if it is already running.
                operation.timeoutFuture.getAndSet(null)?.cancel(false)
                TransferLog.w(TAG, "checkHealth failed: host=$targetHost ${e.message}")
                callback(HealthResult(success = false, httpCode = 0, error = e.message, activeUploads = 0))
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path, including the early return when another
                // result already won.
                response.use {
                    operation.activeCall.compareAndSet(call, null)
                    if (!operation.completed.compareAndSet(false, true)) return
                    operation.timeoutFuture.getAndSet(null)?.cancel(false)
                    val code = response.code
                    TransferLog.i(TAG, "checkHealth <- HTTP $code host=$targetHost")
                    callback(
                        HealthResult(
                            success = code == 200,
                            httpCode = code,
                            error = if (code == 200) null else "HTTP $code",
                            activeUploads = 0,
                        )
                    )
                }
            }
        })
    }

    private fun clearDisk(){
        // This removes every entry in this preferences file, not just one device's keys.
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

    private fun downloadSendFileOnce(
        pcDeviceId: String,
        sessionId: String,
        fileId: String,
        retryOnOtherHost: Boolean,
        callback: (TransferResult<SendDownloadResult>) -> Unit,
    ) {
        /**
         * An unconfigured device fails at once and is never retried, even when retryOnOtherHost is
         * set.
         */
        val ep = resolve(pcDeviceId) ?: run {
            callback(TransferResult.failure(Exception("HTTPS not configured for device")))
            return
        }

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
                    if (response.code != 200) {
                        // The body is read only for the log. use still closes it.
                        val body = response.body?.string()
                        TransferLog.w(TAG, "send/download HTTP ${response.code}: fileId=$fileId body=$body")
                        // Only 5xx responses are retried on another host. Other non-200 codes fail
                        // straight away.
                        if (retryOnOtherHost && response.code >= 500) {
                            reselectHostAndRetrySendDownload(pcDeviceId, sessionId, fileId, callback)
                        } else {
                            callback(TransferResult.failure(Exception("HTTP ${response.code}")))
                        }
                        return
                    }

                    try {
                        val fileNameHdr = response.header("X-File-Name")?.let { urlDecode(it) }.orEmpty()
                        val sizeHdr = response.header("X-File-Size")?.toLongOrNull() ?: -1L
                        // 缺头 / 非法返回 0
                        val mtime = MtimeProtocol.parse(response.header("X-File-Mtime"))

                        // On success the temp file is handed to the callback and not deleted here.
                        val tmp = File.createTempFile("send_", ".tmp", appContext.cacheDir)
                        try {
                            response.body?.source()?.let { source ->
                                tmp.outputStream().use { out ->
                                    val buf = Buffer()
                                    // Each read moves up to 64 KiB into buf. readByteArray drains
                                    // it, so buf is empty before the next read.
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
                        // sizeHdr is -1 when the header is missing or not a number, and then the
                        // check is skipped. For example, a header of 1000 with 998 bytes on disk
                        // deletes the file and throws.
                        if (sizeHdr >= 0 && sizeHdr != actualSize) {
                            runCatching { tmp.delete() }
                            throw IOException("size mismatch header=$sizeHdr actual=$actualSize")
                        }

                        // A missing or blank name header falls back to fileId.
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
        // The report is made before the caller sees the result.
        callback(result)
    }

}
