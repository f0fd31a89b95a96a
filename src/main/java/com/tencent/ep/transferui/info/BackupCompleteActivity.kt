/*
 * Shows the result screen after a transfer to a computer and sends its exposure reports. Callers
 * build the intent through start; onCreate reads the extras, fills missing device data from
 * MediaBackupManager, and must run initViews before bindData, which picks one of three layouts
 * (full failure, partial success, success) and reports the matching events. The partial page can
 * restart a transfer with the stored retryScope, and both success pages may show a cleanup card
 * filled asynchronously by the cache-clean delegate. Two volatile companion flags set by
 * backToHome are read once and cleared by the host through the consume functions.
 */
package com.tencent.ep.transferui.info

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferFunnelSession
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.media.BackupScope
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.util.setupImmersiveStatusBar
import java.util.Locale

/**
 * 传输任务的完成页。
 *
 * 三态：
 * - 完全成功 → 绿勾 + 传输统计 + 清理卡片（若有可清理空间）+ 查看设备详情
 * - 部分成功（partialSuccess=true）→ 绿勾 + 失败提示 + 重新上传按钮 + 查看设备详情
 * - 完全失败（fullFailed=true 或未成功）→ 失败图标 + 失败原因 + 查看设备详情
 *
 * 即使是已备份无需备份（[NO_NEED_BACKUP]），也走同一页，额外显示"已备份无需备份"提示。
 */
class BackupCompleteActivity : Activity() {

    /**
     * The view fields are lateinit and only assigned in initViews, so any bind method that runs
     * before it throws UninitializedPropertyAccessException.
     */
    private lateinit var ivResultIcon: ImageView
    private lateinit var tvCurrentPc: TextView
    private lateinit var tvResult: TextView
    private lateinit var layoutStats: View
    private lateinit var tvCountValue: TextView
    private lateinit var tvSizeValue: TextView
    private lateinit var tvSizeUnit: TextView
    private lateinit var cardCleanup: View
    private lateinit var btnBack: FrameLayout
    private lateinit var btnDetail: TextView
    private lateinit var btnBackHome: TextView
    private lateinit var layoutFailedHint: View
    private lateinit var tvFailedHint: TextView
    private lateinit var btnRetry: TextView
    private lateinit var tvNoNeedBackupHint: TextView

    /**
     * Null when the launching intent has no "first_backup_scope" extra. The retry button passes
     * it, plus whether it is non-null, to BackupProgressActivity.start.
     */
    private var retryScope: BackupScope? = null

