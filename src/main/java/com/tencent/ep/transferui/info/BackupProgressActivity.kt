package com.tencent.ep.transferui.info

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.devices.BackupStateCenter
import com.tencent.ep.transferui.media.BackupListener
import com.tencent.ep.transferui.media.BackupProgressInfo
import com.tencent.ep.transferui.media.BackupScope
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.media.Scanner
import com.tencent.ep.transferui.util.setupImmersiveStatusBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 传输进度页：发起（或接续）一次媒体备份，展示已传 / 总数、速度、剩余时间、当前文件与缩略图，
 * 支持暂停、继续与结束传输，结束后跳转 [BackupCompleteActivity]。
 * 传输回调由 [BackupProgressListener] 转回本页。
 */
class BackupProgressActivity : Activity() {

    enum class BtnState {
        RUNNING,
        PAUSED,
    }

    internal val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    var deviceId: String? = null
    var deviceName: String? = null
    var deviceIp: String? = null
    var mode: String = "backup"
    var firstBackupScope: BackupScope? = null
    var scopeRetry: Boolean = false

    lateinit var tvStage: TextView
    lateinit var tvStart: TextView
    lateinit var tvTotal: TextView
    lateinit var tvSpeed: TextView
    lateinit var tvEta: TextView
    lateinit var tvTransferStatus: TextView
    lateinit var tvCurrentFile: TextView
    lateinit var tvPreparingText: TextView
    lateinit var ivThumbnail: ImageView
    lateinit var ivRotating: ImageView
    lateinit var progressBar: ProgressBar
    lateinit var btnPause: Button
    lateinit var btnEnd: Button

    @Volatile var isPageForeground = false
    @Volatile var endTransferConfirmed = false
    @Volatile var preparingScan = true
    var btnState = BtnState.RUNNING

    // 当前文件 / 缩略图节流
    @Volatile var lastThumbnailName: String? = null
    var lastStableCurrentFile: String? = null
    var pendingCurrentFile: String? = null
    var pendingCurrentFileAtMs = 0L
    var lastProgressFilesForSwitch = 0L
    var lastCurrentFile = ""
    var displayedCurrentFile = ""

    // 进度
    @Volatile var lastProcessedFiles = 0L
    @Volatile var lastProcessedBytes = 0L
    @Volatile var lastTotalFiles = 0L
    @Volatile var lastTotalBytes = 0L
    var lastProgressBindingMs = 0L
    var isFirstProgress = true
    var lastTransferStatusMessage: String? = null
    var displayedTransferStatus = ""

    // 速度 / 剩余时间平滑
    var lastSpeedSampleBytes = -1L
    var lastSpeedSampleTimeMs = 0L
    var displayedSpeedBps = 0.0
    var speedEma = 0.0
    var etaSampleBytes = -1L
    var etaSampleTimeMs = 0L
    var etaSpeedBps = 0.0
    var displayedEtaSec = -1L
    var lastSmoothedEtaSec = 0L
    var etaStableSinceMs = 0L

    private var rotation: Animation? = null

