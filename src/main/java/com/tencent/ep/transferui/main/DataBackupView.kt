/*
 * Renders the backup home page as a FrameLayout that switches between an onboarding or guide state
 * and a list of bound devices. The choice depends on the live RemoteTransferImpl state, with a
 * local device cache as the fallback. After construction the host must call onResume, onPause and
 * onDestroy. onResume starts the device logic once the SDK is initialised and otherwise refreshes
 * the list through loadDevices and updateDeviceList. The companion object holds process-wide state
 * shared by every instance and by other screens: the scanner-open debounce stamp, the pending
 * keep-alive trigger, and the delegates the host injects.
 */
package com.tencent.ep.transferui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.ReplaceConfig
import com.tencent.ep.scanner.ScannerActivity
import kotlin.jvm.internal.Ref
import com.tencent.ep.transfer.InboundOperationGate
import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferFunnelSession
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.OnboardingStyle
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.cleanup.CleanupSpaceActivity
import com.tencent.ep.transferui.devices.DeviceAdapter
import com.tencent.ep.transferui.devices.DeviceCardAction
import com.tencent.ep.transferui.devices.DeviceMainStatus
import com.tencent.ep.transferui.devices.DeviceStateResolver
import com.tencent.ep.transferui.info.BackupProgressActivity
import com.tencent.ep.transferui.info.DeviceInfoActivity
import com.tencent.ep.transferui.media.BackupScope
import com.tencent.ep.transferui.media.HeadlessAutoBackupController
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.media.Scanner
import com.tencent.ep.transferui.permission.MediaAccessPermission
import com.tencent.ep.transferui.setting.BackupSetupActivity
import com.tencent.ep.transferui.setting.ConfigManager
import com.tencent.ep.transferui.setting.SettingsActivity
import com.tencent.ep.transferui.util.ReleaseSizeFormat
import com.tencent.ep.transferui.util.RoundShadowDrawable
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import com.tencent.ep.transferui.media.BackupRecordStore
import kotlinx.coroutines.delay
import com.tencent.ep.transferui.main.loadOnboardingScannerStats as fetchScannerStats
import kotlinx.coroutines.withContext

