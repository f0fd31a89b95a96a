/*
 * Runs one HTTPS backup batch from the phone to a PC and returns a Result summarising it. run()
 * checks the PC's health, starts a throughput benchmark alongside the dedupe-manifest fetch,
 * filters and sorts the pending media, announces batchStart, uploads with at most MAX_CONCURRENT
 * transfers, then sends batchComplete. Every exit of run(), early or final, passes through
 * finishBatch, which stops the speed sampler and process probe, reports the batch summary and
 * speed-quality events, and fills in the average speed. cancel() may arrive from another thread at
 * any moment: it sets atomic flags that run() checks between stages and before each upload,
 * settles the benchmark and cancels uploads in flight. The instance fields hold per-run state that
 * run() resets on entry, so a second run() overlapping the first would overwrite its state.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import android.os.SystemClock
import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.HealthConfirmWindowBinder
import com.tencent.ep.transfer.report.HealthStreakTracker
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.report.TransferSpeedSampler
import com.tencent.ep.transferui.RemoteTransferImpl
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * HTTPS 直传备份编排：健康检查、去重清单、batchStart、并发上传与 batchComplete。
 */
class HttpsBackupOrchestrator(
    context: Context,
    private val https: HttpsUploadManager = HttpsUploadManager.getInstance(context)
) {
    /**
     * The application context is kept so the instance never holds the caller's Context; it is used
     * for local file validation and for the process state probe.
     */
    private val appContext = context.applicationContext
    /**
     * Set by cancel() and cleared only at the top of run(); checked after each stage and before
     * each upload is launched.
     */
    private val cancelled = AtomicBoolean(false)
    /**
     * elapsedRealtime of the first cancel in this run, with 0 meaning none;
     * waitForPcUploadsToSettle measures PC quiet time from it.
     */
    private val cancelRequestedAtMs = AtomicLong(0L)
    /**
     * Set once by the health monitor's unreachable callback; it stops the upload loop and leads to
     * the END_DISCONNECT result unless a cancel also happened.
     */
    private val aborted = AtomicBoolean(false)
    /**
     * Set by the first upload completion whose error HttpsUploadManager.isPcDiskFullError
     * recognises; it stops new uploads from being launched.
     */
    private val pcDiskFull = AtomicBoolean(false)
    /**
     * Passed to batchComplete, and decides the funnel reason and whether finishBatch reports the
     * batch summary.
     */
    private val endedByMobileUser = AtomicBoolean(false)

    /** 触发方式：true 为手动备份，false 为自动备份。 */
    @Volatile
    private var isManual: Boolean = true

    // ── 信号聚合上报字段 ──
    private val preBenchmarkSettled = AtomicBoolean(false)
    /**
     * The client-measured benchmark speed is 0.0 when nothing was measured (skip or plain
     * failure); the benchmark fields are written under preBenchmarkLock from the benchmark
     * callback, cancel() or run(), and are volatile so finishBatch can read them without the lock.
     */
    @Volatile
    private var preBenchmarkMBps = 0.0
    /**
     * -1.0 means the PC reported no server-side speed; only a successful benchmark sets a real
     * value.
     */
    @Volatile
    private var preBenchmarkServerMBps = -1.0
    /**
     * Benchmark duration in seconds; it is fixed at PRE_BENCHMARK_TIMEOUT_MS / 1000 (5.0) whenever
     * the benchmark ends as a timeout.
     */
    @Volatile
    private var preBenchmarkSec = 0.0
    /** preBenchmarkStatus: success / timeout / fail / skip / pending */
    @Volatile
    private var preBenchmarkStatus = "pending"

    /** 基准测速结算时刻（elapsedRealtime）；0 表示尚未结算。 */
    @Volatile
    private var preBenchmarkSettledAtMs: Long = 0L

    /**
     * Handle to the running benchmark; it is nulled once the run stops waiting for it, so a later
     * cancel() does not cancel a finished benchmark.
     */
    @Volatile
    private var preBenchmarkHandle: HttpsUploadManager.BenchmarkHandle? = null
    /**
     * A new latch is created in each run because a CountDownLatch cannot be reset; whichever path
     * settles the benchmark counts it down, and an extra countDown on a zero latch does nothing.
     */
    @Volatile
    private var preBenchmarkDone = CountDownLatch(1)
    /**
     * Serialises the four settle paths (callback, timeout in waitForPreBackupBenchmark, user
     * cancel, skip after dedupe) so the first one fixes the benchmark fields.
     */
    private val preBenchmarkLock = Any()

    /**
     * Seconds from benchmark settlement to the start of uploading, or -1.0 if the benchmark never
     * settled; reported only in the speed-quality event.
     */
    @Volatile
    private var benchmarkAgeSec: Double = -1.0

    /**
     * Backup id echoed into both report events.
     */
    @Volatile
    private var activeBackupId: String = ""

    /**
     * Device id finishBatch uses to clear the benchmark snapshot it published to the upload
     * manager.
     */
    @Volatile
    private var activePcDeviceId: String = ""

    /**
     * Exists only from the upload stage until finishBatch; when it is null, the freeze and
     * byte-update calls are skipped through the safe calls.
     */
    @Volatile
    private var speedSampler: TransferSpeedSampler? = null

    /**
     * The binder receives a lambda rather than the sampler itself, so each call reads whichever
     * sampler is current; at construction time the field is still null.
     */
    private val confirmWindowBinder = HealthConfirmWindowBinder { speedSampler }

    /**
     * Set while uploads run so cancel() can read its open failure streak; cleared in the upload
     * finally block.
     */
    @Volatile
    private var healthMonitor: HttpsHealthMonitor? = null

    /**
     * Count and total milliseconds of stalls reported by the health monitor, accumulated across
     * the run and reset in resetHealthStats.
     */
    private val healthJitterCount = AtomicInteger(0)
    private val healthJitterMs = AtomicLong(0L)
    /**
     * Failure count and duration of the health failure streak that was still open at teardown,
     * filled by recordOpenHealthStreakAsAbort.
     */
    private val healthAbortFailCount = AtomicInteger(0)
    private val healthAbortFailMs = AtomicLong(0L)
    /**
     * Last elapsed time passed to the monitor's disconnect-confirm callback; reported in the
     * speed-quality event.
     */
    private val disconnectConfirmMs = AtomicLong(0L)

    /**
     * Guards the compound updates of the in-flight map, byte sums and failure counters, so the
     * sampler is fed a consistent cumulative total.
     */
    private val speedCursorLock = Any()

    /**
     * All three fields below are plain vars and are read and written only while holding this lock.
     */
    private val backgroundLock = Any()
    /**
     * True only between startBackgroundTracking and stopBackgroundTrackingAndGetSec; background
     * callbacks outside that window do nothing.
     */
    private var backgroundTracking = false
    /**
     * Start of the current background period, or -1 while in the foreground or not tracking.
     */
    private var backgroundEnteredAtMs = -1L
    /**
     * Background milliseconds already settled in this run.
     */
    private var totalBackgroundMs = 0L

    /**
     * Created at upload start and stopped in finishBatch, which also turns its snapshot into extra
     * speed-quality dimensions.
     */
    @Volatile
    private var processStateProbe: ProcessStateProbe? = null

    /** batchStart 发出前置为 true；决定是否上报批次汇总。 */
    private val funnelStarted = AtomicBoolean(false)

    /**
     * Last positive HTTP code from a failed upload; 0 when none. Together with lastFailMsg it
     * feeds inferPutSubReason and the report fields.
     */
    @Volatile
    private var lastFailHttpCode: Int = 0

    /**
     * Holds the first local rejection reason or the latest non-blank upload error.
     */
    @Volatile
    private var lastFailMsg: String = ""

    /**
     * Outcome of run(). pendingFiles counts files left after dedupe (and, for auto runs, after the
     * damaged-file filter); failedFiles includes local pre-upload rejections; a speedMBps of 0.0
     * is replaced in finishBatch by bytes over duration.
     */
    data class Result(
        val success: Boolean,
        val paused: Boolean = false,
        val networkAborted: Boolean = false,
        val successFiles: Int = 0,
        val failedFiles: Int = 0,
        val skippedFiles: Int = 0,
        val damagedFiles: Int = 0,
        val skippedBytes: Long = 0L,
        val pendingFiles: Int = 0,
        val totalBytes: Long = 0L,
        val attemptedBytes: Long = 0L,
        val retryableFailures: Int = 0,
        val nonRetryableFailures: Int = 0,
        val durationMs: Long = 0L,
        val message: String = "",
        val successPhotoCount: Int = 0,
        val successVideoCount: Int = 0,
        val endReason: String = END_ERROR,
        val errorCode: Int = ERR_PARTIAL_UPLOAD,
        val speedMBps: Double = 0.0,
        val reportHttpCode: Int = 0,
        val reportErrorMsg: String = "",
        /** 失败子原因；成功批次为空串。 */
        val reportSubReason: String = "",
        /** 待传照片/视频数量。 */
        val pendingPhotos: Int = 0,
        val pendingVideos: Int = 0
    )

    /**
     * Reply to batchComplete; awaitBatchComplete returns ok=false with error "timeout" when no
     * callback arrives within BATCH_TIMEOUT_SEC.
     */
    internal data class BatchCompleteAck(
        val ok: Boolean,
        val httpCode: Int = 0,
        val error: String? = null
    )

    /**
     * Skipping works only if the PC manifest strings use this same "relPath|size" form, e.g.
     * "Photos/DCIM/Camera/a.jpg|2048"; the same size with a different path counts as a different
     * file.
     */
    private fun dedupeKey(relPath: String, fileSize: Long) = "$relPath|$fileSize"

    /**
     * For a photo named a.jpg with relativePath "DCIM/Camera" this gives
     * "Photos/DCIM/Camera/a.jpg".
     */
    private fun mediaRelPath(media: MediaItem, mediaType: String): String =
        snapshotSubPath(media, mediaType) + "/" + media.name

    /** PC 快照索引子路径，如 Photos / Photos/DCIM/Camera */
    private fun snapshotSubPath(media: MediaItem, mediaType: String): String {
        // Any mediaType other than "video" is filed under Photos.
        val root = if (mediaType == "video") "Videos" else "Photos"
        // Whitespace is trimmed first and then leading and trailing slashes, so " /DCIM/Camera/ "
        // becomes "DCIM/Camera" and the result is "Photos/DCIM/Camera"; an empty or slash-only
        // path yields just the root.
        val rel = media.relativePath.trim().trim('/')
        return if (rel.isEmpty()) root else "$root/$rel"
    }

    /**
     * Negative codes, 5xx, 408 and 429 count as retryable; every other code, including 0 and 404,
     * counts as non-retryable.
     */
    private fun isRetryableUploadFailure(code: Int): Boolean =
        code < 0 || code >= 500 || code == 408 || code == 429

    private fun funnelReasonForBatchComplete(
        failedFiles: Int,
        paused: Boolean = false
    ): String {
        val userCanceled = endedByMobileUser.get()
        // Without a user cancel, a paused batch or one with no failures gets an empty reason; with
        // a user cancel the reason is always computed, even for 0 failures.
        if (!userCanceled && (paused || failedFiles <= 0)) return ""
        // The pair is read as (wifi lost, background truncated) and passed on with the sub-reason,
        // error code, message and end reason chosen below.
        val funnelFlags = MediaBackupManager.resolveNetworkFunnelFlags()
        val wifiLost = funnelFlags.first
        val backgroundTruncated = funnelFlags.second
        // The end reason passed is cancel for a user cancel, then disconnect if either network
        // flag is set, else error.
        return BackupMetricRules.funnelReason(
            userCanceled,
            wifiLost,
            backgroundTruncated,
            if (userCanceled) "" else inferPutSubReason(lastFailHttpCode, lastFailMsg),
            if (userCanceled) ERR_USER_CANCEL else ERR_PARTIAL_UPLOAD,
            if (userCanceled) "USER_END_TRANSFER" else lastFailMsg,
            if (userCanceled) END_CANCEL else if (wifiLost || backgroundTruncated) END_DISCONNECT else
                END_ERROR
        )
    }

    /**
     * The checks run in a fixed order, and the first match wins: local-file messages, disk full
     * (507 or keywords), HTTP class, timeout text, connection text, then "other". So code 503 with
     * "timeout" gives put_http_5xx, and code -1 with "Connection reset" gives put_conn_reset.
     */
    private fun inferPutSubReason(httpCode: Int, err: String): String {
        // Lowercasing with Locale.US avoids locale-specific case rules such as the Turkish dotted
        // and dotless i, so the keyword matches behave the same on every device.
        val e = err.lowercase(java.util.Locale.US)
        if (e.contains("local size mismatch")) return "media.local_size_mismatch"
        if (e.contains("local file missing")) return "media.local_missing"
        if (e.contains("cannot open") || e.contains("open uri") || e.contains("filenotfound")) {
            return "media.local_missing"
        }
        // Any message mentioning "disk" or "storage" is classed as disk full whatever its HTTP
        // code, because this check comes before the 5xx and 4xx checks.
        if (httpCode == 507 || e.contains("insufficient_space") || e.contains("disk") || e.contains("storage")) {
            return "pc_https.disk_full"
        }
        if (httpCode >= 500) return "pc_https.put_http_5xx"
        if (httpCode in 400..499) return "pc_https.put_http_4xx"
        // Reached only for codes outside 400..599 (0, negative, or below 400), e.g. code 0 with
        // "Read timed out".
        if (e.contains("timeout") || e.contains("timed out")) return "pc_https.put_timeout"
        if (e.contains("reset") || e.contains("broken pipe") || e.contains("connection") ||
            e.contains("connect") || e.contains("unreachable") || e.contains("enotconn")
        ) {
            return "pc_https.put_conn_reset"
        }
        // A transport-level failure with an unrecognised message, e.g. code -1 with "EOF", becomes
        // "other"; code 0 with an empty message yields "".
        if (httpCode <= 0 && e.isNotBlank()) return "pc_https.other"
        return ""
    }

    /** PC 侧失败数：待传数减去成功数，不小于 0。 */
    private fun remainderFailed(pendingCount: Int, successFiles: Int): Int =
        (pendingCount - successFiles).coerceAtLeast(0)

    /**
     * The END_* and ERR_* values leave this class through Result; the private values set
     * concurrency, wait budgets and benchmark size.
     */
    companion object {
        private const val TAG = "HttpsBackupOrchestrator"

        const val END_CANCEL = "cancel"
        const val END_ERROR = "error"
        const val END_DISCONNECT = "disconnect"
        const val END_SUCCESS = "success"

        const val ERR_NONE = 0
        const val ERR_HTTPS_NOT_CONFIGURED = 1
        const val ERR_PC_UNREACHABLE = 2
        const val ERR_PC_AUTH = 3
        const val ERR_MANIFEST = 4
        const val ERR_BATCH_START = 5
        const val ERR_PARTIAL_UPLOAD = 6
        const val ERR_USER_CANCEL = 7
        const val ERR_CONNECTION_LOST = 8
        const val ERR_PC_DISK_FULL = 9

        // Number of semaphore permits: once four uploads are in flight, the loop blocks in acquire
        // until a completion callback releases a permit.
        private const val MAX_CONCURRENT = 4
        private const val MANIFEST_TIMEOUT_SEC = 60L
        // Total time allowed for polling the PC after a cancel or disk-full stop, before the
        // manifest is fetched anyway.
        private const val POST_CANCEL_DRAIN_TIMEOUT_MS = 3_000L
        // Wait for each post-cancel health poll; a poll that does not answer in time counts as a
        // failure and ends the drain.
        private const val POST_CANCEL_HEALTH_WAIT_MS = 2_000L
        private const val POST_CANCEL_MANIFEST_TIMEOUT_SEC = 8L
        private const val POST_CANCEL_POLL_INTERVAL_MS = 250L
        // Minimum time since the cancel that PcUploadDrainGate is given as its quiet threshold.
        private const val POST_CANCEL_MIN_QUIET_MS = 750L
        private const val BATCH_TIMEOUT_SEC = 60L
        // How long run() blocks on the initial health check before treating it as a "timeout"
        // failure.
        private const val HEALTH_TIMEOUT_SEC = 21L
        // Per-started-upload share of the final wait; the total wait is capped at 3600 s in run().
        private const val UPLOAD_TIMEOUT_SEC = 600L
        // 32 MiB spread over PRE_BENCHMARK_PARALLELISM streams.
        private const val PRE_BENCHMARK_SIZE_BYTES = 32L * 1024L * 1024L
        private const val PRE_BENCHMARK_PARALLELISM = 4
        // Budget counted from the benchmark handle's own start, so time spent on the manifest and
        // dedupe is deducted from it.
        private const val PRE_BENCHMARK_TIMEOUT_MS = 5_000L
        // Non-forced progress callbacks are dropped if one was emitted less than 200 ms earlier.
        private const val PROGRESS_MIN_INTERVAL_MS = 200L
    }

    /**
     * The order matters: flags first, so run() sees the cancel as soon as it wakes; the benchmark
     * is then settled as skip, which counts down its latch and releases a run() blocked in
     * waitForPreBackupBenchmark; the sampler is frozen and the open health streak recorded before
     * every upload is cancelled.
     */
    fun cancel(endedByMobileUser: Boolean = false) {
        this.endedByMobileUser.set(endedByMobileUser)
        // compareAndSet from 0 keeps the time of the first cancel when cancel() is called
        // repeatedly.
        cancelRequestedAtMs.compareAndSet(0L, SystemClock.elapsedRealtime())
        cancelled.set(true)
        settleBenchmarkAsUserCancel()
        freezeSpeedSamplersForTeardown()
        recordOpenHealthStreakAsAbort()
        https.cancelAllUploads()
        TransferLog.i(TAG, "cancel requested endedByMobileUser=$endedByMobileUser")
    }

    /** 用户取消时把尚未结算的基准测速记为 skip，并取消进行中的测速。 */
    private fun settleBenchmarkAsUserCancel() {
        synchronized(preBenchmarkLock) {
            // Only an unsettled benchmark is overwritten; a benchmark that already has a real
            // result keeps it, but its handle is still cancelled and cleared below.
            if (preBenchmarkSettled.compareAndSet(false, true)) {
                preBenchmarkMBps = 0.0
                preBenchmarkServerMBps = -1.0
                preBenchmarkSec = 0.0
                preBenchmarkStatus = "skip"
                preBenchmarkSettledAtMs = SystemClock.elapsedRealtime()
                preBenchmarkDone.countDown()
            }
            preBenchmarkHandle?.cancel()
            preBenchmarkHandle = null
        }
    }

    /**
     * Reads the flag that only run() clears, so it stays true after a cancelled run until the next
     * run starts.
     */
    val isCancelled: Boolean get() = cancelled.get()

    fun onAppEnteredBackground() {
        synchronized(backgroundLock) {
            // A period starts only while tracking and not already in the background, so a
            // duplicate background event does not move the start time.
            if (backgroundTracking && backgroundEnteredAtMs < 0) {
                backgroundEnteredAtMs = SystemClock.elapsedRealtime()
            }
        }
    }

    /**
     * Closes any open background period, e.g. background at 10,000 ms and foreground at 14,000 ms
     * adds 4,000 ms to the total.
     */
    fun onAppEnteredForeground() {
        synchronized(backgroundLock) {
            settleCurrentBackgroundPeriodLocked()
        }
    }

    /**
     * Blocks the calling thread through every stage and returns only after finishBatch. onProgress
     * is also invoked from upload callbacks, so it may run on threads other than the caller's;
     * onFunnelStart fires once, just before batchStart, if the run gets that far.
     */
    fun run(
        backupId: String,
        pcDeviceId: String,
        photos: List<MediaItem>,
        videos: List<MediaItem>,
        isManual: Boolean = true,
        isFirst: Boolean = false,
        onProgress: (BackupProgressInfo) -> Unit,
        onLog: (String) -> Unit,
        onFunnelStart: ((totalFiles: Int, totalBytes: Long, pendingPhotos: Int, pendingVideos: Int) -> Unit)? = null
    ): Result {
        // All per-run state is reset here because the instance may be reused, and cancel() from an
        // earlier run leaves cancelled set.
        cancelled.set(false)
        cancelRequestedAtMs.set(0L)
        aborted.set(false)
        pcDiskFull.set(false)
        endedByMobileUser.set(false)
        funnelStarted.set(false)
        // A fresh latch is created before the flag is cleared, so this run's benchmark callback
        // counts down its own latch and not one left from a previous run.
        preBenchmarkDone = CountDownLatch(1)
        preBenchmarkSettled.set(false)
        preBenchmarkHandle = null
        preBenchmarkMBps = 0.0
        preBenchmarkServerMBps = -1.0
        preBenchmarkSec = 0.0
        preBenchmarkStatus = "pending"
        preBenchmarkSettledAtMs = 0L
        benchmarkAgeSec = -1.0
        // Stops any sampler or probe left behind by an earlier run, before their fields are
        // overwritten.
        speedSampler?.stop()
        speedSampler = null
        healthMonitor = null
        resetHealthStats()
        processStateProbe?.stop()
        processStateProbe = null
        this.activeBackupId = backupId
        activePcDeviceId = pcDeviceId
        resetBackgroundTracking()
        // Publishes the reset (pending) benchmark values for this device before any request goes
        // out; the call is repeated after the benchmark settles.
        syncBenchmarkReportSnapshot(pcDeviceId)
        lastFailHttpCode = 0
        lastFailMsg = ""
        this.isManual = isManual
        val t0 = SystemClock.elapsedRealtime()
        // The band is cleared so a value from an earlier run is not reported if batchStart never
        // answers.
        TransferBackupReportEnv.resetPcWifiBand()

        onLog("HTTPS ① 健康检查 device=${pcDeviceId.take(8)}...")
        val health = awaitHealth(pcDeviceId, isFirst)
        // A cancel during the health check ends as paused; funnelStarted is still false here, and
        // finishBatch passes that to BackupMetricRules.shouldReportBatchSummary.
        if (cancelled.get()) {
            return finishBatch(Result(success = false, paused = true, message = "PAUSED", endReason = END_CANCEL, durationMs = elapsed(t0), errorCode = ERR_USER_CANCEL))
        }
        // A failed or timed-out health check is fatal; the health result's HTTP code and error go
        // into the report fields.
        if (!health.success) {
            return finishBatch(Result(
                success = false,
                endReason = END_ERROR,
                errorCode = ERR_PC_UNREACHABLE,
                message = "PC 不可达: ${health.error ?: "unknown"}",
                durationMs = elapsed(t0),
                reportHttpCode = health.httpCode,
                reportErrorMsg = health.error ?: ""
            ))
        }
        onLog("HTTPS ① 健康检查通过 activeUploads=${health.activeUploads}")

        // The benchmark runs while the manifest is fetched and deduped; run() waits for it only
        // after dedupe.
        startPreBackupBenchmark(pcDeviceId)

        onLog("HTTPS ② 拉取去重清单...")
        val manifestResult = awaitManifest(pcDeviceId)
        if (cancelled.get()) {
            return finishBatch(Result(success = false, paused = true, message = "PAUSED", endReason = END_CANCEL, durationMs = elapsed(t0), errorCode = ERR_USER_CANCEL))
        }
        // A manifest failure, including the 60 s timeout, is not fatal: with an empty key set
        // nothing is skipped and every file is uploaded.
        val remoteKeys: Set<String> = if (manifestResult.isSuccess) {
            val keys = manifestResult.getOrNull().orEmpty().toHashSet()
            onLog("HTTPS ② 去重清单 ${keys.size} 条")
            keys
        } else {
            onLog("HTTPS ② 去重清单失败（继续全量）: ${manifestResult.exceptionOrNull()?.message}")
            emptySet()
        }

        val pending = ArrayList<UploadItem>()
        var skippedFiles = 0
        var skippedBytes = 0L
        // Files whose key is on the PC are skipped; negative sizes add 0 to skippedBytes.
        photos.forEach { m ->
            if (remoteKeys.contains(dedupeKey(mediaRelPath(m, "photo"), m.size))) {
                skippedFiles++
                skippedBytes += m.size.coerceAtLeast(0L)
            } else {
                pending.add(UploadItem(m, "photo"))
            }
        }
        videos.forEach { v ->
            if (remoteKeys.contains(dedupeKey(mediaRelPath(v, "video"), v.size))) {
                skippedFiles++
                skippedBytes += v.size.coerceAtLeast(0L)
            } else {
                pending.add(UploadItem(v, "video"))
            }
        }
        // Sorting uses a single "now" for the comparator and the anomaly count so both judge each
        // file against the same time; the anomaly count is only logged.
        run {
            val nowMs = System.currentTimeMillis()
            val comparator = MediaSortPolicy.uploadComparator(nowMs)
            // The comparator works on MediaItem, so it is wrapped to compare the media inside each
            // UploadItem.
            pending.sortWith(Comparator { a, b -> comparator.compare(a.media, b.media) })
            val anomalyCount = pending.count { MediaSortPolicy.isAnomalous(it.media, nowMs) }
            onLog("HTTPS ③ 去重完成: 跳过 $skippedFiles，待传 ${pending.size}（时间异常 $anomalyCount 条置底）")
            if (pending.isNotEmpty()) {
                val headPreview = pending.take(3).joinToString { it.media.name }
                val tailPreview = pending.takeLast(2).joinToString { it.media.name }
                TransferLog.i(
                    TAG,
                    "🔢 排序自检: 共 ${pending.size} 项, 队首=[$headPreview], 队尾=[$tailPreview]"
                )
            }
            // 自动备份：提前剔除本地已损坏或缺失的文件
            if (!isManual && pending.isNotEmpty()) {
                val pendingIter = pending.iterator()
                var rejected = 0
                while (pendingIter.hasNext()) {
                    val item = pendingIter.next()
                    val v = LocalMediaFileGuard.validate(appContext, item.media)
                    if (!v.ok) {
                        pendingIter.remove()
                        rejected++
                        TransferLog.w(
                            TAG,
                            "auto skip damaged ${item.media.name}: reason=${v.reason} " +
                                "expected=${item.media.size} actual=${v.actualSize}"
                        )
                    }
                }
                if (rejected > 0) {
                    onLog(
                        "HTTPS ③ 自动备份跳过损坏 $rejected，待传 ${pending.size}"
                    )
                }
            }
        }
        // Depending on the pending count, the benchmark is either abandoned as skip now or waited
        // on for the rest of its 5 s budget.
        if (BackupMetricRules.shouldAbortBenchmarkAfterDedupe(pending.size)) {
            skipBenchmarkAfterDedupe()
        } else {
            waitForPreBackupBenchmark()
        }
        // Republishes the benchmark snapshot with the values just settled.
        syncBenchmarkReportSnapshot(pcDeviceId)
        if (cancelled.get()) {
            return finishBatch(Result(success = false, paused = true, message = "PAUSED", endReason = END_CANCEL, durationMs = elapsed(t0), errorCode = ERR_USER_CANCEL))
        }

        // Durations for exits from the batchStart stage are measured from here rather than from
        // t0.
        val tBatch0 = SystemClock.elapsedRealtime()
        // 全部本机媒体（含已去重），带快照子路径
        val batchMediaManifest = ArrayList<Map<String, Any>>(photos.size + videos.size)
        photos.forEach { m ->
            batchMediaManifest.add(mutableMapOf<String, Any>(
                "fileName" to m.name,
                "fileSize" to m.size,
                "mediaType" to "photo",
                "subPath" to snapshotSubPath(m, "photo")
            ).apply { if (m.sourceMtime > 0) this["mtime"] = m.sourceMtime })
        }
        videos.forEach { v ->
            batchMediaManifest.add(mutableMapOf<String, Any>(
                "fileName" to v.name,
                "fileSize" to v.size,
                "mediaType" to "video",
                "subPath" to snapshotSubPath(v, "video")
            ).apply { if (v.sourceMtime > 0) this["mtime"] = v.sourceMtime })
        }
        val batchTotalFiles = pending.size
        // Denominator for byte-based progress and the attemptedBytes of the result.
        val batchTotalSize = pending.sumOf { it.media.size }

        val funnelPendingPhotos = pending.count { it.mediaType == "photo" }
        val funnelPendingVideos = pending.count { it.mediaType == "video" }

        // 本批待传文件
        val batchFiles = ArrayList<Map<String, Any>>(pending.size)
        pending.forEach { item ->
            batchFiles.add(mutableMapOf<String, Any>(
                "fileName" to item.media.name,
                "fileSize" to item.media.size,
                "mediaType" to item.mediaType
            ).apply { if (item.media.sourceMtime > 0) this["mtime"] = item.media.sourceMtime })
        }

        // Exceptions from the reporting callback are caught and logged, so a failing callback does
        // not stop the backup.
        if (onFunnelStart != null) {
            try {
                onFunnelStart(
                    pending.size,
                    batchTotalSize,
                    funnelPendingPhotos,
                    funnelPendingVideos
                )
            } catch (e: Throwable) {
                TransferLog.w(TAG, "onFunnelStart failed: ${e.message}")
            }
        }
        // Set before batchStart is sent, so every exit from here on reports with funnelStarted
        // true.
        funnelStarted.set(true)
        onLog("HTTPS ④ batchStart files=${pending.size} size=$batchTotalSize")
        // Waits up to BATCH_TIMEOUT_SEC; with no reply the result is a failure with error
        // "timeout" and httpCode 0, which falls through to the non-fatal branch below.
        val bsRes = awaitBatchStart(pcDeviceId, backupId, batchTotalFiles, batchTotalSize, batchFiles, batchMediaManifest)
        TransferBackupReportEnv.setPcWifiBand(bsRes.wifiBand)
        // A cancel during batchStart still closes the batch on the PC: 0 successes, every pending
        // file failed, and the funnel reason computed with paused=true.
        if (cancelled.get()) {
            awaitBatchComplete(
                pcDeviceId, backupId, 0, pending.size, 0L, elapsed(tBatch0),
                funnelReasonForBatchComplete(pending.size, paused = true)
            )
            return finishBatch(Result(
                success = false,
                paused = true,
                pendingFiles = pending.size,
                attemptedBytes = batchTotalSize,
                durationMs = elapsed(tBatch0),
                message = "PAUSED",
                endReason = END_CANCEL,
                errorCode = ERR_USER_CANCEL,
                pendingPhotos = funnelPendingPhotos,
                pendingVideos = funnelPendingVideos
            ))
        }
        // A 403 means the PC rejected the device, so the batch ends before any upload with the
        // auth sub-reason.
        if (!bsRes.success && bsRes.httpCode == 403) {
            return finishBatch(Result(
                success = false,
                endReason = END_ERROR,
                errorCode = ERR_PC_AUTH,
                message = "PC 校验失败，请重新配对",
                durationMs = elapsed(tBatch0),
                reportHttpCode = 403,
                reportErrorMsg = bsRes.error ?: "",
                reportSubReason = "pc_https.auth_fail",
                pendingFiles = pending.size,
                attemptedBytes = batchTotalSize,
                pendingPhotos = funnelPendingPhotos,
                pendingVideos = funnelPendingVideos
            ))
        }
        // Disk full is detected from 507, from the manager's own predicate, or from "disk" or
        // "storage" anywhere in the error text, ignoring case.
        if (!bsRes.success && (
                bsRes.httpCode == 507 || HttpsUploadManager.isPcDiskFullError(bsRes.error) ||
                    (bsRes.error ?: "").contains("disk", ignoreCase = true) ||
                    (bsRes.error ?: "").contains("storage", ignoreCase = true))
        ) {
            return finishBatch(Result(
                success = false,
                endReason = END_ERROR,
                errorCode = ERR_PC_DISK_FULL,
                message = "PC_DISK_FULL",
                durationMs = elapsed(tBatch0),
                reportHttpCode = bsRes.httpCode,
                reportErrorMsg = bsRes.error ?: "",
                reportSubReason = "pc_https.disk_full",
                pendingFiles = pending.size,
                attemptedBytes = batchTotalSize,
                pendingPhotos = funnelPendingPhotos,
                pendingVideos = funnelPendingVideos
            ))
        }
        // Any other failure, a timeout included, is logged and the upload proceeds.
        if (!bsRes.success) {
            onLog("HTTPS ④ batchStart 非致命失败: ${bsRes.error}，继续上传")
        }

        // The durations of all later results are measured from here.
        val tUpload0 = SystemClock.elapsedRealtime()
        // Background time is counted only from the upload stage onward; time spent in the
        // background during earlier stages is not included.
        startBackgroundTracking()

        // With nothing to send, the batch completes as 0/0 and reports success. No sampler exists
        // yet, so finishBatch sends no speed-quality event.
        if (pending.isEmpty()) {
            awaitBatchComplete(pcDeviceId, backupId, 0, 0, 0L, elapsed(tUpload0))
            onProgress(BackupProgressInfo(100.0, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, "", 0L))
            return finishBatch(Result(
                success = true,
                successFiles = 0,
                failedFiles = 0,
                skippedFiles = skippedFiles,
                skippedBytes = skippedBytes,
                pendingFiles = 0,
                totalBytes = 0,
                attemptedBytes = 0,
                retryableFailures = 0,
                nonRetryableFailures = 0,
                durationMs = elapsed(tUpload0),
                message = "所有文件已备份，无需传输",
                endReason = END_SUCCESS,
                errorCode = ERR_NONE,
                networkAborted = false
            ))
        }

        // Example: a benchmark settled at 12,000 ms and uploads starting at 15,500 ms gives 3.5 s.
        benchmarkAgeSec = if (preBenchmarkSettledAtMs > 0L) {
            (tUpload0 - preBenchmarkSettledAtMs).coerceAtLeast(0L) / 1000.0
        } else {
            -1.0
        }
        // The sampler is seeded with the benchmark speed, then stored in the field so the upload
        // callbacks, cancel() and the binder can reach it.
        TransferSpeedSampler(preBenchmarkMBps).also {
            it.start()
            speedSampler = it
        }
        ProcessStateProbe(appContext).also {
            it.start()
            processStateProbe = it
        }
        onLog("HTTPS ⑤ 开始直传: ${pending.size} 个文件（并发≤$MAX_CONCURRENT）")

        // The counters are updated from upload callbacks on other threads, hence atomics; updates
        // that must agree with one another are also made under speedCursorLock.
        val successCount = AtomicInteger(0)
        val failCount = AtomicInteger(0)
        val damagedCount = AtomicInteger(0)
        val successPhotos = AtomicInteger(0)
        val successVideos = AtomicInteger(0)
        val successSum = AtomicLong(0L)
        // Always the sum of inFlightPerFile, recomputed on each progress or completion callback.
        val inFlightBytes = AtomicLong(0L)
        /** 失败文件已发送（或本地拒传）的字节，计入测速与进度。 */
        val failedBytesSum = AtomicLong(0L)
        val retryableFailures = AtomicInteger(0)
        val nonRetryableFailures = AtomicInteger(0)
        // Counts finished items, uploads and pre-upload rejections alike; it drives the file count
        // in progress.
        val completed = AtomicInteger(0)
        /** 按 fileId 记录每个在传文件的已发送字节。 */
        val inFlightPerFile = ConcurrentHashMap<String, Long>()
        /** 客户端已确认上传成功的去重键。 */
        val clientConfirmedKeys = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
        val semaphore = Semaphore(MAX_CONCURRENT)
        // Each pending item must count down exactly once: in the rejection branch, in its upload
        // completion callback, or in the loop below for items never started.
        val doneLatch = CountDownLatch(pending.size)

        // The monitor's callbacks feed this run's state: unreachable aborts the run, the success
        // and fail-streak-start callbacks go to the binder, stalls add to the jitter stats, and
        // the last callback stores the disconnect-confirm time.
        val monitor = HttpsHealthMonitor(
            https,
            pcDeviceId,
            {
                // compareAndSet makes repeated unreachable reports freeze the sampler and cancel
                // the uploads only once.
                if (aborted.compareAndSet(false, true)) {
                    TransferLog.w(TAG, "health monitor: PC unreachable, abort all uploads")
                    onLog("HTTPS PC 不可达，已中断本次传输")
                    freezeSpeedSamplersForTeardown()
                    https.cancelAllUploads()
                }
            },
            onLog,
            { outcome: HealthStreakTracker.SuccessResult -> confirmWindowBinder.onHealthSuccess(outcome) },
            { confirmWindowBinder.onHealthFailStreakStart() },
            { stallMs ->
                healthJitterCount.incrementAndGet()
                // Non-positive stall durations count as an event but add no time.
                if (stallMs > 0) healthJitterMs.addAndGet(stallMs)
            },
            { elapsedMs -> disconnectConfirmMs.set(elapsedMs) }
        ).also { monitorRef ->
            healthMonitor = monitorRef
            monitorRef.start()
        }

        val lastEmitMs = AtomicLong(0L)
        // Unless forced, emits at most once per PROGRESS_MIN_INTERVAL_MS. The percent is based on
        // bytes (success + failed + in-flight) and capped at 99.9, so 100 appears only in the
        // final progress call; e.g. 30 MB of 120 MB gives 25.0, and with a total size of 0, 3 of 4
        // files gives 75.0.
        fun emitProgress(currentFileName: String, force: Boolean = false) {
            val now = SystemClock.elapsedRealtime()
            val previous = lastEmitMs.get()
            if (!force) {
                if (now - previous < PROGRESS_MIN_INTERVAL_MS) return
                // When two threads pass the interval check together, only the one that wins the
                // compareAndSet emits.
                if (!lastEmitMs.compareAndSet(previous, now)) return
            } else {
                // Forced emits, used for each completion and rejection, always go through and
                // restart the interval.
                lastEmitMs.set(now)
            }
            val total = pending.size
            // Clamped because the count of finished items must never show more than the total.
            val done = completed.get().coerceAtMost(total)
            val completedBytes = successSum.get()
            val totalSentEmit = completedBytes + failedBytesSum.get() + inFlightBytes.get()
            val percentComplete = when {
                batchTotalSize > 0L -> (totalSentEmit * 100.0 / batchTotalSize).coerceIn(0.0, 99.9)
                total > 0 -> (done * 100.0 / total).coerceIn(0.0, 99.9)
                else -> 0.0
            }
            onProgress(
                BackupProgressInfo(
                    percentComplete,
                    done.toLong(),
                    total.toLong(),
                    totalSentEmit.coerceAtMost(batchTotalSize),
                    batchTotalSize,
                    0L,
                    0L,
                    0L,
                    0L,
                    completedBytes,
                    0L,
                    currentFileName,
                    failCount.get().toLong()
                )
            )
        }

        // Used after the loop to count down the latch for items that were never started.
        var startedUploads = 0
        var rejectedUploads = 0
        try {
            for (item in pending) {
                // Checked before validation, so no new file is validated or started once any stop
                // flag is set.
                if (cancelled.get() || aborted.get() || pcDiskFull.get()) break
                val media = item.media

                // 上传前源文件校验
                val guard = LocalMediaFileGuard.validate(appContext, media)
                if (!guard.ok) {
                    rejectedUploads++
                    val rejectedBytes = media.size.coerceAtLeast(0L)
                    // A rejected file's full size goes into failedBytesSum so progress still moves
                    // past it; it counts as failed, damaged and non-retryable.
                    synchronized(speedCursorLock) {
                        failedBytesSum.addAndGet(rejectedBytes)
                        failCount.incrementAndGet()
                        damagedCount.incrementAndGet()
                        nonRetryableFailures.incrementAndGet()
                        // Only the first failure message is kept here, using the wording
                        // inferPutSubReason maps to media.local_size_mismatch or
                        // media.local_missing.
                        if (lastFailMsg.isEmpty()) {
                            lastFailMsg = if (guard.reason == LocalMediaFileGuard.Reason.SIZE_MISMATCH) {
                                "local size mismatch"
                            } else {
                                "local file missing"
                            }
                        }
                    }
                    TransferLog.w(
                        TAG,
                        "pre-upload reject ${media.name}: reason=${guard.reason} " +
                            "expected=${media.size} actual=${guard.actualSize}"
                    )
                    // A rejected item finishes immediately without taking a semaphore permit.
                    completed.incrementAndGet()
                    emitProgress(media.name, true)
                    doneLatch.countDown()
                    continue
                }

                // Blocks while MAX_CONCURRENT uploads are in flight; the permit is released in the
                // completion callback.
                semaphore.acquire()
                // Re-checked because the thread may have blocked in acquire while a cancel, abort
                // or disk-full stop happened; the permit just taken is given back before leaving
                // the loop.
                if (cancelled.get() || aborted.get() || pcDiskFull.get()) {
                    semaphore.release()
                    break
                }
                // The file id keys inFlightPerFile; when the media id is blank, the file name is
                // used instead.
                val fileId = media.id.ifBlank { media.name }
                // Every upload gets a fresh random upload id.
                val uploadIdPre = UUID.randomUUID().toString()
                val subPathSnapshotPre = snapshotSubPath(media, item.mediaType)
                startedUploads++
                https.uploadContent(
                    pcDeviceId,
                    media.absolutePath.takeIf { it.isNotBlank() },
                    media.uri,
                    fileId,
                    media.name,
                    media.size,
                    null,
                    uploadIdPre,
                    subPathSnapshotPre,
                    null,
                    false,
                    media.sourceMtime,
                    { sentFileId, sent, _ ->
                        synchronized(speedCursorLock) {
                            inFlightPerFile[sentFileId] = sent
                            val inFlight = inFlightPerFile.values.sumOf { it }
                            inFlightBytes.set(inFlight)
                            speedSampler?.updateBytesSent(successSum.get() + failedBytesSum.get() + inFlight)
                        }
                        emitProgress(media.name)
                    }
                ) { ok, httpCode, err ->
                    synchronized(speedCursorLock) {
                        val finalSent = inFlightPerFile.remove(fileId) ?: 0L
                        val inFlight = inFlightPerFile.values.sumOf { it }
                        inFlightBytes.set(inFlight)
                        if (ok) {
                            clientConfirmedKeys.add(dedupeKey(mediaRelPath(media, item.mediaType), media.size))
                            successCount.incrementAndGet()
                            // Successes add the full media size, not the bytes reported sent.
                            successSum.addAndGet(media.size)
                            if (item.mediaType == "video") successVideos.incrementAndGet()
                            else successPhotos.incrementAndGet()
                        } else {
                            // Failed bytes are clamped to 0..size, so an over-reported or negative
                            // count cannot push progress past the file.
                            failedBytesSum.addAndGet(finalSent.coerceIn(0L, media.size))
                            // -3：主动取消，不计入失败
                            if (httpCode != -3) {
                                failCount.incrementAndGet()
                                if (isRetryableUploadFailure(httpCode)) {
                                    retryableFailures.incrementAndGet()
                                } else {
                                    nonRetryableFailures.incrementAndGet()
                                }
                                // Only positive codes overwrite the stored code, and each
                                // non-blank error replaces the message; unlike the rejection
                                // branch, the latest upload failure wins.
                                if (httpCode > 0) lastFailHttpCode = httpCode
                                if (!err.isNullOrBlank()) lastFailMsg = err
                                TransferLog.w(TAG, "upload fail ${media.name}: code=$httpCode err=$err")
                            }
                        }
                        speedSampler?.updateBytesSent(successSum.get() + failedBytesSum.get() + inFlight)
                    }
                    // Checked outside the lock; compareAndSet ensures only the first disk-full
                    // failure cancels all uploads, and the loop then stops on pcDiskFull.
                    if (!ok && HttpsUploadManager.isPcDiskFullError(err)) {
                        if (pcDiskFull.compareAndSet(false, true)) {
                            TransferLog.w(TAG, "PC disk full detected on ${media.name}, cancel all uploads")
                            https.cancelAllUploads()
                        }
                    }
                    // The latch is counted down last, so when run() wakes after the wait, this
                    // callback's counter updates are already visible to it.
                    completed.incrementAndGet()
                    emitProgress(media.name, true)
                    semaphore.release()
                    doneLatch.countDown()
                }
            }

            // 未发起的文件直接计为完成，避免等待
            val remaining = pending.size - startedUploads - rejectedUploads
            repeat(remaining) { doneLatch.countDown() }

            try {
                // 600 s per started upload, capped at 3600 s: 1 start waits up to 600 s, 7 starts
                // wait up to 3600 s; with nothing started the latch is already at zero and the
                // wait returns at once.
                val waitSec = startedUploads.coerceAtLeast(1) * UPLOAD_TIMEOUT_SEC
                doneLatch.await(waitSec.coerceAtMost(3600L), TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                // After an interruption the run continues with whatever the counters hold at that
                // moment.
                TransferLog.w(TAG, "upload await interrupted: ${e.message}")
            }
        } finally {
            // Runs even if the loop throws. The open health streak is recorded before the monitor
            // stops, and the field is cleared so a later cancel() no longer reaches the monitor.
            recordOpenHealthStreakAsAbort()
            monitor.stop()
            monitor.shutdown()
            healthMonitor = null
        }

        val durationMs = elapsed(tUpload0)
        var successFiles = successCount.get()
        val failedFiles = failCount.get()
        val damagedFiles = damagedCount.get()
        var successBytes = successSum.get()
        var photoCount = successPhotos.get()
        var videoCount = successVideos.get()

        // A health abort wins only without a user cancel; batchComplete is sent without waiting
        // for a reply, and failures for the PC are taken as pending minus successes.
        if (aborted.get() && !cancelled.get()) {
            val failedForPc = remainderFailed(pending.size, successFiles)
            TransferLog.w(
                TAG,
                "aborted by health monitor: ok=$successFiles rawFail=$failedFiles " +
                    "failedForPc=$failedForPc bytes=$successBytes durationMs=$durationMs"
            )
            notifyBatchCompleteAsync(
                pcDeviceId, backupId, successFiles, failedForPc, successBytes, durationMs,
                funnelReasonForBatchComplete(failedForPc)
            )
            return finishBatch(Result(
                success = false,
                networkAborted = true,
                successFiles = successFiles,
                failedFiles = failedFiles,
                skippedFiles = skippedFiles,
                damagedFiles = damagedFiles,
                skippedBytes = skippedBytes,
                pendingFiles = pending.size,
                totalBytes = successBytes,
                attemptedBytes = batchTotalSize,
                retryableFailures = retryableFailures.get(),
                nonRetryableFailures = nonRetryableFailures.get(),
                durationMs = durationMs,
                message = "PC 不可达，传输已中断",
                successPhotoCount = successPhotos.get(),
                successVideoCount = successVideos.get(),
                endReason = END_DISCONNECT,
                errorCode = ERR_CONNECTION_LOST,
                reportHttpCode = lastFailHttpCode,
                reportErrorMsg = if (lastFailMsg.isBlank()) "health monitor abort" else lastFailMsg,
                reportSubReason = "pc_https.health_abort",
                pendingPhotos = funnelPendingPhotos,
                pendingVideos = funnelPendingVideos
            ))
        }

        // After a cancel or disk-full stop with uploads started, the run waits for the PC to go
        // quiet and then fetches the manifest again. The reconciler receives the pending keys, the
        // PC's keys, the client-confirmed keys and the client counts, and its result replaces the
        // success counts; the drained flag is only logged.
        if ((cancelled.get() || pcDiskFull.get()) && startedUploads > 0) {
            val drained = waitForPcUploadsToSettle(pcDeviceId)
            val manifestAfterStop = awaitManifest(
                pcDeviceId,
                POST_CANCEL_MANIFEST_TIMEOUT_SEC
            )
            if (manifestAfterStop.isSuccess) {
                val clientCounts = CancelledUploadManifestReconciler.Counts(
                    successFiles,
                    successBytes,
                    photoCount,
                    videoCount
                )
                val reconciled = CancelledUploadManifestReconciler.reconcile(
                    pending.map { item ->
                        CancelledUploadManifestReconciler.PendingFile(
                            dedupeKey(mediaRelPath(item.media, item.mediaType), item.media.size),
                            item.media.size,
                            item.mediaType == "video"
                        )
                    },
                    manifestAfterStop.getOrNull().orEmpty().toHashSet(),
                    clientConfirmedKeys.toHashSet(),
                    clientCounts
                )
                successFiles = reconciled.files
                successBytes = reconciled.bytes
                photoCount = reconciled.photos
                videoCount = reconciled.videos
                TransferLog.i(
                    TAG,
                    "post-cancel manifest reconciled drained=$drained " +
                        "client=${clientCounts.files}/${clientCounts.bytes} " +
                        "pc=$successFiles/$successBytes"
                )
            } else {
                // If the manifest cannot be fetched, the client-side counts are reported
                // unchanged.
                TransferLog.w(
                    TAG,
                    "post-cancel manifest failed, keep client counts: ${manifestAfterStop.exceptionOrNull()?.message}"
                )
            }
        }

        // The PC is told pending minus the possibly reconciled successes, while the raw failure
        // counter is only logged here and kept in the Result.
        val failedForPc = remainderFailed(pending.size, successFiles)
        onLog("HTTPS ⑥ batchComplete success=$successFiles failed=$failedForPc rawFail=$failedFiles bytes=$successBytes")
        // The cancel, disk-full and normal endings all wait here for the batchComplete reply.
        val batchComplete = awaitBatchComplete(
            pcDeviceId, backupId, successFiles, failedForPc, successBytes, durationMs,
            funnelReasonForBatchComplete(failedForPc)
        )

        // Disk full without a user cancel ends as an error; if both happened, the cancel branch
        // below takes over.
        if (pcDiskFull.get() && !cancelled.get()) {
            TransferLog.w(
                TAG,
                "ended by PC disk full: ok=$successFiles rawFail=$failedFiles bytes=$successBytes"
            )
            return finishBatch(Result(
                success = false,
                successFiles = successFiles,
                failedFiles = failedFiles,
                skippedFiles = skippedFiles,
                damagedFiles = damagedFiles,
                skippedBytes = skippedBytes,
                pendingFiles = pending.size,
                totalBytes = successBytes,
                attemptedBytes = batchTotalSize,
                retryableFailures = retryableFailures.get(),
                nonRetryableFailures = nonRetryableFailures.get(),
                durationMs = durationMs,
                message = "PC_DISK_FULL",
                successPhotoCount = photoCount,
                successVideoCount = videoCount,
                endReason = END_ERROR,
                errorCode = ERR_PC_DISK_FULL,
                reportHttpCode = lastFailHttpCode,
                reportErrorMsg = if (lastFailMsg.isBlank()) "insufficient_space" else lastFailMsg,
                reportSubReason = "pc_https.disk_full",
                pendingPhotos = funnelPendingPhotos,
                pendingVideos = funnelPendingVideos
            ))
        }

        // Reached after a user cancel, including one that coincided with disk full.
        if (cancelled.get()) {
            return finishBatch(Result(
                success = false,
                paused = true,
                successFiles = successFiles,
                failedFiles = failedFiles,
                skippedFiles = skippedFiles,
                damagedFiles = damagedFiles,
                skippedBytes = skippedBytes,
                pendingFiles = pending.size,
                totalBytes = successBytes,
                attemptedBytes = batchTotalSize,
                retryableFailures = retryableFailures.get(),
                nonRetryableFailures = nonRetryableFailures.get(),
                durationMs = durationMs,
                message = "PAUSED",
                endReason = END_CANCEL,
                errorCode = ERR_USER_CANCEL,
                successPhotoCount = photoCount,
                successVideoCount = videoCount
            ))
        }

        // Cancelled uploads (code -3) never raise failCount, so only real failures and local
        // rejections make allOk false.
        val allOk = failedFiles == 0
        // Byte-based when sizes are known, e.g. 90 MB of 120 MB gives 75.0; otherwise file-based;
        // always capped below 100 unless everything succeeded.
        val percentDone = when {
            allOk -> 100.0
            batchTotalSize > 0L -> (successBytes * 100.0 / batchTotalSize).coerceIn(0.0, 99.9)
            pending.isNotEmpty() -> ((successFiles + failedFiles) * 100.0 / pending.size).coerceIn(0.0, 99.9)
            else -> 100.0
        }
        onProgress(
            BackupProgressInfo(
                percentDone,
                (successFiles + failedFiles).coerceAtMost(pending.size).toLong(),
                pending.size.toLong(),
                successBytes.coerceAtMost(batchTotalSize),
                batchTotalSize,
                0L,
                0L,
                0L,
                0L,
                successBytes,
                0L,
                "",
                failedFiles.toLong()
            )
        )

        val message = when {
            allOk && failedFiles == 0 -> {
                // A format override, when present, receives the success count as its only
                // argument.
                val override = BackupCompleteNotifier.getCompleteContentFormatOverride()
                if (override != null) String.format(override, successFiles)
                else "$successFiles 个文件已传输至电脑"
            }
            allOk -> "$successFiles 个文件已传输至电脑，$failedFiles 个文件传输失败"
            else -> "HTTPS 备份失败: 成功 $successFiles / 失败 $failedFiles"
        }

        // The sub-reason comes from the last upload failure; an empty one with a failed
        // batchComplete falls back to batch_complete_fail below.
        val perfSubReason = if (allOk) "" else inferPutSubReason(lastFailHttpCode, lastFailMsg)
        // 无 PUT 子原因但 batchComplete 失败时，归因为 batch_complete_fail
        val finishSubReason = when {
            allOk -> ""
            perfSubReason.isNotBlank() -> perfSubReason
            !batchComplete.ok -> "pc_https.batch_complete_fail"
            else -> ""
        }
        // The reported code is chosen in priority order: the last upload failure code, then 0 if
        // batchComplete succeeded, then batchComplete's own code.
        val finishHttpCode = when {
            lastFailHttpCode > 0 -> lastFailHttpCode
            batchComplete.ok -> 0
            batchComplete.httpCode > 0 -> batchComplete.httpCode
            else -> 0
        }
        // The stored failure message takes priority; batchComplete's error is used only when there
        // is no message, some file failed and batchComplete failed.
        val finishErrorMsg = when {
            lastFailMsg.isNotBlank() -> lastFailMsg
            allOk -> lastFailMsg
            batchComplete.ok -> lastFailMsg
            else -> batchComplete.error ?: ""
        }
        TransferLog.i(
            TAG,
            "done success=$allOk ok=$successFiles fail=$failedFiles damaged=$damagedFiles skipped=$skippedFiles " +
                "bytes=$successBytes durationMs=$durationMs completeOk=${batchComplete.ok} sub=$finishSubReason"
        )
        // This is the normal ending: success is true only with zero failures, and the reported
        // code, message and sub-reason are the ones resolved above.
        return finishBatch(
            Result(
                success = allOk,
                paused = false,
                successFiles = successFiles,
                failedFiles = failedFiles,
                skippedFiles = skippedFiles,
                damagedFiles = damagedFiles,
                skippedBytes = skippedBytes,
                pendingFiles = pending.size,
                totalBytes = successBytes,
                attemptedBytes = batchTotalSize,
                retryableFailures = retryableFailures.get(),
                nonRetryableFailures = nonRetryableFailures.get(),
                durationMs = durationMs,
                message = message,
                successPhotoCount = successPhotos.get(),
                successVideoCount = successVideos.get(),
                endReason = if (allOk) END_SUCCESS else END_ERROR,
                errorCode = if (allOk) ERR_NONE else ERR_PARTIAL_UPLOAD,
                reportHttpCode = finishHttpCode,
                reportErrorMsg = finishErrorMsg,
                reportSubReason = finishSubReason,
                pendingPhotos = funnelPendingPhotos,
                pendingVideos = funnelPendingVideos
            )
        )
    }

    /**
     * Pushes the three current benchmark values to the upload manager for this device; finishBatch
     * clears them again at the end of the batch.
     */
    private fun syncBenchmarkReportSnapshot(pcDeviceId: String) {
        https.setBenchmarkReportSnapshot(
            pcDeviceId,
            HttpsUploadManager.BenchmarkReportSnapshot(
                preBenchmarkMBps,
                preBenchmarkServerMBps,
                preBenchmarkStatus
            )
        )
    }

    /**
     * The callback settles the benchmark only if no other path has done so first. A plain failure
     * reports 0.0 client speed, a timeout keeps its partial client speed, and only a success gives
     * a server speed.
     */
    private fun startPreBackupBenchmark(pcDeviceId: String) {
        preBenchmarkStatus = "pending"
        preBenchmarkHandle = https.startBenchmark(
            pcDeviceId,
            PRE_BENCHMARK_SIZE_BYTES,
            PRE_BENCHMARK_PARALLELISM,
            PRE_BENCHMARK_TIMEOUT_MS
        ) { result ->
            synchronized(preBenchmarkLock) {
                if (preBenchmarkSettled.get()) return@synchronized
                preBenchmarkSettled.set(true)
                // 失败且未超时上报 0.0，由 status 区分
                preBenchmarkMBps = if (!result.success && !result.timedOut) 0.0 else result.clientSpeedMBps
                preBenchmarkServerMBps = if (result.success) result.serverSpeedMBps else -1.0
                preBenchmarkSec = when {
                    // A timeout always reports the full budget, 5.0 s, whatever elapsed time the
                    // result carries.
                    result.timedOut -> PRE_BENCHMARK_TIMEOUT_MS / 1_000.0
                    else -> result.elapsedSec.coerceAtLeast(0.0)
                }
                preBenchmarkStatus = when {
                    result.success -> "success"
                    result.timedOut -> "timeout"
                    else -> "fail"
                }
                preBenchmarkSettledAtMs = SystemClock.elapsedRealtime()
                preBenchmarkDone.countDown()
            }
        }
        // With no handle returned, the benchmark is marked skip at once, so nothing later waits on
        // it.
        if (preBenchmarkHandle == null) {
            synchronized(preBenchmarkLock) {
                if (preBenchmarkSettled.compareAndSet(false, true)) {
                    preBenchmarkStatus = "skip"
                    preBenchmarkSettledAtMs = SystemClock.elapsedRealtime()
                    preBenchmarkDone.countDown()
                }
            }
        }
    }

    /** 在 5s 预算内等待基准测速；仍未结算则按已发送字节记为 timeout 并取消。 */
    private fun waitForPreBackupBenchmark() {
        val handle = preBenchmarkHandle
        val settled = preBenchmarkSettled.get()
        if (!settled && handle != null) {
            val remaining = (PRE_BENCHMARK_TIMEOUT_MS - handle.elapsedMs()).coerceAtLeast(0L)
            if (remaining > 0L) {
                try {
                    preBenchmarkDone.await(remaining, TimeUnit.MILLISECONDS)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag that the await cleared, so callers can still see
                    // it.
                    Thread.currentThread().interrupt()
                    TransferLog.w(TAG, "benchmark await interrupted: ${e.message}")
                }
            }
        }
        // If the benchmark is still unsettled, a partial speed is derived from the bytes sent over
        // the full 5 s budget, the result is marked timeout, and the benchmark is cancelled.
        synchronized(preBenchmarkLock) {
            if (preBenchmarkSettled.compareAndSet(false, true)) {
                val sentBytes = handle?.sentBytes() ?: 0L
                preBenchmarkMBps = BackupMetricRules.partialBenchmarkSpeedMBps(
                    sentBytes,
                    PRE_BENCHMARK_TIMEOUT_MS
                )
                preBenchmarkServerMBps = -1.0
                preBenchmarkSec = PRE_BENCHMARK_TIMEOUT_MS / 1_000.0
                preBenchmarkStatus = "timeout"
                preBenchmarkSettledAtMs = SystemClock.elapsedRealtime()
                handle?.cancel()
                preBenchmarkDone.countDown()
                TransferLog.w(
                    TAG,
                    "benchmark aggregate timeout streams=$PRE_BENCHMARK_PARALLELISM sentBytes=$sentBytes"
                )
            }
            // The handle is dropped in every case, whether the benchmark settled normally or timed
            // out.
            preBenchmarkHandle = null
        }
    }

    /** 去重后无需测速：直接记为 skip 并取消进行中的测速。 */
    private fun skipBenchmarkAfterDedupe() {
        // Unlike the other settle paths, this one does not check preBenchmarkSettled, so a
        // benchmark that already finished is overwritten with skip and zero speeds.
        synchronized(preBenchmarkLock) {
            preBenchmarkSettled.set(true)
            preBenchmarkMBps = 0.0
            preBenchmarkServerMBps = -1.0
            preBenchmarkSec = 0.0
            preBenchmarkStatus = "skip"
            preBenchmarkSettledAtMs = SystemClock.elapsedRealtime()
            preBenchmarkHandle?.cancel()
            preBenchmarkHandle = null
            preBenchmarkDone.countDown()
        }
        TransferLog.i(TAG, "benchmark skip after dedupe")
    }

    /**
     * If the app is already in the background when uploads start, a background period opens
     * immediately.
     */
    private fun startBackgroundTracking() {
        synchronized(backgroundLock) {
            backgroundTracking = true
            backgroundEnteredAtMs =
                if (RemoteTransferImpl.isAppInBackground()) SystemClock.elapsedRealtime() else -1L
        }
    }

    /**
     * Closes any open period, stops tracking and returns the total in seconds, e.g. 4,500 ms gives
     * 4.5.
     */
    private fun stopBackgroundTrackingAndGetSec(): Double = synchronized(backgroundLock) {
        settleCurrentBackgroundPeriodLocked()
        backgroundTracking = false
        totalBackgroundMs / 1_000.0
    }

    private fun resetBackgroundTracking() {
        synchronized(backgroundLock) {
            backgroundTracking = false
            backgroundEnteredAtMs = -1L
            totalBackgroundMs = 0L
        }
    }

    /**
     * The caller must hold backgroundLock; this does nothing when not tracking or while in the
     * foreground, and the open period is closed so it cannot be counted twice.
     */
    private fun settleCurrentBackgroundPeriodLocked() {
        if (!backgroundTracking || backgroundEnteredAtMs < 0) return
        val now = SystemClock.elapsedRealtime()
        totalBackgroundMs += (now - backgroundEnteredAtMs).coerceAtLeast(0L)
        backgroundEnteredAtMs = -1L
    }

    /**
     * Clears every health stat, so the reports of each run cover only that run.
     */
    private fun resetHealthStats() {
        healthJitterCount.set(0)
        healthJitterMs.set(0L)
        healthAbortFailCount.set(0)
        healthAbortFailMs.set(0L)
        disconnectConfirmMs.set(0L)
    }

    /** 记录尚未闭合的健康检查失败连续段，并通知确认窗口拆除。 */
    private fun recordOpenHealthStreakAsAbort() {
        healthMonitor?.takeOpenStreak()?.let { s ->
            healthAbortFailCount.set(s.failCount)
            healthAbortFailMs.set(s.elapsedMs)
        }
        confirmWindowBinder.onTeardown(aborted.get())
    }

    /** 拆除前冻结测速采样。 */
    private fun freezeSpeedSamplersForTeardown() {
        // Freezing the sampler is a no-op when no sampler exists, which is the case before the
        // upload stage.
        speedSampler?.freeze()
    }

    /** 批次收尾：停止采样与探针，上报批次汇总与速度质量事件，并补齐平均速度。 */
    private fun finishBatch(result: Result): Result {
        val sampler = speedSampler
        speedSampler = null
        val samplerResult = sampler?.stop()
        val probe = processStateProbe
        processStateProbe = null
        val stateProbeSnapshot = probe?.stop().orEmpty()
        val speedMBps = if (result.speedMBps > 0.0) result.speedMBps else calcSpeedMBps(result.totalBytes, result.durationMs)
        val funnelAttempted = result.pendingFiles.coerceAtLeast(result.successFiles + result.failedFiles)
        val funnelRetryable = result.retryableFailures
        val funnelNonRetryable = if (
            (result.nonRetryableFailures + funnelRetryable) == result.failedFiles
        ) {
            result.nonRetryableFailures
        } else {
            (result.failedFiles - funnelRetryable).coerceAtLeast(0)
        }

        if (BackupMetricRules.shouldReportBatchSummary(
                funnelStarted.get(),
                result.paused,
                endedByMobileUser.get()
            )
        ) {
            val backgroundSec = stopBackgroundTrackingAndGetSec()
            TransferReport.report(
                "tf_proto_https_upload_batch_summary",
                mapOf(
                    "dimension" to TransferEvents.dimOf(
                        "endReason" to result.endReason,
                        "attempted" to funnelAttempted,
                        "succeeded" to result.successFiles,
                        "failed" to result.failedFiles,
                        "retryable" to funnelRetryable,
                        "nonRetryable" to funnelNonRetryable,
                        "totalBytes" to result.totalBytes,
                        "attemptedBytes" to result.attemptedBytes,
                        "durationMs" to result.durationMs,
                        "avgSpeedMBps" to String.format(java.util.Locale.US, "%.4f", speedMBps),
                        "errorCode" to result.errorCode,
                        "wifiBand" to TransferBackupReportEnv.pcWifiBand,
                        "preBenchmarkMBps" to "%.4f".format(java.util.Locale.US, preBenchmarkMBps),
                        "preBenchmarkServerMBps" to "%.4f".format(java.util.Locale.US, preBenchmarkServerMBps),
                        "preBenchmarkSec" to "%.3f".format(java.util.Locale.US, preBenchmarkSec),
                        "preBenchmarkStatus" to preBenchmarkStatus,
                        "backupId" to activeBackupId,
                        "trigger" to (if (isManual) "manual" else "auto"),
                        "backgroundSec" to "%.2f".format(java.util.Locale.US, backgroundSec),
                        "healthJitterCount" to healthJitterCount.get(),
                        "healthJitterMs" to healthJitterMs.get(),
                        "healthAbortFailCount" to healthAbortFailCount.get(),
                        "healthAbortFailMs" to healthAbortFailMs.get()
                    )
                )
            )
        } else {
            stopBackgroundTrackingAndGetSec()
            TransferLog.i(
                TAG,
                "skip BatchSummary pre-Start/paused endReason=${result.endReason} " +
                    "errorCode=${result.errorCode} paused=${result.paused}"
            )
        }
        if (samplerResult != null && samplerResult.sampleCount > 0) {
            val speedQualityPairs = mutableListOf<Pair<String, Any?>>(
                "backupId" to activeBackupId,
                "preBenchmarkMBps" to "%.2f".format(java.util.Locale.US, preBenchmarkMBps),
                "preBenchmarkServerMBps" to "%.2f".format(java.util.Locale.US, preBenchmarkServerMBps),
                "preBenchmarkStatus" to preBenchmarkStatus,
                "benchmarkAgeSec" to "%.1f".format(java.util.Locale.US, benchmarkAgeSec),
                "durationMs" to result.durationMs,
                "wifiBand" to TransferBackupReportEnv.pcWifiBand,
                "endReason" to result.endReason,
                "trigger" to (if (isManual) "manual" else "auto"),
                "sampleCount" to samplerResult.sampleCount,
                "sampleWindowMs" to samplerResult.sampleWindowMs,
                "speedQuantiles" to samplerResult.speedQuantiles,
                "speedHistogram" to samplerResult.speedHistogram,
                "preConfirmSpeedQuantiles" to samplerResult.preConfirmSpeedQuantiles,
                "confirmSpeedQuantiles" to samplerResult.confirmSpeedQuantiles,
                "disconnectConfirmMs" to disconnectConfirmMs.get(),
                "disconnectConfirmSampleCount" to samplerResult.disconnectConfirmSampleCount,
                "disconnectConfirmZeroCount" to samplerResult.disconnectConfirmZeroCount,
                "disconnectConfirmBytes" to samplerResult.disconnectConfirmBytes
            )
            // 追加进程状态探针的维度
            speedQualityPairs.addAll(stateProbeSnapshot)
            TransferReport.report(
                "tf_proto_https_upload_speed_quality",
                mapOf(
                    "dimension" to TransferEvents.dimOf(
                        *speedQualityPairs.toTypedArray()
                    )
                )
            )
        }
        // Removes the benchmark snapshot published for this run's device.
        https.clearBenchmarkReportSnapshot(activePcDeviceId)
        // A copy is made only when the speed actually changed.
        return if (result.speedMBps == speedMBps) result else result.copy(speedMBps = speedMBps)
    }

    /**
     * Example: 52,428,800 bytes in 10,000 ms is 50 MiB over 10 s, giving 5.0; a zero or negative
     * byte count or duration gives 0.0.
     */
    private fun calcSpeedMBps(bytes: Long, durationMs: Long): Double {
        if (durationMs <= 0L || bytes <= 0L) return 0.0
        return bytes.toDouble() / 1_048_576.0 / (durationMs.toDouble() / 1_000.0)
    }

    /**
     * Nothing waits for the reply, so this returns at once; a failed reply is only logged.
     */
    private fun notifyBatchCompleteAsync(
        pcDeviceId: String,
        backupId: String,
        successFiles: Int,
        failedFiles: Int,
        successSum: Long,
        durationMs: Long,
        errorMessage: String = ""
    ) {
        https.notifyBatchComplete(
            pcDeviceId, backupId, successFiles, failedFiles, successSum, durationMs,
            endedByMobileUser.get(),
            isManual,
            errorMessage
        ) { ok, code, err ->
            if (!ok) {
                TransferLog.w(
                    TAG,
                    "batchComplete failed success=$successFiles failed=$failedFiles code=$code err=$err"
                )
            }
        }
    }

    /**
     * The holder starts as a "timeout" failure, which is returned if no callback arrives within
     * HEALTH_TIMEOUT_SEC; a later callback still writes the holder, but nothing reads it any more.
     */
    private fun awaitHealth(pcDeviceId: String, isFirst: Boolean): HttpsUploadManager.HealthResult {
        val latch = CountDownLatch(1)
        val holder = Ref.ObjectRef<HttpsUploadManager.HealthResult>().apply {
            element = HttpsUploadManager.HealthResult(success = false, error = "timeout")
        }
        val reportContext = HttpsUploadManager.HealthReportContext(
            if (isManual) "manual" else "auto",
            if (isFirst) "first" else "repeat"
        )
        https.checkHealth(pcDeviceId, null, "pre_backup_connectivity", reportContext) { result ->
            holder.element = result
            latch.countDown()
        }
        latch.await(HEALTH_TIMEOUT_SEC, TimeUnit.SECONDS)
        return holder.element
    }

    /**
     * Same pattern as awaitHealth with a 2 s wait, the "backup_heartbeat" reason and no report
     * context.
     */
    private fun awaitPostCancelHealth(pcDeviceId: String): HttpsUploadManager.HealthResult {
        val latch = CountDownLatch(1)
        val holder = Ref.ObjectRef<HttpsUploadManager.HealthResult>().apply {
            element = HttpsUploadManager.HealthResult(success = false, error = "timeout")
        }
        https.checkHealth(pcDeviceId, null, "backup_heartbeat", null) { result ->
            holder.element = result
            latch.countDown()
        }
        latch.await(POST_CANCEL_HEALTH_WAIT_MS, TimeUnit.MILLISECONDS)
        return holder.element
    }

    /**
     * Polls the PC every 250 ms until PcUploadDrainGate reports it settled or the 3 s deadline
     * passes, measuring quiet time from the cancel. It returns false on a failed poll, an
     * interruption or the deadline, and true only when the gate settles.
     */
    private fun waitForPcUploadsToSettle(pcDeviceId: String): Boolean {
        val startedAt = SystemClock.elapsedRealtime()
        val deadline = startedAt + POST_CANCEL_DRAIN_TIMEOUT_MS
        // Falls back to the drain start when no cancel time was recorded, as in a disk-full stop
        // without a cancel.
        val quietBaseline = cancelRequestedAtMs.get().takeIf { it > 0L } ?: startedAt
        val gate = PcUploadDrainGate(POST_CANCEL_MIN_QUIET_MS)
        while (SystemClock.elapsedRealtime() < deadline) {
            val health = awaitPostCancelHealth(pcDeviceId)
            if (!health.success) {
                TransferLog.w(TAG, "post-cancel drain health failed: ${health.error}")
                return false
            }
            val nowMs = SystemClock.elapsedRealtime()
            val quietMs = (nowMs - quietBaseline).coerceAtLeast(0L)
            val settled = gate.observe(health.activeUploads, quietMs)
            TransferLog.i(
                TAG,
                "post-cancel drain active=${health.activeUploads} " +
                    "quietMs=$quietMs zeroSamples=${gate.zeroSamples()}"
            )
            if (settled) return true
            // Each sleep is shortened to the time left before the deadline, e.g. with 100 ms left
            // it sleeps 100 ms instead of 250 ms.
            val remainingMs = deadline - SystemClock.elapsedRealtime()
            if (remainingMs <= 0L) break
            try {
                Thread.sleep(
                    POST_CANCEL_POLL_INTERVAL_MS.coerceAtMost(remainingMs)
                )
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                TransferLog.w(TAG, "post-cancel drain interrupted: ${e.message}")
                return false
            }
        }
        TransferLog.w(TAG, "post-cancel drain timed out; fetching manifest once")
        return false
    }

    /**
     * Returns a "timeout" failure if the manifest does not arrive in time: 60 s by default, 8 s
     * after a cancel.
     */
    private fun awaitManifest(
        pcDeviceId: String,
        timeoutSec: Long = MANIFEST_TIMEOUT_SEC
    ): TransferResult<List<String>> {
        val latch = CountDownLatch(1)
        val holder = Ref.ObjectRef<TransferResult<List<String>>>()
            .apply { element = TransferResult.failure(Exception("timeout")) }
        https.fetchBackupManifest(pcDeviceId) { holder.element = it; latch.countDown() }
        latch.await(timeoutSec, TimeUnit.SECONDS)
        return holder.element
    }

    /**
     * Returns a failure with error "timeout" if the PC does not answer within BATCH_TIMEOUT_SEC.
     */
    private fun awaitBatchStart(
        pcDeviceId: String,
        backupId: String,
        totalFiles: Int,
        totalSize: Long,
        files: List<Map<String, Any>>,
        mediaManifest: List<Map<String, Any>>
    ): HttpsUploadManager.BatchStartResult {
        val latch = CountDownLatch(1)
        val holder = Ref.ObjectRef<HttpsUploadManager.BatchStartResult>()
            .apply { element = HttpsUploadManager.BatchStartResult(success = false, error = "timeout") }
        https.notifyBatchStart(
            pcDeviceId,
            backupId,
            totalFiles,
            totalSize,
            files,
            mediaManifest,
            isManual
        ) { holder.element = it; latch.countDown() }
        latch.await(BATCH_TIMEOUT_SEC, TimeUnit.SECONDS)
        return holder.element
    }

    /**
     * The await result is checked, so a late reply cannot change the "timeout" acknowledgement
     * once the wait has given up.
     */
    private fun awaitBatchComplete(
        pcDeviceId: String,
        backupId: String,
        successFiles: Int,
        failedFiles: Int,
        successSum: Long,
        durationMs: Long,
        errorMessage: String = ""
    ): BatchCompleteAck {
        val latch = CountDownLatch(1)
        val holder = Ref.ObjectRef<BatchCompleteAck>()
            .apply { element = BatchCompleteAck(ok = false, error = "timeout") }
        https.notifyBatchComplete(
            pcDeviceId,
            backupId,
            successFiles,
            failedFiles,
            successSum,
            durationMs,
            endedByMobileUser.get(),
            isManual,
            errorMessage
        ) { ok, httpCode, err ->
            holder.element = BatchCompleteAck(ok = ok, httpCode = httpCode, error = err)
            latch.countDown()
        }
        if (!latch.await(BATCH_TIMEOUT_SEC, TimeUnit.SECONDS)) {
            return BatchCompleteAck(ok = false, error = "timeout")
        }
        return holder.element
    }

    /**
     * Clamped at 0, so a duration is never negative.
     */
    private fun elapsed(t0: Long): Long = (SystemClock.elapsedRealtime() - t0).coerceAtLeast(0L)

    /**
     * mediaType is "photo" or "video" and picks the snapshot root and which success counter goes
     * up.
     */
    private data class UploadItem(val media: MediaItem, val mediaType: String)
}
