/*
 * Runs a camera QR scanner and sends each decoded string to one of three places: PC pairing, a
 * host-supplied delegate, or an invalid-code hint. It then drives pairing and reports the outcome
 * to a caller callback. The companion's start stores host callbacks in process-wide fields and
 * launches the page with account and device extras; onCreate copies those callbacks into active*
 * fields that the page uses from then on. Frames are pulled one at a time by an 80 ms shot loop
 * into ScanDecodeQueue, and decode callbacks are matched against curSession so results from a
 * stopped session are dropped. A valid code switches the page from SCANNING to CONNECTING, where
 * PCConnector reaches the PC and the ConnectionHandler binds; success, error, host consumption or
 * leaving each end through resultCallback, which is then nulled. The first Back in a process may
 * be intercepted to offer a reminder card, and funnel events are reported along the whole path.
 */
package com.tencent.ep.scanner

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.provider.Settings
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.tencent.ReplaceConfig
import com.tencent.ep.scanner.decoder.ScanDecodeQueue
import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferFunnelSession
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.shortcode.ShortCodeClient
import com.tencent.ep.transfer.shortcode.ShortCodeTicket
import com.tencent.ep.transfer.util.hostAppVersion
import com.tencent.ep.transferui.R
import java.text.BreakIterator
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Scanner Activity - QR Code Scanner
 *
 * 统一封装相机采集和解码逻辑，使用 scanner 模块提供的 ScanDecodeQueue
 * QR code parsing is delegated to QRCodeParser.
 * PC bind/connect is delegated to a ConnectionHandler registered by the host app.
 */
class ScannerActivity : Activity(), TextureView.SurfaceTextureListener, Camera.PreviewCallback {
    
    // 页面状态
    private enum class PageState {
        /**
         * Decides which layout switchToState shows; in SCANNING, layoutScan is visible and Back
         * runs the reminder-intercept check.
         */
        SCANNING,
        /**
         * Shows layoutConnecting and stops preview and decoding; Back and both cancel buttons
         * route to cancelConnecting instead of leaving the page.
         */
        CONNECTING
    }

    /**
     * Result delivered to the caller's callback.
     */
    sealed class Result {
        /**
         * Sent by finishWithSuccess after PCConnector succeeded and, when a ConnectionHandler is
         * registered, after it reported a successful bind.
         */
        data class Success(val data: QRCodeData) : Result()
        /**
         * Sent by finishWithError, for example when the camera fails to open or the camera
         * permission is denied.
         */
        data class Error(val message: String) : Result()
        /**
         * Sent by exitScanning when the user leaves the page by Back, the reminder card or the
         * reminder flow.
         */
        object Canceled : Result()
        /**
         * Sent by onHostResult when the ScanContentDelegate says it consumed the scanned string;
         * carries that raw string unchanged.
         */
        data class ConsumedByHost(val content: String) : Result()
    }

    /**
     * Connection handler interface.
     * The host app implements this to handle bind and PC connection logic.
     */
    interface ConnectionHandler {
        /**
         * Perform bind and connect to PC.
         *
         * @param qrData Parsed QR code data
         * @param statusCallback Called to update connecting status text
         * @param resultCallback Called with (success: Boolean, error: String?)
         */
        fun bindAndConnect(
            qrData: QRCodeData,
            statusCallback: (String) -> Unit,
            resultCallback: (Boolean, String?) -> Unit
        )

        /**
         * Cancel ongoing connection.
         */
        fun cancelConnection()

        /**
         * Called when a new pairing attempt starts.
         * Allows the handler to reset any cancelled/aborted state.
         * Default implementation does nothing.
         */
        fun onPairingAttemptStart() {}

        /**
         * Request camera permission. If the host app wants to handle the permission
         * request itself, it should return true and invoke the callback when done.
         *
         * @return true if the host app handled the request; false to let ScannerActivity
         *         use the system permission dialog.
         */
        fun requestCameraPermission(activity: Activity, onResult: (Boolean) -> Unit): Boolean {
            // Returning false makes requestCameraPermission fall back to
            // ActivityCompat.requestPermissions with REQUEST_CAMERA_PERMISSION, answered in
            // onRequestPermissionsResult.
            return false
        }

        /**
         * Request storage permission (WRITE_EXTERNAL_STORAGE).
         *
         * @return true if the host app handled the request; false to let ScannerActivity
         *         use the system permission dialog.
         */
        fun requestStoragePermission(activity: Activity, onResult: (Boolean) -> Unit): Boolean {
            // Returning false makes handleStoragePermissionRequest ask the system for
            // WRITE_EXTERNAL_STORAGE; the answer comes back through onRequestPermissionsResult
            // with REQUEST_STORAGE_PERMISSION.
            return false
        }
    }
    
    /**
     * The view fields below are lateinit and bound in initViews, which onCreate runs before the
     * camera opens; closeCamera, exitScanning and onBackPressed read them and would throw if
     * called before binding.
     */
    private lateinit var layoutScan: FrameLayout
    private lateinit var textureView: TextureView
    private lateinit var tvHint: TextView
    private lateinit var tvStatus: TextView
    private lateinit var btnBack: ImageButton
    private lateinit var btnFlash: ImageButton
    private lateinit var btnCancel: Button
    /**
     * Opens InstallGuideActivity; its top margin is set in the one-time pre-draw pass so it sits
     * below the camera frame.
     */
    private lateinit var btnQrHelp: LinearLayout
    /**
     * Made visible and clickable only when a PairingReminderHost was snapshotted; otherwise it
     * keeps the layout's visibility and has no listener.
     */
    private lateinit var btnRemindLater: TextView
    /**
     * Positioned in the pre-draw pass so its bottom sits just above the camera frame, and made
     * visible there.
     */
    private lateinit var layoutHintArea: LinearLayout
    private lateinit var btnFaqEntry: LinearLayout

    // 连接中页面控件
    private lateinit var layoutConnecting: View
    private lateinit var tvConnectingTitle: TextView
    /**
     * Filled by updateWifiName with the current SSID, or the fallback text "WiFi" when none can be
     * read.
     */
    private lateinit var tvWifiName: TextView
    private lateinit var btnCancelConnecting: View
    private lateinit var btnBackConnecting: ImageButton
    /**
     * The three dots are faded in a staggered wave by startWaveAnimation while the page is
     * CONNECTING.
     */
    private lateinit var waveDot1: View
    private lateinit var waveDot2: View
    private lateinit var waveDot3: View

    // 提醒挽回卡片
    private lateinit var layoutRemindCard: View
    /**
     * Primary card button; runs onRemindCardAccepted, which registers a reminder or sends the user
     * to enable notifications.
     */
    private lateinit var btnRemindPrimary: TextView
    /**
     * Secondary card button; declines the reminder and leaves the page.
     */
    private lateinit var btnRemindSecondary: TextView
    
    /**
     * Read from the intent in onCreate with "" as default; passed to ShortCodeTicket and
     * PCConnector.
     */
    private lateinit var mobileGuid: String
    
    // Camera
    private var camera: Camera? = null
    /**
     * Mirrors the torch state toggleFlash last asked for; closeCamera resets it because releasing
     * the camera turns the torch off.
     */
    private var isFlashOn = false
    /**
     * Set when the TextureView surface becomes available; startPreview returns early until both
     * this and camera are non-null.
     */
    private var surfaceTexture: SurfaceTexture? = null
    
    // 相机分辨率相关
    private var cameraResolution: Point? = null      // 相机输出分辨率
    /**
     * cameraResolution scaled by resolutionScale so that it covers visibleResolution; the overflow
     * is later cropped evenly on both sides.
     */
    private var previewResolution: Point? = null     // 预览显示分辨率（经过缩放）
    /**
     * TextureView size in pixels; set in onSurfaceTextureAvailable, or from the view size in
     * startPreview if still null.
     */
    private var visibleResolution: Point? = null     // TextureView 可见区域
    /**
     * Set by calculatePreviewResolution; getScanPreviewPoint divides view-space points by it to
     * get sensor-frame coordinates.
     */
    private var resolutionScale = 1.0f               // 预览缩放比例
    /**
     * Computed in openCamera from sensor orientation and display rotation; 90 or 270 means the
     * sensor frame is rotated relative to the screen, so width and height swap in every mapping
     * below.
     */
    private var cameraRotation = 0                   // 相机旋转角度
    /**
     * Falls back to ReplaceConfig.MODEL when the intent carries no device name.
     */
    private lateinit var deviceName: String
    private lateinit var deviceModel: String
    private lateinit var deviceId: String
    /**
     * Defaults to 0 when the extra is missing; passed to both ShortCodeTicket and PCConnector.
     */
    private var accountType = 0
    private var pruCode = 0
    private lateinit var nickName: String
    
    // UI state management
    private var lastShotTime = 0L
    /**
     * Together with lastScanTime, makes handleScanResult ignore the same content seen again within
     * 3000 ms.
     */
    private var lastScannedContent: String? = null
    private var lastScanTime = 0L
    /**
     * Throttles showInvalidQrToast to at most one toast per 5000 ms.
     */
    private var lastInvalidScanTime = 0L
    /**
     * Read by onBackPressed, onResume, onPause and updateStatus; changed only through
     * switchToState.
     */
    private var currentState = PageState.SCANNING
    /**
     * Holds the running dot animators so stopWaveAnimation can cancel them; startWaveAnimation
     * clears old ones first so animators never pile up.
     */
    private val waveAnimators = mutableListOf<ValueAnimator>()
    /**
     * Written under synchronized(this) in startPreview, stopPreview and closeCamera; the shot
     * handler and onPreviewFrame check it under the same lock before touching the camera.
     */
    internal var isPreviewing = false
    
    // QR Decoder - 使用 scanner 模块提供的解码队列
    internal var curSession = 0L
    
    // Connection data - passed via Intent extras
    private lateinit var accountId: String
    /**
     * Passed to PCConnector; log lines print only its length.
     */
    private lateinit var token: String
    private lateinit var loginKey: String
    private lateinit var openId: String
    private lateinit var unionId: String
    private var uin: Long = 0L
    /**
     * The connector for the current pairing attempt; cancelConnecting, exitScanning and onDestroy
     * disconnect it and set it to null.
     */
    private var pcConnector: PCConnector? = null
    /**
     * Set when PCConnector reports success, holding the qrData that now carries reachableIp and
     * pcGuid.
     */
    internal var successData: QRCodeData? = null
    /**
     * Compared with sLatestLaunchId in onDestroy so only the page from the newest start call
     * clears the companion's host callbacks.
     */
    private var launchId = 0L

    // Camera auto-focus
    internal val autoFocusHandler = Handler(Looper.getMainLooper())
    internal val autoFocusInterval = 2000L

    // Delayed return to scanning after a pairing failure
    private val failCancelHandler = Handler(Looper.getMainLooper())

    // True between onResume and onPause
    private var isPageResumed = false

    // Scanning state flag - true when actively scanning, false during cancel reset or pairing
    @Volatile
    private var isScanning = true

    // 待处理的提醒来源（1=后续连接，2=返回拦截），从通知权限设置返回后处理
    private var pendingRemindSource: Int? = null

    // 通知权限仍未开启时是否离开扫码页
    private var pendingLeaveIfStillOff = false

    // 是否已上报 tf_scan_abandon
    private var abandonReported: Boolean = false

    // 提醒路径正在离开扫码页
    private var reminderLeaving = false
    /**
     * Counts reminder-button clicks on this page instance and is reported as click_seq with each
     * tf_remind_click.
     */
    private var remindClickSeq = 0

    // 漏斗埋点相关
    private var sendToPhoneScanAttempt = false
    /**
     * Makes reportSendToPhoneScanFail report at most once per send-to-phone attempt;
     * markSendToPhoneScan and cancelConnecting reset it.
     */
    private var sendToPhoneScanFailReported = false
    /**
     * Contents already counted for tf_scan_success in the current attempt; cleared when
     * startPreview starts a new attempt.
     */
    private val funnelReportedContents = HashSet<String>()
    /**
     * When true, the next successful startPreview counts as a new scan attempt; set again by
     * cancelConnecting and before opening the help or FAQ pages.
     */
    private var nextPreviewStartsAttempt = true
    private var scanAttemptCount = 0
    /**
     * Last normalized pairing-fail reason, added to tf_scan_abandon as last_fail_reason.
     */
    private var lastFailReason: String? = null
    /**
     * Captured when the activity object is constructed; tf_scan_abandon reports the elapsed time
     * since then as stay_ms.
     */
    private val scanEnteredAt = SystemClock.elapsedRealtime()

    // 正在等待回包的存储权限请求 id，-1 表示无
    internal var pendingStoragePermissionRequestId = -1L