class DataBackupView @JvmOverloads constructor(
    internal val resContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val onClickIntercept: ((Action, View) -> Boolean)? = null
) : FrameLayout(resContext, attrs, defStyleAttr) {

    /**
     * Set only from the return value of addListener, so a failed registration leaves it false.
     * onDestroy and onAccountLoggedOut remove the device listener only when it is true.
     */
    private var listenerRegistered = false
    /**
     * True between onResume and onPause. It gates the white status bar, the activity-entry
     * exposure report and the disconnected-page report.
     */
    private var pageResumed = false

    /**
     * Set once by initDeviceLogic and cleared only by onAccountLoggedOut, so after a logout the
     * next onResume runs initDeviceLogic again.
     */
    private var deviceLogicStarted = false

    /**
     * Makes tf_connected_page_show fire once per stretch in which a non-empty list is shown. It is
     * reset when the list becomes empty or the account logs out.
     */
    private var connectedPageShowReported = false

    /**
     * Limits tf_disconnected_page_show to one report per visible stretch. Pausing, detaching or
     * any loss of visibility clears it so the next showing reports again.
     */
    private var disconnectedPageShowReported = false

    private var statusBarWhiteDesired = false

    /**
     * Records whether this view itself painted the status bar. This lets restoreStatusBar leave
     * alone colours it never changed.
     */
    private var statusBarWhiteApplied = false

    /**
     * Main-thread scope whose SupervisorJob keeps one failed child from cancelling the others.
     * onDestroy cancels it, which also stops every postOnUiThread action queued through it.
     */
    internal val viewScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Runs before every frame while attached and returns true, so the frame is never cancelled; it
     * only checks whether the guide page is really on screen.
     */
    private val disconnectedPageShowListener = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            reportDisconnectedPageShowIfVisible()
            return true
        }
    }

    /**
     * Passed to onClickIntercept with the clicked view. When the interceptor returns true, the
     * click handlers below stop before their default action.
     */
    enum class Action {

        BACKUP_TO_PC,

        BACKUP_TO_CLOUD,

        BACKUP_TO_NAS,

        REMOTE_CONTROL,

        OPEN_SETTINGS,

        BACK,

        ACTIVITY_ENTRY
    }

    internal val deviceAdapter: DeviceAdapter = DeviceAdapter(resContext)

    private val configManager: ConfigManager = ConfigManager.getInstance()

    internal var smartBackupStarted = false

    internal var mediaBackupManager: MediaBackupManager? = null

    /**
     * Holds the last bound-device list written by loadDevices. It is read whenever the SDK is not
     * ready or the binding list has not yet arrived.
     */
    internal val deviceCache: BindedDeviceCache = BindedDeviceCache(resContext)

    /**
     * Coalesces repeated adjustCtaLayout calls into one pre-draw pass; it is cleared when that
     * pass runs.
     */
    private var ctaLayoutScheduled = false

    /**
     * Byte totals for the onboarding header. Zero in both fields means there is no data, and
     * refreshOnboardingHeader then shows an estimate instead.
     */
    internal var onboardingSubtotalBytes = 0L

    internal var onboardingDupBytes = 0L

    /**
     * Wall-clock stamps for the 5 s debounce of the two onboarding loaders. They start at 0, so
     * the first call always passes.
     */
    @Volatile
    private var onboardingDupLastAt = 0L

    @Volatile
    private var onboardingScannerLastAt = 0L

    /**
     * Registered only while a guide-scan decision is waiting for bindings. Both callbacks route to
     * finishOpenScannerIfNoBoundDevices, which acts only on the first arrival because it clears
     * pendingGuideScanSource.
     */
    private val pendingGuideScanListener = object : RemoteTransferImpl.DeviceListener {
        override fun onDeviceDiscovered(device: DeviceInfo) {}
        override fun onDeviceRemoved(deviceId: String) {}
        override fun onDeviceOnline(device: DeviceInfo) {
            RemoteTransferImpl.post { finishOpenScannerIfNoBoundDevices("device_online") }
        }
        override fun onDeviceOffline(device: DeviceInfo) {}
        override fun onBindingsUpdated(deviceIds: List<String>) {
            RemoteTransferImpl.post { finishOpenScannerIfNoBoundDevices("bindings_updated") }
        }
        override fun onMessageReceived(framed: FramedMessage) {}
    }

    /**
     * Drops a pending guide-scan wait without opening the scanner: it clears the source, the
     * timeout and the listener. Failures from removeListener are ignored so teardown always
     * finishes.
     */
    private fun cancelOpenScannerIfNoBoundDevices() {
        pendingGuideScanSource = null
        pendingGuideScanTimeout?.let { removeCallbacks(it) }
        pendingGuideScanTimeout = null
        try {
            RemoteTransferImpl.getMe()?.removeListener(pendingGuideScanListener)
        } catch (e: Throwable) {
        }
    }

    /**
     * False means an empty live list may simply not have been fetched yet. loadDevices sets it
     * once a non-empty live list arrives, and logout clears it.
     */
    @Volatile
    internal var bindingListSynced = false

    private val deviceEventListener = DataBackupViewDeviceEventListener(this)

    /**
     * Only switching auto backup on starts a candidate scan; switching it off does nothing here.
     */
    private val configChangeListener = object : ConfigManager.OnConfigChangeListener {
        override fun onAutoBackupChanged(enabled: Boolean) {
            TransferLog.i(TAG, "自动备份开关变更: enabled=$enabled")
            if (enabled) {
                startSmartBackupMonitoring()
            }
        }
    }

    /**
     * Captured at construction so restoreStatusBar can put back the Activity's own colour and
     * flags. It is 0 when the context is not an Activity.
     */
    private val originalStatusBarColor: Int = (
        resContext as? Activity
        )?.window?.statusBarColor ?: 0

    private val originalSystemUiFlags: Int = (
        resContext as? Activity
        )?.window?.decorView?.systemUiVisibility ?: 0

    private val rootContainer: ViewGroup

    private val title: View

    internal val promoCard: FrameLayout

    private val promoBanner: ImageView

    internal val cleanupSizeText: TextView

    private val btnBack: FrameLayout

    private val btnSettings: FrameLayout

    private val deviceListView: RecyclerView

    private val btnAddDeviceSimple: FrameLayout

    private val btnAddDeviceOutline: LinearLayout

    private val pendingBar: LinearLayout

    private val pendingText: TextView

    private val pendingBtn: TextView

    private val guideCard: LinearLayout

    private val ctaContainer: LinearLayout

    private val btnAddDevice: LinearLayout

    private val scrollView: ScrollView

    private val contentContainer: ViewGroup

    /**
     * Paddings read from the inflated XML before any decoration change, so
     * applyGuidePageDecoration can restore them after zeroing.
     */
    private val contentPadding: Rect

    private val scrollPadding: Rect

    private val btnCopyLink: LinearLayout

    private val btnSendWechat: LinearLayout

    private val btnActivityEntry: LinearLayout

    private val btnActivityEntryList: LinearLayout

    /**
     * Guards tf_activity_benefit_bar_show to one report per visible, resumed stretch.
     */
    private var activityEntryExposeReported = false

    /**
     * Non-null only for the V2 onboarding style. Its presence selects the V2 branches of
     * setGuideCardVisibility and the activity-entry logic.
     */
    private var onboardingCardV2: OnboardingCardV2? = null

    private var btnActivityEntryV2: LinearLayout? = null

    init {
        // Inflates with attachToRoot true, so the layout becomes a child of this view; every
        // findViewById below depends on that.
        LayoutInflater.from(resContext).inflate(R.layout.transferui_activity_data_backup, this, true)

        rootContainer = findViewById(R.id.transferui_root)
        title = findViewById(R.id.transferui_header)
        promoCard = findViewById(R.id.transferui_promo_card)
        promoBanner = findViewById(R.id.transferui_promo_banner)
        cleanupSizeText = findViewById(R.id.transferui_cleanup_size)
        btnBack = findViewById(R.id.transferui_btn_back)
        btnSettings = findViewById(R.id.transferui_btn_settings)
        deviceListView = findViewById(R.id.transferui_device_list)
        btnAddDeviceSimple = findViewById(R.id.transferui_btn_add_device_simple)
        btnAddDeviceOutline = findViewById(R.id.transferui_btn_add_device_outline_btn)
        pendingBar = findViewById(R.id.transferui_pending_bar)
        pendingText = findViewById(R.id.transferui_pending_text)
        pendingBtn = findViewById(R.id.transferui_pending_btn)
        guideCard = findViewById(R.id.transferui_guide_card)
        ctaContainer = findViewById(R.id.transferui_cta_container)
        btnAddDevice = findViewById(R.id.transferui_btn_add_device)
        scrollView = findViewById(R.id.transferui_scroll_view)
        contentContainer = findViewById(R.id.transferui_content_container)
        // Padding is recorded here, before applyGuidePageDecoration can zero it.
        contentPadding = Rect(
            contentContainer.paddingLeft,
            contentContainer.paddingTop,
            contentContainer.paddingRight,
            contentContainer.paddingBottom
        )
        scrollPadding = Rect(
            scrollView.paddingLeft,
            scrollView.paddingTop,
            scrollView.paddingRight,
            scrollView.paddingBottom
        )
        btnCopyLink = findViewById(R.id.transferui_btn_copy_link)
        btnSendWechat = findViewById(R.id.transferui_btn_send_wechat)
        btnActivityEntry = findViewById(R.id.transferui_btn_activity_entry)
        btnActivityEntryList = findViewById(R.id.transferui_btn_activity_entry_list)

        // The V2 card goes directly after scrollView with height 0 and weight 1, so it fills the
        // space the ScrollView gives up when hidden. It starts GONE until setGuideCardVisibility
        // shows it.
        if (RemoteTransferImpl.getOnboardingStyle() == OnboardingStyle.V2) {
            val card = OnboardingCardV2(resContext).apply {
                visibility = GONE
            }
            rootContainer.addView(
                card,
                rootContainer.indexOfChild(scrollView) + 1,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1f
                )
            )
            card.onStartClicked = { showProcessGuideDialog() }
            onboardingCardV2 = card

            btnActivityEntryV2 = card.findViewById(R.id.transferui_v2_activity_entry)
        }

        // The V2 card must exist before setupActivityEntry, which styles btnActivityEntryV2.
        // checkAndInitDeviceLogic runs last because it switches the visibility of views wired
        // above.
        setupPromoCarousel()
        setupDeviceList()
        setupGuideCard()
        setupHelpActions()
        setupBackButton()
        // Needs a bound device: resolvePromoDeviceId returns null when RemoteTransferImpl is
        // unavailable or has no bindings, and the user is then told to add one.
        promoCard.setOnClickListener {
            val deviceId = resolvePromoDeviceId()
            if (deviceId == null) {
                Toast.makeText(resContext, "请先添加设备", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            TransferReport.report("tf_free_space_enter_click")
            val intent = Intent(resContext, CleanupSpaceActivity::class.java).apply {
                putExtra("extra_device_id", deviceId)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            resContext.startActivity(intent)
        }
        setupSettingsButton()
        setupActivityEntry()

        TransferLog.d(TAG, "init: 默认 XML 可见性 -> ${dumpVisibility()}")

        checkAndInitDeviceLogic()
    }

    /**
     * When the SDK is not yet initialised, it renders the cached devices or the empty guide state.
     * The device logic itself waits for a later onResume that sees isInit.
     */
    private fun checkAndInitDeviceLogic() {
        val isInit = RemoteTransferImpl.isInit
        TransferLog.d(TAG, "checkAndInitDeviceLogic: isInit=$isInit, deviceLogicStarted=$deviceLogicStarted")

        if (!isInit) {

            if (renderCachedDevicesIfAny()) {
                TransferLog.d(TAG, "SDK 未初始化，已用缓存设备渲染首页")
            } else {
                TransferLog.d(TAG, "SDK 未初始化且无缓存，显示空状态")
                showEmptyState()
            }
            return
        }

        initDeviceLogic()
    }

    /**
     * Runs at most once per login thanks to deviceLogicStarted. It readies the managers and the
     * device listener, asks RemoteTransferImpl to connect, and then settles the UI.
     */
    private fun initDeviceLogic() {

        if (deviceLogicStarted) {
            TransferLog.d(TAG, "initDeviceLogic: 已启动过，跳过")
            return
        }
        deviceLogicStarted = true

        TransferLog.d(TAG, "SDK 已初始化，启动设备逻辑; 进入前 -> ${dumpVisibility()}")

        mediaBackupManager = MediaBackupManager.getInstance(resContext)

        configManager.init(resContext)
        configManager.addListener(configChangeListener)

        // If registration fails, the flag stays false and onDestroy will not try to remove a
        // listener that was never added.
        if (!listenerRegistered) {
            listenerRegistered = RemoteTransferImpl.getMe()?.addListener(deviceEventListener)
                ?: false
            if (!listenerRegistered) {
                TransferLog.w(TAG, "initDeviceLogic: 设备事件 listener 注册失败")
            }
        }
        RemoteTransferImpl.getMe()?.connect()

        // showDeviceState switches to the list optimistically. loadDevices right after may switch
        // back to the guide when the list turns out empty.
        showDeviceState()
        loadDevices()
        checkAndStartBackupForConnectedDevice()
    }

    /**
     * Chooses between live bindings and the cache and then renders. For example, live empty with
     * bindingListSynced false and a 2-device cache renders the cache without saving. Live with 3
     * devices sets synced, saves and renders all 3.
     */
    internal fun loadDevices() {
        if (!RemoteTransferImpl.isInit) {
            TransferLog.w(TAG, "loadDevices: SDK 未初始化，尝试用缓存渲染")
            if (!renderCachedDevicesIfAny()) {

                updateDeviceList(emptyList())
            }
            return
        }
        val remoteTransfer = RemoteTransferImpl.getMe()
        if (remoteTransfer == null) {
            TransferLog.w(TAG, "loadDevices: RemoteTransferImpl.getMe()==null，尝试用缓存渲染")
            if (!renderCachedDevicesIfAny()) {
                updateDeviceList(emptyList())
            }
            return
        }
        val devices = remoteTransfer.getBindedDevices()
        val serverConnected = remoteTransfer.isServerConnected()
        val repoReady = remoteTransfer.isRepoReady()
        TransferLog.w(
            TAG,
            "loadDevices: ${devices.size} 个设备, serverConnected=$serverConnected, repoReady=$repoReady, " +
                "bindingListSynced=$bindingListSynced, " +
                "devices=[${devices.joinToString { "${it.deviceName}(${it.deviceId.take(8)})" }}], " +
                "进入前 -> ${dumpVisibility()}"
        )

        // Before the first sync, an empty live list is trusted less than the cache. If the cache
        // is also empty, execution falls through and renders the empty list.
        if (devices.isEmpty() && !bindingListSynced) {
            if (renderCachedDevicesIfAny()) {
                TransferLog.d(TAG, "loadDevices: 绑定列表未同步且当前为空，已用缓存渲染")
                return
            }
        }

        if (devices.isNotEmpty()) {
            bindingListSynced = true
        }

        // Once synced, an empty list received while the server is disconnected does not overwrite
        // the cache. The cache is rendered if it has entries; otherwise the empty list is shown
        // unsaved.
        if (bindingListSynced) {
            if (devices.isEmpty() && !serverConnected) {
                TransferLog.w(TAG, "loadDevices: 断网且 devices 为空，不覆盖缓存，改用缓存渲染")
                if (renderCachedDevicesIfAny()) {
                    return
                }
            } else {
                deviceCache.save(devices)
            }
        }

        // Refreshes each card's snapshot count before the list is submitted.
        for (device in devices) {
            deviceAdapter.updateSnapshotCount(device.deviceId)
        }
        updateDeviceList(devices)
        maybeAutoConnectFromUi(devices, connectedDeviceId = null, remoteTransfer = remoteTransfer)
    }

    private fun maybeAutoConnectFromUi(
        devices: List<DeviceInfo>,
        connectedDeviceId: String?,
        remoteTransfer: RemoteTransferImpl
    ) {

        TransferLog.d(TAG, "maybeAutoConnectFromUi: mobile auto-connect disabled, skip (devices=${devices.size})")
    }

    /**
     * Builds a one-line visibility summary used only in logs to trace state switches.
     */
    private fun dumpVisibility(): String {
        return "guideCard=${visibilityName(guideCard.visibility)}, " +
            "deviceListView=${visibilityName(deviceListView.visibility)}, " +
            "promoCard=${visibilityName(promoCard.visibility)}, " +
            "btnAddDeviceSimple=${visibilityName(btnAddDeviceSimple.visibility)}, " +
            "pendingBar=${visibilityName(pendingBar.visibility)}"
    }

    private fun visibilityName(v: Int): String = when (v) {
        View.VISIBLE -> "VISIBLE"
        View.INVISIBLE -> "INVISIBLE"
        View.GONE -> "GONE"
        else -> "?($v)"
    }

    private fun onDeviceClick(device: DeviceInfo, openInfoPage: Boolean = true) {
        TransferLog.d(TAG, "onDeviceClick: ${device.deviceName}")
        if (openInfoPage) {
            openDeviceInfoActivity(device)
        }
    }

    /**
     * Called once a device's remote repository is ready. Config is synced from the binding first,
     * so isAutoBackupEnabled reads the synced value.
     */
    internal fun handleRepoReady(deviceId: String) {
        deviceAdapter.updateSnapshotCount(deviceId)

        configManager.syncConfigFromBinding()

        refreshPromoCard()

        if (configManager.isAutoBackupEnabled(deviceId)) {
            startSmartBackupMonitoring(deviceId)
        } else {
            TransferLog.i(TAG, "自动备份已关闭，跳过智能备份监听 device=${deviceId.take(8)}")
        }
    }

    /**
     * Takes one of three paths. If the repo is ready, it handles that at once and invokes
     * onRepoReady. If an open is already running, it returns without invoking the callback.
     * Otherwise it hands off to openPcAndReport on Dispatchers.Default.
     */
    internal fun onDeviceConnectedSuccess(
        deviceId: String,
        onRepoReady: (() -> Unit)? = null
    ) {
        val rt = RemoteTransferImpl.getMe()
        val repoReady = rt?.isRepoReady() == true
        val openingPC = rt?.isOpeningPC(deviceId) == true
        val serverConnected = rt?.isServerConnected() == true
        TransferLog.w(
            TAG, "🔍 [onDeviceConnectedSuccess] deviceId=${deviceId.take(8)}..., " +
            "repoReady=$repoReady, openingPC=$openingPC, serverConnected=$serverConnected, " +
            "isConnectFailed=${rt?.isConnectFailed(deviceId)}"
        )

        if (repoReady) {
            TransferLog.i(
                TAG,
                "[onDeviceConnectedSuccess] 设备 ${deviceId.take(8)}... 远程仓库已就绪，跳过 openPC，直接走后续"
            )
            handleRepoReady(deviceId)
            onRepoReady?.invoke()
            return
        }

        if (openingPC) {
            TransferLog.i(
                TAG,
                "[onDeviceConnectedSuccess] 设备 ${deviceId.take(8)}... 正在连接远程仓库中，跳过重复操作"
            )
            return
        }

        TransferLog.w(
            TAG, "🔍 [onDeviceConnectedSuccess] 设备连接成功，准备连接远程仓库: " +
            "deviceId=${deviceId.take(8)}..., serverConnected=$serverConnected"
        )
        // rt may be null here when getMe() returned null, and it is passed on as is.
        viewScope.launch(Dispatchers.Default) {
            openPcAndReport(rt, deviceId, onRepoReady)
        }
    }

    private fun checkAndStartBackupForConnectedDevice() {
        scanAutoBackupCandidates(reason = "resume_check")
    }

    /**
     * Silently skips when media read access is missing. It passes the application context and
     * prefixes the reason with "ui_", so the controller holds no Activity reference.
     */
    internal fun scanAutoBackupCandidates(reason: String) {
        if (!hasMediaPermissions()) {
            TransferLog.i(TAG, "自动备份检查缺少媒体读取权限，静默跳过 reason=$reason")
            return
        }
        HeadlessAutoBackupController.ensureStartedAndScan(resContext.applicationContext, "ui_$reason")
    }

    private fun openDeviceInfoActivity(device: DeviceInfo) {
        startDeviceInfoActivity(resContext, device.deviceId, device.deviceName, device.reachableIp)
    }

    /**
     * The interceptor is checked first, so the host can take over the click even when the SDK is
     * not ready. The scanner opens only when the SDK is initialised and the signalling server is
     * connected.
     */
    private fun scannerClickListener(funnelSource: String): View.OnClickListener = View.OnClickListener {
        if (onClickIntercept?.invoke(Action.BACKUP_TO_PC, it) == true) {
            return@OnClickListener
        }
        if (RemoteTransferImpl.isInit) {
            val rt = RemoteTransferImpl.getMe()
            if (rt == null || !rt.isServerConnected()) {
                Toast.makeText(resContext, "正在连接服务器，请稍等", Toast.LENGTH_SHORT).show()
                return@OnClickListener
            }
            openScannerActivity(funnelSource)
        } else {
            Toast.makeText(resContext, "请先初始化 SDK", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Non-null exactly while a guide-scan decision is waiting. It serves as the in-progress flag
     * and remembers the funnel source to open with.
     */
    internal var pendingGuideScanSource: String? = null

    private var pendingGuideScanTimeout: Runnable? = null

    /**
     * The view is held weakly, so the scanner callback does not keep a destroyed view alive.
     */
    fun openScannerActivity(funnelSource: String = "add_device") {
        TransferLog.w(TAG, "📷 [openScannerActivity] user clicked add device button, source=$funnelSource")
        val viewRef = WeakReference(this)
        openScanner(
            context = resContext,
            funnelSource = funnelSource,
            afterSetup = scannerOpenCallback(viewRef)
        )
    }

    /**
     * With bound devices it only refreshes the list. With a synced empty list it opens the scanner
     * at once. Otherwise it waits up to GUIDE_SCAN_BINDINGS_WAIT_MS for bindings to arrive.
     */
    @JvmOverloads
    fun openScannerIfNoBoundDevices(funnelSource: String = "guide_scan") {
        val sdkReady = RemoteTransferImpl.isInit && RemoteTransferImpl.getMe() != null
        if (!sdkReady) {
            TransferLog.w(TAG, "openScannerIfNoBoundDevices: SDK 未初始化")
            Toast.makeText(resContext, "请先初始化 SDK", Toast.LENGTH_SHORT).show()
            return
        }

        val bound = currentBoundDevicesForGuideScan()
        if (bound.isNotEmpty()) {
            TransferLog.i(TAG, "openScannerIfNoBoundDevices: 已有 ${bound.size} 台绑定设备，跳过扫码")
            loadDevices()
            return
        }

        if (bindingListSynced) {
            TransferLog.i(TAG, "openScannerIfNoBoundDevices: 绑定列表已同步且为空，打开扫码")
            openScannerActivity(funnelSource)
            return
        }

        TransferLog.i(TAG, "openScannerIfNoBoundDevices: 绑定列表未同步，等待拉取后再决定 source=$funnelSource")
        waitForBoundDevicesThenOpenScanner(funnelSource)
    }

    /**
     * Prefers the live bindings and falls back to the cache. Any exception from either source
     * counts as no devices.
     */
    private fun currentBoundDevicesForGuideScan(): List<DeviceInfo> {
        val live = runCatching {
            RemoteTransferImpl.getMe()?.getBindedDevices().orEmpty()
        }.getOrDefault(emptyList())
        if (live.isNotEmpty()) return live
        return runCatching { deviceCache.load() }.getOrDefault(emptyList())
    }

    /**
     * A second trigger during a wait is ignored. The listener is registered before bindings are
     * requested, so a fast reply cannot slip past. If registration fails, the scanner opens
     * directly instead of waiting.
     */
    private fun waitForBoundDevicesThenOpenScanner(funnelSource: String) {
        if (pendingGuideScanSource != null) {
            TransferLog.i(TAG, "openScannerIfNoBoundDevices: 已在等待绑定列表同步，忽略重复触发 source=$funnelSource")
            return
        }
        cancelOpenScannerIfNoBoundDevices()
        pendingGuideScanSource = funnelSource
        val added = RemoteTransferImpl.getMe()?.addListener(pendingGuideScanListener) == true
        if (!added) {
            TransferLog.w(TAG, "openScannerIfNoBoundDevices: listener 注册失败，回退直接扫码")
            pendingGuideScanSource = null
            openScannerActivity(funnelSource)
            return
        }

        // When connected, bindings are queried now; otherwise signalling reconnects, and the
        // listener fires once bindings arrive.
        RemoteTransferImpl.getMe()?.let { rt ->
            if (rt.isServerConnected()) {
                rt.queryBindings()
            } else {
                rt.reconnectSignaling("try_now_after_login")
            }
        }
        // For example, with no reply within 15 000 ms, the timeout finishes the wait, and the
        // scanner opens if both live list and cache are still empty.
        val timeout = Runnable {
            finishOpenScannerIfNoBoundDevices("timeout")
        }
        pendingGuideScanTimeout = timeout
        postDelayed(timeout, GUIDE_SCAN_BINDINGS_WAIT_MS)
    }

    /**
     * All three completion paths (device online, bindings updated, timeout) come here. The null
     * check on the source makes every call after the first a no-op. Pending state is cleared
     * before deciding, so the decision runs only once.
     */
    internal fun finishOpenScannerIfNoBoundDevices(reason: String) {
        val source = pendingGuideScanSource ?: return
        pendingGuideScanSource = null
        pendingGuideScanTimeout?.let { removeCallbacks(it) }
        pendingGuideScanTimeout = null
        try {
            RemoteTransferImpl.getMe()?.removeListener(pendingGuideScanListener)
        } catch (e: Throwable) {
        }
        val bound = currentBoundDevicesForGuideScan()
        TransferLog.i(TAG, "openScannerIfNoBoundDevices: finish ($reason) devices=${bound.size}")
        if (bound.isNotEmpty()) {
            loadDevices()
        } else {
            openScannerActivity(source)
        }
    }

    /**
     * Only records the first pending trigger and ignores later ones until it is cleared. The guide
     * is left for the backup progress page, which clears it through consumePendingKeepAliveGuide.
     * The launched coroutine just marks the process-wide flag.
     */
    internal fun tryShowBackgroundPermissionGuide(trigger: String) {
        try {
            if (pendingKeepAliveGuideTrigger != null) {
                TransferLog.d(
                    TAG,
                    "🛡️ [keep-alive] tryShow: 已有挂起的引导(trigger=$pendingKeepAliveGuideTrigger)，忽略新触发($trigger)"
                )
                return
            }
            pendingKeepAliveGuideTrigger = trigger
            TransferLog.d(
                TAG,
                "🛡️ [keep-alive] tryShow: 挂起保活引导，等用户进入「正在备份」页再弹, trigger=$trigger"
            )
            viewScope.launch {
                keepAliveGuideTriedThisProcess = true
            }
        } catch (e: Throwable) {
            TransferLog.w(TAG, "🛡️ [keep-alive] tryShowBackgroundPermissionGuide failed: ${e.message}", e)
        }
    }

    /**
     * Tries a share intent bound to one fixed app package first. If that start throws, it falls
     * back to the system chooser and finally to a toast. The click is reported whichever path ran.
     */
    private fun sendToWechat() {
        val downloadUrl = "https://download.example/"
        val shareText = "推荐你使用「云图助手」备份手机照片到电脑，免费不限量！下载地址：$downloadUrl"

        try {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareText)
                setPackage("com.tencent.mm")
            }
            resContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            TransferLog.w(TAG, "微信未安装或无法启动", e)

            try {
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, shareText)
                }
                resContext.startActivity(
                    Intent.createChooser(shareIntent, "分享下载链接").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e2: Exception) {
                TransferLog.w(TAG, "系统分享也失败", e2)
                Toast.makeText(resContext, "分享失败，请手动复制链接", Toast.LENGTH_SHORT).show()
            }
        }

        TransferReport.report("tf_share_download_url_click")
    }

    /**
     * Both add-device buttons report the same click event but differ in the funnel dimension and
     * scanner source. The onboarding stats load here once at setup.
     */
    private fun setupGuideCard() {
        btnAddDevice.setOnClickListener {
            TransferReport.report("tf_try_now_click")
            TransferReport.report(
                "tf_funnel_click_new",
                mapOf("dimension" to "feature")
            )
            scannerClickListener("guide_scan").onClick(it)
        }
        btnAddDeviceOutline.setOnClickListener {
            TransferReport.report("tf_try_now_click")
            TransferReport.report(
                "tf_funnel_click_new",
                mapOf("dimension" to "device_list")
            )
            scannerClickListener("add_device").onClick(it)
        }

        loadOnboardingMediaStats()
        findViewById<View>(R.id.transferui_btn_qrcode_help)?.setOnClickListener {
            showQrcodeHelpDialog()
        }
    }

    /**
     * Minimum gap between two runs of each onboarding loader, in milliseconds.
     */
    private val ONBOARDING_MIN_INTERVAL_MS = 5_000L

    private fun hasMediaPermissions(): Boolean = MediaAccessPermission.hasReadAccess(resContext)

    private fun loadOnboardingMediaStats() {
        loadOnboardingScannerStats()
        loadOnboardingDuplicateStats()
    }

    /**
     * The stamp is written before the permission check, so the fallback path also counts toward
     * the debounce. For example, calls at t=10 000 and t=13 000 ms: the second is skipped (3 000 <
     * 5 000), and one at t=15 000 runs.
     */
    private fun loadOnboardingScannerStats() {
        val now = System.currentTimeMillis()
        if (now - onboardingScannerLastAt < ONBOARDING_MIN_INTERVAL_MS) {
            TransferLog.d(TAG, "loadOnboardingScannerStats: 防抖跳过（${now - onboardingScannerLastAt}ms 内已触发过）")
            return
        }
        onboardingScannerLastAt = now

        // Without read access, all three cards show their fallback text and the scanner subtotal
        // is zeroed, so the header falls back to the estimate.
        if (!hasMediaPermissions()) {
            TransferLog.d(TAG, "loadOnboardingScannerStats: 无媒体读取权限，三张卡各自兜底")
            applyOldPhotosFallback()
            applyVideoFallback()
            applyScreenshotFallback()
            onboardingSubtotalBytes = 0L
            refreshOnboardingHeader()
            return
        }
        // An init failure is only logged; the stats load is launched anyway.
        runCatching { Scanner.init(resContext.applicationContext) }
            .onFailure { TransferLog.w(TAG, "loadOnboardingScannerStats: Scanner.init 兜底失败: ${it.message}") }
        // fetchScannerStats is the imported top-level function, aliased so it does not clash with
        // this private member of the same name.
        viewScope.launch(Dispatchers.Default) {
            fetchScannerStats()
        }
    }

    private fun loadOnboardingDuplicateStats() {
        val now = System.currentTimeMillis()
        if (now - onboardingDupLastAt < ONBOARDING_MIN_INTERVAL_MS) {
            TransferLog.d(TAG, "loadOnboardingDuplicateStats: 防抖跳过（${now - onboardingDupLastAt}ms 内已触发过）")
            return
        }
        onboardingDupLastAt = now

        // The volatile delegate is read once into a local, so a concurrent
        // setDuplicatePhotoDelegate(null) cannot change it mid-call. With no delegate, the
        // duplicate card falls back and its bytes are zeroed.
        val delegate = duplicatePhotoDelegate
        if (delegate == null) {
            TransferLog.d(TAG, "loadOnboardingDuplicateStats: 宿主未注入 delegate，走兜底")
            applyDuplicateFallback()
            onboardingDupBytes = 0L
            refreshOnboardingHeader()
            return
        }
        viewScope.launch(Dispatchers.Default) {
            loadOnboardingDuplicateStats(this@DataBackupView, delegate)
        }
    }

    /**
     * Truncates toward zero; for example, 3 dp at density 2.625 gives 7.875, which becomes 7 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * Tied to viewScope, so actions queued after onDestroy never run. As a member, it takes
     * precedence over the extension of the same signature below.
     */
    private fun postOnUiThread(action: () -> Unit) {
        viewScope.launch { action() }
    }

    /**
     * Confirming the dialog goes through the scanner click path with the V2 card, or this view, as
     * the clicked view seen by the interceptor.
     */
    internal fun showProcessGuideDialog() {
        val onTry = scannerClickListener("guide_scan")
        ProcessGuideDialog(
            resContext,
            { onTry.onClick(onboardingCardV2 ?: this) },
            { showQrcodeHelpDialog() }
        ).show()
    }

    private fun setupDeviceList() {
        deviceListView.layoutManager = LinearLayoutManager(resContext)
        deviceListView.adapter = deviceAdapter

        deviceAdapter.onItemClick = { device ->
            onDeviceClick(device)
        }
        // Clicking a card's body opens the info page, while action buttons are routed here;
        // actions other than the four handled are ignored.
        deviceAdapter.onActionClick = { device, action ->
            when (action) {
                DeviceCardAction.SWITCH_WIFI -> {
                    try {
                        val intent = Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        resContext.startActivity(intent)
                    } catch (e: Exception) {
                        TransferLog.w(TAG, "打开 WLAN 设置失败: ${e.message}")
                        Toast.makeText(resContext, "无法打开网络设置", Toast.LENGTH_SHORT).show()
                    }
                }
                // Guards apply in order. A device without an HTTP backup config is refused first.
                // CONTINUE and RETRY (isComplete true) are then refused while another device backs
                // up or restores, or while an inbound send runs. VIEW skips that check and opens
                // the progress page read-only.
                DeviceCardAction.CONTINUE,
                DeviceCardAction.RETRY,
                DeviceCardAction.VIEW -> {
                    val rt = RemoteTransferImpl.getMe()
                    val httpReady = rt?.isHttpBackupReady(device.deviceId) == true
                    val isComplete =
                        action != DeviceCardAction.VIEW

                    // Busy only when a backup or restore runs for a different device
                    val otherDeviceBusy = MediaBackupManager.getCurrentPcDeviceId() != device.deviceId &&
                        (MediaBackupManager.isAnyBackupInProgress ||
                            MediaBackupManager.isRestoring)
                    if (!httpReady) {
                        TransferLog.w(
                            TAG,
                            "卡片动作拦截: 请先扫码 deviceId=${device.deviceId.take(8)} " +
                                "online=${device.isOnline} reachable=${device.isReachable} " +
                                "httpReady=false storeHasCfg=" +
                                HttpsUploadManager
                                    .getInstance(resContext)
                                    .isHttpBackupReady(device.deviceId)
                        )
                        Toast.makeText(resContext, "请先扫码连接该设备", Toast.LENGTH_SHORT).show()
                    } else if (isComplete && (otherDeviceBusy || InboundOperationGate.isSending())) {

                        val hint = MediaBackupManager.globalBusyUserHint()
                            ?: "当前正在备份，请稍后再试"
                        TransferLog.i(
                            TAG,
                            "卡片动作拦截: 全局互斥 action=$action " +
                                "deviceId=${device.deviceId.take(8)} " +
                                "ongoingId=${MediaBackupManager.getCurrentBackupId().take(8)} " +
                                "ongoingDevice=${MediaBackupManager.getCurrentPcDeviceId().take(8)}"
                        )
                        Toast.makeText(resContext, hint, Toast.LENGTH_SHORT).show()
                    } else {
                        // The reachable IP is preferred, then the first listed address, then an
                        // empty string.
                        val targetIp = device.reachableIp ?: device.ipList.firstOrNull() ?: ""
                        BackupProgressActivity.start(
                            resContext,
                            device.deviceId,
                            device.deviceName,
                            targetIp,
                            "backup",
                            isComplete
                        )
                    }
                }
                else -> Unit
            }
        }
    }

    private fun setupHelpActions() {
        // Copies the fixed download link to the clipboard and reports two click events for the
        // same action.
        btnCopyLink.setOnClickListener {
            val clipboard = resContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("download_url", "https://download.example/"))
            Toast.makeText(resContext, "已复制下载链接", Toast.LENGTH_SHORT).show()
            TransferReport.report("tf_copy_download_url_click")
            TransferReport.report("tf_copy_link_click_new")
        }
        btnSendWechat.setOnClickListener {
            sendToWechat()
        }
    }

    private fun setupPromoCarousel() {

    }

    /**
     * The interceptor can cancel back handling. Otherwise the Activity behind any context wrappers
     * handles back, and failures are only logged.
     */
    private fun setupBackButton() {
        btnBack.setOnClickListener {
            if (onClickIntercept?.invoke(Action.BACK, it) == true) return@setOnClickListener
            try {
                resolveActivity(resContext)?.onBackPressed()
            } catch (e: Throwable) {
                TransferLog.w(TAG, "返回失败: ${e.message}", e)
            }
        }
    }

    /**
     * Unwraps at most 10 ContextWrapper layers. For example, a theme wrapper around an Activity
     * resolves on the second pass (depth 1). Past the limit it returns the current context only if
     * it is an Activity.
     */
    private fun resolveActivity(ctx: Context): Activity? {
        var current: Context? = ctx
        var depth = 0
        while (current is ContextWrapper && depth < 10) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
            depth++
        }
        return current as? Activity
    }

    /**
     * Shows the guide with the header, list, promo card and small add button all hidden.
     */
    private fun showEmptyState() {
        deviceListView.visibility = View.GONE
        btnAddDeviceSimple.visibility = View.GONE

        promoCard.visibility = View.GONE
        setGuideCardVisibility(true)
        title.visibility = View.GONE
        statusBarWhiteDesired = false
        applyStatusBarState()
        TransferLog.d(TAG, "showEmptyState 完成 -> ${dumpVisibility()}")
    }

    /**
     * Unlike updateDeviceList, it leaves promoCard and btnAddDeviceSimple as they are.
     */
    private fun showDeviceState() {
        deviceListView.visibility = View.VISIBLE

        setGuideCardVisibility(false)
        title.visibility = View.VISIBLE
        statusBarWhiteDesired = false
        applyStatusBarState()
        TransferLog.d(TAG, "showDeviceState 完成 -> ${dumpVisibility()}")
    }

    /**
     * Without V2, the guide shows guideCard and the CTA inside the ScrollView. With V2, it hides
     * the ScrollView and shows the V2 card instead. When not visible, the ScrollView shows and
     * guideCard, the card and the CTA are all GONE.
     */
    private fun setGuideCardVisibility(visible: Boolean) {
        val card = onboardingCardV2
        val hasV2 = card != null
        guideCard.visibility = when {
            !visible -> View.GONE
            hasV2 -> View.GONE
            else -> View.VISIBLE
        }

        scrollView.visibility = when {
            !hasV2 -> View.VISIBLE
            visible -> View.GONE
            else -> View.VISIBLE
        }
        card?.visibility = when {
            !hasV2 -> View.GONE
            visible -> View.VISIBLE
            else -> View.GONE
        }
        ctaContainer.visibility = when {
            !hasV2 && visible -> View.VISIBLE
            else -> View.GONE
        }

        // Decoration and the animation callback react only to the V2 guide, not to the classic
        // guideCard.
        applyGuidePageDecoration(visible = hasV2 && visible)
        onAnimatedOnboardingVisibilityChanged?.invoke(hasV2 && visible)

        // Entry visibility depends on whether a guide is showing, so it is recomputed after every
        // guide change.
        updateActivityEntryListVisibility(
            activityEntryDelegate?.shouldShowActivityEntry() == true
        )
        // Only the classic guide needs the CTA fit check. Hiding the guide restores the weighted
        // ScrollView and drops any touch blocker left by applyScrollBehavior.
        if (visible) {
            if (!hasV2) adjustCtaLayout()
        } else {

            resetScrollViewToFill()
            scrollView.setOnTouchListener(null)
        }
    }

    /**
     * The setter calls the new callback at once with the card's current visibility, so a late
     * subscriber starts in sync. onDestroy sets it to null.
     */
    var onAnimatedOnboardingVisibilityChanged: ((Boolean) -> Unit)? = null
        set(value) {
            field = value
            value?.invoke(onboardingCardV2?.visibility == View.VISIBLE)
        }

    /**
     * Heights are known only after layout, so the fit runs in the next pre-draw. The listener
     * removes itself. Returning false skips that frame, so the changed layout params are drawn on
     * the following pass.
     */
    internal fun adjustCtaLayout() {

        if (ctaContainer.visibility != View.VISIBLE) return
        if (ctaLayoutScheduled) return
        ctaLayoutScheduled = true

        val viewTreeObserver = scrollView.viewTreeObserver
        if (!viewTreeObserver.isAlive) {
            ctaLayoutScheduled = false
            return
        }
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                scrollView.viewTreeObserver.takeIf { it.isAlive }?.removeOnPreDrawListener(this)
                ctaLayoutScheduled = false
                applyCtaLayoutMode()
                return false
            }
        })
    }

    /**
     * Wraps the ScrollView when its content fits above the CTA, within 8 dp tolerance. Example:
     * root 2000, title 150, CTA 300 plus margins 20 and 30 gives 1500 available. At density 3 the
     * tolerance is 24, so content of 1500 wraps and 1600 keeps weight 1.
     */
    private fun applyCtaLayoutMode() {
        val content = scrollView.getChildAt(0) ?: return
        val contentH = content.height
        if (contentH <= 0) return

        val lp = ctaContainer.layoutParams as LinearLayout.LayoutParams
        val reservedCta = ctaContainer.height + lp.topMargin + lp.bottomMargin
        val availableH = rootContainer.height - title.height - reservedCta
        if (availableH <= 0) return

        val toleranceDp = 8
        val tolerancePx = (toleranceDp * resources.displayMetrics.density).toInt()
        val shouldWrap = contentH <= (availableH + tolerancePx)
        TransferLog.d(TAG, "applyCtaLayoutMode: contentH=$contentH availableH=$availableH tolerance=$tolerancePx shouldWrap=$shouldWrap")

        val scrollLp = scrollView.layoutParams as LinearLayout.LayoutParams
        // The current mode is inferred from height == WRAP_CONTENT. Layout params are reassigned
        // only when the mode changes, which avoids needless relayouts from each pre-draw.
        val needUpdate = shouldWrap != (scrollLp.height == LinearLayout.LayoutParams.WRAP_CONTENT)
        if (needUpdate) {
            scrollLp.height = if (shouldWrap) LinearLayout.LayoutParams.WRAP_CONTENT else 0
            scrollLp.weight = if (shouldWrap) 0f else 1f
            scrollView.layoutParams = scrollLp
        }

        applyScrollBehavior(allowScroll = !shouldWrap)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun applyScrollBehavior(allowScroll: Boolean) {
        if (allowScroll) {
            scrollView.setOnTouchListener(null)
        } else {
            // Swallow touches so content that already fits cannot be scrolled
            scrollView.setOnTouchListener { _, _ -> true }
        }
    }

    /**
     * Returns the ScrollView to height 0 with weight 1, so it takes the remaining space.
     */
    private fun resetScrollViewToFill() {
        val scrollLp = scrollView.layoutParams as LinearLayout.LayoutParams
        scrollLp.height = 0
        scrollLp.weight = 1f
        scrollView.layoutParams = scrollLp
    }

    /**
     * Shows the count verbatim, including 0.
     */
    fun showPendingBar(count: Int) {
        pendingBar.visibility = View.VISIBLE
        pendingText.text = "$count 张新照片待备份"
    }

    fun hidePendingBar() {
        pendingBar.visibility = View.GONE
    }

    fun setGuideCardVisible(visible: Boolean) {
        setGuideCardVisibility(visible)
    }

    /**
     * Tiers are in GiB. For example, a raw 118 GiB reports 128 GiB, while anything above 1024 GiB
     * is returned unrounded. Any failure reports 128 GiB.
     */
    private fun getDeviceTotalStorage(): Long {
        return try {

            val stat = StatFs(Environment.getDataDirectory().path)
            val total = stat.blockCountLong * stat.blockSizeLong

            // Round up to the nearest marketed capacity tier
            val tiers = longArrayOf(16, 32, 64, 128, 256, 512, 1024)
            for (tier in tiers) {
                val tierBytes = tier * 1024L * 1024 * 1024
                if (total <= tierBytes) return tierBytes
            }
            total
        } catch (e: Exception) {
            TransferLog.w(TAG, "getDeviceTotalStorage failed: ${e.message}")
            128L * 1024 * 1024 * 1024
        }
    }

    internal fun formatReleaseSize(bytes: Long): String =
        "可释放 ${ReleaseSizeFormat.format(bytes)}"

    /**
     * With no real data, the header shows a fifth of the rounded storage as an estimate. For
     * example, a 128 GiB device shows 27 487 790 694 bytes. The V2 card receives the same number
     * as the classic header.
     */
    internal fun refreshOnboardingHeader() {
        val hasData = onboardingSubtotalBytes > 0L || onboardingDupBytes > 0L
        if (hasData) {
            findViewById<TextView>(R.id.transferui_onboarding_estimate_hint)?.visibility =
                View.GONE
            updateOnboardingTotal()
        } else {
            val (sizeStr, unitStr) = formatSizePair(getDeviceTotalStorage() / 5)
            findViewById<TextView>(R.id.transferui_onboarding_total_size)?.text = sizeStr
            findViewById<TextView>(R.id.transferui_onboarding_total_unit)?.text = unitStr
            findViewById<TextView>(R.id.transferui_onboarding_estimate_hint)?.visibility =
                View.VISIBLE
        }

        onboardingCardV2?.bindTotal(
            if (hasData) {
                onboardingSubtotalBytes + onboardingDupBytes
            } else {
                getDeviceTotalStorage() / 5
            }
        )
    }

    private fun updateOnboardingTotal() {
        val (sizeStr, unitStr) =
            formatSizePair(onboardingSubtotalBytes + onboardingDupBytes)
        findViewById<TextView>(R.id.transferui_onboarding_total_size)?.text = sizeStr
        findViewById<TextView>(R.id.transferui_onboarding_total_unit)?.text = unitStr
    }

    private fun formatSizePair(bytes: Long): Pair<String, String> = ReleaseSizeFormat.split(bytes)

    /**
     * The V2 guide is drawn edge to edge, with the gradient and paddings removed. Otherwise the
     * paddings recorded at init are put back.
     */
    private fun applyGuidePageDecoration(visible: Boolean) {
        rootContainer.setBackgroundResource(
            if (visible) 0 else R.drawable.transferui_bg_page_gradient
        )
        if (visible) {
            setBackgroundResource(0)
            contentContainer.setPadding(0, 0, 0, 0)
            scrollView.setPadding(0, 0, 0, 0)
        } else {
            contentContainer.setPadding(
                contentPadding.left,
                contentPadding.top,
                contentPadding.right,
                contentPadding.bottom
            )
            scrollView.setPadding(
                scrollPadding.left,
                scrollPadding.top,
                scrollPadding.right,
                scrollPadding.bottom
            )
        }
    }

    /**
     * White is applied only while the page is resumed; in every other case the saved colours are
     * restored.
     */
    private fun applyStatusBarState() {
        if (statusBarWhiteDesired && pageResumed) {
            setStatusBarWhite()
        } else {
            restoreStatusBar()
        }
    }

    /**
     * The light status-bar flag exists only from API 23 (M). On older versions only the colour
     * changes.
     */
    private fun setStatusBarWhite() {
        val activity = resContext as? Activity ?: return
        activity.window.statusBarColor = Color.WHITE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.window.decorView.systemUiVisibility =
                activity.window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        statusBarWhiteApplied = true
    }

    /**
     * A no-op unless setStatusBarWhite ran. It restores the colour and flags captured at
     * construction.
     */
    private fun restoreStatusBar() {
        if (!statusBarWhiteApplied) return
        val activity = resContext as? Activity ?: return
        activity.window.statusBarColor = originalStatusBarColor
        activity.window.decorView.systemUiVisibility = originalSystemUiFlags
        statusBarWhiteApplied = false
    }

    private fun setupSettingsButton() {
        btnSettings.setOnClickListener {
            if (onClickIntercept?.invoke(Action.OPEN_SETTINGS, it) == true) return@setOnClickListener
            SettingsActivity.start(resContext)
        }
    }

    /**
     * All three entries share one shadow style, and the V2 one uses a cream fill. Each click
     * reports before consulting the interceptor, so the report fires even when the host takes
     * over.
     */
    private fun setupActivityEntry() {
        val bg = RoundShadowDrawable(
            Color.WHITE,
            dpToPx(12).toFloat(),
            Color.parseColor("#08083366"),
            dpToPx(8).toFloat(),
            0f,
            dpToPx(3).toFloat()
        )
        btnActivityEntry.background = bg
        btnActivityEntryList.background = RoundShadowDrawable(
            Color.WHITE,
            dpToPx(12).toFloat(),
            Color.parseColor("#08083366"),
            dpToPx(8).toFloat(),
            0f,
            dpToPx(3).toFloat()
        )
        btnActivityEntry.setOnClickListener {
            TransferReport.report("tf_activity_rule_click")
            if (onClickIntercept?.invoke(Action.ACTIVITY_ENTRY, it) == true) return@setOnClickListener
            showActivityRuleDialog()
        }
        btnActivityEntryList.setOnClickListener {
            TransferReport.report("tf_activity_rule_click")
            if (onClickIntercept?.invoke(Action.ACTIVITY_ENTRY, it) == true) return@setOnClickListener
            showActivityRuleDialog()
        }
        btnActivityEntryV2?.let { entryView ->
            entryView.background = RoundShadowDrawable(
                Color.parseColor("#FFFDF3"),
                dpToPx(12).toFloat(),
                Color.parseColor("#08083366"),
                dpToPx(8).toFloat(),
                0f,
                dpToPx(3).toFloat()
            )
            entryView.setOnClickListener {
                TransferReport.report("tf_activity_rule_click")
                if (onClickIntercept?.invoke(Action.ACTIVITY_ENTRY, it) == true) return@setOnClickListener
                showActivityRuleDialog()
            }
            entryView.findViewById<TextView>(R.id.transferui_v2_activity_entry_text)?.apply {
                text = buildActivityEntryText()
            }
        }

        findViewById<TextView>(R.id.transferui_activity_entry_text)?.apply {
            text = buildActivityEntryText()
        }
        findViewById<TextView>(R.id.transferui_activity_entry_text_list)?.apply {
            text = buildActivityEntryText()
        }
        refreshActivityEntry()
    }

    /**
     * The full text is 18 characters. The first 5 are bold, and characters 15 to 18 are both
     * orange and bold.
     */
    private fun buildActivityEntryText(): CharSequence {
        val fullText = "照片传电脑" + " 免费云空间扩充至 " + "2GB"
        val spannable = SpannableString(fullText)

        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, "照片传电脑".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Highlight only the trailing capacity ("2GB")
        val orangeStart = fullText.length - "2GB".length
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF7E1D")),
            orangeStart,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            orangeStart,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * Without a delegate, every entry stays hidden. A change to the main entry re-runs the CTA fit
     * because the page content changed.
     */
    internal fun refreshActivityEntry() {
        val shouldShow = activityEntryDelegate?.shouldShowActivityEntry() == true
        val targetVisibility = if (shouldShow) View.VISIBLE else View.GONE
        applyActivityEntryListVisibility(targetVisibility == View.VISIBLE)
        applyActivityEntryV2Visibility(targetVisibility == View.VISIBLE)
        if (btnActivityEntry.visibility != targetVisibility) {
            btnActivityEntry.visibility = targetVisibility
            adjustCtaLayout()
        }
        reportActivityEntryShowIfNeeded()
    }

    /**
     * The main entry counts as shown only while the CTA container is also visible.
     */
    private fun isActivityEntryShown(): Boolean =
        (btnActivityEntry.visibility == View.VISIBLE && ctaContainer.visibility == View.VISIBLE) ||
            btnActivityEntryList.visibility == View.VISIBLE ||
            btnActivityEntryV2?.visibility == View.VISIBLE

    private fun isGuideShowing(): Boolean =
        guideCard.visibility == View.VISIBLE ||
            onboardingCardV2?.visibility == View.VISIBLE

    /**
     * The list entry never shows while a guide, classic or V2, is on screen.
     */
    private fun applyActivityEntryListVisibility(shouldShow: Boolean) {
        val targetVisibility = if (shouldShow && !isGuideShowing()) View.VISIBLE else View.GONE
        if (btnActivityEntryList.visibility != targetVisibility) {
            btnActivityEntryList.visibility = targetVisibility
        }
    }

    /**
     * The V2 entry shows only on a visible V2 card.
     */
    private fun applyActivityEntryV2Visibility(shouldShow: Boolean) {
        val entryV2 = btnActivityEntryV2 ?: return
        val targetVisibility =
            if (shouldShow && onboardingCardV2?.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        if (entryV2.visibility != targetVisibility) {
            entryV2.visibility = targetVisibility
        }
    }

    private fun updateActivityEntryListVisibility(shouldShow: Boolean) {
        applyActivityEntryListVisibility(shouldShow)
        applyActivityEntryV2Visibility(shouldShow)
        reportActivityEntryShowIfNeeded()
    }

    /**
     * Hiding resets the flag, so the next appearance reports again. A report is sent only while
     * resumed, so background refreshes never report.
     */
    private fun reportActivityEntryShowIfNeeded() {
        if (!isActivityEntryShown()) {
            activityEntryExposeReported = false
            return
        }
        if (!pageResumed || activityEntryExposeReported) return
        activityEntryExposeReported = true
        TransferReport.report("tf_activity_benefit_bar_show")
    }

    /**
     * Shown full screen under a transparent status bar. Close, confirm and the overlay all
     * dismiss, and only the opening of the sheet is reported.
     */
    private fun showActivityRuleDialog() {
        val dialog = Dialog(
            resContext,
            R.style.TransferUI_BottomSheetDialog
        )
        val view = LayoutInflater.from(resContext)
            .inflate(R.layout.transferui_dialog_activity_rule, null)
        dialog.setContentView(view)

        dialog.window?.let { window ->
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        view.findViewById<View>(R.id.transferui_activity_rule_close)
            ?.setOnClickListener { dialog.dismiss() }

        view.findViewById<View>(R.id.transferui_activity_rule_confirm)
            ?.setOnClickListener { dialog.dismiss() }

        view.findViewById<View>(R.id.transferui_activity_rule_overlay)
            ?.setOnClickListener { dialog.dismiss() }

        dialog.show()
        TransferReport.report("tf_activity_rule_sheet_show")
    }

    /**
     * Uses the same full-screen window setup as the rule dialog; close and overlay dismiss it.
     */
    private fun showQrcodeHelpDialog() {
        val dialog = Dialog(resContext, android.R.style.Theme_Translucent_NoTitleBar)
        val view = LayoutInflater.from(resContext)
            .inflate(R.layout.transferui_dialog_qrcode_help, null)
        dialog.setContentView(view)

        dialog.window?.let { window ->
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        view.findViewById<View>(R.id.transferui_qrcode_close)
            ?.setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.transferui_qrcode_overlay)
            ?.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * The flag only controls the one-time log; a candidate scan runs on every call. The config
     * listener calls it with no seed device.
     */
    private fun startSmartBackupMonitoring(seedDeviceId: String? = null) {

        if (!smartBackupStarted) {
            smartBackupStarted = true
            TransferLog.d(TAG, "启动智能备份监听 seed=${seedDeviceId?.take(8)}")
        }
        scanAutoBackupCandidates(reason = "smart_backup_start")
    }

    /**
     * Clears both exposure flags, so returning to the page reports again. It restores the status
     * bar even if this view did not whiten it, which is then a no-op.
     */
    fun onPause() {
        pageResumed = false
        disconnectedPageShowReported = false
        onboardingCardV2?.setPageResumed(false)
        activityEntryExposeReported = false
        restoreStatusBar()
    }

    /**
     * The pre-draw listener is tied to attachment and removed in onDetachedFromWindow, so it never
     * outlives the window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(disconnectedPageShowListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.takeIf { it.isAlive }?.removeOnPreDrawListener(disconnectedPageShowListener)
        disconnectedPageShowReported = false
        restoreStatusBar()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility != VISIBLE) disconnectedPageShowReported = false
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility != VISIBLE) disconnectedPageShowReported = false
    }

    /**
     * The first layout, with an old size of 0, is skipped because visibility changes already
     * schedule the fit. Later resizes, such as rotation, re-check it.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (oldw == 0 || oldh == 0) return
        if (w != oldw || h != oldh) {
            adjustCtaLayout()
        }
    }

    /**
     * Requires resume, a visible guide, isShown and a visible window. It also walks up the parents
     * and gives up if any has alpha 0, for example during a fade-in. Without a reporter the flag
     * stays false, so the report is sent once one is installed.
     */
    private fun reportDisconnectedPageShowIfVisible() {
        if (!pageResumed) return
        val disconnectedVisible = guideCard.visibility == VISIBLE ||
            onboardingCardV2?.visibility == View.VISIBLE
        if (!disconnectedVisible || !isShown || windowVisibility != VISIBLE) {
            disconnectedPageShowReported = false
            return
        }
        var view: View? = this
        while (view != null) {
            if (view.alpha <= 0f) {
                disconnectedPageShowReported = false
                return
            }
            view = view.parent as? View
        }
        if (!disconnectedPageShowReported && TransferReport.hasReporter()) {
            disconnectedPageShowReported = true
            TransferLog.d(TAG, "[PAGE_EXPOSE] event=tf_disconnected_page_show, source=visible_frame")
            TransferReport.report("tf_disconnected_page_show")
        }
    }

    /**
     * Repeat calls are skipped, except a resumed page that now sees isInit with the logic not yet
     * started, so initialisation can still happen. After startup, each resume re-queries bindings
     * and reloads the list.
     */
    fun onResume() {
        val isInit = RemoteTransferImpl.isInit

        if (pageResumed && (deviceLogicStarted || !isInit)) {
            TransferLog.d(TAG, "onResume: 页面已在前台，跳过重复调用")
            return
        }

        pageResumed = true
        // Forces a frame, so the pre-draw exposure check runs now rather than on the next natural
        // redraw.
        invalidate()
        onboardingCardV2?.setPageResumed(true)
        // The most recently resumed view is the one notifyActivityEntryChanged refreshes.
        activityEntryViewRef = WeakReference(this)
        applyStatusBarState()
        refreshActivityEntry()
        val serverConnected = RemoteTransferImpl.getMe()?.isServerConnected()
        val repoReady = RemoteTransferImpl.getMe()?.isRepoReady()
        TransferLog.w(
            TAG, "📱 [onResume] isInit=$isInit, deviceLogicStarted=$deviceLogicStarted, " +
            "serverConnected=$serverConnected, " +
            "repoReady=$repoReady, " +
            "进入前 -> ${dumpVisibility()}"
        )
        if (!deviceLogicStarted && isInit) {
            TransferLog.d(TAG, "onResume: 走 initDeviceLogic 分支")
            initDeviceLogic()
        } else if (deviceLogicStarted) {
            TransferLog.d(TAG, "onResume: 走 loadDevices 分支")

            RemoteTransferImpl.getMe()?.queryBindings()
            loadDevices()

            checkAndStartBackupForConnectedDevice()
        } else {
            TransferLog.w(TAG, "onResume: SDK 未初始化且设备逻辑未启动，UI 维持当前状态")
        }

        // Any non-true connection state, including a null client, triggers the reconnect request.
        if (isInit && serverConnected != true) {
            TransferLog.w(TAG, "📱 [onResume] 信令未连接，主动强制重连（reason=ui_resume）")
            RemoteTransferImpl.getMe()?.reconnectSignaling("ui_resume")
        }

        if (isInit) {
            RemoteTransferImpl.getMe()?.triggerAutoConnectScan("ui_resume")
        }

        if (isInit) {
            RemoteTransferImpl.getMe()?.refreshAllDevicesReachability(true)
        }

        // Guide stats refresh on resume, still limited by the 5 s debounce in each loader.
        val guideVisible = guideCard.visibility == VISIBLE ||
            onboardingCardV2?.visibility == View.VISIBLE
        if (guideVisible) {
            TransferLog.d(TAG, "📱 [onResume] 引导卡可见，刷新四宫格数据")
            loadOnboardingScannerStats()
            loadOnboardingDuplicateStats()
        }
    }

    /**
     * Runs onPause first so the status bar and exposure flags reset. The guide-scan wait is
     * dropped before viewScope is cancelled. Listeners and managers are released only if the
     * device logic was started.
     */
    fun onDestroy() {
        TransferLog.d(TAG, "onDestroy: 清理资源")
        onPause()
        onAnimatedOnboardingVisibilityChanged = null
        onboardingCardV2?.release()
        // Clears the static reference only if it still points here, so a newer resumed view stays
        // registered.
        if (activityEntryViewRef?.get() === this) {
            activityEntryViewRef = null
        }
        cancelOpenScannerIfNoBoundDevices()
        viewScope.cancel()
        deviceAdapter.release()

        if (deviceLogicStarted) {
            configManager.removeListener(configChangeListener)
            if (listenerRegistered) {
                RemoteTransferImpl.getMe()?.removeListener(deviceEventListener)
                listenerRegistered = false
            }

            mediaBackupManager?.cleanup()
            smartBackupStarted = false
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the size row's space, so the card does not reflow when
     * numbers arrive.
     */
    internal fun applyDuplicateFallback() {
        findViewById<View>(R.id.transferui_onboarding_dup_size_row)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.transferui_onboarding_dup_desc)?.text = "保留最好的一张"
    }

    /**
     * Shows the byte figure split into number and unit, and puts the group count in the
     * description.
     */
    internal fun exitDuplicateFallback(bytes: Long, groupCount: Int) {
        findViewById<View>(R.id.transferui_onboarding_dup_size_row)?.visibility = View.VISIBLE
        val (sizeStr, unitStr) = formatSizePair(bytes)
        findViewById<TextView>(R.id.transferui_onboarding_dup_size)?.text = sizeStr
        findViewById<TextView>(R.id.transferui_onboarding_dup_unit)?.text = unitStr
        findViewById<TextView>(R.id.transferui_onboarding_dup_desc)?.text = "${groupCount}张相似项"
    }

    internal fun applyOldPhotosFallback() {
        findViewById<View>(R.id.transferui_onboarding_old_size_row)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.transferui_onboarding_old_desc)?.text = "1年前的照片"
    }

    internal fun exitOldPhotosFallback(bytes: Long) {
        findViewById<View>(R.id.transferui_onboarding_old_size_row)?.visibility = View.VISIBLE
        val (sizeStr, unitStr) = formatSizePair(bytes)
        findViewById<TextView>(R.id.transferui_onboarding_old_size)?.text = sizeStr
        findViewById<TextView>(R.id.transferui_onboarding_old_unit)?.text = unitStr
        findViewById<TextView>(R.id.transferui_onboarding_old_desc)?.text = "1年前可清理"
    }

    internal fun applyVideoFallback() {
        findViewById<View>(R.id.transferui_onboarding_video_size_row)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.transferui_onboarding_video_desc)?.text = "大体积占空间"
    }

    internal fun exitVideoFallback(bytes: Long, count: Int) {
        findViewById<View>(R.id.transferui_onboarding_video_size_row)?.visibility = View.VISIBLE
        val (sizeStr, unitStr) = formatSizePair(bytes)
        findViewById<TextView>(R.id.transferui_onboarding_video_size)?.text = sizeStr
        findViewById<TextView>(R.id.transferui_onboarding_video_unit)?.text = unitStr
        findViewById<TextView>(R.id.transferui_onboarding_video_desc)?.text = "${count}个视频"
    }

    internal fun applyScreenshotFallback() {
        findViewById<View>(R.id.transferui_onboarding_ss_size_row)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.transferui_onboarding_ss_desc)?.text = "更早时间的截图"
    }

    internal fun exitScreenshotFallback(bytes: Long, count: Int) {
        findViewById<View>(R.id.transferui_onboarding_ss_size_row)?.visibility = View.VISIBLE
        val (sizeStr, unitStr) = formatSizePair(bytes)
        findViewById<TextView>(R.id.transferui_onboarding_ss_size)?.text = sizeStr
        findViewById<TextView>(R.id.transferui_onboarding_ss_unit)?.text = unitStr
        findViewById<TextView>(R.id.transferui_onboarding_ss_desc)?.text = "${count}张截屏"
    }

    private fun refreshDeviceStates() {
        deviceAdapter.refreshDeviceInfos()
    }

    /**
     * The card is hidden while the chosen device is backing up, and its data is not refreshed
     * then. Otherwise the data refreshes off the main thread.
     */
    private fun refreshPromoCard() {
        val deviceId = resolvePromoDeviceId()
        if (deviceId == null) {
            promoCard.visibility = View.GONE
            return
        }

        val rt = RemoteTransferImpl.getMe()
        val device = rt?.getDevice(deviceId)
        val stateResult = DeviceStateResolver.resolve(device)
        if (stateResult.main == DeviceMainStatus.BACKING_UP) {
            promoCard.visibility = View.GONE
            return
        }
        viewScope.launch(Dispatchers.Default) {
            refreshPromoCard(deviceId)
        }
    }

    /**
     * Prefers an online and reachable device, then any online device, then the first binding. An
     * exception while reading bindings counts as no devices.
     */
    private fun resolvePromoDeviceId(): String? {
        val rt = RemoteTransferImpl.getMe() ?: return null
        val devices = runCatching { rt.getBindedDevices() }.getOrDefault(emptyList())
        return devices.firstOrNull { it.isOnline && it.isReachable }?.deviceId
            ?: devices.firstOrNull { it.isOnline }?.deviceId
            ?: devices.firstOrNull()?.deviceId
    }

    /**
     * Returns true only when something was rendered, letting callers fall back to an empty list.
     */
    private fun renderCachedDevicesIfAny(): Boolean {
        val cached = deviceCache.load()
        if (cached.isEmpty()) {
            TransferLog.d(TAG, "renderCachedDevicesIfAny: 无缓存设备")
            return false
        }
        TransferLog.d(TAG, "renderCachedDevicesIfAny: 用缓存渲染 ${cached.size} 个设备（离线形态）")
        updateDeviceList(cached)
        return true
    }

    /**
     * Uses the same selection order as resolvePromoDeviceId. "connected" reflects isOnline only.
     * Any failure is logged and swallowed so rendering continues.
     */
    private fun reportConnectedPageShow(devices: List<DeviceInfo>) {
        try {
            val selected = devices.firstOrNull { it.isOnline && it.isReachable }
                ?: devices.firstOrNull { it.isOnline }
                ?: devices.firstOrNull()
                ?: return
            val autoBackupEnabled = configManager.isAutoBackupEnabled(selected.deviceId)
            TransferReport.report(
                "tf_connected_page_show",
                mapOf(
                    "dimension" to TransferEvents.dimOf(
                        "deviceName" to selected.deviceName,
                        "connected" to if (selected.isOnline) "yes" else "no",
                        "autoBackup" to if (autoBackupEnabled) "yes" else "no"
                    )
                )
            )
        } catch (e: Throwable) {
            TransferLog.w(TAG, "reportConnectedPageShow failed: ${e.message}")
        }
    }

    /**
     * Clears the cache so the next account never sees these devices. It resets deviceLogicStarted
     * so the next onResume re-registers listeners. viewScope stays active, so the view remains
     * usable after logout.
     */
    fun onAccountLoggedOut() {
        TransferLog.w(TAG, "onAccountLoggedOut: 清空绑定设备 UI")
        cancelOpenScannerIfNoBoundDevices()
        runCatching { deviceCache.clear() }
            .onFailure { TransferLog.w(TAG, "onAccountLoggedOut: clear deviceCache failed: ${it.message}") }
        bindingListSynced = false
        connectedPageShowReported = false
        smartBackupStarted = false

        if (listenerRegistered) {
            runCatching { RemoteTransferImpl.getMe()?.removeListener(deviceEventListener) }
            listenerRegistered = false
        }
        if (deviceLogicStarted) {
            runCatching { configManager.removeListener(configChangeListener) }
            deviceLogicStarted = false
        }

        postOnUiThread {
            updateDeviceList(emptyList())
        }
    }

    /**
     * Every call reaches applyStatusBarState. The connected-page report fires only on the first
     * non-empty render after the flag was reset.
     */
    private fun updateDeviceList(devices: List<DeviceInfo>) {
        deviceAdapter.submitList(devices)
        if (devices.isEmpty()) {
            btnAddDeviceSimple.visibility = View.GONE
            setGuideCardVisibility(true)
            title.visibility = View.GONE
            deviceListView.visibility = View.GONE
            promoCard.visibility = View.GONE
            connectedPageShowReported = false
            statusBarWhiteDesired = false
            applyStatusBarState()
        } else {
            setGuideCardVisibility(false)
            title.visibility = View.VISIBLE
            btnAddDeviceSimple.visibility = View.VISIBLE
            deviceListView.visibility = View.VISIBLE
            statusBarWhiteDesired = false
            applyStatusBarState()
            refreshPromoCard()
            if (!connectedPageShowReported) {
                connectedPageShowReported = true
                reportConnectedPageShow(devices)
            }
        }
        TransferLog.d(TAG, "updateDeviceList 完成: count=${devices.size} -> ${dumpVisibility()}")
    }

    /**
     * Companion state is process-wide and shared by every instance and by other screens; the
     * volatile fields may be read from other threads.
     */
    companion object {
        private const val TAG = "DataBackupView"
        /**
         * Minimum gap, in milliseconds, between two scanner opens.
         */
        private const val SCANNER_OPEN_DEBOUNCE_MS = 3000L

        private const val GUIDE_SCAN_BINDINGS_WAIT_MS = 15_000L

        /**
         * elapsedRealtime stamp of the last open attempt, where 0 means none. Early aborts reset
         * it so the user can retry at once.
         */
        @Volatile
        internal var scannerOpeningSinceMs: Long = 0L

        @Volatile
        internal var keepAliveGuideTriedThisProcess = false

        @Volatile
        internal var pendingKeepAliveGuideTrigger: String? = null

        /**
         * Held weakly so a destroyed page can be collected even if onDestroy never cleared this
         * reference.
         */
        @Volatile
        private var activityEntryViewRef: WeakReference<DataBackupView>? = null

        @Volatile
        internal var activityEntryDelegate: ActivityEntryDelegate? = null

        @Volatile
        internal var duplicatePhotoDelegate: DuplicatePhotoDelegate? = null

        /**
         * Host-implemented hooks. Their absence hides the activity entry and sends the duplicate
         * card to its fallback.
         */
        interface ActivityEntryDelegate {

            fun shouldShowActivityEntry(): Boolean
        }

        interface DuplicatePhotoDelegate {

            /**
             * The result reports bytes that could be freed and the number of duplicate groups.
             */
            fun requestDuplicatePhotoStats(onResult: (savedBytes: Long, duplicateGroupCount: Int) -> Unit)
        }

        @JvmStatic
        fun setActivityEntryDelegate(delegate: ActivityEntryDelegate?) {
            activityEntryDelegate = delegate
        }

        @JvmStatic
        fun setDuplicatePhotoDelegate(delegate: DuplicatePhotoDelegate?) {
            duplicatePhotoDelegate = delegate
        }

        /**
         * Can be called from any thread; it does nothing when no resumed view is alive.
         */
        @JvmStatic
        fun notifyActivityEntryChanged() {
            val view = activityEntryViewRef?.get() ?: return
            view.postOnUiThread {
                view.refreshActivityEntry()
            }
        }

        /**
         * Opens the scanner after a debounce and the checks below. For example, an open at 100 000
         * ms ignores a click at 101 500 (1 500 < 3 000), and a click at 103 200 proceeds.
         * elapsedRealtime keeps wall-clock changes from affecting the gap.
         */
        @JvmStatic
        @JvmOverloads
        fun openScanner(
            context: Context,
            funnelSource: String = "",
            afterSetup: ((String, String, Boolean, BackupScope?) -> Unit)? = null
        ) {
            TransferLog.w(
                TAG,
                "📷 [openScanner] direct open, context=${context.javaClass.simpleName}, source=$funnelSource"
            )

            val elapsed = SystemClock.elapsedRealtime() - scannerOpeningSinceMs
            if (scannerOpeningSinceMs > 0L && elapsed < SCANNER_OPEN_DEBOUNCE_MS) {
                TransferLog.w(TAG, "📷 [openScanner] 上一次开页仍在进行中(${elapsed}ms)，忽略本次点击: source=$funnelSource")
                return
            }
            scannerOpeningSinceMs = SystemClock.elapsedRealtime()

            val rt = RemoteTransferImpl.getMe()
            if (rt == null) {
                TransferLog.w(TAG, "📷 [openScanner] RemoteTransferImpl not initialized, abort")
                Toast.makeText(context, "SDK 未初始化，请稍候", Toast.LENGTH_SHORT).show()
                scannerOpeningSinceMs = 0L
                return
            }

            val deviceInfo = rt.getLocalDevice()
            if (deviceInfo == null) {
                TransferLog.w(TAG, "📷 [openScanner] localDevice is null, abort")
                Toast.makeText(context, "设备信息尚未初始化，请稍候再试", Toast.LENGTH_SHORT).show()
                scannerOpeningSinceMs = 0L
                return
            }

            TransferLog.w(
                TAG,
                "[DeviceNameDebug] openScanner: deviceName='${deviceInfo.deviceName}', " +
                    "deviceId='${deviceInfo.deviceId}', " +
                    "Build.MODEL='${ReplaceConfig.MODEL}', " +
                    "isNameEmpty=${deviceInfo.deviceName.isEmpty()}"
            )

            // A blank source, including the default, starts no funnel session.
            if (funnelSource.isNotBlank()) {
                TransferFunnelSession.begin(funnelSource)
            }

            // The Activity is held weakly. The application context is used only when no Activity
            // can be found behind the given context.
            val activityRef = resolveScannerActivity(context)?.let { WeakReference(it) }
            val appContext = if (activityRef == null) context.applicationContext else null

            rt.refreshPushTokenThen(
                OpenScannerTokenAction(
                    activityRef = activityRef,
                    nonActivityContext = appContext,
                    localDevice = deviceInfo,
                    rt = rt,
                    funnelSource = funnelSource,
                    afterSetup = afterSetup
                )
            )
        }

        /**
         * Each call creates fresh holders, so two scan sessions share no connection state. The
         * handler posts to the main looper.
         */
        internal fun createScanConnectionHandler(): ScannerActivity.ConnectionHandler {
            val mainHandler = Handler(Looper.getMainLooper())
            return ScanConnectionHandler(Ref.BooleanRef(), Ref.ObjectRef(), mainHandler, Ref.ObjectRef(), Ref.ObjectRef(), Ref.ObjectRef())
        }

        /**
         * A success without a device id does nothing. A send-to-phone success calls afterSetup
         * with false and no scope, skipping setup. Any other success opens BackupSetupActivity
         * with a callback carrying the result. Errors show a toast, and cancel or host consumption
         * only log.
         */
        internal fun handleScanResult(
            context: Context,
            result: ScannerActivity.Result,
            afterSetup: ((String, String, Boolean, BackupScope?) -> Unit)?
        ) {
            TransferLog.w(TAG, "📷 [openScanner] 扫码结果: $result")
            when (result) {
                is ScannerActivity.Result.Success -> {
                    val deviceId = result.data.guid.takeIf { it.isNotBlank() }

                    if (deviceId.isNullOrBlank()) {
                        TransferLog.w(TAG, "📷 [openScanner] 扫码成功但无 deviceId，跳过备份设置页")
                        return
                    }

                    if (result.data.isFromSendToPhone) {
                        TransferLog.i(
                            TAG,
                            "📷 [openScanner] source=send_to_phone，跳过备份设置页回传输首页: deviceId=${deviceId.take(8)}"
                        )
                        afterSetup?.invoke(deviceId, result.data.deviceName, false, null)
                        return
                    }

                    BackupSetupActivity.start(
                        context = context,
                        pcName = result.data.deviceName,
                        deviceId = deviceId,
                        callback = HandleScanResultSetupCallback(
                            afterSetup = afterSetup,
                            connectedId = deviceId,
                            data = result.data,
                            context = context
                        )
                    )
                }
                is ScannerActivity.Result.ConsumedByHost -> {
                    TransferLog.i(TAG, "📷 [openScanner] 扫码内容已由宿主消费")
                }
                is ScannerActivity.Result.Error -> {
                    Toast.makeText(context, "扫码失败: ${result.message}", Toast.LENGTH_SHORT)
                        .show()
                }
                is ScannerActivity.Result.Canceled -> {
                    TransferLog.i(TAG, "📷 [openScanner] 扫码取消")
                }
                else -> Unit
            }
        }

        /**
         * Unlike resolveActivity, it has no depth limit. It stops only on an Activity, a
         * non-wrapper, or a wrapper whose base is itself.
         */
        private fun resolveScannerActivity(context: Context): Activity? {
            var current: Context? = context
            while (current is ContextWrapper) {
                if (current is Activity) {
                    return current
                }
                val base = current.baseContext
                if (base === current) break
                current = base
            }
            return current as? Activity
        }

        /**
         * NEW_TASK lets this start from a non-Activity context. Null extras are passed through
         * unchanged.
         */
        internal fun startDeviceInfoActivity(
            context: Context,
            deviceId: String?,
            deviceName: String?,
            deviceIp: String?
        ) {
            val intent = Intent(context, DeviceInfoActivity::class.java).apply {
                putExtra("device_id", deviceId)
                putExtra("device_name", deviceName)
                putExtra("device_ip", deviceIp)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Clears only the pending trigger; keepAliveGuideTriedThisProcess stays as it was.
         */
        @JvmStatic
        fun consumePendingKeepAliveGuide() {
            if (pendingKeepAliveGuideTrigger != null) {
                TransferLog.d(
                    TAG,
                    "🛡️ [keep-alive] 备份页接管保活引导，清挂起 flag(trigger=$pendingKeepAliveGuideTrigger)"
                )
                pendingKeepAliveGuideTrigger = null
            }
        }

        /**
         * Only logs when a trigger is pending, and leaves the trigger set.
         */
        @JvmStatic
        fun tryFlushPendingKeepAliveGuideOn(activity: Activity) {
            val pending = pendingKeepAliveGuideTrigger ?: return
            TransferLog.d(
                TAG,
                "🛡️ [keep-alive] flush: 保活引导已下沉到备份页处理，此处不弹 " +
                    "(activity=${activity.javaClass.simpleName}, trigger=$pending)"
            )
        }
    }
}

/**
 * 在主线程执行 action
 */
internal fun DataBackupView.postOnUiThread(action: () -> Unit) {
    // Each call creates a new Main scope not tied to viewScope, so its action still runs after
    // onDestroy.
    CoroutineScope(Dispatchers.Main).launch {
        action()
    }
}

/**
 * 读取该设备的备份记录，统计照片与视频总大小；大于 0 时显示释放空间入口卡片，否则隐藏
 */
internal fun DataBackupView.refreshPromoCard(deviceId: String) {
    // Runs in its own IO scope, which viewScope.cancel() does not reach. A failed load counts as 0
    // bytes and hides the card. The entrance event is reported on each refresh that shows the
    // card.
    CoroutineScope(Dispatchers.IO).launch {
        val record = try {
            BackupRecordStore.getInstance(resContext).load(deviceId)
        } catch (e: Exception) {
            TransferLog.w("DataBackupView", "refreshPromoCard: 加载备份记录失败: ${e.message}")
            null
        }
        // For example, three 1 MB photos and one 50 MB video sum to 53 MB, and the card shows it
        // through formatReleaseSize.
        val totalSize = record?.let { (it.photos + it.videos).map { item -> item.size }.sum() } ?: 0L
        withContext(Dispatchers.Main) {
            if (totalSize > 0L) {
                cleanupSizeText.text = formatReleaseSize(totalSize)
                promoCard.visibility = View.VISIBLE
                TransferReport.report("tf_free_space_entrance")
            } else {
                promoCard.visibility = View.GONE
            }
        }
    }
}

/**
 * 活动规则弹窗：两个关闭按钮会上报关闭点击，背景区域只关闭弹窗
 */
internal fun DataBackupView.showActivityRuleDialog(
    dialog: Dialog,
    closeButton: View,
    confirmButton: View,
    backgroundView: View
) {
    // Replaces any click listeners already set on the three views, then shows the dialog.
    closeButton.setOnClickListener {
        TransferReport.report("tf_activity_rule_close_click")
        dialog.dismiss()
    }
    confirmButton.setOnClickListener {
        TransferReport.report("tf_activity_rule_close_click")
        dialog.dismiss()
    }
    backgroundView.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}

/**
 * 延迟 1 秒后，若仍有待展示的保活引导，则在当前栈顶 Activity 上展示
 */
internal fun DataBackupView.tryShowBackgroundPermissionGuide() {
    // Uses a new Main scope, not viewScope, so the check still runs after the view is destroyed.
    // It stops if the trigger was consumed during the 1 s delay or no Activity is resumed.
    CoroutineScope(Dispatchers.Main).launch {
        delay(1000L)
        val trigger = DataBackupView.pendingKeepAliveGuideTrigger ?: return@launch
        val topResumedActivity = RemoteTransferImpl.me?.topResumedActivity ?: return@launch
        TransferLog.d(
            "DataBackupView",
            "\ud83d\udee1\ufe0f [keep-alive] 兜底 flush: 当前栈顶 ${topResumedActivity.javaClass.simpleName}, trigger=$trigger"
        )
        DataBackupView.tryFlushPendingKeepAliveGuideOn(topResumedActivity)
    }
}