    /**
     * The order matters. The redirect check runs before setContentView so a redirected instance
     * never inflates its layout, and initViews runs before bindData so the lateinit views exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TransferLog.i(TAG, "[埋点诊断] BackupCompleteActivity.onCreate START, " +
            "class=${BackupCompleteActivity::class.java.simpleName}, hashCode=${this.hashCode()}")
        // SDK 未初始化时交给 RecoveryHandler 接管，自身 finish
        if (RemoteTransferImpl.shouldRedirectOnRecovery(this)) {
            TransferLog.w(TAG, "[埋点诊断] 🛟 onCreate: SDK 未初始化，交给 RecoveryHandler 接管，自身 finish")
            finish()
            return
        }
        setupImmersiveStatusBar()
        // Every layout state uses the same inflated layout. The bind methods only toggle
        // visibility, icons and texts on it.
        setContentView(R.layout.transferui_activity_backup_complete)

        // 完成页已展示，消费待展示的完成页
        MediaBackupManager.consumePendingCompletionUi()

        val deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME)
        val totalFiles = intent.getLongExtra(EXTRA_TOTAL_FILES, 0)
        val totalBytes = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0)
        val noNeedBackup = intent.getBooleanExtra(NO_NEED_BACKUP, false)
        // success defaults to true, so an intent without this extra is treated as successful
        // unless full_failed or partial_success says otherwise.
        val success = intent.getBooleanExtra(EXTRA_SUCCESS, true)
        val failedCount = intent.getIntExtra(EXTRA_FAILED_COUNT, 0)
        // 未传成功数时按 totalFiles 兜底
        val successCount = intent.getLongExtra(EXTRA_SUCCESS_COUNT, totalFiles)
        val partialSuccess = intent.getBooleanExtra(EXTRA_PARTIAL_SUCCESS, false)
        val fullFailed = intent.getBooleanExtra(EXTRA_FULL_FAILED, false)
        val failureMessage = intent.getStringExtra(EXTRA_FAILURE_MESSAGE).orEmpty()
        val damagedCount = intent.getIntExtra(EXTRA_DAMAGED_COUNT, 0)
        // An empty id from getCurrentPcDeviceId is turned into null by takeIf, so later checks
        // such as openDeviceInfo see null rather than "".
        val deviceId = intent.getStringExtra("device_id")
            ?: MediaBackupManager.getCurrentPcDeviceId().takeIf { it.isNotEmpty() }
        // The IP is only resolved when the intent lacks "device_ip", and it is resolved from
        // whatever deviceId ended up being, which may be null.
        val deviceIp = intent.getStringExtra("device_ip")
            ?: MediaBackupManager.resolveDeviceIp(deviceId)
        // Passed through to BackupProgressActivity when the partial page retries.
        val mode = intent.getStringExtra("mode") ?: "backup"

        // 跳转方未带设备名时，由 resolveDeviceName(deviceId) 解析
        val safeDeviceName = deviceName?.takeIf { it.isNotEmpty() }
            ?: MediaBackupManager.resolveDeviceName(deviceId)

        // 诊断：入口打印所有关键入参
        TransferLog.i(TAG, "🟢 onCreate deviceName=$safeDeviceName (raw=$deviceName), deviceId=${deviceId?.take(8)}, " +
            "totalFiles=$totalFiles, totalBytes=$totalBytes, success=$success, failedCount=$failedCount, " +
            "successCount=$successCount, partial=$partialSuccess, fullFailed=$fullFailed, failureMessage=${failureMessage.take(80)}")

        // 记录重试范围，供"重新上传"按钮使用
        retryScope = resolveRetryScope(intent)

        // Must precede bindData, which writes to every view field assigned here.
        initViews()

        bindData(safeDeviceName, totalFiles, totalBytes, noNeedBackup,
            success, failedCount, successCount, partialSuccess, fullFailed, failureMessage, deviceId, deviceIp, mode, damagedCount)
    }

    /**
     * This runs when start's CLEAR_TOP|SINGLE_TOP flags reuse an instance already on top. Only the
     * stored intent, the retry scope and the pending-completion flag are refreshed. The views keep
     * what bindData set in onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 本页被复用时更新为最新 Intent，并消费待展示的完成页
        if (intent != null) {
            this.intent = intent
        }
        // Receives the raw parameter, so a null intent clears retryScope even though this.intent
        // keeps the previous value.
        retryScope = resolveRetryScope(intent)
        MediaBackupManager.consumePendingCompletionUi()
        TransferLog.i(TAG, "onNewIntent: 结果页已在栈顶被复用，忽略重复启动 " +
            "(success=${intent?.getBooleanExtra(EXTRA_SUCCESS, true)}, " +
            "msg=${intent?.getStringExtra(EXTRA_FAILURE_MESSAGE)?.take(40)})")
    }

    /**
     * 返回首页：置位 [sBackToHomeRequested] 与 sFinishTransferHostRequested，由宿主侧消费后收尾，然后关闭本页。
     */
    private fun backToHome(): Unit {
        // Both flags are read and cleared later by the host through consumeBackToHomeRequest and
        // consumeFinishTransferHostRequest. They must be set before finish() so the host can see
        // them when it resumes.
        sBackToHomeRequested = true
        sFinishTransferHostRequested = true
        finish()
    }

    private fun initViews() {
        ivResultIcon = findViewById(R.id.iv_result_icon)
        btnBack = findViewById(R.id.btn_back)
        tvCurrentPc = findViewById(R.id.tv_current_pc)
        tvResult = findViewById(R.id.tv_result)
        layoutStats = findViewById(R.id.layout_stats)
        tvCountValue = findViewById(R.id.tv_count_value)
        tvSizeValue = findViewById(R.id.tv_size_value)
        tvSizeUnit = findViewById(R.id.tv_size_unit)
        cardCleanup = findViewById(R.id.card_cleanup)
        btnDetail = findViewById(R.id.btn_detail)
        btnBackHome = findViewById(R.id.btn_back_home)
        layoutFailedHint = findViewById(R.id.layout_failed_hint)
        tvFailedHint = findViewById(R.id.tv_failed_hint)
        btnRetry = findViewById(R.id.btn_retry)
        tvNoNeedBackupHint = findViewById(R.id.tv_no_need_backup_hint)

        // The top back button only closes this page and sets neither flag, unlike the home button
        // below.
        btnBack.setOnClickListener { finish() }
        btnBackHome.setOnClickListener { backToHome() }
    }