    // 80ms 快拍：到点后请求一帧预览数据
    private val takeShotHandler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper when the delayed shot message fires.
        override fun handleMessage(msg: Message) {
            // Records when the frame was requested, so takeOneShot can keep requests 80 ms apart
            // until onPreviewFrame resets it to 0.
            lastShotTime = System.currentTimeMillis()
            // Uses the same lock as closeCamera, so the camera cannot be released between the
            // check and the callback registration.
            synchronized(this@ScannerActivity) {
                if (isPreviewing && camera != null) {
                    // A one-shot callback delivers exactly one frame to onPreviewFrame, so each
                    // decode must request the next shot itself.
                    camera?.setOneShotPreviewCallback(this@ScannerActivity)
                }
            }
        }
    }

    /**
     * Receives decode results from ScanDecodeQueue and drops any whose session id no longer
     * matches curSession, that is, sessions that were stopped or replaced.
     */
    private val scanDecodeCallBack = object : ScanDecodeCallBack {
        override fun onDecodeSuccess(session: Long, content: String) {
            if (session != curSession) return
            // Hands the result to the UI thread, where handleScanResult touches views and page
            // state.
            runOnUiThread { handleScanResult(content) }
        }

        override fun onDecodeFail(session: Long) {
            if (session != curSession) return
            // A failed decode asks for the next frame right away, closing the loop shot → frame →
            // decode → fail → shot.
            takeOneShot(0L)
        }
    }


    // --- Remind source labels ---

    private fun remindSourceLabel(source: Int): String = when (source) {
        // Source 2 maps to back_intercept; any other value, including 1, maps to later_connect.
        2 -> "back_intercept"
        else -> "later_connect"
    }

    // --- Register reminder helpers ---

    /** Register reminder then stay on scanner page */
    private fun registerAndStay(host: PairingReminderHost, source: Int, reminderId: String = "") {
        // Set before the asynchronous registration finishes, so shouldInterceptBack stops
        // intercepting from this point on in the process.
        reminderSetThisProcess = true
        // The page keeps scanning; the host only shows a confirmation once registration completes.
        host.registerReminder(source, reminderId) {
            host.showReminderReady(this@ScannerActivity)
        }
    }

    /** Register reminder then leave scanner page */
    private fun registerThenLeave(host: PairingReminderHost, source: Int, reminderId: String = "") {
        // Unlike registerAndStay, the abandonment report and exitScanning wait for the
        // registration callback, so the page stays open until the host finishes.
        reminderSetThisProcess = true
        host.registerReminder(source, reminderId) {
            host.showReminderReady(this@ScannerActivity)
            reportScanAbandon("back", "shown")
            exitScanning()
        }
    }

    /**
     * 结束当前页面
     *
     * 结果：
     * - resultCallback 触发 Result.Canceled
     * - setResult(RESULT_CANCELED)
     * - finish()
     */
    internal fun exitScanning() {
        // reminderLeaving makes this run once per page; it also blocks the reminder buttons, which
        // check the same flag, once leaving has begun.
        if (reminderLeaving || isFinishing) return
        reminderLeaving = true

        // 把未处理的提醒状态复位
        pendingRemindSource = null
        // Pending reminder state is cleared so a later onResume on this finishing page does not
        // run consumePendingReminder.
        layoutRemindCard.visibility = View.GONE

        // 主动中断连接
        pairingAborted = true
        // pairingAborted set just above makes isPairingAbandoned reject any PCConnector or handler
        // callback that arrives after this.
        TransferFunnelSession.abortPair()
        pcConnector?.disconnect()
        pcConnector = null

        // 通知宿主：用户离开扫码页
        resultCallback?.invoke(Result.Canceled)
        // resultCallback lives in the companion and is shared by all instances; nulling it after
        // one invocation keeps the caller from getting a second result.
        resultCallback = null

        // The companion's RESULT_CANCELED value is used on the Activity result path as well.
        setResult(RESULT_CANCELED)
        finish()
    }

    // 配对是否已中断（取消/离开页面后忽略回调）
    @Volatile
    private var pairingAborted = false
    /**
     * Snapshots taken in onCreate from the companion fields; the page reads these, not the
     * companion ones, for the rest of its life.
     */
    internal var activeConnectionHandler: ConnectionHandler? = null
    private var activeScanContentDelegate: ScanContentDelegate? = null
    private var activePairingReminderHost: PairingReminderHost? = null
    /**
     * Main-dispatcher scope that runs the storage-permission listener; onDestroy cancels it, which
     * ends that listener loop.
     */
    private val activityScope = CoroutineScope(Dispatchers.Main)

    // 最近一次分发给宿主的内容与时间（用于重复冷却）
    private var lastDispatchContent: String? = null
    private var lastDispatchTime: Long = 0L

    /**
     * Clearing isScanning here makes handleScanResult accept results again from the new session
     * that startCurrentSession opens below.
     */
    private fun resumeScanning() {
        isScanning = true
        // Cleared so the same code can be handled immediately instead of waiting out the 3000 ms
        // repeat window.
        lastScannedContent = null
        // startPreview returns early if already previewing, so calling it here is harmless when
        // the preview was never stopped.
        if (camera != null && surfaceTexture != null) startPreview()
        startCurrentSession()
    }

    // 返回按钮行为
    override fun onBackPressed() {
        // 扫码页提醒挽回卡片展示时：Back 视为关闭
        if (layoutRemindCard.visibility == View.VISIBLE) {
            // While the reminder card is showing, Back behaves like its close button: it reports
            // abandonment as "shown" and leaves.
            dismissRemindCardAndLeave("back")
            return
        }
        // In SCANNING, Back may be intercepted once; in CONNECTING, it cancels the pairing and
        // returns to scanning instead of leaving.
        when (currentState) {
            PageState.SCANNING -> {
                // 宿主配了提醒 Host 且本进程首次 Back 且未设置提醒/未点过"后续连接"
                // → 拦截展示提醒卡片
                if (shouldInterceptBack()) {
                    // The card pauses scanning, and the page stays open with no result sent to the
                    // caller.
                    showRemindCard()
                    return // 拦截：不 finish()，不触发 resultCallback(Canceled)，不 setResult
                }
                // 无提醒 Host / 非首次 Back / 提醒已设置 / 已点过"后续连接"→ 正常退出
                reportScanAbandon("back", "skipped", backSkipReason())
                // Reports the reason interception was skipped, then leaves through exitScanning,
                // which sends Result.Canceled.
                exitScanning()
            }
            // Back on the connecting page does not leave; it returns to scanning through
            // cancelConnecting.
            PageState.CONNECTING -> {
                // 取消连接
                cancelConnecting()
            }
        }
    }

    /** Back 未被拦截时的原因（用于 tf_scan_abandon 的 skip_reason） */
    private fun backSkipReason(): String {
        // With no reminder host, or with the PC already connected, the reason is "other".
        val h = activePairingReminderHost
        if (h == null || h.isPcConnected()) return "other"
        // Checked in order: an earlier interception gives "not_first", a registered reminder gives
        // "has_reminder", and anything else gives "other".
        return when {
            backInterceptedThisProcess -> "not_first"
            reminderSetThisProcess -> "has_reminder"
            remindLaterClickedThisProcess -> "other"
            else -> "other"
        }
    }

    /**
     * 判断是否应拦截本次 Back（当前进程）。
     * - 无提醒 Host：不拦截
     * - 已配对：不拦截
     * - 非首次 Back：不拦截
     * - 已设置提醒：不拦截
     * - 已点过"后续连接"：不拦截
     */
    private fun shouldInterceptBack(): Boolean {
        // Each check below reads a companion flag, so one interception in a process covers every
        // later scanner page in that process.
        val h = activePairingReminderHost ?: return false
        if (h.isPcConnected()) return false
        if (backInterceptedThisProcess) return false
        if (reminderSetThisProcess) return false
        if (remindLaterClickedThisProcess) return false
        // Setting the flag here makes calling this method use up the single allowed interception;
        // it is called only on the path that then shows the card.
        backInterceptedThisProcess = true
        return true
    }

    /**
     * 弹出提醒卡片，并上报 tf_remind_expo。
     */
    private fun showRemindCard() {
        // The card is shown over the scanner; the root layout's click listener closes it, while
        // taps on its body are consumed.
        layoutRemindCard.visibility = View.VISIBLE
        // 卡片展示期间暂停扫码，避免背景扫码被误触发
        isScanning = false
        stopCurrentSession()
        TransferReport.report("tf_remind_expo")
    }

    /** 提醒卡片主按钮 */
    private fun onRemindCardAccepted() {
        // Ignored once exitScanning or registerThenLeave has started leaving.
        if (reminderLeaving) return
        layoutRemindCard.visibility = View.GONE
        reportRemindClick("back_intercept")
        // request_type is "none" when notifications are already on, and "settings_redirect" when
        // the user will be sent to enable them.
        val authFrom = if (notificationEnabled()) "none" else "settings_redirect"
        reportRemindChoose("remind", authFrom)

        val h = activePairingReminderHost
        // With no host the reminder cannot be registered, so the page reports the card as shown
        // and leaves.
        if (h == null) {
            reportScanAbandon("back", "shown")
            exitScanning()
            return
        }
        val notifyOn = notificationEnabled()
        if (notifyOn) {
            // Notifications already on: register under source 2 and leave after the host confirms.
            registerThenLeave(h, 2)
        } else {
            // Notifications off: the user is sent to enable them, and consumePendingReminder
            // decides on return; leaveIfStillOff=true makes the page leave if they are still off.
            promptNotification(2, true)
        }
    }

    /** "后续连接" 按钮 */
    private fun onRemindLaterClicked() {
        // Returns quietly without a host; the button is made visible only when a host exists.
        if (reminderLeaving) return
        val h = activePairingReminderHost ?: return
        reportRemindClick("later_connect")
        // Marks the later-connect choice for the process, so shouldInterceptBack will not
        // intercept Back afterwards.
        remindLaterClickedThisProcess = true
        if (notificationEnabled()) {
            // With notifications on, the reminder is registered and the page keeps scanning.
            registerAndStay(h, 1)
            return
        }
        // With notifications off, the reminder waits for the user to return from settings;
        // leaveIfStillOff=false keeps the page open even if they stay off.
        promptNotification(1, false)
    }

    /** 引导开启通知权限；返回本页后在 onResume 里处理待定提醒 */
    private fun promptNotification(source: Int, leaveIfStillOff: Boolean) {
        val h = activePairingReminderHost ?: return
        try {
            // Two callbacks are passed: the first records the pending choice for onResume, the
            // second may restart scanning.
            h.promptNotificationAccess(
                this,
                {
                    // Consumed in onResume by consumePendingReminder after the user returns from
                    // the notification settings.
                    pendingRemindSource = source
                    pendingLeaveIfStillOff = leaveIfStillOff
                },
                {
                    // Only the back-intercept source stopped scanning through showRemindCard, so
                    // only that source restarts it, and only while still scanning and not leaving.
                    if (source == 2 && currentState == PageState.SCANNING && !reminderLeaving) {
                        resumeScanning()
                    }
                },
            )
        } catch (t: Throwable) {
            // If the host throws, no settings round trip happens, so the pending choice is cleared
            // here.
            TransferLog.e(TAG, "promptNotificationAccess failed: ${t.message}")
            pendingRemindSource = null
            // For the back-intercept path the user had already chosen to leave, so the page exits.
            if (leaveIfStillOff) {
                exitScanning()
            }
        }
    }

    /** 从通知权限设置返回后处理待定提醒；返回 true 表示页面正在离开 */
    private fun consumePendingReminder(): Boolean {
        // Returns false when there is nothing pending, so onResume goes on to restart the camera.
        val source = pendingRemindSource ?: return false
        val leaveIfStillOff = pendingLeaveIfStillOff
        // Pending state is cleared before acting, so a second onResume does not repeat the
        // registration.
        pendingRemindSource = null
        pendingLeaveIfStillOff = false
        val h = activePairingReminderHost
        if (h != null && notificationEnabled()) {
            // A fresh id is shared by the tf_remind_result report and the registration, so the two
            // can be matched.
            val reminderId = UUID.randomUUID().toString()
            reportRemindResult(source, true, reminderId)
            // Later-connect (source 1) registers and stays, returning false so onResume resumes
            // the camera; back-intercept registers, leaves and returns true.
            if (source == 1) {
                registerAndStay(h, source, reminderId)
                return false
            }
            registerThenLeave(h, source, reminderId)
            return true
        }
        // Example: source=2 with notifications still off reports result=pending_settings, then,
        // since leaveIfStillOff is true, exits and returns true so onResume skips the camera.
        reportRemindResult(source, false, "")
        if (leaveIfStillOff) {
            exitScanning()
            return true
        }
        return false
    }

    /**
     * Returns false when there is no host or when the host's check throws.
     */
    private fun notificationEnabled(): Boolean =
        runCatching { activePairingReminderHost?.isNotificationEnabled() == true }.getOrDefault(false)

    /**
     * Reported as notify_auth_status in the click and abandon events.
     */
    private fun notifyAuthStatus(): String = if (notificationEnabled()) "granted" else "denied"

    /** X 关闭按钮 / 卡片外部点击：与"不用提醒"语义相同 */
    private fun dismissRemindCardAndLeave(from: String) {
        // Hides the card first so it does not flash if finishing is delayed; exitScanning returns
        // early if leaving has already begun.
        layoutRemindCard.visibility = View.GONE
        reportScanAbandon(from, "shown")
        exitScanning()
    }

    /** 提醒卡片次按钮：不设提醒，继续退出 */
    private fun onRemindCardDeclined() {
        // Declining counts as request_type "none", because no settings redirect happens.
        reportRemindChoose("refuse", "none")
        dismissRemindCardAndLeave("close")
    }

    /**
     * Dimension is one string of key=value pairs joined by ";", for example
     * "result=remind;request_type=none".
     */
    private fun reportRemindChoose(result: String, requestType: String) {
        TransferReport.report(
            "tf_remind_choose",
            mapOf("dimension" to "result=$result;request_type=$requestType"),
        )
    }

    private fun reportRemindClick(source: String) {
        // Incremented before reporting, so the first click on this page reports click_seq=1.
        remindClickSeq++
        TransferReport.report(
            "tf_remind_click",
            mapOf(
                "dimension" to listOf(
                    "source=$source",
                    "notify_auth_status=${notifyAuthStatus()}",
                    "click_seq=$remindClickSeq",
                ).joinToString(";"),
            ),
        )
    }

    private fun reportRemindResult(source: Int, granted: Boolean, reminderId: String) {
        // result is success_settings when notifications were turned on in settings, otherwise
        // pending_settings; popup_shown is fixed at 0.
        val parts = mutableListOf(
            "result=" + (if (granted) "success_settings" else "pending_settings"),
            "popup_shown=0",
            "source=${remindSourceLabel(source)}",
        )
        // reminder_id is added only for a granted result that has an id; the denied path passes
        // "".
        if (granted && reminderId.isNotEmpty()) {
            parts.add("reminder_id=$reminderId")
        }
        TransferReport.report("tf_remind_result", mapOf("dimension" to parts.joinToString(";")))
    }

    /** 离开扫码页上报（每个页面只报一次） */
    private fun reportScanAbandon(exitType: String, intercept: String, skipReason: String = "") {
        // The flag is never reset on this instance, so only the first exit path reports.
        if (abandonReported) return
        abandonReported = true
        // Example dimension:
        // "exit_type=back;intercept=skipped;stay_ms=4200;scan_attempt_count=1;notify_auth_status=denied;skip_reason=not_first".
        val parts = mutableListOf(
            "exit_type=$exitType",
            "intercept=$intercept",
            "stay_ms=${(SystemClock.elapsedRealtime() - scanEnteredAt).coerceAtLeast(0L)}",
            "scan_attempt_count=$scanAttemptCount",
            "notify_auth_status=${notifyAuthStatus()}",
        )
        // skip_reason only applies when interception was skipped, so an empty reason is left out.
        if (intercept == "skipped" && skipReason.isNotEmpty()) {
            parts.add("skip_reason=$skipReason")
        }
        if (!lastFailReason.isNullOrEmpty()) {
            parts.add("last_fail_reason=$lastFailReason")
        }
        TransferReport.report("tf_scan_abandon", mapOf("dimension" to parts.joinToString(";")))
    }

    /**
     * Returns an empty map unless a send-to-phone code was seen, so tf_scan_show carries no scene
     * otherwise.
     */
    private fun scanSceneParams(): Map<String, String> {
        val scene = sendToPhoneSceneOrNull() ?: return emptyMap()
        return mapOf("dimension" to TransferEvents.dimOf("scene" to scene))
    }

    /**
     * The default scene is evaluated at each call, so it reflects sendToPhoneScanAttempt at that
     * moment.
     */
    private fun reportScanFunnel(
        eventCode: String,
        scene: String? = sendToPhoneSceneOrNull(),
    ) {
        TransferReport.report(
            eventCode,
            mapOf(
                "dimension" to TransferEvents.scanFunnelDimension(
                    source = funnelSource(),
                    scene = scene,
                ),
            ),
        )
    }

    /**
     * Prefers the funnel session's source and falls back to the intent extra when the session has
     * none.
     */
    private fun funnelSource(): String {
        val intentSource = intent.getStringExtra(EXTRA_FUNNEL_SOURCE).orEmpty()
        return TransferFunnelSession.sourceOrEmpty().ifBlank { intentSource }
    }

    /**
     * Yields a scene only once markSendToPhoneScan has flagged the current attempt;
     * cancelConnecting clears it.
     */
    private fun sendToPhoneSceneOrNull(): String? =
        if (sendToPhoneScanAttempt) "send_to_phone" else null

    /**
     * Starts a new send-to-phone attempt: the fail-once flag is reset so this attempt can report
     * its own failure.
     */
    private fun markSendToPhoneScan() {
        sendToPhoneScanAttempt = true
        sendToPhoneScanFailReported = false
        TransferFunnelSession.markScene("send_to_phone")
    }

    /**
     * Reports nothing outside a send-to-phone attempt, and only the first failure of each attempt.
     */
    internal fun reportSendToPhoneScanFail(reason: String, ret: Int? = null) {
        if (!sendToPhoneScanAttempt || sendToPhoneScanFailReported) return
        sendToPhoneScanFailReported = true
        // The free-text hint and optional ret code are reduced to a fixed reason by TransferEvents
        // before reporting.
        val normalized = TransferEvents.normalizeSendToPhoneScanFailReason(reason, ret)
        TransferReport.report(
            "tf_scan_pcauth_approve_fail",
            mapOf(
                "reason" to normalized,
                "dimension" to TransferEvents.dimOf("reason" to normalized, "scene" to "send_to_phone"),
            ),
        )
    }

    /**
     * qr_len is the length of the raw content, so it can exceed the length of the possibly
     * truncated qr text.
     */
    private fun reportInvalidQr(content: String, failCode: QRCodeParser.FailCode?) {
        val (qr, truncated) = qrReportSafeText(content)
        // A missing parser fail code is reported as UNKNOWN.
        TransferReport.report(
            "tf_scan_invalid_qr_report",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "fail_code" to (failCode ?: QRCodeParser.FailCode.UNKNOWN).reportName,
                    "qr_len" to content.length,
                    "truncated" to if (truncated) 1 else 0,
                    "source" to TransferEvents.normalizeScanSource(funnelSource()),
                    "qr" to qr,
                ),
            ),
        )
    }

    /**
     * 把原始二维码内容转成可上报的安全文本（转义换行/分隔符等）。
     * 返回 Pair<qrForReport, truncated>，其中 truncated=true 表示原始内容超过 512 个 UTF-16 字符而被裁剪。
     */
    private fun qrReportSafeText(raw: String): Pair<String, Boolean> {
        // Empty input returns "" with truncated=false and skips the iterator.
        if (raw.isEmpty()) return "" to false
        // Length is counted in UTF-16 units, so a character outside the basic plane counts as 2.
        val truncated = raw.length > QR_REPORT_MAX_UTF16
        val safe = if (truncated) truncateToComposedCharacters(raw, QR_REPORT_MAX_UTF16) else raw
        // "%" is escaped first so the "%" added by the later escapes is not escaped again; for
        // example "a=b;c" becomes "a%3Db%3Bc".
        var escaped = safe
            .replace("%", "%25")    // URL 编码必须先转义 %
            .replace(";", "%3B")
            .replace("=", "%3D")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
        // The ";" and "=" escapes keep the raw text from breaking the key=value;key=value
        // dimension format built in reportInvalidQr.
        return escaped to truncated
    }

    /**
     * Returns the text unchanged when it already fits.
     */
    private fun truncateToComposedCharacters(text: String, maxUtf16: Int): String {
        if (text.length <= maxUtf16) return text

        // Locale.ROOT gives locale-independent grapheme boundaries, so the cut never splits a
        // surrogate pair or combining sequence.
        val iterator = BreakIterator.getCharacterInstance(Locale.ROOT)
        iterator.setText(text)
        // following(maxUtf16 - 1) returns the first boundary after index 511, so the result keeps
        // at least 512 units and may run a little longer; for example, an emoji covering indexes
        // 511–512 gives a 513-unit result. DONE keeps the whole text.
        val end = iterator.following(maxUtf16 - 1).let { if (it == BreakIterator.DONE) text.length else it }
        return text.substring(0, end)
    }

    /**
     * tf_pair_fail_new：配对失败点。
     * reason 按 normalizePairFailReason 收敛，仅在本次配对首次结束时上报。
     */
    internal fun reportPairFailNew(stage: String, reason: String) {
        // lastFailReason is updated even when the report below is skipped, so tf_scan_abandon
        // still sees the latest reason.
        val normalized = TransferEvents.normalizePairFailReason(reason)
        lastFailReason = normalized
        // finishPair returning false means this pairing already ended, for example with a success
        // or an earlier failure, so the fail is not counted twice.
        if (!TransferFunnelSession.finishPair()) return
        TransferReport.report(
            "tf_pair_fail_new",
            mapOf(
                "dimension" to TransferEvents.dimOfWithOptionalScene(
                    scene = TransferFunnelSession.sceneOrNull(),
                    "reason" to normalized,
                ),
                "reason" to normalized,
            ),
        )
    }

    /** 配对失败：上报、Toast 提示，1.5 秒后回到扫码状态 */
    internal fun failPairing(stage: String, hint: String, ret: Int? = null) {
        // sIsConnecting is false once the page is back in SCANNING, so a late failure after a
        // cancel shows no toast and schedules no second cancel.
        if (!sIsConnecting) {
            TransferLog.w(TAG, "🔕 [failPairing] skip toast: not in CONNECTING state, stage=$stage")
            return
        }
        // Reported in order: the send-to-phone fail (at most once per attempt), the fail-shown
        // event, then the funnel fail (at most once per pairing).
        reportSendToPhoneScanFail(hint, ret)
        TransferReport.report(
            "tf_pairing_fail_show",
            mapOf("reason" to TransferEvents.normalizePairFailReason(hint)),
        )
        reportPairFailNew(stage, hint)
        showHostToast(hint)
        // The user sees the toast before the page returns to scanning; cancelConnecting removes
        // this pending call if the user cancels first.
        failCancelHandler.postDelayed({ cancelConnecting() }, 1500L)
    }

    /** 优先使用宿主的 Toast 服务（反射查找），不可用时回退到系统 Toast */
    internal fun showHostToast(text: String) {
        // The service is looked up by reflection from fixed class names; any failure along the way
        // falls through to the system toast.
        try {
            val serviceCenter = Class.forName("com.tencent.d.c.a.a")
            val toastService = Class.forName("com.tencent.d.c.a.b.g")
            // Calls a static get(Class) and passes the toast service class; a null result also
            // falls through.
            val service = serviceCenter.getMethod("get", Class::class.java).invoke(null, toastService)
            if (service != null) {
                toastService.getMethod("ShowShortToast", String::class.java).invoke(service, text)
                return
            }
        } catch (e: Throwable) {
        }
        // The fallback uses LENGTH_LONG.
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    /**
     * Unlike exitScanning, this has no reminderLeaving guard; resultCallback is nulled after the
     * first use, so a second call only repeats setResult and finish.
     */
    internal fun finishWithError(message: String) {
        TransferLog.e(TAG, "❌ [finishWithError] message=$message")
        resultCallback?.invoke(Result.Error(message))
        resultCallback = null
        val intent = Intent().apply {
            putExtra(EXTRA_RESULT_ERROR, message)
        }
        // The caller reads the message from EXTRA_RESULT_ERROR alongside the RESULT_ERROR code.
        setResult(RESULT_ERROR, intent)
        finish()
    }

    // --- 连接中页相关 ---

    private fun updateWifiName() {
        // Any exception, such as a missing service or a denied location-related read, shows the
        // generic "WiFi" label.
        try {
            val wm = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Quotes around the SSID are stripped; for example "\"Home\"" becomes "Home".
            val ssid = wm.connectionInfo?.let { ReplaceConfig.getSSID(it) }
                ?.removePrefix("\"")?.removeSuffix("\"") ?: ""
            // Both an empty SSID and the platform placeholder "<unknown ssid>" are shown as
            // "WiFi".
            tvWifiName.text = ssid.ifEmpty { "WiFi" }.let {
                if (it == "<unknown ssid>") "WiFi" else it
            }
        } catch (e: Exception) {
            tvWifiName.text = "WiFi"
        }
    }

    /**
     * Order matters: extras and host snapshots come first, then views, then reports, and the
     * camera opens last once the decode queue is ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.activity_scanner)
        
        // Get data from intent
        accountId = intent.getStringExtra(EXTRA_ACCOUNT_ID) ?: ""
        // Missing string extras become "", so the lateinit fields are always set before use.
        token = intent.getStringExtra(EXTRA_TOKEN) ?: ""
        loginKey = intent.getStringExtra(EXTRA_LOGIN_KEY) ?: ""
        openId = intent.getStringExtra(EXTRA_OPEN_ID) ?: ""
        unionId = intent.getStringExtra(EXTRA_UNION_ID) ?: ""
        uin = intent.getLongExtra(EXTRA_UIN, 0L)
        // deviceName falls back to the build model, while deviceModel falls back to "".
        deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: ReplaceConfig.MODEL
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""
        mobileGuid = intent.getStringExtra(EXTRA_MOBILE_GUID) ?: ""
        deviceModel = intent.getStringExtra(EXTRA_DEVICE_MODEL) ?: ""
        nickName = intent.getStringExtra(NICKNAME) ?: ""
        accountType = intent.getIntExtra(ACCOUNT_TYPE, 0)
        pruCode = intent.getIntExtra(PRU_CODE, 0)

        // Debug: 打印传入的 deviceName 和 deviceModel
        TransferLog.w(TAG, "[DeviceNameDebug] onCreate: intent extra deviceName='$deviceName', deviceModel='$deviceModel', Build.MODEL='${ReplaceConfig.MODEL}', rawExtraDeviceName='${intent.getStringExtra(EXTRA_DEVICE_NAME)}', rawExtraDeviceModel='${intent.getStringExtra(EXTRA_DEVICE_MODEL)}'")

        // 快照宿主回调
        activeConnectionHandler = connectionHandler
        // Snapshots are taken before initViews because initViews checks activePairingReminderHost
        // to decide whether to show btnRemindLater.
        activeScanContentDelegate = scanContentDelegate
        activePairingReminderHost = pairingReminderHost
        // A missing extra gives 0, which matches sLatestLaunchId only before any start call.
        launchId = intent.getLongExtra(EXTRA_LAUNCH_ID, 0L)

        // 监听存储权限请求
        listenStoragePermissionRequest()

        // Views must be bound before switchToState, whose UI block reads layoutScan and
        // layoutConnecting.
        initViews()
        // Also sets the companion's sIsConnecting to false.
        switchToState(PageState.SCANNING)

        // 上报进入扫码页
        TransferReport.report("tf_scan_show", scanSceneParams())

        // 如果 intent 传入了 funnel_source 但 session 未初始化，在 ScannerActivity 内兜底初始化
        val intentSource = intent.getStringExtra(EXTRA_FUNNEL_SOURCE).orEmpty()
        // Starts the funnel session from the intent only when none is active, so an existing
        // session's source is kept.
        if (intentSource.isNotBlank() && TransferFunnelSession.sourceOrEmpty().isBlank()) {
            TransferFunnelSession.begin(intentSource)
        }

        // tf_scan_show_new（含 source）+ 标记扫码页已打开（配对耗时起点）
        TransferFunnelSession.markScanOpened()
        // markScanOpened runs just before this report and sets the starting point for the pairing
        // timer.
        reportScanFunnel("tf_scan_show_new")

        // Initialize decode queue
        ScanDecodeQueue.instance.init(this)
        
        // Check camera permission
        if (checkCameraPermission()) {
            // If the surface is not ready yet, openCamera leaves the preview to
            // onSurfaceTextureAvailable.
            openCamera()
        } else {
            // Asks the host first, then falls back to the system dialog; the page waits for the
            // answer without a camera.
            requestCameraPermission()
        }
    }

    /**
     * The existing page keeps its state and only updates its launch id and registrations.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        TransferLog.w(TAG, "📷 [onNewIntent] 扫码页已在栈顶，忽略重复启动")
        // Takes the new launch id, so this page's onDestroy may still clear the companion
        // registrations; a missing extra keeps the old id.
        launchId = intent?.getLongExtra(EXTRA_LAUNCH_ID, launchId) ?: launchId
        // 重新登记本页持有的宿主回调
        connectionHandler = activeConnectionHandler
        // Points the companion registrations back to this page's snapshots in place of those the
        // new start call stored; resultCallback is left as start set it.
        scanContentDelegate = activeScanContentDelegate
        pairingReminderHost = activePairingReminderHost
    }
    
    /**
     * isPageResumed is set first because cancelConnecting reads it before reopening the camera.
     */
    override fun onResume() {
        super.onResume()
        isPageResumed = true
        // 从通知权限设置返回时先处理待定提醒
        if (consumePendingReminder()) return
        // In CONNECTING, the camera stays closed and nothing else happens here.
        if (currentState == PageState.SCANNING) {
            // onPause closed the camera, so it is reopened when permission is still granted.
            if (camera == null && checkCameraPermission()) {
                openCamera()
            }
            // If the surface is not ready yet, onSurfaceTextureAvailable starts the preview later.
            if (camera != null && surfaceTexture != null && !isPreviewing) {
                startPreview()
            }
            // isScanning is false while the reminder card is up or a host dispatch is pending, so
            // no session restarts then.
            if (isScanning) {
                startCurrentSession()
            }
        }
    }
    
    /**
     * Camera and session are released in both states; in CONNECTING, switchToState has already
     * stopped the preview and session.
     */
    override fun onPause() {
        super.onPause()
        isPageResumed = false
        if (currentState == PageState.SCANNING) {
            stopPreview()
            stopCurrentSession()
        }
        closeCamera()
    }
    
    /**
     * Teardown order: stop handlers and animations, cancel coroutines, abort pairing, drop host
     * references, then release the camera and decode queue.
     */
    override fun onDestroy() {
        super.onDestroy()
        takeShotHandler.removeCallbacksAndMessages(null)
        autoFocusHandler.removeCallbacksAndMessages(null)
        stopWaveAnimation()
        // 取消范围内所有协程（含 storage 权限请求监听）
        activityScope.cancel()
        // Any connector or handler callback still in flight is ignored through isPairingAbandoned.
        pairingAborted = true
        // Only a page that is connecting clears the global flag and aborts the funnel pair, so a
        // scanning page does not reset another page's state.
        if (currentState == PageState.CONNECTING) {
            sIsConnecting = false
            TransferFunnelSession.abortPair()
        }
        pcConnector?.disconnect()
        pcConnector = null
        activeConnectionHandler?.cancelConnection()
        activeConnectionHandler = null
        activeScanContentDelegate = null
        activePairingReminderHost = null
        // 仅最新启动会话可清理进程级宿主回调，避免旧页 onDestroy 清掉新页回调
        if (launchId == sLatestLaunchId && !isChangingConfigurations) {
            // Clearing only on the newest, non-configuration-change destroy keeps an older page
            // from wiping the callbacks a newer start registered.
            connectionHandler = null
            scanContentDelegate = null
            pairingReminderHost = null
        }
        // Called again after onPause; closeCamera does nothing extra when camera is already null.
        closeCamera()
        // Pairs with the init in onCreate.
        ScanDecodeQueue.instance.release()
    }

    /**
     * 存储权限请求总线：监听 ScannerPermissionBus 的请求，交给宿主或系统弹窗处理，
     * 结果经 [replyStoragePermissionResult] 回传。
     */
    private fun listenStoragePermissionRequest() {
        // Each request id from the bus is stored and then handled; a new request arriving before
        // the reply overwrites the pending id.
        TransferLog.i(TAG, "[bus] ScannerActivity start listening storage permission requests")
        activityScope.launch {
            // Loops inside activityScope until onDestroy cancels the scope.
            for (requestId in ScannerPermissionBus.storageRequests) {
                pendingStoragePermissionRequestId = requestId
                handleStoragePermissionRequest()
            }
        }
    }

    /**
     * The host gets first chance; its callback moves the reply onto the UI thread.
     */
    internal fun handleStoragePermissionRequest() {
        val handled = activeConnectionHandler?.requestStoragePermission(this) { granted ->
            runOnUiThread { replyStoragePermissionResult(granted) }
        } ?: false
        TransferLog.i(TAG, "[bus] handleStorageRequest handledByHost=$handled")
        // Without host handling, the system dialog answers through onRequestPermissionsResult with
        // REQUEST_STORAGE_PERMISSION.
        if (!handled) {
            TransferLog.i(TAG, "[bus] host not handled, ScannerActivity system requestPermissions")
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE_PERMISSION
            )
        }
    }

    /**
     * A reply with no pending id (-1) is ignored, so a duplicate reply from host and system
     * completes the request only once.
     */
    internal fun replyStoragePermissionResult(granted: Boolean) {
        val requestId = pendingStoragePermissionRequestId
        if (requestId < 0L) return
        // Cleared before completing, so a re-entrant reply sees no pending id.
        pendingStoragePermissionRequestId = -1L
        TransferLog.i(TAG, "[bus] reply storage result id=$requestId granted=$granted")
        // Completes the bus request so its waiting side gets the result.
        ScannerPermissionBus.completeResult(requestId, granted)
    }

    /**
     * Binds every lateinit view and sets click listeners; layout margins are computed once, just
     * before the first draw.
     */
    private fun initViews() {
        layoutScan = findViewById(R.id.layoutScan)
        textureView = findViewById(R.id.textureView)
        tvHint = findViewById(R.id.tvHint)
        tvStatus = findViewById(R.id.tvStatus)
        btnBack = findViewById(R.id.btnBack)
        btnFlash = findViewById(R.id.btnFlash)
        btnCancel = findViewById(R.id.btnCancel)
        
        // Routes through onBackPressed, so the reminder interception also applies to the on-screen
        // back button.
        btnBack.setOnClickListener { onBackPressed() }
        btnFlash.setOnClickListener { toggleFlash() }
        // Surface availability drives onSurfaceTextureAvailable, which starts the preview or opens
        // the camera.
        textureView.surfaceTextureListener = this

        // 找不到二维码（跳转安装教程）
        btnQrHelp = findViewById(R.id.btnQrHelp)
        btnRemindLater = findViewById(R.id.btnRemindLater)

        // 有提醒宿主时才显示"后续连接"
        val hostForBack = activePairingReminderHost
        // Without a reminder host the later-connect button keeps the layout's visibility and gets
        // no listener.
        if (hostForBack != null) {
            btnRemindLater.visibility = View.VISIBLE
            btnRemindLater.setOnClickListener { onRemindLaterClicked() }
        }
        btnQrHelp.setOnClickListener {
            TransferReport.report("tf_no_qrcode_click")
            // The help page pauses the camera, so returning counts as a new scan attempt:
            // camera_open is reported again and the dedup set is cleared.
            nextPreviewStartsAttempt = true
            InstallGuideActivity.start(this)
        }

        // 常见问题入口
        btnFaqEntry = findViewById(R.id.btnFaqEntry)
        // Same attempt reset as the help button.
        btnFaqEntry.setOnClickListener {
            TransferReport.report("tf_scan_faq_click")
            nextPreviewStartsAttempt = true
            FaqActivity.start(this)
        }

        // 二维码顶部文字区域：根据相机区域和按钮区域计算 margin，避免被遮挡
        layoutHintArea = findViewById(R.id.layoutHintArea)
        // The listener removes itself on first call, so the margins are computed once, from the
        // measured layoutScan height.
        layoutScan.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                layoutScan.viewTreeObserver.removeOnPreDrawListener(this)
                val density = resources.displayMetrics.density
                // The camera frame is assumed to start at 20% of layoutScan height and to be 260dp
                // tall.
                val cameraTop = (layoutScan.height * 0.20f).toInt()           // 相机区域顶部
                val cameraBottom = cameraTop + (260 * density).toInt()        // 相机区域底部（260dp）
                val btnHeight = (56 * density).toInt()                        // 返回按钮区域高度
                val gap = (20 * density).toInt()                               // 间距
                // Uses the measured hint height, or 48dp if it has not been measured yet.
                val hintHeight = if (layoutHintArea.height > 0) layoutHintArea.height else (48 * density).toInt()

                // 文字底部对齐到相机顶部 - gap，最低不遮挡返回按钮
                val hintLp = layoutHintArea.layoutParams as FrameLayout.LayoutParams
                // Example at density 3 with a height of 2000px: cameraTop=400, gap=60, hint=144,
                // so 400−60−144=196 against a minimum of 168+24=192, giving 196.
                hintLp.topMargin = maxOf(cameraTop - gap - hintHeight, btnHeight + (8 * density).toInt())
                layoutHintArea.layoutParams = hintLp
                layoutHintArea.visibility = View.VISIBLE

                // 按钮紧跟在相机下方（无 marginBottom）
                val qrHelpLp = btnQrHelp.layoutParams as FrameLayout.LayoutParams
                // With the same numbers, cameraBottom=400+780=1180, so the help button's top
                // margin is 1180+96=1276.
                qrHelpLp.topMargin = cameraBottom + (32 * density).toInt()
                qrHelpLp.bottomMargin = 0
                btnQrHelp.layoutParams = qrHelpLp
                btnQrHelp.visibility = View.VISIBLE

                // FAQ 入口固定在底部
                val faqMargin = (28 * density).toInt()
                // The FAQ entry is pinned 28dp above the bottom.
                val faqLp = btnFaqEntry.layoutParams as FrameLayout.LayoutParams
                faqLp.bottomMargin = faqMargin
                btnFaqEntry.layoutParams = faqLp

                // 后续连接按钮在 FAQ 入口上方
                if (btnRemindLater.visibility != View.GONE) {
                    // If the FAQ height is not measured yet, its margin is used as its height.
                    val faqHeight = if (btnFaqEntry.height > 0) btnFaqEntry.height else faqMargin
                    val gap = (8 * density).toInt()
                    val remindLp = btnRemindLater.layoutParams as FrameLayout.LayoutParams
                    // Example at density 3: 84 + faqHeight 120 + 24 = 228px, placing the button
                    // just above the FAQ entry.
                    remindLp.bottomMargin = faqMargin + faqHeight + gap
                    btnRemindLater.layoutParams = remindLp
                }
                // Returning false cancels this frame's draw, so the first visible frame already
                // uses the new margins.
                return false
            }
        })

        // 连接中页面控件
        layoutConnecting = findViewById(R.id.layoutConnecting)
        // These are the connecting-page views; they are hidden until switchToState selects
        // CONNECTING.
        tvConnectingTitle = findViewById(R.id.tvConnectingTitle)
        tvWifiName = findViewById(R.id.tvWifiName)
        btnCancelConnecting = findViewById(R.id.btnCancelConnecting)
        btnBackConnecting = findViewById(R.id.btnBackConnecting)
        waveDot1 = findViewById(R.id.waveDot1)
        waveDot2 = findViewById(R.id.waveDot2)
        waveDot3 = findViewById(R.id.waveDot3)

        // Both cancel controls report the same click event and return to scanning.
        btnCancelConnecting.setOnClickListener { 
            TransferReport.report("tf_pairing_cancel_click")
            cancelConnecting() 
        }
        btnBackConnecting.setOnClickListener { 
            TransferReport.report("tf_pairing_cancel_click")
            cancelConnecting() 
        }

        // 提醒卡片
        layoutRemindCard = findViewById(R.id.layoutRemindCard)
        btnRemindPrimary = findViewById(R.id.btnRemindPrimary)
        btnRemindSecondary = findViewById(R.id.btnRemindSecondary)

        // A tap on the dim area outside the card body counts as close and leaves the page.
        layoutRemindCard.setOnClickListener {
            dismissRemindCardAndLeave("close")
        }
        // The empty listener consumes taps on the card body so they do not reach the outer close
        // listener.
        findViewById<View>(R.id.layoutRemindCardBody).setOnClickListener { /* consume */ }
        findViewById<View>(R.id.btnRemindClose).setOnClickListener {
            dismissRemindCardAndLeave("close")
        }
        // Accepting and declining follow different report paths; see onRemindCardAccepted and
        // onRemindCardDeclined.
        btnRemindPrimary.setOnClickListener { onRemindCardAccepted() }
        btnRemindSecondary.setOnClickListener { onRemindCardDeclined() }
    }

    /**
     * 计算合适的相机 Preview 分辨率：
     * 跳过最大画幅，丢掉太小的格式，优先精确匹配 TextureView 窗口大小，否则选宽高比最接近的
     */
    private fun findBestPreviewSize(parameters: Camera.Parameters, visibleRes: Point): Point {
        // Sizes are sorted by pixel area, largest first, and the single largest is dropped; with
        // only one supported size, the list ends up empty and the fallback is used.
        val previewSizes = parameters.supportedPreviewSizes
            .sortedByDescending { it.width * it.height }
            .drop(1)
        // Camera 分辨率只在竖屏场景下宽高是反的
        val isRotated = cameraRotation % 180 != 0
        // targetRatio is in screen orientation; the candidates are flipped to screen orientation
        // before they are compared with it.
        val targetRatio = visibleRes.x.toFloat() / visibleRes.y

        var best: Point? = null
        var diff = Float.MAX_VALUE

        // Returns at the first exact match; otherwise it keeps the first size with the smallest
        // ratio gap, and uses the camera's current preview size if nothing passed the filters.
        for (previewSize in previewSizes) {
            val realWidth = previewSize.width
            val realHeight = previewSize.height

            // 丢掉一些太小的格式
            if (realWidth * realHeight < MIN_PREVIEW_PIXELS) {
                // MIN_PREVIEW_PIXELS is 640×480 = 307200, so for example 640×360 is skipped.
                continue
            }

            val maybeFlippedWidth = if (isRotated) minOf(realWidth, realHeight) else realWidth
            val maybeFlippedHeight = if (isRotated) maxOf(realWidth, realHeight) else realHeight

            // 偏好精确匹配
            if (maybeFlippedWidth == visibleRes.x && maybeFlippedHeight == visibleRes.y) {
                // Returns the unflipped sensor size; for example, with a 1080×1920 view and
                // rotation 90, 1920×1080 flips to 1080×1920, matches, and 1920×1080 is returned.
                return Point(previewSize.width, previewSize.height)
            }

            // 宽高比相对窗口宽高比的差值
            val newRatio = abs(maybeFlippedWidth.toFloat() / maybeFlippedHeight - targetRatio)
            // A strict less-than keeps the earlier, larger size when two sizes tie.
            if (newRatio < diff) {
                best = Point(previewSize.width, previewSize.height)
                diff = newRatio
            }
        }

        // 兜底：使用相机当前的预览尺寸
        return best ?: parameters.previewSize.let { Point(it.width, it.height) }
    }

    /**
     * 计算预览显示分辨率（按覆盖可见区域的比例缩放）
     */
    private fun calculatePreviewResolution(cameraRes: Point): Point {
        // Returns cameraRes scaled by the larger of the two axis ratios, so the scaled frame
        // covers the view on both axes; it also stores that factor in resolutionScale.
        var isRotated = cameraRotation % 180 != 0
        var cameraResolutionRatio: Float
        var resDirection: Point
        
        if (visibleResolution != null) {
            if (isRotated) {
                // When rotated, the view width is compared with the sensor height, because the
                // sensor's height runs across the screen.
                cameraResolutionRatio = visibleResolution!!.x.toFloat() / cameraRes.y
                resDirection = Point(cameraRes.y, cameraRes.x)
            } else {
                cameraResolutionRatio = visibleResolution!!.x.toFloat() / cameraRes.x
                resDirection = Point(cameraRes.x, cameraRes.y)
            }

            // Example: camera 1920×1080, rotated, view 1080×2340 gives max(1080/1080, 2340/1920) =
            // 1.21875.
            cameraResolutionRatio = maxOf(cameraResolutionRatio, visibleResolution!!.y.toFloat() / resDirection.y)

            resolutionScale = cameraResolutionRatio
            // The same example yields 2340×1316, still in sensor orientation.
            return Point((cameraRes.x * cameraResolutionRatio).toInt(), (cameraRes.y * cameraResolutionRatio).toInt())
        }

        // Without a view size the camera size is returned as is, and resolutionScale keeps its
        // previous value.
        return cameraRes
    }

    /**
     * TextureView 预览变换矩阵计算：等比放大铺满可见区域并居中裁剪
     */
    private fun computePreviewMatrix(): Matrix {
        // Returns the identity matrix until all three resolutions are known.
        val matrix = Matrix()
        
        if (cameraResolution == null || previewResolution == null || visibleResolution == null) {
            return matrix
        }

        // The texture is stretched to the view size by default; the steps below undo that stretch,
        // then scale evenly to cover and crop half the overflow on each side.
        var previewScaleX = 0f
        var previewScaleY = 0f
        var offsetX = 0f
        var offsetY = 0f

        // 竖屏：cameraRotation % 180 != 0
        if (cameraRotation % 180 != 0) {
            // cameraResolution 是未旋转坐标系，需要交换用于计算
            previewScaleX = visibleResolution!!.x.toFloat() / cameraResolution!!.y
            // Example: camera 1920×1080, view 1080×2340 gives previewScaleX=1080/1080=1 and
            // previewScaleY=2340/1920=1.21875.
            previewScaleY = visibleResolution!!.y.toFloat() / cameraResolution!!.x
            // In the same example, offsetX=(1316−1080)/2=118 and offsetY=(2340−2340)/2=0; integer
            // division happens before the conversion to float.
            offsetX = ((previewResolution!!.y - visibleResolution!!.x) / 2).toFloat()
            offsetY = ((previewResolution!!.x - visibleResolution!!.y) / 2).toFloat()
        } else {
            previewScaleX = visibleResolution!!.x.toFloat() / cameraResolution!!.x
            previewScaleY = visibleResolution!!.y.toFloat() / cameraResolution!!.y
            offsetX = ((previewResolution!!.x - visibleResolution!!.x) / 2).toFloat()
            offsetY = ((previewResolution!!.y - visibleResolution!!.y) / 2).toFloat()
        }

        // The inverse scales bring the stretched texture back to its true aspect.
        var ratioWidth = 1.0f / previewScaleX
        var ratioHeight = 1.0f / previewScaleY
        // Scaling both axes by the larger factor, 1.21875 in the example, makes the image cover
        // the view without distortion.
        var scale = maxOf(previewScaleX, previewScaleY)
        
        matrix.preScale(ratioWidth, ratioHeight)
        matrix.postScale(scale, scale)
        // Shifts left by 118px in the example, so equal parts are cropped from both edges.
        matrix.postTranslate(-offsetX, -offsetY)

        return matrix
    }

    /**
     * 将 UI 区域映射到相机预览数据坐标系（竖屏时交换角点）。
     */
    private fun getScanPreviewRect(uiRect: Rect): Rect {
        // Without resolutions, the view rect is returned unchanged, as if view and frame
        // coordinates matched.
        if (visibleResolution == null || previewResolution == null) return uiRect

        val isRotated = cameraRotation % 180 != 0
        // When rotated, getScanPreviewPoint mirrors the view x axis, so the right edge becomes the
        // smaller frame coordinate and the corners are swapped to keep the rect ordered.
        val topLeft = if (isRotated) Point(uiRect.right, uiRect.top) else Point(uiRect.left, uiRect.top)
        val bottomRight = if (isRotated) Point(uiRect.left, uiRect.bottom) else Point(uiRect.right, uiRect.bottom)
        
        val ui1 = getScanPreviewPoint(topLeft)
        val ui2 = getScanPreviewPoint(bottomRight)
        
        // Example (rotated, view 1080×2340, frame 1920×1080): the full view maps to Rect(0, 96,
        // 1920, 982), the central band of frame rows that is actually on screen.
        return Rect(ui1.x, ui1.y, ui2.x, ui2.y)
    }

    /**
     * 点位变换：将 UI 像素点映射到相机预览数据坐标系中的点。
     * 1. 加上居中裁剪的偏移量（竖屏时交换 X/Y）
     * 2. 再除以缩放比例
     */
    private fun getScanPreviewPoint(viewPoint: Point): Point {
        // Adds the crop offset to get preview coordinates, then divides by resolutionScale to get
        // frame pixels.
        if (visibleResolution == null || previewResolution == null) return viewPoint

        var draw: Point
        if (cameraRotation % 180 != 0) {
            var offsetX = (previewResolution!!.y - visibleResolution!!.x) / 2
            var offsetY = (previewResolution!!.x - visibleResolution!!.y) / 2
            // When rotated, view y becomes frame x and the mirrored view x becomes frame y; for
            // example, view (1080, 0) gives (0, 118+1080−1080) = (0, 118).
            draw = Point(viewPoint.y + offsetY, offsetX + visibleResolution!!.x - viewPoint.x)
        } else {
            var offsetX = (previewResolution!!.x - visibleResolution!!.x) / 2
            var offsetY = (previewResolution!!.y - visibleResolution!!.y) / 2
            draw = Point(viewPoint.x + offsetX, viewPoint.y + offsetY)
        }

        // In the example, 118/1.21875 = 96.8, which toInt truncates to 96.
        draw = Point((draw.x / resolutionScale).toInt(), (draw.y / resolutionScale).toInt())
        return draw
    }

    /**
     * Opens the back camera, sets orientation, focus and format, and starts the preview if the
     * surface is already there; any exception ends the page with an error.
     */
    internal fun openCamera() {
        try {
            val cameraId = getBackCameraId()
            // The camera is held until closeCamera; onPause and onDestroy release it.
            camera = Camera.open(cameraId)
            
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            
            val wm = getWindowManager()
            val display = wm.getDefaultDisplay()
            val rotation = display.rotation
            val degrees = when (rotation) {
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }
            
            // Example: sensor orientation 90 with display rotation 0 gives 90; sensor 90 with
            // rotation 90 gives 0. Adding 360 keeps the result non-negative.
            cameraRotation = (info.orientation - degrees + 360) % 360
            // Only rotates what is displayed; frames still arrive in sensor orientation, which is
            // why cameraRotation is also passed to the decoder.
            camera?.setDisplayOrientation(cameraRotation)

            val params = camera?.parameters
            params?.let {
                val modes = it.supportedFocusModes
                // Continuous picture focus is preferred, then continuous video, then auto; only
                // FOCUS_MODE_AUTO needs the repeated triggerAutoFocus calls.
                if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    it.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                } else if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    it.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                } else if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    it.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                }
                val previewFormats = it.supportedPreviewFormats
                // NV21 is requested when supported; otherwise the camera default stays.
                if (previewFormats != null && previewFormats.contains(ImageFormat.NV21)) {
                    it.previewFormat = ImageFormat.NV21
                }
                camera?.parameters = it
            }
            
            TransferLog.d(TAG, "Camera opened, rotation: $cameraRotation")
            
            // The preview needs both a surface and an available view; otherwise
            // onSurfaceTextureAvailable starts it later.
            if (this.surfaceTexture != null) {
                if (textureView.isAvailable) {
                    startPreview()
                }
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to open camera", e)
            // finishWithError also sends Result.Error and finishes the page.
            finishWithError("无法打开相机")
        }
    }

    /**
     * Returns the first back-facing camera id, or 0 when there is none.
     */
    private fun getBackCameraId(): Int {
        val numberOfCameras = Camera.getNumberOfCameras()
        val cameraInfo = Camera.CameraInfo()
        
        for (i in 0 until numberOfCameras) {
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i
            }
        }
        
        return 0
    }

    /**
     * The lock keeps the frame callbacks from seeing a half-started preview; this returns early
     * without a camera, without a surface, or when already previewing.
     */
    private fun startPreview() {
        synchronized(this) {
            val cam = camera ?: return
            val st = surfaceTexture ?: return
            if (isPreviewing) return

            try {
                // 获取 TextureView 的可见区域
                if (visibleResolution == null) {
                    // The surface callback normally sets this first; this covers a missing value.
                    visibleResolution = Point(textureView.width, textureView.height)
                }

                // 计算相机分辨率（只需要计算一次）
                if (cameraResolution == null) {
                    // Computed once per page instance; a camera reopened after onPause reuses the
                    // same size and mapping.
                    val params = cam.parameters
                    cameraResolution = findBestPreviewSize(params, visibleResolution!!)
                    previewResolution = calculatePreviewResolution(cameraResolution!!)
                }

                val params = cam.parameters
                // The size is set on every start, because a reopened camera starts with its
                // default parameters.
                params.setPreviewSize(cameraResolution!!.x, cameraResolution!!.y)
                cam.parameters = params
                cam.setPreviewTexture(st)
                // 新一轮扫码尝试才上报相机启动
                if (nextPreviewStartsAttempt) {
                    // Counts a new attempt and clears the dedup set, so a code scanned again in
                    // this attempt is reported again.
                    nextPreviewStartsAttempt = false
                    scanAttemptCount++
                    reportScanFunnel("tf_scan_camera_open")
                    // 新一轮尝试：清空跨尝试累积的去重集合
                    funnelReportedContents.clear()
                }
                cam.startPreview()

                isPreviewing = true
                // The transform is applied after the preview starts, using the resolutions
                // computed above.
                textureView.setTransform(computePreviewMatrix())
                
                // Auto-focus
                val modes = cam.parameters?.focusMode
                // Continuous focus modes need no trigger; the shot loop started right after this
                // is what begins decoding.
                if (modes == Camera.Parameters.FOCUS_MODE_AUTO) {
                    triggerAutoFocus()
                }

                // 启动80ms快拍循环
                takeOneShot(0L)

                TransferLog.d(TAG, "Preview started, resolution: $cameraResolution")
            } catch (e: Exception) {
                // Exceptions are only logged; isPreviewing stays false if the failure happened
                // before it was set, so a later call retries.
                TransferLog.e(TAG, "Failed to start preview", e)
            }
        }
    }

    private fun stopPreview() {
        // Focus callbacks are removed outside the lock because they only touch the handler.
        autoFocusHandler.removeCallbacksAndMessages(null)

        synchronized(this) {
            try {
                camera?.stopPreview()
                // Stays true if stopPreview throws; the exception is logged.
                isPreviewing = false
            } catch (e: Exception) {
                TransferLog.e(TAG, "Failed to stop preview", e)
            }
        }
    }

    /**
     * The preview callback is cleared before release so no frame reaches onPreviewFrame for a
     * released camera.
     */
    private fun closeCamera() {
        synchronized(this) {
            camera?.setPreviewCallback(null)
            camera?.stopPreview()
            isPreviewing = false
            camera?.release()
            camera = null
        }
        // The torch goes off with the released camera, so the flag and icon are reset to match.
        isFlashOn = false
        // Resetting the icon here keeps it in line with isFlashOn.
        btnFlash.setImageResource(R.drawable.scanner_ic_flash_off)
    }

    // Camera.PreviewCallback 实现 - 80ms快拍模式
    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        // Resetting to 0 means a takeOneShot from onDecodeFail gets no extra delay; the 80 ms
        // spacing only applies while a request is still waiting for its frame.
        lastShotTime = 0
        
        // With no session (curSession 0), the frame is dropped and no next shot is requested, so
        // the loop stops until startCurrentSession.
        if (curSession == 0L || data == null) return
        
        // Checked under the lock so the preview is not stopped between the check and the enqueue.
        synchronized(this) {
            if (isPreviewing) {
                // 使用相机分辨率进行解码，而不是可见分辨率
                if (cameraResolution != null && visibleResolution != null) {
                    // 使用预览映射 rect，使解码框与预览显示对齐
                    val uiRect = Rect(0, 0, visibleResolution!!.x, visibleResolution!!.y)
                    val mappedRect = getScanPreviewRect(uiRect)
                    // The frame uses the sensor resolution and rotation; the decoder reports back
                    // through scanDecodeCallBack under the session set by startCurrentSession.
                    ScanDecodeQueue.instance.addDecodeTask(
                        data, 
                        cameraResolution!!,
                        cameraRotation, 
                        mappedRect
                    )
                }
            }
        }
    }

    /**
     * Example: a call 30 ms after the last request, with its frame not yet back, waits 80−30 = 50
     * ms plus the given delay.
     */
    internal fun takeOneShot(delay: Long) {
        var totalDelay = delay
        val cur = System.currentTimeMillis()
        var diffTime = cur - lastShotTime
        
        // diffTime equal to 80 adds nothing, because the extra delay becomes 0.
        if (diffTime <= MIN_TAKE_SHOT_INTERVAL) {
            totalDelay += (MIN_TAKE_SHOT_INTERVAL - diffTime)
        }

        // Removing earlier messages keeps at most one shot pending, so repeated calls do not speed
        // the loop up.
        takeShotHandler.removeMessages(0)
        takeShotHandler.sendEmptyMessageDelayed(0, totalDelay)
    }

    /**
     * Does nothing on a finishing page, so a late resume or cancel cannot start a session that
     * nothing would stop.
     */
    private fun startCurrentSession() {
        if (isFinishing || isDestroyed) return
        
        // The current time becomes the session id; results tagged with an older id are ignored by
        // scanDecodeCallBack.
        curSession = System.currentTimeMillis()
        ScanDecodeQueue.instance.startSession(curSession, scanDecodeCallBack)
        // Starts the shot loop; without a preview the shot handler's isPreviewing check turns the
        // request into a no-op.
        takeOneShot(0)
    }

    private fun stopCurrentSession() {
        ScanDecodeQueue.instance.stopSession(curSession)
        // Setting 0 makes onPreviewFrame drop frames and the decode callbacks drop results until a
        // new session starts.
        curSession = 0L
    }

    /**
     * Returns without a camera; the flag is flipped before the parameters are written.
     */
    private fun toggleFlash() {
        val cam = camera ?: return
        try {
            isFlashOn = !isFlashOn
            val params = cam.parameters
            params.flashMode = if (isFlashOn) {
                Camera.Parameters.FLASH_MODE_TORCH
            } else {
                Camera.Parameters.FLASH_MODE_OFF
            }
            cam.parameters = params
            
            // The icon follows the flag set above.
            btnFlash.setImageResource(if (isFlashOn) R.drawable.scanner_ic_flash_on else R.drawable.scanner_ic_flash_off)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Toggle flash error", e)
        }
    }

    // --- TextureView callbacks ---

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // The surface size becomes visibleResolution, overwriting any value startPreview filled in
        // from the view.
        surfaceTexture = surface
        visibleResolution = Point(width, height)
        if (camera != null) {
            // If the camera is not open yet and permission is granted, openCamera starts the
            // preview itself.
            startPreview()
        } else if (checkCameraPermission()) {
            openCamera()
        }
    }

    /**
     * Size changes are not handled, so the resolutions and transform from the first start remain.
     */
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning true lets the TextureView release the surface itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    // --- QR Code handling ---
    
    internal fun handleScanResult(content: String) {
        // Runs on the UI thread; it routes one decoded string to host dispatch, short-code
        // resolution, direct pairing, or the invalid-code path.
        val now = System.currentTimeMillis()
        // The repeat check runs before the isScanning check, so a repeat within 3000 ms is dropped
        // even after scanning resumes.
        if (content == lastScannedContent && now - lastScanTime < 3000) return
        // Results that arrive while the card is shown, a host decides, or pairing runs are dropped
        // here.
        if (!isScanning) return

        TransferLog.w(TAG, "📷 [handleScanResult] Scanned content: ${content.take(120)}...")
        // Recorded before routing; finishWithSuccess returns this string as EXTRA_RESULT_DATA, so
        // the short-code path returns the scanned short code, not the resolved URL.
        lastScannedContent = content
        lastScanTime = now

        // 先解析一次，漏斗埋点与分发都依赖 extractShortCode / isFromSendToPhone
        val shortCode = QRCodeParser.extractShortCode(content)
        var qrData: QRCodeData? = null
        var parseInfo: QRCodeParser.ParseResult? = null
        if (shortCode == null) {
            // parseInfo keeps the fail code for reportInvalidQr even when no data comes out.
            parseInfo = QRCodeParser.parseWithReason(content)
            qrData = parseInfo?.data
        }
        // A short code or a valid send-to-phone code marks the attempt before the host check, so
        // the reports below carry the send-to-phone scene.
        if (shortCode != null ||
            (qrData != null && QRCodeParser.validate(qrData) && qrData.isFromSendToPhone)
        ) {
            markSendToPhoneScan()
        }

        // Empty content is never offered to the host delegate.
        val claimedByHost = content.isNotEmpty() && isClaimedByHost(content)
        // 宿主认领时走 hostSceneOf 归因，非宿主走 sendToPhone 归因（两者互斥）
        val firstSeenForFunnel = content.isNotEmpty() && funnelReportedContents.add(content)
        // funnelReportedContents.add returns false for content already seen in this attempt, so
        // tf_scan_success is reported once per distinct content; the scene comes from the host
        // when it claims the content, otherwise from send-to-phone.
        if (firstSeenForFunnel) {
            reportScanFunnel(
                "tf_scan_success",
                scene = if (claimedByHost) hostSceneOf(content) else sendToPhoneSceneOrNull(),
            )
        }

        // 宿主优先认领 → 交给宿主处理
        if (claimedByHost) {
            // Host claims win over pairing: even a valid pairing code goes to the host when the
            // delegate claims it.
            TransferLog.w(TAG, "📷 [handleScanResult] 宿主认领，交给宿主处理")
            dispatchToHost(content)
            return
        }
        // 宿主未认领且为首次出现 → 打漏斗
        if (firstSeenForFunnel) {
            // Reported once per distinct content, and only when no host claimed it.
            reportScanFunnel("tf_scan_continue_pairing")
        }

        // A short code pauses scanning and shows the connecting page before the network lookup, so
        // the user sees progress.
        if (shortCode != null) {
            isScanning = false
            stopCurrentSession()
            // Cleared so the lookup's callback passes isPairingAbandoned unless the user cancels
            // in the meantime.
            pairingAborted = false
            switchToState(PageState.CONNECTING)
            resolveShortCodeThenConnect(shortCode)
        } else if (qrData != null && QRCodeParser.validate(qrData)) {
            // A valid local code goes straight to onValidQRCode, which switches to CONNECTING.
            isScanning = false
            stopCurrentSession()
            onValidQRCode(qrData)
        } else {
            // 非配对码：首次出现才上报无效码（防连续扫描重复码刷屏）
            if (firstSeenForFunnel) reportInvalidQr(content, parseInfo?.failCode)
            // Non-pairing content goes to the host delegate when one exists; this covers content
            // the delegate did not claim.
            if (activeScanContentDelegate != null) {
                // 有宿主代理：交给宿主判断
                TransferLog.w(TAG, "📷 [handleScanResult] 非配对码，交给宿主判断")
                dispatchToHost(content)
                return
            }
            // 未注册宿主代理：按无效码提示后继续扫码
            TransferLog.w(TAG, "📷 [handleScanResult] 未注册宿主代理，按无效码处理，继续扫码")
            // With no delegate, scanning simply continues; the toast is throttled to once per 5 s.
            showInvalidQrToast()
        }
    }

    /**
     * 判断扫码内容是否由宿主应用（通过 ScanContentDelegate 注册）认领。
     * 用于漏斗归因与 handleScanResult 分发。
     */
    private fun isClaimedByHost(content: String): Boolean {
        // Returns false without a delegate or when canHandle throws.
        val delegate = activeScanContentDelegate ?: return false
        val claimed = try {
            delegate.canHandle(content)
        } catch (t: Throwable) {
            TransferLog.e(TAG, "📷 [isClaimedByHost] 宿主代理异常: ${t.message}")
            false
        }
        return claimed
    }

    /**
     * 由宿主应用注册的扫码内容代理取其子场景；未注册/异常/空 → null。
     */
    private fun hostSceneOf(content: String): String? =
        try {
            // Reads the companion delegate, not the page snapshot; a blank scene or an exception
            // gives null.
            scanContentDelegate?.sceneOf(content)?.takeIf { it.isNotBlank() }
        } catch (t: Throwable) {
            TransferLog.e(TAG, "📷 [hostSceneOf] 宿主代理异常: ${t.message}")
            null
        }

    /**
     * 把扫码内容交给宿主应用处理，宿主回调是否消费；未消费则恢复扫码。
     */
    private fun dispatchToHost(content: String) {
        // Does nothing without a delegate; the caller has already returned, so scanning stays as
        // it was.
        val delegate = activeScanContentDelegate ?: return

        // 同一内容在冷却窗口内只分发一次，其余跳过
        val now = System.currentTimeMillis()
        // Example: the same content 1200 ms after its last dispatch is skipped; after 3000 ms it
        // is dispatched again.
        if ((now - lastDispatchTime < DISPATCH_COOLDOWN_MS) && content == lastDispatchContent) {
            TransferLog.d(TAG, "📷 [dispatchToHost] 同一内容冷却中，忽略（${now - lastDispatchTime}ms）")
            return
        }
        lastDispatchContent = content
        // Recorded before the call, so a re-entrant scan of the same content in the window is also
        // skipped.
        lastDispatchTime = now

        // 交给宿主处理期间暂停本页扫码，回调后再决定终止/恢复
        isScanning = false
        // Scanning stays paused until onHostResult decides whether to finish or resume.
        stopCurrentSession()

        var dispatched = false
        try {
            delegate.onScanContent(this, content) { consumed ->
                runOnUiThread { onHostResult(content, consumed) }
            }
            // Only a synchronous throw counts as a failed dispatch; a delegate that never calls
            // back leaves scanning paused.
            dispatched = true
        } catch (t: Throwable) {
            // After this log, resumeScanning restarts scanning right away, because onHostResult
            // will not be called.
            TransferLog.e(TAG, "📷 [dispatchToHost] 宿主代理异常: ${t.message}")
        }

        // 宿主代理抛异常 → 同步恢复扫码（未触发 onHostResult）
        if (!dispatched) resumeScanning()
    }

    /** 宿主处理结果：已消费则结束页面，否则恢复扫码 */
    internal fun onHostResult(content: String, consumed: Boolean) {
        // A host answer that arrives after the page finished is ignored.
        if (isFinishing || isDestroyed) {
            TransferLog.w(TAG, "📷 [onHostResult] 页面已销毁，忽略")
            return
        }
        // Consumed content ends the page with ConsumedByHost and the RESULT_CANCELED code.
        if (consumed) {
            resultCallback?.invoke(Result.ConsumedByHost(content))
            resultCallback = null
            setResult(RESULT_CANCELED)
            finish()
        } else {
            TransferLog.w(TAG, "📷 [onHostResult] 宿主未消费，恢复扫码")
            // Clears lastScannedContent, so the same code is offered again at once but stays
            // within the 3000 ms dispatch cooldown.
            resumeScanning()
        }
    }

    /**
     * True after a cancel or exit, or once the page is finishing or destroyed; callers then drop
     * the callback result.
     */
    internal fun isPairingAbandoned(where: String): Boolean {
        val abandoned = pairingAborted || isFinishing || isDestroyed
        if (abandoned) {
            TransferLog.w(TAG, "🔄 [$where] pairing abandoned (aborted=$pairingAborted, finishing=$isFinishing), ignore callback")
        }
        return abandoned
    }

    /**
     * Shared by the direct-scan and short-code paths; it marks send-to-phone again, because the
     * resolved content may carry that flag.
     */
    internal fun onValidQRCode(qrData: QRCodeData) {
        if (qrData.isFromSendToPhone) {
            markSendToPhoneScan()
        }
        reportScanFunnel("tf_scan_valid_qr_success")
        TransferLog.w(TAG, "📷 [handleScanResult] QR code parsed OK: guid=${qrData.guid.take(8)}..., deviceName=${qrData.deviceName}, platform=${qrData.platform}, hosts=${qrData.hosts}, port=${qrData.port}, source=${qrData.source}")
        TransferLog.i(TAG, "📷 [handleScanResult] Switching to CONNECTING state, starting PC interaction...")
        // Switches state before starting the connector, so the preview and session are stopped
        // first.
        switchToState(PageState.CONNECTING)
        startPCInteraction(qrData)
    }

    /**
     * Example: toasts at t=0 and t=4000 ms show only the first; a third at t=6000 ms shows.
     */
    internal fun showInvalidQrToast() {
        val now = System.currentTimeMillis()
        if (now - lastInvalidScanTime > 5000) {
            lastInvalidScanTime = now
            Toast.makeText(this, R.string.scanner_invalid_qr_code, Toast.LENGTH_LONG).show()
        }
    }

    // --- State management ---

    private fun switchToState(state: PageState) {
        // State and the global flag change at once; the view work is posted through runOnUiThread,
        // which runs it immediately when already on the UI thread.
        currentState = state
        // failPairing reads this flag to skip a failure that arrives after the page returned to
        // scanning.
        sIsConnecting = (state == PageState.CONNECTING)
        runOnUiThread {
            layoutScan.visibility = if (state == PageState.SCANNING) View.VISIBLE else View.GONE
            layoutConnecting.visibility = if (state == PageState.CONNECTING) View.VISIBLE else View.GONE

            when (state) {
                // Going back to scanning only stops the animation; callers restart the preview and
                // session themselves.
                PageState.SCANNING -> stopWaveAnimation()
                PageState.CONNECTING -> {
                    // The preview and session are stopped here as well, so every path into
                    // CONNECTING releases the decode loop.
                    stopPreview()
                    stopCurrentSession()
                    updateWifiName()
                    startWaveAnimation()
                    TransferReport.report("tf_pairing_show")
                }
            }
        }
    }

    /**
     * Each dot fades 0.2→1.0→0.2 over 1600 ms, started 0, 300 and 600 ms apart, and repeats until
     * cancelled.
     */
    private fun startWaveAnimation() {
        stopWaveAnimation()
        val dots = listOf(waveDot1, waveDot2, waveDot3)
        dots.forEachIndexed { index, dot ->
            ValueAnimator.ofFloat(0.2f, 1.0f, 0.2f).apply {
                duration = 1600
                startDelay = (index * 300).toLong()
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener { anim ->
                    dot.alpha = anim.animatedValue as Float
                }
                start()
            }.also { waveAnimators.add(it) }
        }
    }

    /**
     * Cancelling stops the alpha updates and leaves the dots at their last alpha.
     */
    private fun stopWaveAnimation() {
        waveAnimators.forEach { it.cancel() }
        waveAnimators.clear()
    }

    /**
     * Status text is shown only while SCANNING; in CONNECTING the connecting layout is shown
     * instead, and the call has no visible effect.
     */
    internal fun updateStatus(message: String, isError: Boolean = false) {
        runOnUiThread {
            if (currentState == PageState.SCANNING) {
                tvStatus.visibility = View.VISIBLE
                tvStatus.text = message
                // Red for errors, green otherwise; the hex literals are converted to Int color
                // values.
                tvStatus.setTextColor((if (isError) 0xFFF44336 else 0xFF4CAF50).toInt())
            }
        }
    }

    // --- Connection logic ---

    /**
     * 解析短码，取得二维码内容后继续配对。
     */
    internal fun resolveShortCodeThenConnect(shortCode: String) {
        // Exchanges the short code for the full QR content, using the account fields as the
        // ticket, then continues as if that content had been scanned.
        updateStatus(getString(R.string.scanner_connecting_desc))
        ShortCodeClient.commonGet(
            shortCode,
            ShortCodeTicket(
                accountId,
                accountType,
                mobileGuid,
                loginKey,
                openId,
                unionId,
                uin,
            ),
        ) { stage, msg, data ->
            val url = data["url"] ?: data["data"]
            // Success needs stage "success" and a non-empty url, taken from "url" or else "data".
            val isSuccess = stage == "success" && !url.isNullOrEmpty()
            runOnUiThread {
                // A result that arrives after a cancel or exit is dropped.
                if (isPairingAbandoned("ResolveShortCode")) return@runOnUiThread
                val qrData = if (isSuccess) QRCodeParser.parseWithReason(url!!)?.data else null
                // Resolved content that fails to parse or validate is handled like a failed
                // lookup.
                if (qrData != null && QRCodeParser.validate(qrData)) {
                    TransferLog.d(TAG, "✅ [resolveShortCodeThenConnect] SUCCESS: shortCode=$shortCode, qrContent=${url!!.take(50)}...")
                    onValidQRCode(qrData)
                } else {
                    TransferLog.e(TAG, "❌ [resolveShortCodeThenConnect] FAILED: shortCode=$shortCode, msg=$msg")
                    // Goes through failPairing, which shows a toast and returns to scanning after
                    // 1.5 s.
                    failPairing("short_code", "无效的短码加入")
                }
            }
        }
    }

    /**
     * Starts a pairing attempt: it resets abort state, starts the funnel pair timer, builds a
     * PCConnector and connects on the main dispatcher.
     */
    private fun startPCInteraction(qrData: QRCodeData) {
        TransferLog.w(TAG, "🔗 [startPCInteraction] START: pcGuid=${qrData.guid.take(8)}..., hosts=${qrData.hosts}, port=${qrData.port}, accountId=${accountId.take(8)}..., tokenLen=${token.length}, deviceName=$deviceName, deviceModel=$deviceModel")
        // Debug: 打印从 Intent 读取到的 deviceName 和 deviceModel
        TransferLog.w(TAG, "[DeviceNameDebug] startPCInteraction: deviceName='$deviceName', deviceModel='$deviceModel'")

        updateStatus(getString(R.string.scanner_connecting_desc))

        // 重置中断标志（"连接失败→重试"后可重新校验）
        pairingAborted = false
        // 通知 handler 新的配对尝试开始，重置取消状态
        activeConnectionHandler?.onPairingAttemptStart()
        // beginPair starts the pair; the later finishPair reports the fail or success only once.
        TransferFunnelSession.beginPair()
        TransferReport.report(
            "tf_pair_start_new",
            TransferEvents.pairStartParams(TransferFunnelSession.sceneOrNull()),
        )

        // A new connector replaces the field; the previous one was already disconnected by
        // cancelConnecting or never existed.
        pcConnector = PCConnector(
            qrData,
            accountId,
            accountType,
            nickName,
            token,
            deviceName,
            deviceId,
            mobileGuid,
            deviceModel,
            readSystemDeviceName(),
            hostAppVersion(applicationContext),
            pruCode,
        ).also {
            // Progress callbacks are ignored; only success and error change state.
            it.setListener(object : PCConnector.Listener {
                override fun onConnecting(host: String, port: Int) {}
                override fun onProbing() {}
                override fun onSendingToken() {}
                override fun onSuccess(reachableIp: String, pcGuid: String) {
                    // Results are moved to the UI thread and dropped when the attempt was
                    // abandoned.
                    runOnUiThread {
                        if (isPairingAbandoned("PCConnected")) return@runOnUiThread
                        // The reachable address and PC id are stored on qrData, which is passed on
                        // to binding and the final result.
                        qrData.reachableIp = reachableIp
                        qrData.pcGuid = pcGuid
                        successData = qrData
                        startBindAndConnect(qrData)
                    }
                }

                // Connector errors become a probe-stage failure.
                override fun onError(error: String) {
                    runOnUiThread {
                        if (isPairingAbandoned("PCFailed")) return@runOnUiThread
                        failPairing("probe", error)
                    }
                }
            })
        }

        // Launch PC connection in background
        CoroutineScope(Dispatchers.Main).launch {
            // Runs in a new scope that onDestroy does not cancel; disconnect and the abandoned
            // checks stop stale results instead.
            TransferLog.i(TAG, "🔗 [startPCInteraction] calling pcConnector.connect()...")
            pcConnector?.connect()
        }
    }

    /** 系统设置中的设备名称，读取失败返回空串 */
    private fun readSystemDeviceName(): String =
        try {
            // A missing setting or a failed read gives "".
            Settings.Global.getString(contentResolver, "device_name")?.trim() ?: ""
        } catch (e: Exception) {
            TransferLog.w(TAG, "read Settings.Global.DEVICE_NAME failed: ${e.message}")
            ""
        }

    /**
     * Each focus completion schedules the next try 2000 ms later; stopPreview removes the pending
     * call, which ends the cycle.
     */
    internal fun triggerAutoFocus() {
        try {
            val cam = camera ?: return
            cam.autoFocus { _, _ ->
                autoFocusHandler.postDelayed({ triggerAutoFocus() }, autoFocusInterval)
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "AutoFocus error", e)
        }
    }

    /**
     * Bind and connect via the host ConnectionHandler; finishes directly when none is registered.
     */
    internal fun startBindAndConnect(qrData: QRCodeData) {
        // With no ConnectionHandler, PC success alone ends the page with success.
        TransferLog.w(TAG, "🔗 [startBindAndConnect] START: pcGuid=${qrData.guid.take(8)}..., reachableIp=${qrData.reachableIp}, hasConnectionHandler=${activeConnectionHandler != null}")
        val handler = activeConnectionHandler
        if (handler == null) {
            TransferLog.w(TAG, "🔗 [startBindAndConnect] No ConnectionHandler, finishing with success directly")
            finishWithSuccess(qrData)
            return
        }

        // Shows the binding status text; updateStatus shows nothing unless the page is SCANNING.
        updateStatus(getString(R.string.scanner_binding))

        // Both callbacks are checked against isPairingAbandoned before they touch the UI, because
        // the handler may answer after a cancel.
        handler.bindAndConnect(
            qrData = qrData,
            statusCallback = { status ->
                if (isPairingAbandoned("BindStatus:$status")) return@bindAndConnect
                TransferLog.d(TAG, "Bind status: $status")
                runOnUiThread { updateStatus(status) }
            },
            resultCallback = { success, error ->
                if (isPairingAbandoned("BindResult:${success}")) return@bindAndConnect
                TransferLog.w(TAG, "🔗 [startBindAndConnect] onResult: success=$success, error=$error")
                runOnUiThread {
                    // A failure without a message uses the generic bind-failed text.
                    if (success) {
                        finishWithSuccess(qrData)
                    } else {
                        failPairing("bind", error ?: "绑定失败")
                    }
                }
            }
        )
    }

    /**
     * 回传成功结果，关闭扫码页
     */
    internal fun finishWithSuccess(qrData: QRCodeData) {
        // Ends the funnel pair, reports success, sends Result.Success, sets RESULT_SUCCESS and
        // finishes.
        TransferLog.w(TAG, "✅ [finishWithSuccess] pcGuid=${qrData.guid.take(8)}..., deviceName=${qrData.deviceName}, reachableIp=${qrData.reachableIp}, pcGuidFromPC=${qrData.pcGuid?.take(8)}")
        // 配对成功 — 结束配对计时（只在首次结束时上报）
        if (TransferFunnelSession.finishPair()) {
            // finishPair returning false means the pair was already ended, so the timed success is
            // not reported twice.
            TransferReport.report(
                "tf_pair_success_new",
                mapOf(
                    "dimension" to TransferEvents.dimOfWithOptionalScene(
                        scene = TransferFunnelSession.sceneOrNull(),
                        "source" to TransferFunnelSession.sourceOrEmpty(),
                        "connectDuration_ms" to TransferFunnelSession.connectDurationMs(),
                        "pairDuration_ms" to TransferFunnelSession.pairDurationMs(),
                    ),
                ),
            )
        }
        // 上报配对成功 / 连接成功
        TransferReport.report("tf_pairing_success_show")
        // The connect-success event is reported even when the pair event above was skipped.
        TransferReport.report(
            "tf_connect_success_show_new",
            mapOf(
                "dimension" to TransferEvents.dimOf(
                    "source" to TransferFunnelSession.sourceOrEmpty(),
                    "connectDuration_ms" to TransferFunnelSession.connectDurationMs(),
                    "pairDuration_ms" to TransferFunnelSession.pairDurationMs(),
                ),
            ),
        )
        // The callback is nulled after this single use.
        resultCallback?.invoke(Result.Success(qrData))
        resultCallback = null
        val intent = Intent().apply {
            putExtra(EXTRA_RESULT_DATA, lastScannedContent)
        }
        // The caller gets the scanned string in EXTRA_RESULT_DATA with the RESULT_SUCCESS code.
        setResult(RESULT_SUCCESS, intent)
        finish()
    }

    /**
     * 取消连接，回到扫码状态
     */
    internal fun cancelConnecting() {
        // Aborts the current attempt, tells the connector and the handler to stop, and restarts
        // scanning; it does nothing on a finishing page.
        if (isFinishing || isDestroyed) return
        TransferLog.w(TAG, "🔄 [cancelConnecting] cancelling connection, returning to scanning state")
        // Set first, so callbacks already queued on the UI thread see the attempt as abandoned.
        pairingAborted = true
        // Also drops a scheduled call from failPairing, so a manual cancel does not run a second
        // time.
        failCancelHandler.removeCallbacksAndMessages(null)
        TransferFunnelSession.abortPair()
        // The send-to-phone flags are reset so the next scan starts a fresh attempt.
        sendToPhoneScanAttempt = false
        sendToPhoneScanFailReported = false
        pcConnector?.disconnect()
        pcConnector = null
        activeConnectionHandler?.cancelConnection()
        // 重置扫码状态
        isScanning = true
        // Cleared so the code just used can be scanned again at once.
        lastScannedContent = null
        // 返回扫码状态
        switchToState(PageState.SCANNING)
        // 重启扫码
        if (!isPreviewing) {
            // A stopped preview means the next startPreview counts as a new scan attempt.
            nextPreviewStartsAttempt = true
        }
        // Reopens a camera closed by onPause, but only while the page is in front.
        if (camera == null && isPageResumed && checkCameraPermission()) {
            openCamera()
        }
        if (camera != null && surfaceTexture != null) {
            startPreview()
        }
        // A fresh session id makes results still in flight from before the cancel get ignored.
        startCurrentSession()
    }

    /**
     * Checks only CAMERA; both onCreate and onResume call it before opening the camera.
     */
    private fun checkCameraPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestCameraPermission() {
        TransferLog.w(TAG, "📷 [requestCameraPermission] connectionHandler=${activeConnectionHandler != null}")
        // The host callback opens the camera on the UI thread when granted, and ends the page with
        // an error when denied.
        val handled = activeConnectionHandler?.requestCameraPermission(this) { granted ->
            TransferLog.w(TAG, "📷 [requestCameraPermission] callback: granted=$granted")
            runOnUiThread {
                if (granted) {
                    openCamera()
                } else {
                    finishWithError("相机权限被拒绝")
                }
            }
        } ?: false
        TransferLog.w(TAG, "📷 [requestCameraPermission] handledByHost=$handled")
        // Without host handling, the system dialog is used; its answer arrives in
        // onRequestPermissionsResult.
        if (!handled) {
            TransferLog.w(TAG, "📷 [requestCameraPermission] 走默认系统权限请求")
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION
            )
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as when the dialog is dismissed, counts as denied and ends the page.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                finishWithError("相机权限被拒绝")
            }
        } else if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Storage results are passed back to the permission bus instead of changing page
            // state.
            val granted = grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
            replyStoragePermissionResult(granted)
        }
    }

    // --- Companion ---

    companion object {
        /**
         * Request codes tell onRequestPermissionsResult which dialog answered.
         */
        private const val REQUEST_CAMERA_PERMISSION = 1001
        /** SD 卡存储权限请求码 */
        private const val REQUEST_STORAGE_PERMISSION = 1002

        // --- Host registries ---
        private var connectionHandler: ConnectionHandler? = null
        /**
         * Set by start and read by onCreate as snapshots; onNewIntent and onDestroy update them.
         */
        private var pairingReminderHost: PairingReminderHost? = null
        private var scanContentDelegate: ScanContentDelegate? = null
        /**
         * One callback for the whole process; each new start replaces it, and finish paths null it
         * after use.
         */
        private var resultCallback: ((Result) -> Unit)? = null

        /**
         * Process-wide flag, true only while a page is in CONNECTING; failPairing reads it.
         */
        @Volatile var sIsConnecting = false

        // 本进程内的提醒状态
        @Volatile var backInterceptedThisProcess = false
        /**
         * These flags last for the process, not for a page, so the Back interception happens at
         * most once per process.
         */
        @Volatile var reminderSetThisProcess = false
        @Volatile var remindLaterClickedThisProcess = false

        internal const val TAG = "ScannerActivity"
        /**
         * EXTRA_RESULT_DATA carries the scanned string on success, and EXTRA_RESULT_ERROR the
         * message on error.
         */
        const val EXTRA_RESULT_DATA = "result_data"
        const val EXTRA_RESULT_ERROR = "result_error"

        /**
         * The page's own result codes, distinct from the platform's RESULT_OK (-1) and its
         * canceled value (0).
         */
        const val RESULT_SUCCESS = 1
        const val RESULT_ERROR = 2
        const val RESULT_CANCELED = 3

        // 同一内容分发给宿主的冷却时间
        const val DISPATCH_COOLDOWN_MS = 3000L

        const val EXTRA_ACCOUNT_ID = "account_id"
        const val EXTRA_TOKEN = "token"
        const val EXTRA_LOGIN_KEY = "login_key"
        const val EXTRA_OPEN_ID = "open_id"
        const val EXTRA_UNION_ID = "union_id"
        const val EXTRA_UIN = "uin"
        const val EXTRA_DEVICE_NAME = "device_name"
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_MOBILE_GUID = "mobile_guid"
        const val EXTRA_DEVICE_MODEL = "device_model"
        const val EXTRA_FUNNEL_SOURCE = "funnel_source"
        /**
         * No code in this activity reads this key.
         */
        const val EXTRA_SCAN_CONTENT_DELEGATE = "extra_scan_content_delegate"
        private const val EXTRA_LAUNCH_ID = "launch_id"
        const val NICKNAME = "nickname"
        const val ACCOUNT_TYPE = "account_type"
        const val PRU_CODE = "pru_code"

        // 80ms间隔快拍
        private const val MIN_TAKE_SHOT_INTERVAL = 80L
        // 最小预览尺寸（像素数）
        private const val MIN_PREVIEW_PIXELS = 640 * 480
        // 上报二维码内容的最大 UTF-16 长度
        private const val QR_REPORT_MAX_UTF16 = 512

        // 最近一次启动的 id，用于判断 onDestroy 时能否清理宿主回调
        private var sLatestLaunchId = 0L

        /**
         * Stores the callbacks, starts the funnel session, and launches the page in a new task
         * with all account and device extras plus a fresh launch id.
         */
        internal fun start(
            context: Context,
            accountId: String,
            accountType: Int,
            nickName: String,
            pruCode: Int,
            token: String,
            deviceName: String,
            deviceId: String,
            mobileGuid: String = "",
            deviceModel: String,
            loginKey: String = "",
            openId: String = "",
            unionId: String = "",
            uin: Long = 0L,
            connectionHandler: ConnectionHandler? = null,
            scanContentDelegate: ScanContentDelegate? = null,
            pairingReminderHost: PairingReminderHost? = null,
            funnelSource: String = "",
            callback: (Result) -> Unit,
        ) {
            // Replaces any earlier callback, so an older page that finishes later reports to this
            // caller.
            resultCallback = callback
            this.connectionHandler = connectionHandler
            this.scanContentDelegate = scanContentDelegate
            this.pairingReminderHost = pairingReminderHost
            // A non-blank source restarts the funnel session; a blank one keeps the current
            // session.
            if (funnelSource.isNotBlank()) {
                TransferFunnelSession.begin(funnelSource)
            }
            val intent = Intent(context, ScannerActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Each start gets the next id, and only the page holding the newest id clears the
            // registrations in onDestroy.
            sLatestLaunchId += 1L
            intent.putExtra(EXTRA_LAUNCH_ID, sLatestLaunchId)
            intent.putExtra(EXTRA_ACCOUNT_ID, accountId)
            intent.putExtra(EXTRA_TOKEN, token)
            intent.putExtra(EXTRA_LOGIN_KEY, loginKey)
            intent.putExtra(EXTRA_OPEN_ID, openId)
            intent.putExtra(EXTRA_UNION_ID, unionId)
            intent.putExtra(EXTRA_UIN, uin)
            intent.putExtra(EXTRA_DEVICE_NAME, deviceName)
            intent.putExtra(EXTRA_DEVICE_ID, deviceId)
            intent.putExtra(EXTRA_MOBILE_GUID, mobileGuid)
            intent.putExtra(EXTRA_DEVICE_MODEL, deviceModel)
            intent.putExtra(ACCOUNT_TYPE, accountType)
            intent.putExtra(PRU_CODE, pruCode)
            intent.putExtra(NICKNAME, nickName)
            // The intent carries the source so onCreate can restart the session if it was lost.
            if (funnelSource.isNotBlank()) {
                intent.putExtra(EXTRA_FUNNEL_SOURCE, funnelSource)
            } else if (TransferFunnelSession.sourceOrEmpty().isNotBlank()) {
                intent.putExtra(EXTRA_FUNNEL_SOURCE, TransferFunnelSession.sourceOrEmpty())
            }
            // The page reads the extras in onCreate, or in onNewIntent when an existing page
            // receives this intent.
            context.startActivity(intent)
        }
    }
}
