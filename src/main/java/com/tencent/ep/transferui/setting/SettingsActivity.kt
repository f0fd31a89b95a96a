/*
 * Runs a settings screen that shows and edits the local device name, switches the
 * transfer-complete notification on or off, and opens help and feedback. onCreate finishes at once
 * when the SDK asks for recovery redirection. Otherwise it binds views, wires click handlers,
 * loads the saved name and toggle state, reports a show event and, when the SDK is initialised,
 * registers an event listener; onDestroy removes that listener. A name confirmed in the dialog is
 * saved to one preference key, shown on screen, then sent with modifyConfig to every binding.
 * Server updates and failures come back through the listener, which rewrites that key or reloads
 * the label.
 */
package com.tencent.ep.transferui.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.tencent.ReplaceConfig
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.RemoteTransferEventListener
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.util.setupImmersiveStatusBar

/**
 * 设置中心页
 *
 * 包含：
 * 1. 本机名称设置（点击弹出编辑弹窗）
 * 2. 传输通知配置（开关：传输完成提醒）
 * 3. 帮助与反馈入口
 *
 * [本机名称] 保存在本地，并通过 SDK 同步到所有已绑定的路由器。
 *
 * [传输通知配置] 为本地持久化开关。
 *
 * 使用方式：
 * ```kotlin
 * SettingsActivity.start(context)
 * ```
 */
class SettingsActivity : Activity() {