    private fun bindData(
        deviceName: String?, totalFiles: Long, totalBytes: Long, noNeedBackup: Boolean,
        success: Boolean, failedCount: Int, successCount: Long,
        partialSuccess: Boolean, fullFailed: Boolean, failureMessage: String,
        deviceId: String?, deviceIp: String?, mode: String, damagedCount: Int
    ) {
        // 诊断：打印判定入参，一眼看出走哪个分支
        TransferLog.i(TAG, "[埋点诊断] bindData ENTER: success=$success, isPartialSuccess=$partialSuccess, " +
            "isFullFailed=$fullFailed, noNeedBackup=$noNeedBackup, failedCount=$failedCount, " +
            "totalFiles=$totalFiles, successCount=$successCount")

        // 当前电脑（三态共用）
        tvCurrentPc.text = getString(R.string.transferui_complete_current_pc, deviceName ?: "电脑")
        // The listener captures the resolved id, name and IP. openDeviceInfo just closes the page
        // when the id is null or empty.
        btnDetail.setOnClickListener { openDeviceInfo(deviceId, deviceName, deviceIp) }

        // Full failure is chosen when the flag is set, or when the transfer did not succeed and is
        // neither "no need to backup" nor partial. Example: success=false, noNeedBackup=false,
        // partialSuccess=false gives true. The same values with partialSuccess=true give false and
        // lead to the partial branch.
        val showFullFailed = fullFailed || (!success && !noNeedBackup && !partialSuccess)
        TransferLog.i(TAG, "[埋点诊断] bindData 分支判断: success=$success, isFullFailed=$fullFailed, " +
            "isPartialSuccess=$partialSuccess, noNeedBackup=$noNeedBackup, showFullFailed=$showFullFailed, " +
            "failureMessage=$failureMessage")
        // The last completion result's reportErrorCode wins when it is non-zero. Otherwise the
        // code comes from the message: exactly "USER_END_TRANSFER" gives 7, any message containing
        // "不可达" gives 8, and anything else gives 1.
        if (showFullFailed) {
            // 完全失败 → 上报失败页曝光的 errorCode 与原因
            val reportErrorCode = MediaBackupManager.getLastCompletionResult()
                ?.reportErrorCode
                ?.takeIf { it != 0 }
                ?: when {
                    failureMessage == "USER_END_TRANSFER" -> 7
                    failureMessage.contains("不可达") -> 8
                    else -> 1
                }
            // A blank message reports "unknown". Any other unmatched message is cut to its first
            // 80 characters, so a 200-character error is sent as its first 80.
            val reportReason = when {
                failureMessage == "USER_END_TRANSFER" -> "cancel"
                failureMessage.contains("不可达") -> "disconnect"
                else -> failureMessage.takeIf { it.isBlank() }?.let { "unknown" } ?: failureMessage.take(80)
            }
            TransferLog.i(TAG, "[埋点诊断] 上报 85502 TRANSFER_FAIL_PAGE_SHOW, errorCode=$reportErrorCode reason=$reportReason")
            TransferReport.report(
                "tf_transfer_fail_page_show",
                mapOf(
                    "dimension" to TransferEvents.dimOf(
                        "errorCode" to reportErrorCode,
                        "reason" to reportReason
                    )
                )
            )
            // Runs before the page is bound, so the exposure is reported even if binding later
            // changes what is visible.
            reportDoneShowNew(
                result = "fail",
                failedCount = failedCount,
                successCount = successCount,
                totalFiles = totalFiles,
            )
            bindFullFailedPage(
                failureMessage = failureMessage,
                failedCount = failedCount,
                damagedCount = damagedCount,
            )
        } else if (partialSuccess) {
            // The partial report's dimension embeds the raw failed count. Example: failedCount=3
            // sends "partial_3".
            TransferLog.i(TAG, "[埋点诊断] 上报 85501 partial, failedCount=$failedCount")
            TransferReport.report(
                "tf_transfer_success_page_show",
                mapOf("dimension" to "partial_$failedCount")
            )
            reportDoneShowNew(
                result = "partial", failedCount = failedCount,
                successCount = successCount, totalFiles = totalFiles,
            )
            bindPartialSuccessPage(successCount, totalBytes, failedCount, damagedCount, deviceId, deviceName, deviceIp, mode, failureMessage)
        } else {
            TransferLog.i(TAG, "[埋点诊断] 上报 85501 all_0")
            TransferReport.report(
                "tf_transfer_success_page_show",
                mapOf("dimension" to "all_0")
            )
            // A "no need to backup" result reports zero successful files even when successCount is
            // positive.
            reportDoneShowNew(
                result = "all", failedCount = 0,
                successCount = if (noNeedBackup) 0 else successCount, totalFiles = totalFiles,
            )
            bindSuccessPage(totalFiles, totalBytes, noNeedBackup)
        }
    }