    /** Only for a page opened on a running backup: follows that backup through BackupStateCenter. */
    private val stateListener: (String) -> Unit = { changedId ->
        if (changedId == deviceId) renderFromStateCenter()
    }
    private var followingStateCenter = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (RemoteTransferImpl.shouldRedirectOnRecovery(this)) {
            TransferLog.w(TAG, "🛟 onCreate: SDK 未初始化，交给 RecoveryHandler 接管，自身 finish")
            finish()
            return
        }
        setupImmersiveStatusBar()
        setContentView(R.layout.transferui_activity_backup_progress)
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID)
        deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME)
        deviceIp = intent.getStringExtra(EXTRA_DEVICE_IP)
        mode = intent.getStringExtra(EXTRA_MODE) ?: "backup"
        firstBackupScope = BackupScope.values().firstOrNull { it.value == intent.getStringExtra(EXTRA_SCOPE) }
        scopeRetry = intent.getBooleanExtra(EXTRA_SCOPE_RETRY, false)
        val isComplete = intent.getBooleanExtra(EXTRA_IS_COMPLETE, true)
        initViews()
        TransferLog.i(TAG, "onCreate: deviceId=${deviceId?.take(8)}, mode=$mode, isComplete=$isComplete, scope=$firstBackupScope")
        // 已有备份在跑时只展示进度，不重复发起
        if (isComplete && !MediaBackupManager.isAnyBackupInProgress) {
            startBackup()
        } else {
            preparingScan = false
            tvPreparingText.visibility = View.GONE
            updateTransferStatusUi("正在传输…")
            followingStateCenter = true
            BackupStateCenter.addListener(stateListener)
            renderFromStateCenter()
        }
    }

    private fun renderFromStateCenter() {
        val id = deviceId ?: return
        val info = BackupStateCenter.get(id) ?: return
        if (isFinishing || isDestroyed) return
        tvStart.text = getString(R.string.transferui_progress_count_start_format, info.completedFiles)
        tvTotal.text = getString(R.string.transferui_progress_count_total_format, info.totalFiles)
        updateProgressUi(info.progress)
        lastProcessedFiles = info.completedFiles.toLong()
        if (info.totalFiles > 0) lastTotalFiles = info.totalFiles.toLong()
        when {
            info.isComplete || info.isFailed ->
                navigateToCompletionResult(info.success, info.message, null, "state_center")
            info.isInterrupted -> applyBtnState(BtnState.PAUSED)
        }
    }

    private fun initViews() {
        findViewById<View>(R.id.transferui_progress_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.transferui_progress_device_name).text = deviceName.orEmpty()
        tvStage = findViewById(R.id.transferui_progress_stage)
        tvStart = findViewById(R.id.transferui_progress_start)
        tvTotal = findViewById(R.id.transferui_progress_total)
        tvSpeed = findViewById(R.id.transferui_progress_speed)
        tvEta = findViewById(R.id.transferui_progress_eta)
        tvTransferStatus = findViewById(R.id.transferui_progress_status)
        tvCurrentFile = findViewById(R.id.transferui_progress_current_file)
        tvPreparingText = findViewById(R.id.transferui_progress_preparing)
        ivThumbnail = findViewById(R.id.transferui_progress_thumbnail)
        ivRotating = findViewById(R.id.transferui_progress_rotating)
        progressBar = findViewById(R.id.transferui_progress_bar)
        btnPause = findViewById(R.id.transferui_progress_btn_pause)
        btnEnd = findViewById(R.id.transferui_progress_btn_end)
        btnPause.setOnClickListener { onPauseClicked() }
        btnEnd.setOnClickListener { confirmEndTransfer() }
        startRotation()
        showPreparingHint(-1)
        applyBtnState(BtnState.RUNNING)
    }

    private fun startBackup() {
        val manager = MediaBackupManager.getInstance(this)
        scope.launch { runBackup(manager) }
    }

    fun buildListener(): BackupListener = BackupProgressListener(this)

    private fun onPauseClicked() {
        if (btnState == BtnState.RUNNING) {
            if (MediaBackupManager.pauseCurrentBackup()) {
                updateTransferStatusUi("正在暂停…")
            } else {
                applyBtnState(BtnState.PAUSED)
            }
        } else {
            // 继续：重新发起一轮，MediaBackupManager 会接续暂停时的清单
            applyBtnState(BtnState.RUNNING)
            startBackup()
        }
    }

    private fun confirmEndTransfer() {
        AlertDialog.Builder(this)
            .setMessage("确定结束本次传输？已传输的文件会保留")
            .setPositiveButton("结束传输") { _, _ ->
                endTransferConfirmed = true
                MediaBackupManager.markEndTransferRequested()
                // 没有在跑的备份时不会再有 PAUSED 回调，直接去结果页
                if (!MediaBackupManager.pauseCurrentBackup()) navigateToEndTransferResult()
            }
            .setNegativeButton("继续传输", null)
            .show()
    }

    fun applyBtnState(state: BtnState) {
        btnState = state
        btnPause.text = if (state == BtnState.RUNNING) "暂停" else "继续"
        if (state == BtnState.PAUSED) {
            stopRotation()
            updateTransferStatusUi("已暂停")
        } else {
            startRotation()
        }
    }

    fun showPreparingHint(pendingFiles: Int) {
        tvPreparingText.visibility = View.VISIBLE
        tvPreparingText.text = if (pendingFiles < 0) "正在扫描相册…" else "正在准备传输 $pendingFiles 个文件…"
    }

    private fun startRotation() {
        if (rotation != null) return
        val anim = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 1200L
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
        rotation = anim
        ivRotating.visibility = View.VISIBLE
        ivRotating.startAnimation(anim)
    }

    fun stopRotation() {
        rotation = null
        ivRotating.clearAnimation()
        ivRotating.visibility = View.GONE
    }

    fun updateTransferStatusUi(message: String) {
        if (message == lastTransferStatusMessage) return
        lastTransferStatusMessage = message
        displayedTransferStatus = message
        tvTransferStatus.text = message
    }

    fun updateCurrentFileText(text: String) {
        displayedCurrentFile = text
        tvCurrentFile.text = text
    }

    fun updateProgressUi(percent: Int) {
        progressBar.progress = percent.coerceIn(0, 100)
    }

    /**
     * Called on the backup thread; the counters are written here and the views on the UI thread,
     * at most every 300 ms except for the first and the final callback.
     */
    fun updateUi(progress: BackupProgressInfo) {
        lastProcessedFiles = progress.processedFiles
        lastProcessedBytes = progress.processedBytes
        if (progress.totalFiles > 0) lastTotalFiles = progress.totalFiles
        if (progress.totalBytes > 0) lastTotalBytes = progress.totalBytes
        val now = System.currentTimeMillis()
        val done = progress.totalFiles > 0 && progress.processedFiles >= progress.totalFiles
        if (!isFirstProgress && !done && now - lastProgressBindingMs < PROGRESS_THROTTLE_MS) return
        lastProgressBindingMs = now
        val speed = sampleSpeed(progress.processedBytes, now)
        val eta = sampleEta(progress.processedBytes, now)
        runOnUiThread(Runnable {
            if (isFinishing || isDestroyed) return@Runnable
            isFirstProgress = false
            tvStage.text = "正在传输"
            tvStart.text = getString(R.string.transferui_progress_count_start_format, progress.processedFiles.toInt())
            tvTotal.text = getString(R.string.transferui_progress_count_total_format, lastTotalFiles.toInt())
            tvSpeed.text = getString(R.string.transferui_progress_speed_format, formatSpeed(speed))
            tvEta.text = if (eta < 0) "剩余时间计算中" else "预计剩余 ${formatEta(eta)}"
            updateProgressUi(progress.progressPercent.toInt())
            updateTransferStatusUi("正在传输…")
            val file = progress.currentFile
            if (file.isNotEmpty() && file != lastCurrentFile) {
                lastCurrentFile = file
                lastStableCurrentFile = file
                updateCurrentFileText(file.substringAfterLast('/'))
                lastThumbnailName = file
                scope.launch(Dispatchers.IO) {
                    val snapshot = Scanner.obtainSnapshot()
                    snapshot.photos.firstOrNull { it.name == file }?.let { loadThumbnail(false, it.uri, file) }
                        ?: snapshot.videos.firstOrNull { it.name == file }?.let { loadThumbnail(true, it.uri, file) }
                }
            }
        })
    }

    /** Speed over the bytes sent since the last sample, smoothed with an EMA. */
    private fun sampleSpeed(bytes: Long, now: Long): Double {
        if (lastSpeedSampleBytes >= 0 && now > lastSpeedSampleTimeMs) {
            val bps = (bytes - lastSpeedSampleBytes).coerceAtLeast(0L) * 1000.0 / (now - lastSpeedSampleTimeMs)
            speedEma = if (speedEma <= 0.0) bps else speedEma * 0.7 + bps * 0.3
            displayedSpeedBps = speedEma
        }
        lastSpeedSampleBytes = bytes
        lastSpeedSampleTimeMs = now
        return displayedSpeedBps
    }

    /** Remaining seconds from the average speed since the first sample; -1 while unknown. */
    private fun sampleEta(bytes: Long, now: Long): Long {
        if (etaSampleBytes < 0) {
            etaSampleBytes = bytes
            etaSampleTimeMs = now
            return displayedEtaSec
        }
        val elapsed = now - etaSampleTimeMs
        if (elapsed > 0) etaSpeedBps = (bytes - etaSampleBytes).coerceAtLeast(0L) * 1000.0 / elapsed
        val remaining = (lastTotalBytes - bytes).coerceAtLeast(0L)
        if (etaSpeedBps > 0 && now - etaStableSinceMs >= ETA_STABLE_MS) {
            lastSmoothedEtaSec = (remaining / etaSpeedBps).toLong()
            displayedEtaSec = lastSmoothedEtaSec
        }
        return displayedEtaSec
    }

    private fun formatSpeed(bps: Double): String =
        if (bps <= 0.0) "-- MB/S" else String.format("%.1f MB/S", bps / (1024.0 * 1024.0))

    private fun formatEta(sec: Long): String = when {
        sec >= 3600 -> "${sec / 3600} 小时 ${(sec % 3600) / 60} 分"
        sec >= 60 -> "${sec / 60} 分 ${sec % 60} 秒"
        else -> "$sec 秒"
    }

    fun navigateToEndTransferResult() {
        BackupCompleteActivity.start(
            this, deviceName, lastTotalFiles, lastTotalBytes,
            success = false,
            successCount = lastProcessedFiles,
            isPartialSuccess = lastProcessedFiles > 0,
            isFullFailed = lastProcessedFiles <= 0,
            failureMessage = "USER_END_TRANSFER",
            deviceId = deviceId, deviceIp = deviceIp, mode = mode,
            firstBackupScope = firstBackupScope,
        )
        finish()
    }

    fun navigateToCompletionResult(success: Boolean, message: String, finalProgress: BackupProgressInfo?, source: String) {
        TransferLog.i(TAG, "navigateToCompletionResult: success=$success, message=$message, source=$source")
        val cr = MediaBackupManager.getLastCompletionResult()
        val total = finalProgress?.totalFiles?.takeIf { it > 0 } ?: lastTotalFiles
        val totalBytes = finalProgress?.totalBytes?.takeIf { it > 0 } ?: lastTotalBytes
        val successCount = cr?.successFiles ?: finalProgress?.processedFiles ?: lastProcessedFiles
        val failedCount = (cr?.failedFiles ?: 0L).toInt()
        BackupCompleteActivity.start(
            this, deviceName, total, totalBytes,
            noNeedBackup = success && total <= 0L,
            success = success,
            failedCount = failedCount,
            successCount = successCount,
            isPartialSuccess = !success && successCount > 0,
            isFullFailed = !success && successCount <= 0,
            failureMessage = if (success) "" else message,
            deviceId = deviceId, deviceIp = deviceIp, mode = mode,
            firstBackupScope = firstBackupScope,
        )
        finish()
    }

    fun extractVideoFrame(uri: Uri): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(this, uri)
            retriever.getFrameAtTime(0)
        } catch (e: Exception) {
            null
        } finally {
            runCatching { retriever.release() }
        }
    }

    fun decodeSampledBitmap(uri: Uri, reqSize: Int): Bitmap? = try {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= reqSize && bounds.outHeight / (sample * 2) >= reqSize) sample *= 2
        val opts = BitmapFactory.Options().apply { inSampleSize = sample }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
    } catch (e: Exception) {
        null
    }

    override fun onResume() {
        super.onResume()
        isPageForeground = true
    }

    override fun onPause() {
        super.onPause()
        isPageForeground = false
    }

    override fun onDestroy() {
        super.onDestroy()
        if (followingStateCenter) BackupStateCenter.removeListener(stateListener)
        scope.cancel()
    }

    companion object {
        private const val TAG = "BackupProgressActivity"
        private const val PROGRESS_THROTTLE_MS = 300L
        private const val ETA_STABLE_MS = 3000L
        private const val EXTRA_DEVICE_ID = "device_id"
        private const val EXTRA_DEVICE_NAME = "device_name"
        private const val EXTRA_DEVICE_IP = "device_ip"
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_IS_COMPLETE = "is_complete"
        private const val EXTRA_SCOPE = "first_backup_scope"
        private const val EXTRA_SCOPE_RETRY = "scope_retry"

        /**
         * @param isComplete true starts a new round; false only shows the running one.
         * @param scopeRetry the round retries the failed files of [firstBackupScope].
         */
        @JvmStatic
        fun start(
            context: Context,
            deviceId: String?,
            deviceName: String?,
            deviceIp: String?,
            mode: String = "backup",
            isComplete: Boolean = true,
            firstBackupScope: BackupScope? = null,
            scopeRetry: Boolean = false,
        ) {
            val intent = Intent(context, BackupProgressActivity::class.java).apply {
                putExtra(EXTRA_DEVICE_ID, deviceId)
                putExtra(EXTRA_DEVICE_NAME, deviceName)
                putExtra(EXTRA_DEVICE_IP, deviceIp)
                putExtra(EXTRA_MODE, mode)
                putExtra(EXTRA_IS_COMPLETE, isComplete)
                firstBackupScope?.let { putExtra(EXTRA_SCOPE, it.value) }
                putExtra(EXTRA_SCOPE_RETRY, scopeRetry)
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
