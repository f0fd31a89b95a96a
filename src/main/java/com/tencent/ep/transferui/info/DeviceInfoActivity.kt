/*
 * Shows one paired device chosen by intent extras: a status card with a start-backup button, an
 * auto-transfer switch, the device's recent backup records and a remove-device flow. onCreate
 * reads the extras, binds views, then registers listeners on the backup, restore and send state
 * centers, the history source and the transfer SDK; onDestroy removes the same instances. Every
 * state change ends in refreshCardFromDevice, which draws the card from the SDK device snapshot at
 * once and again after the persisted card cache is read on IO. Starting a backup passes state,
 * global-busy, HTTPS-readiness and media-permission checks before BackupProgressActivity opens.
 * deviceUnbound makes removal and unbind notices close the screen only once.
 */
package com.tencent.ep.transferui.info

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.devices.BackupStateCenter
import com.tencent.ep.transferui.devices.DeviceCardState
import com.tencent.ep.transferui.devices.DeviceCardStateStore
import com.tencent.ep.transferui.devices.DeviceLastOnlineTracker
import com.tencent.ep.transferui.devices.DeviceMainStatus
import com.tencent.ep.transferui.devices.DeviceStateResolver
import com.tencent.ep.transferui.devices.PcIconResolver
import com.tencent.ep.transferui.devices.RestoreStateCenter
import com.tencent.ep.transferui.devices.SendStateCenter
import com.tencent.ep.transferui.history.SnapshotHistoryActivity
import com.tencent.ep.transferui.media.LocalDeviceHistoryLoader
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.model.SnapshotItem
import com.tencent.ep.transferui.permission.MediaAccessPermission
import com.tencent.ep.transferui.setting.ConfigManager
import com.tencent.ep.transferui.util.setupImmersiveStatusBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Nearly every lookup is keyed by deviceId; when the extra is missing, loaders return empty, the
 * toggle stays off and the card is drawn as the null-device state.
 */