    /**
     * 上报 `tf_done_show_new`（完成页曝光）。
     *
     * - result=all：失败文件数为 0
     * - result=fail：成功文件数为 0
     * - 其余取入参、上次完成结果与 totalFiles-successCount 中最大的失败数
     */
    private fun reportDoneShowNew(
        result: String,
        failedCount: Int,
        successCount: Long,
        totalFiles: Long
    ) {
        // Read again here instead of passed in, so both failure reports in bindData may see the
        // same last completion result.
        val completion = MediaBackupManager.getLastCompletionResult()
        // Example for the partial case: totalFiles=10, successCount=7, failedCount=2 and a last
        // result with failedFiles=1 give max(2, 1, 3) = 3. coerceAtLeast keeps the third term at 0
        // when successCount exceeds totalFiles.
        val failedFiles = if (result == "all") 0L else maxOf(
            failedCount.toLong(),
            completion?.failedFiles ?: 0L,
            (totalFiles - successCount).coerceAtLeast(0L)
        )
        // A negative successCount is reported as 0.
        val successFiles = if (result == "fail") 0L else successCount.coerceAtLeast(0L)
        TransferReport.report(
            "tf_done_show_new",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "source" to TransferFunnelSession.sourceOrEmpty(),
                    "successFiles" to successFiles,
                    "failedFiles" to failedFiles
                )
            )
        )
    }

    /** 三态：完全成功 — 绿勾 + 传输统计 + 清理卡片 + 查看设备详情 */
    private fun bindSuccessPage(totalFiles: Long, totalBytes: Long, noNeedBackup: Boolean) {
        // The icon and title are set here because a reused layout could otherwise keep the values
        // from another state.
        ivResultIcon.setImageResource(R.drawable.transferui_ic_complete_success_full)
        tvResult.text = getString(R.string.transferui_complete_title)
        layoutStats.visibility = View.VISIBLE
        // On full success the stats show totalFiles and totalBytes. The partial page passes
        // successCount and successful bytes instead.
        bindStats(totalFiles, totalBytes)
        // 已备份无需备份时显示额外提示
        tvNoNeedBackupHint.visibility = if (noNeedBackup) View.VISIBLE else View.GONE
        // 失败栏 + 重新上传按钮都隐藏
        layoutFailedHint.visibility = View.GONE
        btnRetry.visibility = View.GONE
        // The card stays hidden when no delegate exists, and it only appears once the delegate
        // reports a positive size.
        loadCleanupCard(isPartial = false)
    }

    /** 三态：部分成功 — 绿勾 + 传输统计 + 失败提示 + 重新上传 + 清理卡片 */
    private fun bindPartialSuccessPage(
        successCount: Long, successBytes: Long, failedCount: Int, damagedCount: Int,
        deviceId: String?, deviceName: String?, deviceIp: String?, mode: String,
        failureMessage: String
    ) {
        // 用户主动结束传输：展示「传输已结束」
        if (failureMessage == "USER_END_TRANSFER") {
            // This exact-match check uses the raw, non-lowercased message. Any other message keeps
            // the normal success icon and title.
            ivResultIcon.setImageResource(R.drawable.transferui_ic_complete_ended)
            tvResult.text = getString(R.string.transferui_complete_ended_title)
        } else {
            ivResultIcon.setImageResource(R.drawable.transferui_ic_complete_success_full)
            tvResult.text = getString(R.string.transferui_complete_title)
        }
        layoutStats.visibility = View.VISIBLE
        // The partial page receives totalBytes from bindData as successBytes, so the size shown is
        // the whole transfer's byte count.
        bindStats(successCount, successBytes)
        tvNoNeedBackupHint.visibility = View.GONE
        // 失败栏
        val partialHint = when {
            // A PC disk-full message takes precedence over the damaged-file hint. Otherwise the
            // damage hint is used when damagedCount>0, and the generic partial text with a
            // non-negative failed count is used when it is not.
            failureMessage == "PC_DISK_FULL" -> getString(R.string.transferui_complete_failed_pc_disk_full_hint)
            else -> damageOrFailedHint(failedCount, damagedCount)
                ?: getString(R.string.transferui_complete_partial_failed_format, failedCount.coerceAtLeast(0))
        }
        tvFailedHint.text = partialHint
        layoutFailedHint.visibility = View.VISIBLE
        // 有损坏文件时不提供重新上传
        btnRetry.visibility = if (damagedCount > 0) View.GONE else View.VISIBLE
        // With damaged files no click listener is attached at all, matching the hidden button.
        if (damagedCount <= 0) {
            btnRetry.setOnClickListener {
                TransferReport.report(
                    "tf_transfer_success_reupload_click",
                    mapOf("dimension" to TransferEvents.dimOf("failedFiles" to failedCount))
                )
                // A non-null hint means another transfer currently blocks a retry. The toast shows
                // that hint and the page stays open.
                val blocked = MediaBackupManager.globalBusyUserHint()
                if (blocked != null) {
                    TransferLog.i(TAG, "重新上传被全局互斥拦截: tip=$blocked deviceId=${deviceId?.take(8)}")
                    Toast.makeText(this@BackupCompleteActivity, blocked, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The literal true and the retryScope != null flag are positional arguments to
                // BackupProgressActivity.start. This page finishes only after that start call.
                BackupProgressActivity.start(this@BackupCompleteActivity, deviceId, deviceName, deviceIp, mode,
                    true, retryScope, retryScope != null)
                finish()
            }
        }
        loadCleanupCard(isPartial = true)
    }

    /** 三态：完全失败 — 失败标题 + 白卡片失败原因 + 查看设备详情 */
    private fun bindFullFailedPage(
        failureMessage: String,
        failedCount: Int,
        damagedCount: Int,
    ) {
        // Only the failure state repaints the root white. The other states leave the layout's own
        // background unchanged.
        findViewById<View>(R.id.transferui_root).setBackgroundColor(android.graphics.Color.WHITE)
        ivResultIcon.setImageResource(R.drawable.transferui_ic_complete_error_full)
        // The margins are dp values converted to pixels. Example: with density 3.0, 12dp becomes
        // 36px and 8dp becomes 24px. The safe casts skip a view whose params are not LinearLayout
        // params.
        val density = resources.displayMetrics.density
        (tvResult.layoutParams as? LinearLayout.LayoutParams)?.let {
            it.topMargin = (12 * density).toInt()
            tvResult.layoutParams = it
        }
        (tvCurrentPc.layoutParams as? LinearLayout.LayoutParams)?.let {
            it.topMargin = (8 * density).toInt()
            tvCurrentPc.layoutParams = it
        }
        tvResult.text = "传输失败"
        layoutStats.visibility = View.GONE
        tvNoNeedBackupHint.visibility = View.GONE
        // Damaged-file counts win over the message-based hint. resolveFailureHint is only used
        // when damagedCount is 0 or negative.
        tvFailedHint.text = damageOrFailedHint(failedCount, damagedCount)
            ?: resolveFailureHint(failureMessage)
        layoutFailedHint.visibility = View.VISIBLE
        btnRetry.visibility = View.GONE
        // Hidden directly without calling loadCleanupCard, so no cleanup report is sent on the
        // failure page.
        cardCleanup.visibility = View.GONE
    }

    /**
     * 有损坏文件时返回提示文案：全部为损坏文件时只提示损坏数，否则同时提示失败数与损坏数；
     * [failedCount] 失败文件数，[damagedCount] 损坏文件数。无损坏文件时返回 null。
     */
    private fun damageOrFailedHint(failedCount: Int, damagedCount: Int): String? {
        // Negative counts are clamped to 0 and then return null, so callers fall back to their own
        // hint text.
        val damaged = damagedCount.coerceAtLeast(0)
        if (damaged <= 0) return null
        // The requested count is never below the damaged count. Example: failed=5, damaged=2 gives
        // requested=5, so 2<5 and the combined text is used with (5, 2). With failed=1, damaged=3,
        // requested becomes 3 and only the damaged text is used.
        val requested = failedCount.coerceAtLeast(damaged)
        return if (damaged >= requested) {
            getString(R.string.transferui_complete_damaged_only_format, damaged)
        } else {
            getString(R.string.transferui_complete_failed_with_damaged_format, requested, damaged)
        }
    }

    private fun bindStats(totalFiles: Long, totalBytes: Long) {
        tvCountValue.text = formatCount(totalFiles)
        val sizeInfo = formatSize(totalBytes)
        tvSizeValue.text = sizeInfo.first
        tvSizeUnit.text = sizeInfo.second
    }

    /**
     * Below 1000 the plain number is used. Above it the default locale supplies the grouping
     * separator, for example 12345 becomes "12,345" in an English locale.
     */
    private fun formatCount(count: Long): String =
        if (count < 1000) count.toString() else String.format("%,d", count)

    /** 返回 (数值, 单位) 对：Pair("23", "GB") 等 */
    fun formatSize(bytes: Long): Pair<String, String> {
        // Each step divides by 1024 and returns at the first unit below 1. Example: 1536 bytes
        // gives kb=1.5 and returns ("1.5", "KB"), and 500 bytes returns ("500", "B"). Anything of
        // 1024 TB or more stays in TB.
        if (bytes <= 0) return Pair("0", "B")
        val kb = bytes / 1024.0
        if (kb < 1) return Pair(bytes.toString(), "B")
        val mb = kb / 1024.0
        if (mb < 1) return Pair(formatSizeValue(kb), "KB")
        val gb = mb / 1024.0
        if (gb < 1) return Pair(formatSizeValue(mb), "MB")
        val tb = gb / 1024.0
        if (tb < 1) return Pair(formatSizeValue(gb), "GB")
        return Pair(formatSizeValue(tb), "TB")
    }

    private fun formatSizeValue(value: Double): String {
        // Values of 100 or more drop the decimal. Example: 150.4 MB becomes "150", while 23.46 GB
        // becomes "23.5". The decimal separator follows the default locale.
        return if (value >= 100) String.format("%.0f", value) else String.format("%.1f", value)
    }

    /**
     * Expects an already lowercased message. The raw "USER_END_TRANSFER" therefore matches here
     * through "user_end_transfer" once resolveFailureHint lowercases it.
     */
    private fun isInterruptedFailure(message: String): Boolean {
        return message.contains("user_end_transfer") ||
            message.contains("eof") ||
            message.contains("connection reset") ||
            message.contains("broken pipe") ||
            message.contains("socket closed") ||
            message.contains("closed") ||
            message.contains("disconnect") ||
            message.contains("disconnected") ||
            message.contains("peer left") ||
            message.contains("连接断开") ||
            message.contains("传输中断") ||
            message.contains("进程退出") ||
            message.contains("进程崩溃") ||
            message.contains("cancel") ||
            message.contains("canceled") ||
            message.contains("cancelled")
    }

    /**
     * Also expects lowercased input, as resolveFailureHint passes it.
     */
    private fun isNetworkFailure(message: String): Boolean {
        return message.contains("仓库未连接") ||
            message.contains("未连接到仓库") ||
            message.contains("connecttorepository") ||
            message.contains("repository not") ||
            message.contains("repo-not-ready") ||
            message.contains("network unreachable") ||
            message.contains("no route") ||
            message.contains("unreachable") ||
            message.contains("timeout") ||
            message.contains("i/o timeout") ||
            message.contains("无法连接") ||
            message.contains("连接失败")
    }

    /**
     * Only the two success pages call this. The full-failure page hides the card itself.
     */
    private fun loadCleanupCard(isPartial: Boolean) {
        // 清理卡曝光/点击各自携带 source，区分部分成功与全部成功
        val pageDim = if (isPartial) "part_success" else "all_success"
        val delegate = RemoteTransferImpl.getCacheCleanDelegate()
        if (delegate == null) {
            cardCleanup.visibility = View.GONE
            return
        }

        // runOnUiThread keeps the view updates on the main thread whichever thread the delegate
        // answers on. The click listener is only attached once a positive size is reported.
        delegate.requestCacheCleanSize { bytes ->
            runOnUiThread {
                if (bytes > 0) {
                    // 有清理空间时显示清理卡片，并刷新文案
                    findViewById<TextView>(R.id.tv_cleanup_desc).text =
                        "已备份的照片/视频原图已传输到电脑，可放心清理手机缓存，预计释放 ${formatSize(bytes).let { "${it.first}${it.second}" }} 空间"
                    cardCleanup.visibility = View.VISIBLE
                    TransferReport.report(
                        "tf_cleanup_card_show",
                        mapOf("dimension" to TransferEvents.dimOf("source" to pageDim))
                    )
                    cardCleanup.setOnClickListener {
                        TransferReport.report(
                            "tf_cleanup_card_click",
                            mapOf("dimension" to TransferEvents.dimOf("source" to pageDim))
                        )
                        delegate.launchCacheClean(this@BackupCompleteActivity)
                    }
                } else {
                    cardCleanup.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 点击"查看设备详情"后：跳转到 DeviceInfoActivity 并关闭本页。
     * deviceId 为空时兜底 finish。
     */
    private fun openDeviceInfo(deviceId: String?, deviceName: String?, deviceIp: String?) {
        // Null and empty ids both close the page without opening the detail screen.
        if (deviceId.isNullOrEmpty()) {
            TransferLog.w(TAG, "点击设备详情但 deviceId 为空，按返回栈兜底关闭完成页")
            finish()
            return
        }
        val intent = Intent(this, DeviceInfoActivity::class.java).apply {
            putExtra("device_id", deviceId)
            putExtra("device_name", deviceName)
            putExtra("device_ip", deviceIp)
            // CLEAR_TOP means that if a DeviceInfoActivity is already in the task, the activities
            // above it are cleared. This page finishes either way.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        finish()
    }

    /**
     * 根据失败原因选提示：PC 磁盘已满、网络类、中断类，其余走通用文案。
     */
    private fun resolveFailureHint(message: String): String {
        // This exact match runs before lowercasing, so only the uppercase message selects the
        // disk-full hint.
        if (message == "PC_DISK_FULL") {
            return getString(R.string.transferui_complete_failed_pc_disk_full_hint)
        }
        val lower = message.lowercase(Locale.getDefault())
        val network = isNetworkFailure(lower)
        val interrupted = isInterruptedFailure(lower)
        // The network check runs first, so a message matching both lists, such as one containing
        // "timeout" and "closed", gets the network hint.
        return when {
            network -> getString(R.string.transferui_complete_failed_network_hint)
            interrupted -> getString(R.string.transferui_complete_failed_interrupted_hint)
            else -> getString(R.string.transferui_complete_failed_fallback_hint)
        }
    }

    private fun resolveRetryScope(from: Intent?): BackupScope? {
        if (from == null) return null
        // Checking hasExtra first means a missing scope yields null without calling fromValue.
        if (!from.hasExtra("first_backup_scope")) return null
        return BackupScope.fromValue(from.getStringExtra("first_backup_scope"))
    }

    companion object {
        private const val TAG = "BackupCompleteActivity"

        /** 传输是否成功完成，false 表示失败或用户终止 */
        const val EXTRA_SUCCESS = "success"

        /** 传输失败的文件数，0 表示全部成功 */
        const val EXTRA_FAILED_COUNT = "failed_count"

        /** 成功文件数（未传时按 totalFiles 兜底） */
        const val EXTRA_SUCCESS_COUNT = "success_count"

        /** 是否部分成功 */
        const val EXTRA_PARTIAL_SUCCESS = "partial_success"

        /** 是否完全失败 */
        const val EXTRA_FULL_FAILED = "full_failed"

        /** 传输失败/异常提示文案 */
        const val EXTRA_FAILURE_MESSAGE = "failure_message"

        /** 损坏文件数；与 [EXTRA_FAILED_COUNT] 配合决定失败提示与是否可重新上传 */
        const val EXTRA_DAMAGED_COUNT = "damaged_count"

        /** 电脑名称 */
        const val EXTRA_DEVICE_NAME = "device_name"

        /** 传输文件总数 */
        const val EXTRA_TOTAL_FILES = "total_files"

        /** 传输总字节数 */
        const val EXTRA_TOTAL_BYTES = "total_bytes"

        /** "已备份无需备份"标记：显示"已备份无需备份"提示 */
        const val NO_NEED_BACKUP = "no_need_backup"

        /**
         * 点击「返回首页」（[backToHome]）时置位，由宿主侧通过 [consumeBackToHomeRequest] 消费。
         * 可能被多线程读取，因此用 `@Volatile`。
         */
        @Volatile
        @JvmStatic
        var sBackToHomeRequested: Boolean = false

        /** 点击「返回首页」时置位，由宿主侧通过 [consumeFinishTransferHostRequest] 消费。 */
        @Volatile
        private var sFinishTransferHostRequested: Boolean = false

        /** 消费一次返回首页标记，命中返回 true 并清零。*/
        @JvmStatic
        fun consumeBackToHomeRequest(): Boolean {
            // Returns true once after backToHome sets the flag, then false until the flag is set
            // again.
            return if (sBackToHomeRequested) {
                sBackToHomeRequested = false
                true
            } else false
        }

        /** 消费一次 finishTransferHost 标记，命中返回 true 并清零。*/
        @JvmStatic
        fun consumeFinishTransferHostRequest(): Boolean {
            // Uses the same read-then-clear pattern as consumeBackToHomeRequest, but for the
            // private finish-host flag.
            return if (sFinishTransferHostRequested) {
                sFinishTransferHostRequested = false
                true
            } else false
        }

        /**
         * successCount defaults to totalFiles, which matches the fallback in onCreate. The damaged
         * count is always written as 0, so pages started here never hide the retry button for
         * damaged files.
         */
        @JvmStatic
        fun start(
            ctx: Context, deviceName: String?, totalFiles: Long, totalBytes: Long,
            noNeedBackup: Boolean = false, success: Boolean = true,
            failedCount: Int = 0,
            successCount: Long = totalFiles,
            isPartialSuccess: Boolean = false,
            isFullFailed: Boolean = false,
            failureMessage: String = "",
            deviceId: String? = null,
            deviceIp: String? = null,
            mode: String = "backup",
            firstBackupScope: BackupScope? = null
        ) {
            val intent = Intent(ctx, BackupCompleteActivity::class.java).apply {
                putExtra(EXTRA_DEVICE_NAME, deviceName)
                putExtra(EXTRA_TOTAL_FILES, totalFiles)
                putExtra(EXTRA_TOTAL_BYTES, totalBytes)
                putExtra(NO_NEED_BACKUP, noNeedBackup)
                putExtra(EXTRA_SUCCESS, success)
                putExtra(EXTRA_FAILED_COUNT, failedCount)
                putExtra(EXTRA_SUCCESS_COUNT, successCount)
                putExtra(EXTRA_PARTIAL_SUCCESS, isPartialSuccess)
                putExtra(EXTRA_FULL_FAILED, isFullFailed)
                putExtra(EXTRA_FAILURE_MESSAGE, failureMessage)
                putExtra(EXTRA_DAMAGED_COUNT, 0)
                putExtra("device_id", deviceId)
                putExtra("device_ip", deviceIp)
                putExtra("mode", mode)
                // The scope is only written when non-null, so resolveRetryScope returns null for
                // launches without one.
                firstBackupScope?.let { putExtra("first_backup_scope", it.value) }
                // SINGLE_TOP with CLEAR_TOP delivers the intent to an instance already on top
                // through onNewIntent instead of creating a second page.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // Android requires NEW_TASK when starting an activity from a non-Activity context
                // such as an application or service context.
                if (ctx !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
        }
    }
}
