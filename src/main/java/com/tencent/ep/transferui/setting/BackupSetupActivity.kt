/*
 * Runs the page shown after a PC is paired, and also when that PC's settings are opened again.
 * start() keeps the caller's callbacks in companion fields and launches the page with the PC name,
 * device id and a first-setup flag. onCreate loads the saved per-device config and the
 * completion-notification preference, binds the views, then draws the toggles. Leaving the page
 * goes through one of three exits: start transfer, cancel, or save-and-return. Each exit writes
 * the config through ConfigManager and reports a SetupResult once. Deleting the device instead
 * unbinds it and calls only the delete callback.
 */
package com.tencent.ep.transferui.setting

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferFunnelSession
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.media.BackupScope
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.permission.MediaLocationPermissionGuide
import com.tencent.ep.transferui.util.setupImmersiveStatusBar

/**
 * 配对成功后的引导/设置页面
 *
 * - 首次配对：展示成功 banner、自动备份、完成通知、首次备份范围，以及"开始传输"按钮
 * - 再次进入：展示当前设备信息、可修改开关、删除设备入口
 */
class BackupSetupActivity : Activity() {

    companion object {
        private const val TAG = "BackupSetupActivity"

        const val MODE_MIGRATE = "migrate"
        /**
         * Every SetupResult and every persistConfig call in this class uses MODE_BACKUP, whatever
         * the page shows.
         */
        const val MODE_BACKUP = "sync"

        /**
         * start() writes only the PC name, device id and first-setup keys, and onCreate reads back
         * those same three keys.
         */
        const val EXTRA_PC_NAME = "pc_name"
        const val EXTRA_MODE = "mode"
        const val EXTRA_PHOTOS_ENABLED = "photos_enabled"
        const val EXTRA_AUTO_BACKUP = "auto_backup"
        const val EXTRA_OPTIMIZE_SPACE = "optimize_space"
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_IS_FIRST_SETUP = "is_first_setup"

        const val RESULT_START_BACKUP = 1
        const val RESULT_CANCELED = 0

        /**
         * Held statically, so only one pending setup can have a callback. A second start()
         * overwrites the first caller's callbacks. They are cleared after use and in onDestroy so
         * the caller is not kept alive past this page; a configuration change keeps them for the
         * recreated page.
         */
        private var resultCallback: ((SetupResult) -> Unit)? = null

        /**
         * Invoked only by performDeleteDevice, which then clears both callbacks so no SetupResult
         * follows a delete.
         */
        private var deleteCallback: (() -> Unit)? = null

        /**
         * These hex literals exceed Int range, so Kotlin types them as Long; toInt() keeps the low
         * 32 bits that setTextColor expects.
         */
        private val SCOPE_TEXT_SELECTED: Int = 0xFF1A1A1A.toInt()
        private val SCOPE_TEXT_NORMAL: Int = 0xFF999999.toInt()

        fun start(
            context: Context,
            pcName: String,
            deviceId: String,
            isFirstSetup: Boolean = true,
            onDelete: (() -> Unit)? = null,
            callback: (SetupResult) -> Unit
        ) {
            // The callbacks are stored before startActivity so that the new page finds them when
            // it is created.
            resultCallback = callback
            deleteCallback = onDelete
            val intent = Intent(context, BackupSetupActivity::class.java).apply {
                // NEW_TASK lets start() be called with a non-Activity context such as an
                // application context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(EXTRA_PC_NAME, pcName)
                putExtra(EXTRA_DEVICE_ID, deviceId)
                putExtra(EXTRA_IS_FIRST_SETUP, isFirstSetup)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The exits in this class all pass photosEnabled = true, optimizeSpace = false and mode =
     * MODE_BACKUP. Only started, autoBackup and firstBackupScope carry the user's choices.
     */
    data class SetupResult(
        val started: Boolean,
        val mode: String,
        val photosEnabled: Boolean,
        val autoBackup: Boolean,
        /** 本页面固定传 false。 */
        val optimizeSpace: Boolean,
        /** 首次备份范围，默认 [BackupScope.ALL]。 */
        val firstBackupScope: BackupScope = BackupScope.ALL
    )

    private lateinit var successBanner: LinearLayout

    /**
     * Stays true unless loadSavedConfig finds a device whose setup has already been completed.
     */
    private var autoBackupEnabled: Boolean = true

    private var notifyCompleteEnabled: Boolean = true

    private var pcName: String = ""
    private var deviceId: String = ""
    private var isFirstSetup: Boolean = true
    /** 进入页面时该设备是否已完成首次设置；为 false 时返回取消会关闭自动备份与完成通知 */
    private var setupCompletedOnEnter: Boolean = false
    /**
     * Makes the onResume permission chain run at most once per page instance, even though onResume
     * fires on every return to the page.
     */
    private var pairedPermissionsRequested = false

    /**
     * Changed only by the scope buttons, which are visible only on first setup, so a re-entry
     * result always reports ALL.
     */
    private var backupScope: BackupScope = BackupScope.ALL

    private lateinit var btnBack: ImageButton
    private lateinit var tvPcName: TextView

    private lateinit var toggleAutoBackup: FrameLayout
    private lateinit var toggleAutoTrack: View
    private lateinit var toggleAutoThumb: View
    private lateinit var toggleNotify: FrameLayout
    private lateinit var toggleNotifyTrack: View
    private lateinit var toggleNotifyThumb: View

    private lateinit var btnStart: Button
    private lateinit var bottomStartArea: LinearLayout

    private lateinit var deleteArea: LinearLayout
    private lateinit var deleteDeviceCard: TextView
    private lateinit var deleteDialogOverlay: FrameLayout

    private lateinit var scopeArea: LinearLayout
    private lateinit var scopeMonth: TextView
    private lateinit var scopeYear: TextView
    private lateinit var scopeAll: TextView

    /**
     * 在存储权限就绪后执行 [action]。
     *
     * - SDK 未就绪或未能发起权限申请 → 直接执行 [action]
     * - 用户同意 → 执行 [action]，拒绝 → Toast 提示并保持原开关状态
     */
    private fun ensureStoragePermissionThenRun(action: () -> Unit) {
        // With no SDK instance, the action runs straight away and no permission prompt is shown.
        val sdk = RemoteTransferImpl.me
        if (sdk == null) {
            action()
            return
        }
        val requested = sdk.requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) { granted ->
            runOnUiThread {
                // The grant callback is wrapped in runOnUiThread, so the action and the toast both
                // run on the main thread.
                if (granted) {
                    action()
                } else {
                    TransferLog.w(TAG, "ensureStoragePermissionThenRun: 权限未授予，取消本次操作")
                    android.widget.Toast.makeText(
                        this@BackupSetupActivity,
                        getString(R.string.transferui_storage_permission_denied_hint),
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        // A false return means no request was started and the callback will not fire, so the
        // action runs here instead.
        if (!requested) {
            action()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check runs before setContentView, so on an early finish none of the lateinit views
        // are set. onDestroy touches only the manager and the companion fields, so it still runs
        // without error.
        if (RemoteTransferImpl.shouldRedirectOnRecovery(this)) {
            TransferLog.w(TAG, "🛟 onCreate: SDK 未初始化，交给 RecoveryHandler 接管，自身 finish")
            finish()
            return
        }
        setupImmersiveStatusBar()
        setContentView(R.layout.transferui_activity_backup_setup)

        pcName = intent.getStringExtra(EXTRA_PC_NAME) ?: ""
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""
        // If the extra is missing, the page behaves as a first setup.
        isFirstSetup = intent.getBooleanExtra(EXTRA_IS_FIRST_SETUP, true)

        if (isFirstSetup) {
            // Suppression is switched on only for a first setup, but onDestroy switches it off for
            // every instance.
            MediaBackupManager.setAutoBackupSuppressedBySetup(true)
        }

        // Order matters here. The config must be loaded before updateUI draws the toggles from
        // these fields, and initViews must set the lateinit views before setupListeners attaches
        // handlers to them.
        loadSavedConfig()
        initViews()
        setupListeners()
        updateUI()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This also runs on a configuration change. The recreated page switches suppression back
        // on in onCreate, because its intent still carries the first-setup flag.
        MediaBackupManager.setAutoBackupSuppressedBySetup(false)
        if (!isChangingConfigurations) {
            resultCallback = null
            deleteCallback = null
        }
    }

    override fun onResume() {
        super.onResume()
        requestPairedPermissionsOnce()
    }

    private fun requestPairedPermissionsOnce() {
        // Skipped on re-entry, after a first run, or while the page is closing.
        if (!isFirstSetup || pairedPermissionsRequested || isFinishing) return
        pairedPermissionsRequested = true
        // The requests run one after another: storage first, then media location once storage has
        // settled, whatever its result.
        requestStoragePermissionForPairing {
            // The page may have been closed while the storage prompt was open, so the second
            // request is not started then.
            if (isFinishing) return@requestStoragePermissionForPairing
            TransferLog.i(TAG, "配对成功页: 申请 ACCESS_MEDIA_LOCATION")
            // The result is only logged; a denial does not change any setting or block the page.
            MediaLocationPermissionGuide.requestPermission(this) { granted ->
                TransferLog.i(TAG, "配对成功页: 媒体位置权限结果 granted=$granted（拒绝不阻塞）")
            }
        }
    }

    private fun requestStoragePermissionForPairing(onDone: () -> Unit) {
        val sdk = RemoteTransferImpl.me
        if (sdk == null) {
            TransferLog.w(TAG, "配对成功页: SDK 未就绪，跳过存储/文件管理权限申请")
            onDone()
            return
        }
        TransferLog.i(TAG, "配对成功页: 申请存储/文件管理权限")
        val requested = sdk.requestPermissions(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) { granted ->
            TransferLog.i(TAG, "配对成功页: 存储/文件管理权限结果 granted=$granted")
            // Hops to the main thread before continuing, because the grant callback may arrive on
            // another thread.
            runOnUiThread { onDone() }
        }
        // With no request started, the chain continues at once, so the media-location step still
        // runs.
        if (!requested) {
            TransferLog.w(TAG, "配对成功页: permissionRequester 未注入，跳过存储权限")
            onDone()
        }
    }

    private fun initViews() {
        btnBack = findViewById(R.id.transferui_setup_back)
        tvPcName = findViewById(R.id.transferui_setup_pc_name)
        successBanner = findViewById(R.id.transferui_setup_success_banner)

        toggleAutoBackup = findViewById(R.id.transferui_setup_toggle_auto_backup)
        toggleAutoTrack = findViewById(R.id.transferui_setup_toggle_auto_track)
        toggleAutoThumb = findViewById(R.id.transferui_setup_toggle_auto_thumb)
        toggleNotify = findViewById(R.id.transferui_setup_toggle_notify)
        toggleNotifyTrack = findViewById(R.id.transferui_setup_toggle_notify_track)
        toggleNotifyThumb = findViewById(R.id.transferui_setup_toggle_notify_thumb)

        btnStart = findViewById(R.id.transferui_setup_btn_start)
        bottomStartArea = findViewById(R.id.transferui_setup_bottom_start)

        deleteArea = findViewById(R.id.transferui_setup_delete_area)
        deleteDeviceCard = findViewById(R.id.transferui_setup_delete_device)
        deleteDialogOverlay = findViewById(R.id.transferui_setup_delete_dialog_overlay)

        scopeArea = findViewById(R.id.transferui_setup_scope_area)
        scopeMonth = findViewById(R.id.transferui_setup_scope_month)
        scopeYear = findViewById(R.id.transferui_setup_scope_year)
        scopeAll = findViewById(R.id.transferui_setup_scope_all)

        tvPcName.text = getString(R.string.transferui_setup_connected_desc, pcName)

        // First setup shows the banner, the start button and the scope choice. Re-entry shows only
        // the delete entry instead.
        if (isFirstSetup) {
            successBanner.visibility = View.VISIBLE
            bottomStartArea.visibility = View.VISIBLE
            deleteArea.visibility = View.GONE
            // 首次配对展示首次备份范围选择，默认选中"全部"。
            scopeArea.visibility = View.VISIBLE
            // backupScope already starts as ALL; this call only paints the three options to match
            // it.
            updateScopeSelection(BackupScope.ALL)
        } else {
            successBanner.visibility = View.GONE
            bottomStartArea.visibility = View.GONE
            deleteArea.visibility = View.VISIBLE
            // 非首次配对（设置页再次进入）：范围选择区不展示。
            scopeArea.visibility = View.GONE
        }
    }

    private fun setupListeners() {
        btnBack.setOnClickListener {
            // Same branching as onBackPressed, so the toolbar back button and the system back
            // button leave the page the same way.
            if (this.isFirstSetup) {
                finishWithCancel()
            } else {
                saveSettingsAndFinish()
            }
        }

        toggleAutoBackup.setOnClickListener {
            // Turning auto backup on needs storage permission first; turning it off takes effect
            // immediately. Either way, the value is saved only when the page is left.
            if (!autoBackupEnabled) {
                ensureStoragePermissionThenRun {
                    autoBackupEnabled = true
                    updateToggle(toggleAutoTrack, toggleAutoThumb, true)
                }
            } else {
                autoBackupEnabled = false
                updateToggle(toggleAutoTrack, toggleAutoThumb, false)
            }
        }

        toggleNotify.setOnClickListener {
            // Unlike auto backup, this toggle is written to the preference at once, as well as
            // again by persistConfig on exit.
            notifyCompleteEnabled = !notifyCompleteEnabled
            updateToggle(toggleNotifyTrack, toggleNotifyThumb, notifyCompleteEnabled)
            NotifyCompletePreference.setEnabled(this, notifyCompleteEnabled)
        }

        scopeMonth.setOnClickListener { onScopeSelected(BackupScope.MONTH) }
        scopeYear.setOnClickListener { onScopeSelected(BackupScope.YEAR) }
        scopeAll.setOnClickListener { onScopeSelected(BackupScope.ALL) }

        // The start button is visible only on first setup.
        btnStart.setOnClickListener {
            finishWithResult()
        }

        deleteDeviceCard.setOnClickListener {
            showDeleteDialog()
        }

        findViewById<View>(R.id.transferui_setup_delete_cancel).setOnClickListener {
            hideDeleteDialog()
        }

        // The dialog is hidden first; performDeleteDevice then checks the busy state again.
        findViewById<View>(R.id.transferui_setup_delete_confirm).setOnClickListener {
            hideDeleteDialog()
            performDeleteDevice()
        }

        // A tap on the dimmed overlay dismisses the dialog, the same as cancel.
        deleteDialogOverlay.setOnClickListener {
            hideDeleteDialog()
        }
    }

    private fun showDeleteDialog() {
        // A non-null hint means deletion is not allowed right now: the hint is shown as a toast
        // and the dialog never opens.
        MediaBackupManager.globalBusyUserHint()?.let { hint ->
            android.widget.Toast.makeText(this, hint, android.widget.Toast.LENGTH_SHORT).show()
            return
        }
        deleteDialogOverlay.visibility = View.VISIBLE
    }

    private fun hideDeleteDialog() {
        deleteDialogOverlay.visibility = View.GONE
    }

    private fun performDeleteDevice() {
        // The busy state is checked again because it can change while the dialog is open.
        MediaBackupManager.globalBusyUserHint()?.let { hint ->
            android.widget.Toast.makeText(this, hint, android.widget.Toast.LENGTH_SHORT).show()
            hideDeleteDialog()
            return
        }
        TransferLog.d(TAG, "用户确认删除设备: deviceId=$deviceId")
        // With an empty id, the unbind and the config clear are skipped, but the delete callback
        // still fires and the page still closes.
        if (deviceId.isNotEmpty()) {
            RemoteTransferImpl.me?.unbindPC(deviceId)
            ConfigManager.getInstance().clearDeviceConfig(deviceId)
        }

        // Both callbacks are cleared so that no SetupResult is delivered after a delete.
        deleteCallback?.invoke()
        deleteCallback = null
        resultCallback = null

        android.widget.Toast.makeText(
            this,
            "已删除设备 $pcName",
            android.widget.Toast.LENGTH_SHORT
        ).show()

        finish()
    }

    /**
     * 保存配置并返回（非首次进入时返回使用，不触发开始传输）
     */
    private fun saveSettingsAndFinish() {
        TransferLog.d(
            TAG,
            "保存设置并返回: autoBackup=$autoBackupEnabled, notify=$notifyCompleteEnabled"
        )
        persistConfig()
        // Re-entry exit: started = false, and the current toggles are saved with a server sync and
        // listener notification (the persistConfig defaults).
        resultCallback?.invoke(
            SetupResult(
                started = false,
                mode = MODE_BACKUP,
                photosEnabled = true,
                autoBackup = autoBackupEnabled,
                optimizeSpace = false,
                firstBackupScope = backupScope
            )
        )
        resultCallback = null
        deleteCallback = null
        finish()
    }

    /**
     * 保存配置并返回（点击"开始传输"时使用，结果 started=true）
     */
    private fun finishWithResult() {
        // 用户点击"开始传输"，记录实际选择的各项。
        ensureStoragePermissionThenRun {
            TransferLog.d(
                TAG,
                "用户点击开始传输: autoBackup=$autoBackupEnabled, notify=$notifyCompleteEnabled, firstBackupScope=$backupScope"
            )
            TransferReport.report(
                "tf_start_click_new",
                mapOf(
                    "dimension" to TransferEvents.dimOf(
                        "source" to TransferFunnelSession.sourceOrEmpty(),
                        "backupScope" to backupScope.value
                    )
                )
            )
            val mode = MODE_BACKUP
            persistConfig()
            resultCallback?.invoke(
                SetupResult(
                    started = true,
                    mode = mode,
                    photosEnabled = true,
                    autoBackup = autoBackupEnabled,
                    optimizeSpace = false,
                    firstBackupScope = backupScope
                )
            )
            // deleteCallback is not cleared here; onDestroy clears it unless a configuration
            // change is in progress.
            resultCallback = null
            finish()
        }
    }

    private fun finishWithCancel() {
        // Example: a first-time device that the user backs out of ends with autoBackup = false and
        // notify = false. A device whose setup was already done keeps its loaded values.
        if (!setupCompletedOnEnter) {
            autoBackupEnabled = false
            notifyCompleteEnabled = false
        }
        TransferLog.d(
            TAG,
            "用户按返回离开配对页: setupCompletedOnEnter=$setupCompletedOnEnter, " +
                "autoBackup=$autoBackupEnabled, notify=$notifyCompleteEnabled（写SP+同步服务端，不触发备份）"
        )
        // The choices are saved and synced to the server, but listeners are not notified, so
        // leaving this way does not trigger a backup.
        persistConfig(syncToServer = true, notifyListeners = false)
        resultCallback?.invoke(
            SetupResult(
                started = false,
                mode = MODE_BACKUP,
                photosEnabled = true,
                autoBackup = autoBackupEnabled,
                optimizeSpace = false,
                firstBackupScope = backupScope
            )
        )
        resultCallback = null
        finish()
    }

    private fun loadSavedConfig() {
        // With an empty id, setupCompletedOnEnter stays false, so a cancel switches both toggles
        // off.
        if (deviceId.isEmpty()) {
            TransferLog.d(TAG, "deviceId 为空，使用默认配置")
            notifyCompleteEnabled = NotifyCompletePreference.isEnabled(this)
            return
        }

        val config = ConfigManager.getInstance()
        setupCompletedOnEnter = config.isUserSetupCompleted(deviceId)
        // A device that has not finished setup keeps the default autoBackupEnabled = true.
        if (setupCompletedOnEnter) {
            autoBackupEnabled = config.isAutoBackupEnabled(deviceId)
            TransferLog.d(TAG, "已加载设备[$deviceId]的配置: autoBackup=$autoBackupEnabled")
        } else {
            TransferLog.d(TAG, "设备[$deviceId]尚未完成首次设置，使用默认配置")
        }
        notifyCompleteEnabled = NotifyCompletePreference.isEnabled(this)
    }

    private fun onScopeSelected(scope: BackupScope) {
        // Tapping the option that is already selected does nothing and logs nothing.
        if (backupScope == scope) return
        backupScope = scope
        updateScopeSelection(scope)
        TransferLog.d(TAG, "首次备份范围选择: scope=$scope")
    }

    private fun updateScopeSelection(scope: BackupScope) {
        // Exactly one of the three options is highlighted, the one equal to scope.
        applyScopeOption(scopeAll, scope == BackupScope.ALL)
        applyScopeOption(scopeMonth, scope == BackupScope.MONTH)
        applyScopeOption(scopeYear, scope == BackupScope.YEAR)
    }

    private fun applyScopeOption(view: TextView, selected: Boolean) {
        view.setBackgroundResource(
            if (selected) R.drawable.transferui_bg_scope_option_selected
            else R.drawable.transferui_bg_scope_option_normal
        )
        view.setTextColor(if (selected) SCOPE_TEXT_SELECTED else SCOPE_TEXT_NORMAL)
        // The selected option is drawn with fake bold, which needs no second typeface.
        view.paint.isFakeBoldText = selected
    }

    /**
     * The default arguments sync to the server and notify listeners; only finishWithCancel turns
     * listener notification off.
     */
    private fun persistConfig(syncToServer: Boolean = true, notifyListeners: Boolean = true) {
        NotifyCompletePreference.setEnabled(this, notifyCompleteEnabled)
        ConfigManager.getInstance().completeUserSetup(
            deviceId = deviceId,
            mode = MODE_BACKUP,
            autoBackup = autoBackupEnabled,
            optimizeStorage = false,
            photosEnabled = true,
            syncToServer = syncToServer,
            notifyListeners = notifyListeners
        )
    }

    private fun updateUI() {
        updateToggle(toggleAutoTrack, toggleAutoThumb, autoBackupEnabled)
        updateToggle(toggleNotifyTrack, toggleNotifyThumb, notifyCompleteEnabled)
    }

    /**
     * The toggle is drawn by swapping the track background and moving the thumb between the start
     * and end of its FrameLayout, with a 2dp inset on that side.
     */
    internal fun updateToggle(track: View, thumb: View, enabled: Boolean) {
        if (enabled) {
            track.setBackgroundResource(R.drawable.transferui_bg_toggle_track_on)
            val lp = thumb.layoutParams as FrameLayout.LayoutParams
            lp.gravity = Gravity.CENTER_VERTICAL or Gravity.END
            lp.marginStart = 0
            lp.marginEnd = dpToPx(2)
            thumb.layoutParams = lp
        } else {
            track.setBackgroundResource(R.drawable.transferui_bg_toggle_track_off)
            val lp = thumb.layoutParams as FrameLayout.LayoutParams
            lp.gravity = Gravity.CENTER_VERTICAL or Gravity.START
            lp.marginStart = dpToPx(2)
            lp.marginEnd = 0
            thumb.layoutParams = lp
        }
    }

    private fun dpToPx(dp: Int): Int {
        // Truncates rather than rounds. For example, 2dp at density 2.75 gives 5.5, which becomes
        // 5px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    override fun onBackPressed() {
        // When the delete dialog is open, back only closes the dialog and does not leave the page.
        if (deleteDialogOverlay.visibility == View.VISIBLE) {
            hideDeleteDialog()
            return
        }
        if (this.isFirstSetup) {
            finishWithCancel()
        } else {
            saveSettingsAndFinish()
        }
    }
}