    companion object {
        private const val TAG = "SettingsActivity"

        private const val SP_NAME = "transferui_setup"
        private const val SP_CUSTOM_DEVICE_NAME = "transferui_custom_device_name"

        /**
         * 启动设置中心页
         */
        fun start(context: Context) {
            val intent = Intent(context, SettingsActivity::class.java)
            // The flag lets this start from a non-Activity context such as the application
            // context, where startActivity without NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    // ===== 顶栏 =====
    private lateinit var btnBack: FrameLayout

    // ===== 本机名称区域 =====
    private lateinit var tvDeviceName: TextView

    // ===== 传输通知区域 =====
    private lateinit var toggleNotify: FrameLayout
    private lateinit var toggleNotifyTrack: View
    private lateinit var toggleNotifyThumb: View

    // ===== 帮助与反馈入口 =====
    private lateinit var rowHelp: LinearLayout

    /**
     * The default is overwritten by loadNotifyConfig in onCreate before any click can flip it, so
     * the stored preference, not this literal, decides the first state.
     */
    private var notifyEnabled: Boolean = true

    // ====== 监听器 ======

    private val transferEventListener = object : RemoteTransferEventListener() {
        // Both callbacks touch views only inside runOnUiThread, so they can be delivered on a
        // non-main thread without touching views from that thread.
        override fun onConfigModifyFailed(bindingId: String, message: String) {
            TransferLog.w(
                TAG,
                "别名修改失败: bindingId=$bindingId, 原因=$message",
            )
            runOnUiThread {
                Toast.makeText(
                    this@SettingsActivity,
                    "别名修改失败: $message",
                    Toast.LENGTH_SHORT,
                ).show()
                // Redraws the label from the preference cache, using the SDK name, model or "未知设备"
                // when the cache is null or empty.
                loadDeviceName()
            }
        }

        // The pushed alias becomes the new cache value even when it is empty. loadDeviceName
        // treats an empty string like a missing one, so a cleared alias falls back to the device
        // name on the next load.
        override fun onConfigUpdated(bindingId: String, config: BindingConfig) {
            val newAlias = config.deviceAlias
            TransferLog.d(
                TAG,
                "收到 config_update: deviceAlias='$newAlias', bindingId=$bindingId",
            )
            // 本地同步缓存
            getSharedPreferences(SP_NAME, MODE_PRIVATE).edit()
                .putString(SP_CUSTOM_DEVICE_NAME, newAlias)
                .apply()
            // 刷新 UI
            runOnUiThread {
                // An empty alias means the alias was cleared, so the label shows the fallback name
                // instead of a blank.
                tvDeviceName.text = newAlias.ifEmpty {
                    fallbackDeviceName()
                }
            }
        }
    }

    // ========== Activity 生命周期 ==========

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // SDK 恢复重定向
        if (RemoteTransferImpl.shouldRedirectOnRecovery(this)) {
            // Returning before setContentView leaves the lateinit views unassigned; this is
            // harmless because onDestroy only touches the listener.
            TransferLog.w(TAG, "onCreate: SDK 未初始化，交给 RecoveryHandler 接管，自身 finish")
            finish()
            return
        }
        setupImmersiveStatusBar()
        setContentView(R.layout.transferui_activity_settings)

        initViews()
        setupListeners()

        // 加载数据
        loadDeviceName()
        // This must come after initViews, because applyNotifyToggle reads the thumb's
        // layoutParams.
        loadNotifyConfig()

        TransferReport.report("tf_settings_show")

        // SDK 已初始化成功，注册事件监听器
        if (RemoteTransferImpl.isInit()) {
            // Registration happens only under isInit(), and onDestroy checks isInit() in the same
            // way before removing the listener.
            RemoteTransferImpl.getMe()?.addListener(transferEventListener)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (RemoteTransferImpl.isInit()) {
            RemoteTransferImpl.getMe()?.removeListener(transferEventListener)
        }
    }

    // ========== 初始化 ==========

    private fun initViews() {
        btnBack = findViewById(R.id.settings_btn_back)

        tvDeviceName = findViewById(R.id.settings_tv_device_name)

        toggleNotify = findViewById(R.id.settings_toggle_notify)
        toggleNotifyTrack = findViewById(R.id.settings_toggle_notify_track)
        toggleNotifyThumb = findViewById(R.id.settings_toggle_notify_thumb)

        rowHelp = findViewById(R.id.settings_row_help)
    }

    /**
     * 加载本机名称：优先本地缓存，fallback 到 SDK 设备名
     */
    private fun loadDeviceName() {
        // Precedence is a non-empty cached alias, then the SDK local device name, then
        // ReplaceConfig.MODEL, then "未知设备". For example, a cached "" counts as absent, so the SDK
        // name is shown; any Throwable from the SDK lookup is swallowed and treated as null.
        val cached = getSharedPreferences(SP_NAME, MODE_PRIVATE)
            .getString(SP_CUSTOM_DEVICE_NAME, null)
        val displayName = if (!cached.isNullOrEmpty()) {
            cached
        } else {
            try {
                RemoteTransferImpl.getMe()?.getLocalDevice()?.deviceName
            } catch (e: Throwable) {
                null
            } ?: ReplaceConfig.MODEL ?: "未知设备"
        }
        tvDeviceName.text = displayName
    }

    /**
     * 加载传输通知开关状态
     */
    private fun loadNotifyConfig() {
        // The field and the switch visuals are set together here, so the first click flips the
        // stored value rather than the literal default.
        notifyEnabled = NotifyCompletePreference.isEnabled(this)
        applyNotifyToggle(notifyEnabled)
    }

    /**
     * 保存传输通知开关
     */
    private fun saveNotifyConfig() {
        NotifyCompletePreference.setEnabled(this, notifyEnabled)
    }

    private fun setupListeners() {
        // ===== 顶栏 =====
        btnBack.setOnClickListener {
            finish()
        }

        // ===== 本机名称 =====
        findViewById<LinearLayout>(R.id.settings_row_device_name).setOnClickListener {
            showEditDeviceNameDialog()
        }

        // ===== 传输通知开关 =====
        toggleNotify.setOnClickListener {
            // The order is flip, repaint, persist, report. The reported dimension reflects the new
            // state: switching from on to off sends "turnoff".
            notifyEnabled = !notifyEnabled
            applyNotifyToggle(notifyEnabled)
            saveNotifyConfig()
            // 上报传输完成通知配置点击
            TransferReport.report(
                "tf_settings_notify_on_complete_click",
                mapOf("dimension" to if (notifyEnabled) "turnon" else "turnoff"),
            )
        }

        // ===== 帮助与反馈 =====
        rowHelp.setOnClickListener {
            // 通过 [HelpFeedbackLauncher] 拉起反馈入口。
            // 返回 false 时由 UI 给出"开发中"占位提示。
            if (!HelpFeedbackLauncher.launch(this)) {
                Toast.makeText(this, "帮助与反馈（开发中）", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ========== 弹窗 ==========

    /**
     * 弹出编辑别名弹窗
     */
    private fun showEditDeviceNameDialog() {
        // The dialog is prefilled from the label text. When no alias is stored, that text is the
        // fallback name, not an empty alias.
        val currentName = tvDeviceName.text.toString()
        val dialog = EditDeviceNameDialog(this, currentName) { newName ->
            // 用户已确认保存：更新本地缓存并刷新 UI
            getSharedPreferences(SP_NAME, MODE_PRIVATE).edit()
                .putString(SP_CUSTOM_DEVICE_NAME, newName)
                .apply()
            // An empty newName is stored as an empty string, not removed. Readers treat it as "no
            // alias".
            TransferLog.d(TAG, "本机名称已更新: '$newName' (空串=清除别名)")
            tvDeviceName.text = newName.ifEmpty {
                fallbackDeviceName()
            }
            // 空串同样同步，用于清除别名
            syncDeviceAliasToServer(newName)
        }
        dialog.show()
    }

    // ========== 别名保存 ==========

    /**
     * 同步设备名称到 Server（调用 SDK modifyConfig 的 deviceAlias）
     *
     * 调用流程：
     * 1. SDK 未初始化 → 跳过，别名仅本地保存
     * 2. 无绑定 → 跳过，别名仅本地保存
     * 3. 遍历 getBindings() 逐个调用 modifyConfig，传入 deviceName
     * 4. Server 更新后通过 config_update 推送，TransferEventListener 接收后刷新 UI 和缓存
     *
     * @param alias 别名（空串 = 清空别名）
     */
    private fun syncDeviceAliasToServer(alias: String) {
        TransferLog.w(TAG, "🔄 [syncDeviceAliasToServer] 入口: alias='$alias'")

        // Step 1: 检查 SDK 初始化状态

        val transferSDK = RemoteTransferImpl.getMe()
        // By this point the caller has already saved the alias to preferences, so returning here
        // keeps the change local only.
        if (transferSDK == null) {
            TransferLog.w(
                TAG,
                "🔄 [syncDeviceAliasToServer] 跳过: SDK 未初始化，别名仅本地保存",
            )
            return
        }

        // Step 2: 检查是否已绑定路由器，获取 bindingId 列表

        val bindings = transferSDK.getBindings()
        if (bindings.isEmpty()) {
            TransferLog.w(
                TAG,
                "🔄 [syncDeviceAliasToServer] 跳过: 无绑定，别名仅本地保存",
            )
            return
        }

        // Step 3: 同步到所有已绑定路由器
        TransferLog.w(
            TAG,
            "🔄 [syncDeviceAliasToServer] 同步别名到 ${bindings.size} 个绑定",
        )
        // modifyConfig is called once per binding with the same alias, and no result is checked
        // here. A failure for any binding arrives later through onConfigModifyFailed with that
        // bindingId.
        for (binding in bindings) {
            transferSDK.modifyConfig(
                binding.bindingId,
                deviceName = alias, // modifyConfig 的 deviceName 就是别名，空串=清空
            )
        }
    }

    /**
     * Each branch sets the gravity and both margins, so the margin from the previous state is
     * cleared. Reassigning layoutParams is what makes the thumb re-lay out at its new side.
     */
    private fun applyNotifyToggle(enabled: Boolean) {
        if (enabled) {
            toggleNotifyTrack.setBackgroundResource(R.drawable.transferui_bg_toggle_track_on)
            // Thumb: 移到右侧
            val lp = toggleNotifyThumb.layoutParams as FrameLayout.LayoutParams
            lp.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            lp.marginStart = 0
            lp.marginEnd = dpToPx(2)
            toggleNotifyThumb.layoutParams = lp
        } else {
            toggleNotifyTrack.setBackgroundResource(R.drawable.transferui_bg_toggle_track_off)
            // Thumb: 移到左侧
            val lp = toggleNotifyThumb.layoutParams as FrameLayout.LayoutParams
            lp.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            lp.marginStart = dpToPx(2)
            lp.marginEnd = 0
            toggleNotifyThumb.layoutParams = lp
        }
    }

    private fun dpToPx(dp: Int): Int {
        // The result is truncated, not rounded. For example, at density 2.75, 2 dp becomes 5.5 and
        // then 5 px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    /**
     * 兜底展示用的设备名：SDK 本机设备名 > ReplaceConfig.MODEL > "未知设备"
     */
    private fun fallbackDeviceName(): String {
        // This follows the same SDK, model, "未知设备" chain as loadDeviceName but skips the cache. It
        // is used when an alias has just been set to empty.
        val sdkDeviceName = try {
            RemoteTransferImpl.getMe()?.getLocalDevice()?.deviceName
        } catch (e: Throwable) {
            null
        }
        return sdkDeviceName
            ?: ReplaceConfig.MODEL
            ?: "未知设备"
    }
}