class DeviceInfoActivity : Activity() {
    companion object {
        private const val TAG = "DeviceInfoActivity"
        /**
         * Keys the caller sets on the launching intent; only the id drives lookups, while name and
         * IP are display fallbacks that SDK values can replace.
         */
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_DEVICE_NAME = "device_name"
        const val EXTRA_DEVICE_IP = "device_ip"
        /**
         * Matched in onRequestPermissionsResult so that only the system media dialog started by
         * requestMediaPermissionsAndRun runs pendingPermissionAction.
         */
        private const val REQUEST_MEDIA_PERMISSION = 1002
    }
    internal val configManager = ConfigManager.getInstance()
    internal var deviceId: String? = null
    /**
     * Starts from the extra, but applyResolvedState overwrites it when the SDK reports a different
     * non-empty name, so later history and progress screens get the newer name.
     */
    private var deviceName: String? = null
    private var deviceIp: String? = null
    /** 设备已被解绑（主动→未绑定），后续回调直接短路，避免访问已失效资源。 */
    private var deviceUnbound: Boolean = false
    /**
     * Last state handed to applyState, OFFLINE until the first refresh; onStartBackupClicked reads
     * it to choose between viewing progress and starting a backup.
     */
    private var currentState = DeviceCardState(DeviceMainStatus.OFFLINE)
    private lateinit var btnBack: ImageButton
    private lateinit var tvTitle: TextView
    private lateinit var actionSheetOverlay: FrameLayout
    private lateinit var deleteConfirmOverlay: FrameLayout
    // ── 卡片 B：完整状态卡 ──
    private lateinit var cardConnected: LinearLayout
    internal lateinit var ivPcIcon: ImageView
    internal lateinit var tvConnectedName: TextView
    private lateinit var tvConnectedIp: TextView
    internal lateinit var badgeStatus: LinearLayout
    private lateinit var dotStatus: View
    private lateinit var tvStatusText: TextView
    internal lateinit var btnStartBackup: Button
    // ── 自动迁移开关 ──
    internal var autoTransferEnabled = false
    private lateinit var toggleAutoTransfer: FrameLayout
    internal lateinit var toggleAutoTransferTrack: View
    private lateinit var toggleAutoTransferThumb: View
    // ── 备份记录 ──
    private lateinit var rvSnapshots: RecyclerView
    private lateinit var layoutEmptyState: LinearLayout
    // ── 适配器 ──
    internal lateinit var snapshotAdapter: SnapshotAdapter
    // ── 缓存 ──
    internal var cachedBackedUpCount: Int = 0
    internal var cachedLastBackupTimeMs: Long = 0L
    internal var cachedPersistKind: DeviceCardStateStore.Kind? = null
    internal var cachedRemainingCount: Int? = null
    /**
     * The three state listeners are kept as fields so onDestroy removes the very same instances.
     * Each is called with the id of whichever device changed, ignores other ids, and posts the
     * refresh through runOnUiThread because the views may only be touched on the UI thread.
     */
    private val backupStateListener: (String) -> Unit = { changedId ->
        if (changedId == deviceId) runOnUiThread { refreshCardFromDevice() }
    }
    private val restoreStateListener: (String) -> Unit = { changedId ->
        if (changedId == deviceId) runOnUiThread { refreshCardFromDevice() }
    }
    private val sendStateListener: (String) -> Unit = { changedId ->
        if (changedId == deviceId) runOnUiThread { refreshCardFromDevice() }
    }
    /**
     * No runOnUiThread here, since loadSnapshots already launches its work on Dispatchers.Main.
     */
    private val historyChangedListener: (String) -> Unit = { changedId ->
        if (changedId == deviceId) loadSnapshots()
    }
    /**
     * The SDK reports unbinds for any device; only a match with this screen's id closes it.
     */
    private val transferEventListener = object : RemoteTransferImpl.TransferEventListener {
        override fun onDeviceUnbound(unboundDeviceId: String) {
            if (unboundDeviceId == deviceId) finishOnDeviceUnbound("unbound")
        }
    }
    /**
     * Set only when the system permission dialog is used; onRequestPermissionsResult runs it on
     * grant and clears it either way.
     */
    private var pendingPermissionAction: (() -> Unit)? = null
    /**
     * Order matters: extras are read before initViews, which shows the name, IP and toggle from
     * them, and setupRecyclerView must run before loadSnapshots, which uses the lateinit adapter.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // SDK 未初始化短路：交给 RecoveryHandler 接管
        if (RemoteTransferImpl.shouldRedirectOnRecovery(this)) {
            TransferLog.w("DeviceInfoActivity", "🛟 onCreate: SDK 未初始化，交给 RecoveryHandler 接管，自身 finish")
            finish()
            return
        }
        setupImmersiveStatusBar()
        setContentView(R.layout.transferui_activity_device_info)
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID)
        deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME)
        deviceIp = intent.getStringExtra(EXTRA_DEVICE_IP)
        TransferLog.i("DeviceInfoActivity", "🟢 onCreate: deviceId=$deviceId, deviceName=$deviceName, deviceIp=$deviceIp | globalBusy=${MediaBackupManager.isAnyBackupInProgress} ongoingId=${MediaBackupManager.getCurrentBackupId().take(8)}")
        initViews()
        // 防御性注入：确保从任意入口进入都已注入
        BackupStateCenter.attachContext(this)
        DeviceLastOnlineTracker.attachContext(this)
        DeviceCardStateStore.init(this)
        TransferReport.report("tf_device_detail_show")
        setupRecyclerView()
        // Added only when the SDK is initialized; onDestroy uses the same check before removing
        // it.
        if (RemoteTransferImpl.isInit()) {
            RemoteTransferImpl.me?.addListener(transferEventListener)
        }
        BackupStateCenter.addListener(backupStateListener)
        RestoreStateCenter.addListener(restoreStateListener)
        SendStateCenter.addListener(sendStateListener)
        MediaBackupManager.addHistoryChangedListener(historyChangedListener)
        loadSnapshots()
        // 首次绘制以 SDK 设备状态为准
        refreshCardFromDevice()
    }
    /**
     * Removes every listener added in onCreate so that state-center and SDK callbacks stop
     * reaching a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (RemoteTransferImpl.isInit()) {
            RemoteTransferImpl.me?.removeListener(transferEventListener)
        }
        BackupStateCenter.removeListener(backupStateListener)
        RestoreStateCenter.removeListener(restoreStateListener)
        SendStateCenter.removeListener(sendStateListener)
        MediaBackupManager.removeHistoryChangedListener(historyChangedListener)
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_MEDIA_PERMISSION) {
            // An empty result array, as when the dialog is dismissed, counts as denied, so the
            // action does not run.
            val allGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (allGranted) {
                pendingPermissionAction?.invoke()
            } else {
                TransferLog.w(TAG, "需要媒体读取权限才能执行备份（系统权限回调：未授权）")
            }
            // Cleared in both branches so a later grant cannot run an old action.
            pendingPermissionAction = null
        }
    }
    override fun onResume() {
        super.onResume()
        // 「完成页 → 回到首页」信号：这里消费并 finish
        if (BackupCompleteActivity.consumeBackToHomeRequest()) {
            TransferLog.i("DeviceInfoActivity", "🏠 收到「回到首页」信号，finish DeviceInfoActivity")
            finish()
            return
        }
        // Records are reloaded on each return to the foreground, since backups may have finished
        // on another screen.
        loadSnapshots()
        // 先让 SDK 刷新该设备的可达性
        deviceId?.let { id ->
            if (RemoteTransferImpl.isInit()) {
                RemoteTransferImpl.me?.refreshDeviceReachability(id, true)
            }
        }
        // 再按 SDK 设备快照刷新卡片
        refreshCardFromDevice()
        // 回前台重新读取自动迁移配置，防止 UI 与配置背离
        val currentDeviceId = this.deviceId
        if (currentDeviceId != null) {
            autoTransferEnabled = configManager.isAutoBackupEnabled(currentDeviceId)
            // Draws the switch only once initViews has bound its views.
            if (::toggleAutoTransferTrack.isInitialized) {
                applyAutoTransferToggle(autoTransferEnabled)
            }
        }
    }
    private fun initViews() {
        btnBack = findViewById(R.id.btn_back)
        tvTitle = findViewById(R.id.tv_title)
        tvTitle.text = "设备详情"
        btnBack.setOnClickListener { finish() }
        actionSheetOverlay = findViewById(R.id.actionsheet_overlay)
        deleteConfirmOverlay = findViewById(R.id.delete_confirm_overlay)
        actionSheetOverlay.setOnClickListener { hideActionSheet() }
        deleteConfirmOverlay.setOnClickListener { hideDeleteConfirm() }
        // Removal takes two steps: the action sheet item opens the confirm overlay, and only its
        // OK button calls performDeleteDevice.
        findViewById<TextView>(R.id.actionsheet_remove_device).setOnClickListener {
            TransferReport.report("tf_device_detail_remove_click")
            hideActionSheet()
            showDeleteConfirm()
        }
        findViewById<TextView>(R.id.actionsheet_cancel).setOnClickListener { hideActionSheet() }
        findViewById<TextView>(R.id.delete_confirm_cancel).setOnClickListener { hideDeleteConfirm() }
        findViewById<TextView>(R.id.delete_confirm_ok).setOnClickListener {
            TransferReport.report("tf_device_detail_remove_confirm_click")
            hideDeleteConfirm(); performDeleteDevice()
        }
        findViewById<ImageButton>(R.id.btn_more_connected).setOnClickListener { showActionSheet() }
        // ── 卡片 B：完整状态卡 ──
        cardConnected = findViewById(R.id.card_state_connected)
        ivPcIcon = findViewById(R.id.iv_pc_icon)
        tvConnectedName = findViewById(R.id.tv_connected_name)
        tvConnectedIp = findViewById(R.id.tv_connected_ip)
        badgeStatus = findViewById(R.id.badge_status)
        dotStatus = findViewById(R.id.dot_status)
        tvStatusText = findViewById(R.id.tv_status_text)
        tvConnectedName.text = deviceName ?: ""
        // Computed once here; the IP text is not refreshed later, unlike the name.
        tvConnectedIp.text = resolveDisplayIp()
        btnStartBackup = findViewById(R.id.btn_start_backup)
        btnStartBackup.setOnClickListener { onStartBackupClicked() }
        // ── 自动迁移开关 ──
        toggleAutoTransfer = findViewById(R.id.toggle_auto_transfer)
        toggleAutoTransferTrack = findViewById(R.id.toggle_auto_transfer_track)
        toggleAutoTransferThumb = findViewById(R.id.toggle_auto_transfer_thumb)
        // A null id means the switch starts off.
        autoTransferEnabled = deviceId?.let { configManager.isAutoBackupEnabled(it) } ?: false
        applyAutoTransferToggle(autoTransferEnabled)
        // Flag, config and visuals change only inside applyNewState; turning the switch on first
        // asks for storage permission, so if the request is denied none of them change, while
        // turning it off applies at once.
        toggleAutoTransfer.setOnClickListener {
            val newState = !autoTransferEnabled
            val devId = deviceId
            TransferLog.i(TAG, "🔀 自动迁移开关点击: deviceId=${devId?.take(8)}, old=$autoTransferEnabled, new=$newState")
            if (devId == null) {
                TransferLog.w(TAG, "🔀 自动迁移开关点击被忽略: deviceId=null")
                return@setOnClickListener
            }
            val applyNewState = {
                autoTransferEnabled = newState
                configManager.setAutoBackup(devId, newState)
                applyAutoTransferToggle(newState)
                TransferLog.i(TAG, "🔀 自动迁移开关已应用: deviceId=${devId.take(8)}, autoTransferEnabled=$autoTransferEnabled, sp=${configManager.isAutoBackupEnabled(devId)}")
                val hint = if (newState) "自动迁移已开启" else "自动迁移已关闭"
                Toast.makeText(this, hint, Toast.LENGTH_SHORT).show()
            }
            // 开启自动迁移前先确保存储权限
            if (newState) ensureStoragePermissionThenRun(applyNewState) else applyNewState()
        }
        // ── 备份记录 ──
        rvSnapshots = findViewById(R.id.rv_snapshots)
        layoutEmptyState = findViewById(R.id.layout_empty_state)
        // Missing name or id are passed on as empty strings.
        findViewById<View>(R.id.btn_history_expand).setOnClickListener {
            SnapshotHistoryActivity.start(this, deviceName ?: "", deviceId ?: "")
        }
    }
    private fun setupRecyclerView() {
        // Each record click opens the full history list for the device, not the clicked record;
        // the snapshot id is only logged.
        snapshotAdapter = SnapshotAdapter { snapshot ->
            TransferLog.d(TAG, "点击备份记录 → 跳转 SnapshotHistoryActivity: ${snapshot.snapshotId}")
            SnapshotHistoryActivity.start(this, deviceName ?: "", deviceId ?: "")
        }
        rvSnapshots.layoutManager = LinearLayoutManager(this)
        rvSnapshots.adapter = snapshotAdapter
        rvSnapshots.isNestedScrollingEnabled = false
    }
    /**
     * Each call launches a new main-thread coroutine that reads history on IO, keeps only entries
     * whose deviceId equals the id captured at launch, and sorts by sortKey, largest first: keys
     * 5, 9, 7 show as 9, 7, 5. On an empty result the adapter is left as it was and the empty view
     * hides the list.
     */
    private fun loadSnapshots() {
        CoroutineScope(Dispatchers.Main).launch {
            val myDeviceId = deviceId
            val historyList = withContext(Dispatchers.IO) { loadBackupHistory() }
                .filter { it.deviceId == myDeviceId }
                .sortedByDescending { it.sortKey }
            if (historyList.isNotEmpty()) {
                snapshotAdapter.updateSnapshots(historyList)
                updateEmptyState(false)
                TransferLog.d(TAG, "历史记录已加载：$myDeviceId, 共 ${historyList.size} 条")
                return@launch
            }
            updateEmptyState(true)
            TransferLog.d(TAG, "暂无历史记录（当前设备无记录：$myDeviceId）")
        }
    }
    /** 备份记录 Loader：读取本地设备历史 → SnapshotItem */
    internal fun loadBackupHistory(): List<SnapshotItem> {
        // Without an id the list is empty, so loadSnapshots shows the empty state.
        val myDeviceId = deviceId ?: return emptyList()
        return LocalDeviceHistoryLoader.load(this, myDeviceId)
    }
    internal fun updateEmptyState(isEmpty: Boolean) {
        // Exactly one of the empty view and the list is visible.
        layoutEmptyState.visibility = if (isEmpty) View.VISIBLE else View.GONE
        rvSnapshots.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }
    private fun loadMediaStats() {
    }
    /**
     * currentState is updated at once on the calling thread, while drawing is posted to the UI
     * thread and skipped if initViews has not yet bound the badge.
     */
    fun applyState(state: DeviceCardState) {
        currentState = state
        runOnUiThread {
            if (!::badgeStatus.isInitialized) return@runOnUiThread
            // 状态徽章：背景换色（已连接 / 离线）
            badgeStatus.setBackgroundResource(state.tagBgRes)
            // 状态点：绿色 = 已连接，灰色 = 离线；颜色由动态 GradientDrawable 控制
            if (state.isUsable()) {
                dotStatus.setBackgroundResource(R.drawable.transferui_bg_dot_green)
            } else {
                dotStatus.setBackgroundResource(R.drawable.transferui_bg_dot_gray)
            }
            (dotStatus.background?.mutate() as? android.graphics.drawable.GradientDrawable)
                ?.setColor(state.color)
            tvStatusText.text = state.text
            tvStatusText.setTextColor(state.color)
            if (::btnStartBackup.isInitialized) applyStartBackupButton(state)
        }
    }
    /**
     * While BACKING_UP the button reads as "view progress" and stays enabled even if the device is
     * not usable. Otherwise it is disabled for RESTORING, SENDING or an unusable state; an OFFLINE
     * device, for instance, gets alpha 0.6 and the light background.
     */
    private fun applyStartBackupButton(state: DeviceCardState) {
        val isBackingUp = state.main == DeviceMainStatus.BACKING_UP
        // 非备份中时：正在还原 / 接收或设备不可用都禁用按钮
        val isLocalBusy = !isBackingUp &&
            (state.main == DeviceMainStatus.RESTORING ||
                state.main == DeviceMainStatus.SENDING ||
                !state.isUsable())
        btnStartBackup.text = if (isBackingUp) getString(R.string.transferui_view_transfer_progress) else getString(R.string.transferui_setup_start_move)
        btnStartBackup.isEnabled   = !isLocalBusy
        btnStartBackup.isClickable = !isLocalBusy
        // 禁用态：降低透明度并换浅色底；可用态恢复原背景
        if (isLocalBusy) {
            btnStartBackup.alpha = 0.6f
            btnStartBackup.setBackgroundColor(Color.parseColor("#C5CCF7"))
        } else {
            btnStartBackup.alpha = 1.0f
            btnStartBackup.setBackgroundResource(R.drawable.transferui_bg_btn_backup_primary)
        }
    }
    /**
     * The checks run in a fixed order: view-progress mode first, then the state-usable check, the
     * global busy hint, RESTORING and SENDING, HTTPS readiness, and last media permission before
     * the progress screen opens for a new backup.
     */
    private fun onStartBackupClicked() {
        val triggerDeviceId = deviceId
        val stateNameStr = currentState.toString()
        TransferLog.i(TAG, "👆 [链路B] btnStartBackup CLICK deviceId=$triggerDeviceId state=$stateNameStr globalBusy=${MediaBackupManager.isAnyBackupInProgress} ongoingId=${MediaBackupManager.getCurrentBackupId().take(8)} connected=${isDeviceConnected()}")
        // 🔴 本地兜底：deviceId 正在跑 backup 时强制只允许"看进度"
        val localBusyAtCard = run {
            val destId = triggerDeviceId ?: return@run false
            if (!MediaBackupManager.isAnyBackupInProgress) return@run false
            if (destId.isEmpty()) return@run false
            MediaBackupManager.getCurrentPcDeviceId() == destId
        }
        val isViewProgressMode = currentState.main == DeviceMainStatus.BACKING_UP || localBusyAtCard
        if (isViewProgressMode) {
            if (triggerDeviceId.isNullOrEmpty()) {
                Toast.makeText(this, "设备未连接", Toast.LENGTH_SHORT).show()
                return
            }
            BackupProgressActivity.start(this, deviceId, deviceName, deviceIp, "backup", false)
            return
        }
        TransferReport.report("tf_device_detail_backup_now_click")
        // Returns with no toast; in this state applyStartBackupButton has already disabled the
        // button.
        if (!currentState.isUsable()) return
        val globalHint = MediaBackupManager.globalBusyUserHint()
        if (globalHint != null) {
            Toast.makeText(this, globalHint, Toast.LENGTH_SHORT).show()
            return
        }
        // The button is normally disabled for RESTORING and SENDING, but these branches still
        // catch a click that comes before the state is redrawn.
        when (currentState.main) {
            DeviceMainStatus.RESTORING -> Toast.makeText(this, "当前正在还原，请稍后再试", Toast.LENGTH_SHORT).show()
            DeviceMainStatus.SENDING -> Toast.makeText(this, "当前正在接收照片，请稍后再试", Toast.LENGTH_SHORT).show()
            else -> {
                // 🔴 链路B：开始备份前，检查该设备的 HTTPS 上传通道是否已就绪
                val targetDeviceId = deviceId
                if (targetDeviceId.isNullOrEmpty()) {
                    TransferLog.w(TAG, "[链路B] deviceId 为空，无法开始备份")
                    Toast.makeText(this, "设备未连接", Toast.LENGTH_SHORT).show()
                    return
                }
                // With no SDK instance this is false, and the user is asked to pair by scanning.
                val v2Ready = RemoteTransferImpl.me?.isHttpBackupReady(targetDeviceId) ?: false
                if (v2Ready) {
                    requestMediaPermissionsAndRun {
                        BackupProgressActivity.start(this, deviceId, deviceName, deviceIp, "backup")
                    }
                } else {
                    // 链路B：HTTPS 上传通道未就绪，需要先完成配对
                    val store = HttpsUploadManager.getInstance(this)
                    TransferLog.w(TAG, "[链路B] HTTPS 未就绪: deviceId=${targetDeviceId.take(8)} storeReady=${store.isHttpBackupReady(targetDeviceId)}")
                    Toast.makeText(this, "请先扫码连接该设备", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    /**
     * Blocked while any transfer is busy, just as the action sheet is. deviceUnbound is set before
     * unbindPC, so an unbind callback that this call may raise is ignored by
     * finishOnDeviceUnbound. Each step is wrapped in runCatching, so a failing unbind still clears
     * the config and closes the screen; an empty id skips both steps but still shows the toast and
     * finishes.
     */
    private fun performDeleteDevice() {
        val hint = MediaBackupManager.globalBusyUserHint()
        if (hint != null) {
            Toast.makeText(this, hint, Toast.LENGTH_SHORT).show()
            hideDeleteConfirm(); return
        }
        val id = deviceId
        TransferLog.i(TAG, "👆 [详情页] 用户确认删除设备: deviceId=$id")
        deviceUnbound = true
        if (!id.isNullOrEmpty()) {
            // 主动解绑 SDK 层并清理该设备的配置
            runCatching { RemoteTransferImpl.me?.unbindPC(id) }
                .onFailure { TransferLog.w(TAG, "unbindPC 失败: ${it.message}") }
            runCatching { ConfigManager.getInstance().clearDeviceConfig(id) }
                .onFailure { TransferLog.w(TAG, "clearDeviceConfig 失败: ${it.message}") }
        }
        Toast.makeText(this, "已删除设备 ${deviceName ?: ""}", Toast.LENGTH_SHORT).show()
        finish()
    }
    /** 设备被解绑后只提示并关闭一次详情页 */
    internal fun finishOnDeviceUnbound(reason: String) {
        if (deviceUnbound) return
        deviceUnbound = true
        TransferLog.i(TAG, "🔗 设备已解绑(reason=$reason)，关闭详情页: deviceId=$deviceId")
        runOnUiThread {
            if (isFinishing) return@runOnUiThread
            Toast.makeText(this, "设备已解除绑定", Toast.LENGTH_SHORT).show()
            finish()
        }
    }
    private fun showActionSheet() {
        // Stops the removal flow from opening while a transfer is running.
        val hint = MediaBackupManager.globalBusyUserHint()
        if (hint != null) { Toast.makeText(this, hint, Toast.LENGTH_SHORT).show(); return }
        actionSheetOverlay.visibility = View.VISIBLE
        applyDimStatusBar(true)
    }
    private fun hideActionSheet() { actionSheetOverlay.visibility = View.GONE; applyDimStatusBar(false) }
    private fun showDeleteConfirm() { deleteConfirmOverlay.visibility = View.VISIBLE; applyDimStatusBar(true) }
    private fun hideDeleteConfirm() { deleteConfirmOverlay.visibility = View.GONE; applyDimStatusBar(false) }
    /**
     * Closes the topmost overlay first, the confirm dialog before the action sheet, and leaves the
     * screen only when neither is shown.
     */
    override fun onBackPressed() {
        when {
            deleteConfirmOverlay.visibility == View.VISIBLE -> hideDeleteConfirm()
            actionSheetOverlay.visibility == View.VISIBLE   -> hideActionSheet()
            else -> super.onBackPressed()
        }
    }
    /**
     * Darkens the status bar while an overlay is shown and makes it transparent again when it
     * closes; below Lollipop the status bar colour is not set.
     */
    private fun applyDimStatusBar(dim: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = if (dim) 0x80000000.toInt() else Color.TRANSPARENT
        }
    }
    /**
     * Truncates toward zero: 2 dp at density 2.75 gives 5.5, stored as 5 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()
    /**
     * 自动迁移开关视觉切换（纯视觉，不改变 state 机 / 不影响立即备份）。
     * - ON：轨道换开启背景，小滑块整体贴右
     * - OFF：轨道换关闭背景，小滑块整体贴左
     */
    internal fun applyAutoTransferToggle(enabled: Boolean) {
        if (enabled) {
            toggleAutoTransferTrack.setBackgroundResource(R.drawable.transferui_bg_toggle_track_on)
            (toggleAutoTransferThumb.layoutParams as FrameLayout.LayoutParams).apply {
                gravity = Gravity.CENTER_VERTICAL or Gravity.END
                marginStart = 0
                marginEnd = dpToPx(2)
            }
            toggleAutoTransferThumb.layoutParams = toggleAutoTransferThumb.layoutParams
        } else {
            toggleAutoTransferTrack.setBackgroundResource(R.drawable.transferui_bg_toggle_track_off)
            (toggleAutoTransferThumb.layoutParams as FrameLayout.LayoutParams).apply {
                gravity = Gravity.CENTER_VERTICAL or Gravity.START
                marginStart = dpToPx(2)
                marginEnd = 0
            }
            toggleAutoTransferThumb.layoutParams = toggleAutoTransferThumb.layoutParams
        }
    }
    /** 统一根据平台 + 在线态切换 PC 图标（委托 PcIconResolver） */
    private fun applyPcIcon(platform: String?, isOnline: Boolean) {
        // Skips icon changes if views are not bound yet.
        if (!::ivPcIcon.isInitialized) return
        ivPcIcon.setImageResource(PcIconResolver.iconFor(platform, isOnline))
    }
    /**
     * 先按 SDK 设备快照同步渲染卡片状态 + 图标，
     * 再异步刷新缓存并重新渲染。
     */
    internal fun refreshCardFromDevice() {
        val id = deviceId
        val deviceSnapshot = if (id.isNullOrEmpty()) null
            else runCatching { RemoteTransferImpl.me?.getDevice(id) }
                .onFailure { TransferLog.w(TAG, "getDevice 失败: ${it.message}") }
                .getOrNull()
        applyResolvedState(deviceSnapshot)
        // 异步缓存刷新单独处理（内部会再次 applyResolvedState）
        if (id.isNullOrEmpty()) return
        CoroutineScope(Dispatchers.Main).launch {
            val stored = withContext(Dispatchers.IO) { DeviceCardStateStore.get(this@DeviceInfoActivity, id) }
            val backed = (stored?.backedUpCount ?: 0).toLong()
            val last = stored?.lastBackupTimeMs ?: 0L
            // 剩余数暂不统计，UI 不展示
            val remaining: Int? = null
            val storedState = stored?.kind
            withContext(Dispatchers.Main) {
                cachedBackedUpCount = backed.toInt(); cachedLastBackupTimeMs = last
                cachedRemainingCount = remaining; cachedPersistKind = storedState
                applyResolvedState(deviceSnapshot)
            }
        }
    }
    /** 设备已连接判定：deviceId 为空 → false */
    private fun isDeviceConnected(): Boolean {
        val id = deviceId ?: return false
        val device = runCatching { RemoteTransferImpl.me?.getDevice(id) }.getOrNull()
        return DeviceStateResolver.resolve(device).isUsable()
    }
    /**
     * 纯 UI 渲染：给定 device 快照 → 算卡片状态 → 刷卡 + 图标.
     * 调用方负责提供 device（null 表示离线/未绑定）.
     */
    private fun applyResolvedState(device: DeviceInfo?) {
        if (device == null) {
            val state = DeviceStateResolver.resolveCard(null)
            applyState(state); applyPcIcon(null, state.onlineLook); return
        }
        // SDK 逻辑名转正（deviceName 实时变化时同步 UI 并缓存新值）
        val sdkName = device.deviceName
        if (sdkName.isNotEmpty() && sdkName != deviceName) {
            deviceName = sdkName
            if (::tvConnectedName.isInitialized) tvConnectedName.text = sdkName
        }
        val newState = DeviceStateResolver.resolveCard(
            device,
            cachedBackedUpCount, cachedLastBackupTimeMs,
            cachedRemainingCount, cachedPersistKind
        )
        applyState(newState)
        applyPcIcon(device.platform, newState.onlineLook)
    }
    /** 三级 IP 兜底：SDK reachable IP → 传入的 deviceIp → 空 */
    private fun resolveDisplayIp(): String =
        deviceId?.takeIf { it.isNotEmpty() }
            ?.let { id -> runCatching { RemoteTransferImpl.me?.getDeviceReachableIp(id) }
                .onFailure { TransferLog.w(TAG, "getDeviceReachableIp 失败: ${it.message}") }
                .getOrNull()?.takeIf { it.isNotEmpty() } }
            ?: deviceIp ?: ""
    /** 先申请存储读写权限再执行；SDK 不可用或未发起申请时直接执行 */
    internal fun ensureStoragePermissionThenRun(action: () -> Unit) {
        val me = RemoteTransferImpl.me
        if (me == null) {
            action()
            return
        }
        val requested = me.requestPermissions(
            arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        ) { granted ->
            runOnUiThread { if (granted) action() }
        }
        if (!requested) {
            action()
        }
    }
    /**
     * 备份前的媒体读取权限检查：
     * - 已授权 → 直接执行
     * - 未授权 → 先交给 SDK 申请；SDK 未处理时走系统权限申请，结果在 onRequestPermissionsResult 中处理
     */
    private fun requestMediaPermissionsAndRun(onGranted: () -> Unit) {
        // When read access is already granted, no request is made and onGranted runs at once.
        if (hasMediaPermissions()) {
            // 系统已授权即直接执行
            onGranted()
            return
        }
        // 系统未授权 → 走权限申请
        val permissions = MediaAccessPermission.requiredReadPermissions()
        // "!= true" covers both a missing SDK instance and an SDK that declines; either way the
        // system dialog is used and the action waits in pendingPermissionAction.
        if (RemoteTransferImpl.me?.requestPermissions(permissions) { granted -> if (granted) onGranted() } != true) {
            pendingPermissionAction = onGranted
            ActivityCompat.requestPermissions(this, permissions, REQUEST_MEDIA_PERMISSION)
        }
    }
    /** 系统层媒体读取权限 */
    internal fun hasMediaPermissions(): Boolean {
        return MediaAccessPermission.hasReadAccess(this)
    }
    /**
     * These three methods only write debug logs and leave the card unchanged; progress is shown in
     * BackupProgressActivity.
     */
    fun updateBackupProgress(percent: Int, detail: String) {
        TransferLog.d(TAG, "updateBackupProgress: $percent% / $detail (no-op，请使用 BackupProgressActivity)")
    }
    fun updateMigrateProgress(percent: Int, detail: String) {
        TransferLog.d(TAG, "updateMigrateProgress: $percent% / $detail (no-op，请使用 BackupProgressActivity)")
    }
    fun updateStorageInfo(usedText: String, totalText: String, percent: Int) {
        TransferLog.d(TAG, "updateStorageInfo: $usedText / $totalText / $percent% (no-op)")
    }
}
