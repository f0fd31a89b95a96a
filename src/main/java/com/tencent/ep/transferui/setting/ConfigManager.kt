/*
 * Keeps per-device transfer settings in a private SharedPreferences file, with keys formed from a
 * deviceId plus a suffix, alongside an in-memory copy of the latest server BindingConfig.
 * init(context) must run first: it opens the store and registers an SDK event listener. That
 * listener's binding-list, config-push and unbind callbacks copy the server's auto-backup flag
 * into local storage, drop settings of devices no longer bound, and forward changes to registered
 * OnConfigChangeListener objects. Phone-side setters write locally and, for auto-backup and
 * migrate, push the change through modifyConfig on the matching binding. A persisted set of known
 * device IDs lets later binding refreshes find and erase settings of devices that disappeared.
 */
package com.tencent.ep.transferui.setting

import android.content.Context
import android.content.SharedPreferences

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transferui.RemoteTransferEventListener
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.media.PcDiskFullGuard

/**
 * 传输配置管理器
 *
 * 功能：
 * - 内存缓存服务端配置
 * - 本地存储用户设置（按设备保存传输模式、自动备份等开关）
 * - 手机端修改自动备份 / 迁移开关时同步到服务端
 * - 监听服务端配置变化并同步到本地存储
 * - 通知已注册的监听者配置变化
 * - 设备解绑时清理对应设备的配置
 */
class ConfigManager private constructor() {

    companion object {
        private const val TAG = "ConfigManager"

        /** 用户配置 SharedPreferences 名称 */
        private const val PREF_NAME = "transfer_config"

        /** 通知开关配置 SharedPreferences 名称 */
        private const val NOTIFY_PREF_NAME = "transferui_setup"

        /** 通知开关配置 Key 前缀 */
        private const val NOTIFY_KEY_PREFIX = "transferui_notify_complete_"

        /** 已记录设备 ID 集合 */
        private const val KEY_KNOWN_DEVICE_IDS = "known_device_ids"

        /** Key 后缀（前缀为 deviceId） */
        private const val KEY_SUFFIX_TRANSFER_MODE = "transfer_mode"
        /**
         * Each suffix is joined to a pcPeerID by deviceKey, so one file holds every device's
         * settings, and removeDeviceConfig must list each suffix it should erase.
         */
        private const val KEY_SUFFIX_AUTO_BACKUP = "auto_backup"
        private const val KEY_SUFFIX_OPTIMIZE_STORAGE = "optimize_storage"
        private const val KEY_SUFFIX_PHOTOS_ENABLED = "photos_enabled"
        private const val KEY_SUFFIX_USER_SETUP_COMPLETED = "user_setup_completed"

        /** 传输模式 */
        const val MODE_BACKUP = "backup"
        /**
         * The mode itself is stored only locally; choosing MODE_MIGRATE in completeUserSetup
         * additionally pushes enableAlbumMigrate=true to the server.
         */
        const val MODE_MIGRATE = "migrate"

        @Volatile
        private var instance: ConfigManager? = null

        /**
         * Double-checked locking: the outer null test skips the lock once the instance exists, and
         * the inner test stops two threads that both saw null from each building an instance.
         */
        fun getInstance(): ConfigManager {
            return instance ?: synchronized(this) {
                instance ?: ConfigManager().also { instance = it }
            }
        }
    }

    // ── 配置监听接口 ─────────────────────────────────────────────────────

    interface OnConfigChangeListener {
        /**
         * 自动备份配置变化
         */
        fun onAutoBackupChanged(enabled: Boolean)

        /**
         * 配置整体变化
         */
        fun onConfigChanged(config: BindingConfig) {}
    }

    // ── 状态 ─────────────────────────────────────────────────────────────

    /** 服务端配置缓存 */
    private var currentConfig: BindingConfig? = null

    /** 本地配置存储 */
    private lateinit var prefs: SharedPreferences

    /** 是否已初始化 */
    private var initialized = false

    /** Context */
    private var appContext: Context? = null

    /** 配置变化监听器列表 */
    private val listeners = mutableListOf<OnConfigChangeListener>()

    /** SDK 事件监听器 */
    private val configEventListener = object : RemoteTransferEventListener() {
        // Runs on each full binding-list refresh. Stale devices are purged first, so the later
        // loop only re-registers IDs that are still bound. If prefs is not ready, the method
        // returns before steps 2 and 3, so currentConfig is not refreshed either.
        override fun onBindingsUpdated(bindings: List<BindingInfo>) {
            // 1. 清理已解绑设备的配置
            cleanupUnboundDevices(bindings)

            // 2. 每次全量刷新都同步每个设备的 autoBackup 到本地
            if (!this@ConfigManager::prefs.isInitialized) return  // 未初始化则跳过
            bindings.forEach { binding ->
                val peerId = binding.pcPeerID.takeIf { it.isNotBlank() } ?: return@forEach
                addKnownDeviceId(peerId)  // 同时登记 known_device_ids（幂等）

                // 同步自动备份到本地 prefs
                val serverAutoBackup = binding.config.enableAutoBackup
                val key = deviceKey(peerId, KEY_SUFFIX_AUTO_BACKUP)
                // An absent key reads as false, so on first sight a server value of false writes
                // nothing, while true is stored.
                val localAutoBackup = prefs.getBoolean(key, false)
                if (serverAutoBackup != localAutoBackup) {
                    TransferLog.d(
                        TAG,
                        "绑定列表同步自动备份[$peerId]: $localAutoBackup -> $serverAutoBackup"
                    )
                    prefs.edit().putBoolean(key, serverAutoBackup).apply()
                }
            }

            // 3. 若当前有绑定，全量刷新 currentConfig（取第一台作为当前活跃配置）
            bindings.firstOrNull()?.let { firstBind ->
                TransferLog.d(
                    TAG,
                    "绑定列表更新，同步配置: enableAutoBackup=${firstBind.config.enableAutoBackup} " +
                        "device=${firstBind.pcPeerID.take(8)}"
                )
                // Only the first binding becomes currentConfig. Its auto-backup comparison inside
                // onServerConfigReceived finds the value the loop above just wrote and changes
                // nothing, but listeners are still notified.
                onServerConfigReceived(firstBind.config, firstBind.pcPeerID)
            }
        }

        // The bindingId is mapped back to a pcPeerID. If that fails, the config is only cached in
        // memory and listeners are not told.
        override fun onConfigUpdated(bindingId: String, config: BindingConfig) {
            TransferLog.d(TAG, "PC 端修改配置: enableAutoBackup=${config.enableAutoBackup}")
            val peerId = resolvePcPeerId(bindingId)
            onServerConfigReceived(config, peerId)
        }

        // Handled exactly like a PC push, so the local flag written earlier by setAutoBackup is
        // compared again against the value carried in this config.
        override fun onConfigModified(bindingId: String, config: BindingConfig) {
            TransferLog.d(TAG, "手机端修改配置成功: enableAutoBackup=${config.enableAutoBackup}")
            val peerId = resolvePcPeerId(bindingId)
            onServerConfigReceived(config, peerId)
        }

        override fun onDeviceOffline(deviceId: String, leftReason: String) {
            // Only the "unbind" reason erases settings; every other offline reason leaves the
            // stored keys untouched.
            if (leftReason == "unbind") {
                TransferLog.d(TAG, "设备因解绑下线，清理设备配置: $deviceId")
                removeDeviceConfig(deviceId)
            }
        }

        override fun onUnbindSuccess(pcPeerID: String) {
            TransferLog.d(TAG, "解绑成功，清理设备配置: $pcPeerID")
            // Clears the same keys as an unbind-caused offline event. A second call for the same
            // ID is harmless: removing absent keys changes nothing, and the known-ID set is only
            // rewritten when it still held the ID.
            removeDeviceConfig(pcPeerID)
        }
    }

    // ── 初始化 ───────────────────────────────────────────────────────────

    /**
     * 初始化
     * @param context Context
     */
    fun init(context: Context) {
        // Repeat calls return here, so the SDK listener is registered once and appContext and
        // prefs are not replaced.
        if (initialized) {
            TransferLog.d(TAG, "ConfigManager 已初始化，跳过")
            return
        }

        // The application context is kept rather than the caller's, so a short-lived Activity
        // passed in is not retained by this singleton.
        this.appContext = context.applicationContext

        // 初始化 PcDiskFullGuard
        PcDiskFullGuard.init(context)

        // 初始化本地存储
        prefs = context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        // prefs is assigned above, before the listener is registered below, so SDK callbacks that
        // check prefs.isInitialized find it ready.
        initialized = true

        // 注册 SDK 事件监听器
        RemoteTransferImpl.me?.addListener(configEventListener)

        // If RemoteTransferImpl.me was null, no listener was added. Later init calls will not
        // retry, because initialized is already true.
        TransferLog.d(TAG, "ConfigManager 初始化完成")
    }

    /**
     * 无 Context 的初始化入口，仅检查之前是否已调用 init(context)
     */
    fun init() {
        // Initializes nothing and only logs, so callers still need an earlier init(context).
        TransferLog.w(TAG, "init() 无 Context 调用，请确保之前已调用 init(context)")
        if (!initialized) {
            TransferLog.e(TAG, "ConfigManager 未初始化，缺少 Context!")
        }
    }

    /**
     * 释放
     */
    fun release() {
        // Unregisters the SDK listener and lets a later init(context) run again. prefs and
        // appContext are kept, so the getters keep reading stored values after release.
        if (initialized) {
            RemoteTransferImpl.me?.removeListener(configEventListener)
            initialized = false
        }
        // Clearing under the same lock as addListener and notifyListeners keeps removal from
        // overlapping an iteration on another thread.
        synchronized(listeners) {
            listeners.clear()
        }
        currentConfig = null
        TransferLog.d(TAG, "ConfigManager 已释放")
    }

    /**
     * 添加配置变化监听器
     */
    fun addListener(listener: OnConfigChangeListener) {
        synchronized(listeners) {
            // Duplicates are ignored, so a listener registered twice is called once per event, and
            // a single removeListener detaches it.
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    /**
     * 移除配置变化监听器
     */
    fun removeListener(listener: OnConfigChangeListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    // ── 配置查询 ─────────────────────────────────────────────────────────

    /**
     * 获取当前配置（内存缓存）
     */
    fun getCurrentConfig(): BindingConfig? = currentConfig

    /**
     * 是否已完成用户初始化设置
     */
    fun isUserSetupCompleted(deviceId: String): Boolean {
        // Before init, every getter returns its default: false here, MODE_BACKUP for the mode,
        // false for auto-backup and optimize storage, and true for photos.
        if (!::prefs.isInitialized) return false
        return prefs.getBoolean(deviceKey(deviceId, KEY_SUFFIX_USER_SETUP_COMPLETED), false)
    }

    /**
     * 获取传输模式
     * @return "backup" 或 "migrate"
     */
    fun getTransferMode(deviceId: String): String {
        if (!::prefs.isInitialized) return MODE_BACKUP
        // The elvis only satisfies getString's nullable return type. The stored string is returned
        // unchecked, so whatever setTransferMode saved comes back as is.
        return prefs.getString(deviceKey(deviceId, KEY_SUFFIX_TRANSFER_MODE), MODE_BACKUP) ?: MODE_BACKUP
    }

    /**
     * 是否启用了自动备份
     */
    fun isAutoBackupEnabled(deviceId: String): Boolean {
        if (!::prefs.isInitialized) return false
        return prefs.getBoolean(deviceKey(deviceId, KEY_SUFFIX_AUTO_BACKUP), false)
    }

    /**
     * 是否启用了优化存储
     */
    fun isOptimizeStorageEnabled(deviceId: String): Boolean {
        if (!::prefs.isInitialized) return false
        return prefs.getBoolean(deviceKey(deviceId, KEY_SUFFIX_OPTIMIZE_STORAGE), false)
    }

    /**
     * 是否启用了照片备份
     */
    fun isPhotosEnabled(deviceId: String): Boolean {
        // Photos default to enabled, unlike the other switches, both before init and for a device
        // with no stored value.
        if (!::prefs.isInitialized) return true
        return prefs.getBoolean(deviceKey(deviceId, KEY_SUFFIX_PHOTOS_ENABLED), true)
    }

    // ── 配置写入（手机端修改）────────────────────────────────────────────────

    /**
     * 设置传输模式
     */
    fun setTransferMode(deviceId: String, mode: String) {
        // Blank IDs are rejected, so no key like "_transfer_mode" is written.
        if (deviceId.isBlank()) return
        TransferLog.d(TAG, "传输模式已设为[${deviceId.take(8)}]: $mode")
        if (::prefs.isInitialized) {
            prefs.edit().putString(deviceKey(deviceId, KEY_SUFFIX_TRANSFER_MODE), mode).apply()
        }
        // 注意：transfer_mode 只保存在本地，不推送到服务端
    }

    /**
     * 设置自动备份（手机端修改，同步到服务端）
     */
    fun setAutoBackup(deviceId: String, enabled: Boolean) {
        if (deviceId.isBlank()) {
            TransferLog.w(TAG, "setAutoBackup: deviceId 为空，跳过")
            return
        }
        TransferLog.d(TAG, "手机端修改自动备份[${deviceId.take(8)}]: $enabled")

        // 更新本地存储
        if (::prefs.isInitialized) {
            prefs.edit().putBoolean(deviceKey(deviceId, KEY_SUFFIX_AUTO_BACKUP), enabled).apply()
        }

        // 更新内存缓存
        val newConfig = (currentConfig ?: BindingConfig()).copy(
            enableAutoBackup = enabled
        )
        // Computed before currentConfig is replaced. With no cache, null != enabled makes changed
        // true. With a cache holding true, enabling again gives false, and listeners stay silent.
        // The cache is shared by all devices, so the comparison is against whichever config was
        // stored last.
        val changed = currentConfig?.enableAutoBackup != enabled
        // The server push below runs whether or not the value changed, and even when prefs is not
        // ready.
        currentConfig = newConfig

        // 同步自动备份到服务端
        syncAutoBackupToServer(deviceId, enabled)

        // 通知监听器（仅在用户完成初始化设置后才下发）
        if (changed && isUserSetupCompleted(deviceId)) {
            // Only onAutoBackupChanged is fired here, not onConfigChanged. Each listener runs in
            // its own try, so one throwing does not stop the rest.
            synchronized(listeners) {
                for (listener in listeners) {
                    try {
                        listener.onAutoBackupChanged(enabled)
                    } catch (e: Exception) {
                        TransferLog.e(TAG, "配置回调异常: ${e.message}", e)
                    }
                }
            }
        }
    }

    /**
     * 完成用户初始化设置
     */
    fun completeUserSetup(
        deviceId: String,
        mode: String,
        autoBackup: Boolean,
        optimizeStorage: Boolean,
        photosEnabled: Boolean,
        syncToServer: Boolean = true,  // 是否同步到服务端
        notifyListeners: Boolean = true  // 是否通知监听器
    ) {
        // Call only after init(context): prefs is used below without the isInitialized check the
        // other methods make.
        TransferLog.d(TAG, "用户完成设置[$deviceId]: mode=$mode, autoBackup=$autoBackup, optimizeStorage=$optimizeStorage, photosEnabled=$photosEnabled, syncToServer=$syncToServer, notifyListeners=$notifyListeners")

        // 保存到本地
        prefs.edit().apply {
            // All five values go through one editor and one apply, so they are committed together.
            // The setup flag written here is what later allows setAutoBackup to notify listeners.
            putBoolean(deviceKey(deviceId, KEY_SUFFIX_USER_SETUP_COMPLETED), true)
            putString(deviceKey(deviceId, KEY_SUFFIX_TRANSFER_MODE), mode)
            putBoolean(deviceKey(deviceId, KEY_SUFFIX_AUTO_BACKUP), autoBackup)
            putBoolean(deviceKey(deviceId, KEY_SUFFIX_OPTIMIZE_STORAGE), optimizeStorage)
            putBoolean(deviceKey(deviceId, KEY_SUFFIX_PHOTOS_ENABLED), photosEnabled)
            apply()
        }

        // 登记该 deviceId 到 known_device_ids，供解绑时清理
        addKnownDeviceId(deviceId)

        // 更新内存缓存
        val config = currentConfig?.copy(
            enableOptimizeStorage = optimizeStorage,
            enableAutoBackup = autoBackup
        ) ?: BindingConfig(
            enableOptimizeStorage = optimizeStorage,
            enableAutoBackup = autoBackup
        )
        // With a cache, copy keeps its other fields and changes only the two switches. Without
        // one, a fresh BindingConfig is built with its defaults for everything else.
        currentConfig = config

        // 将配置推送到服务端（deviceId 为 pcPeerID）
        if (syncToServer) {
            // Each push needs a binding whose pcPeerID equals deviceId. For an ID not yet bound,
            // both pushes only log and return, while the local values above stay saved.
            syncAutoBackupToServer(deviceId, autoBackup)
            if (mode == MODE_MIGRATE) {
                // Only migrate sends a flag (enableAlbumMigrate=true); choosing backup makes no
                // migrate call at all.
                syncMigrateToServer(deviceId, true)
            }
        }

        // 通知监听器
        if (notifyListeners) {
            // autoBackupChanged is passed as true, so every listener gets onConfigChanged and then
            // onAutoBackupChanged even if the value did not change.
            notifyListeners(config, true)
        }
    }

    /**
     * 重置所有配置
     */
    fun resetAll() {
        // 1. 清除本地存储
        if (::prefs.isInitialized) {
            // clear() also drops known_device_ids, so devices set up before a reset are no longer
            // purged by cleanupUnboundDevices.
            prefs.edit().clear().apply()
        }

        // 2. 清空按设备登记的通知开关 key
        appContext?.let { ctx ->
            try {
                // The notify file may hold other keys; only those with the per-device prefix are
                // removed.
                val notifyPrefs = ctx.getSharedPreferences(NOTIFY_PREF_NAME, Context.MODE_PRIVATE)
                notifyPrefs.edit().apply {
                    // Keys are gathered from all and queued as removals on the editor, so nothing
                    // is written until the single apply.
                    notifyPrefs.all.keys.filter { it.startsWith(NOTIFY_KEY_PREFIX) }.forEach { remove(it) }
                }.apply()
            } catch (e: Exception) {
                TransferLog.w(TAG, "重置按设备通知开关失败: ${e.message}")
            }
        }

        // 3. 清除内存缓存
        currentConfig = null

        TransferLog.d(TAG, "ConfigManager 已重置所有配置")
    }

    /**
     * 从当前绑定信息同步每台设备的配置
     */
    fun syncConfigFromBinding() {
        // Without the SDK instance this is a no-op.
        val transfer = RemoteTransferImpl.me ?: return
        val bindings = transfer.bindings
        if (bindings.isEmpty()) {
            TransferLog.w(TAG, "syncConfigFromBinding: 无绑定")
            return
        }
        for (binding in bindings) {
            TransferLog.d(
                TAG,
                "从绑定信息同步配置: device=${binding.pcPeerID.take(8)} " +
                    "enableAutoBackup=${binding.config.enableAutoBackup}"
            )
            // Every binding is passed on, so currentConfig ends as the last binding's config,
            // unlike onBindingsUpdated, which keeps the first. Each binding triggers its own
            // listener notification.
            onServerConfigReceived(binding.config, binding.pcPeerID)
        }
    }

    // ── 配置更新（服务端推送）──────────────────────────────────────────────

    /**
     * 服务端配置变化（配置推送、绑定列表刷新时触发）
     *
     * @param explicitDeviceId 配置所属设备 ID（pcPeerID）。为空时仅缓存到内存，不写本地、不通知监听者。
     */
    private fun onServerConfigReceived(config: BindingConfig, explicitDeviceId: String? = null) {
        // The cache is replaced even when no device ID is known, so getCurrentConfig reflects the
        // most recent config received here.
        val oldConfig = currentConfig
        currentConfig = config

        // 同步到本地存储
        val deviceId = explicitDeviceId?.takeIf { it.isNotBlank() }
        if (deviceId == null) {
            TransferLog.d(TAG, "无设备 ID，仅缓存服务端配置到内存")
            return
        }

        val serverAutoBackup = config.enableAutoBackup
        val autoBackupKey = deviceKey(deviceId, KEY_SUFFIX_AUTO_BACKUP)
        // Only the auto-backup flag is mirrored locally; optimize storage and every other server
        // field live only in currentConfig.
        val localAutoBackup = prefs.getBoolean(autoBackupKey, false)

        if (serverAutoBackup != localAutoBackup) {
            TransferLog.d(TAG, "服务端配置与本地不一致，更新本地[$deviceId]: $localAutoBackup -> $serverAutoBackup")
            prefs.edit().putBoolean(autoBackupKey, serverAutoBackup).apply()
        }

        // Example: cached true with incoming false gives changed true, and both callbacks fire;
        // incoming true again gives changed false, and only onConfigChanged fires. A null cache
        // always counts as changed.
        val changed = oldConfig == null || oldConfig.enableAutoBackup != config.enableAutoBackup
        notifyListeners(config, changed)
    }

    /**
     * 通知所有监听器
     */
    private fun notifyListeners(config: BindingConfig, autoBackupChanged: Boolean) {
        // Callbacks run on the caller's thread while the list lock is held. onConfigChanged always
        // comes before onAutoBackupChanged for the same listener.
        synchronized(listeners) {
            for (listener in listeners) {
                try {
                    listener.onConfigChanged(config)
                    if (autoBackupChanged) {
                        listener.onAutoBackupChanged(config.enableAutoBackup)
                    }
                } catch (e: Exception) {
                    TransferLog.e(TAG, "配置回调异常: ${e.message}", e)
                }
            }
        }
    }

    // ── 配置同步到服务端 ─────────────────────────────────────────

    /**
     * 同步自动备份到服务端
     */
    private fun syncAutoBackupToServer(deviceId: String, enabled: Boolean) {
        val transfer = RemoteTransferImpl.me ?: run {
            TransferLog.w(TAG, "SDK 未初始化，无法同步配置到服务端")
            return
        }
        // deviceId 是 pcPeerID，需要查找对应的 binding
        val binding = transfer.bindings.find { it.pcPeerID == deviceId }
        // Callers pass a pcPeerID, but modifyConfig needs the bindingId, so a device that is not
        // in the current binding list cannot be synced.
        if (binding == null) {
            TransferLog.w(TAG, "未找到绑定信息 device=${deviceId.take(8)}，无法同步配置到服务端")
            return
        }
        TransferLog.d(TAG, "同步到服务端: enableAutoBackup=$enabled, bindingId=${binding.bindingId}")
        transfer.modifyConfig(binding.bindingId, enableAutoBackup = enabled)
    }

    /**
     * 同步迁移开关到服务端（enableAlbumMigrate）
     */
    private fun syncMigrateToServer(deviceId: String, enableAlbumMigrate: Boolean) {
        val transfer = RemoteTransferImpl.me ?: run {
            TransferLog.w(TAG, "SDK 未初始化，无法同步迁移配置到服务端")
            return
        }
        // deviceId 是 pcPeerID，需要查找对应的 binding
        val binding = transfer.bindings.find { it.pcPeerID == deviceId }
        if (binding == null) {
            TransferLog.w(TAG, "未找到绑定信息 device=${deviceId.take(8)}，无法同步迁移配置到服务端")
            return
        }
        TransferLog.d(TAG, "同步迁移到服务端: enableAlbumMigrate=$enableAlbumMigrate, bindingId=${binding.bindingId}")
        transfer.modifyConfig(binding.bindingId, enableAlbumMigrate = enableAlbumMigrate)
    }

    /**
     * 根据绑定 ID 解析 pcPeerID
     */
    private fun resolvePcPeerId(bindingId: String): String? {
        // Any Throwable from the lookup yields null, and a blank pcPeerID also becomes null.
        // Either way, onServerConfigReceived then only caches the config.
        return try {
            val transfer = RemoteTransferImpl.me ?: return null
            transfer.bindings.find { it.bindingId == bindingId }?.pcPeerID
                ?.takeIf { it.isNotBlank() }
        } catch (_: Throwable) {
            null
        }
    }

    // ── 内部方法 ─────────────────────────────────────────────────

    /**
     * 清除指定设备的配置
     */
    fun clearDeviceConfig(deviceId: String) {
        // Public entry to the same cleanup that the unbind events use.
        removeDeviceConfig(deviceId)
    }

    /**
     * 解绑时移除指定设备的配置
     * 1. 清理该设备的 prefs keys
     * 2. 从 known_device_ids 集合移除该 deviceId
     */
    private fun removeDeviceConfig(deviceId: String) {
        if (!::prefs.isInitialized) return
        TransferLog.d(TAG, "移除设备 $deviceId 的本地配置")

        prefs.edit().apply {
            // These five suffixes must match those written by completeUserSetup; a suffix missing
            // here would leave that key behind after unbind.
            remove(deviceKey(deviceId, KEY_SUFFIX_USER_SETUP_COMPLETED))
            remove(deviceKey(deviceId, KEY_SUFFIX_TRANSFER_MODE))
            remove(deviceKey(deviceId, KEY_SUFFIX_AUTO_BACKUP))
            remove(deviceKey(deviceId, KEY_SUFFIX_OPTIMIZE_STORAGE))
            remove(deviceKey(deviceId, KEY_SUFFIX_PHOTOS_ENABLED))
            apply()
        }

        // 清理该设备的通知开关
        removeNotifyConfig(deviceId)

        // 清理该设备在 PcDiskFullGuard 中的记录
        PcDiskFullGuard.clear(deviceId)

        // 从 known_device_ids 中移除该 deviceId
        val knownIds = prefs.getStringSet(KEY_KNOWN_DEVICE_IDS, emptySet())?.toMutableSet()
            ?: mutableSetOf()
        // The set from getStringSet was copied before editing, because the stored instance must
        // not be changed in place. It is written back only when the ID was present.
        if (knownIds.remove(deviceId)) {
            prefs.edit().putStringSet(KEY_KNOWN_DEVICE_IDS, knownIds).apply()
        }
    }

    /**
     * 清理指定设备的通知开关配置
     */
    private fun removeNotifyConfig(deviceId: String) {
        appContext?.let { ctx ->
            try {
                val notifyPrefs = ctx.getSharedPreferences(NOTIFY_PREF_NAME, Context.MODE_PRIVATE)
                // Removes only this device's key, the prefix followed directly by the deviceId.
                notifyPrefs.edit().remove("$NOTIFY_KEY_PREFIX$deviceId").apply()
            } catch (e: Exception) {
                TransferLog.w(TAG, "清理设备 $deviceId 的通知开关失败: ${e.message}")
            }
        }
    }

    /**
     * 获取绑定列表时，检查并清理已解绑的设备配置
     * - 若 known_device_ids 包含该设备但绑定列表中不存在，则清理其配置
     */
    private fun cleanupUnboundDevices(currentBindings: List<BindingInfo>) {
        if (!::prefs.isInitialized) return

        // Example: known {A, B} with bindings {B, C} gives {A} to clear; C is registered
        // afterwards by the caller's loop. An empty binding list clears every known device.
        val bindingDeviceIds = currentBindings.map { it.pcPeerID }.toSet()
        val knownIds = prefs.getStringSet(KEY_KNOWN_DEVICE_IDS, emptySet()) ?: emptySet()

        val removedDeviceIds = knownIds - bindingDeviceIds
        if (removedDeviceIds.isNotEmpty()) {
            TransferLog.d(TAG, "清理已解绑设备的配置: $removedDeviceIds")
            removedDeviceIds.forEach { removeDeviceConfig(it) }
        }
    }

    /**
     * 将 deviceId 加入 known_device_ids 持久集合（幂等）
     */
    private fun addKnownDeviceId(deviceId: String) {
        if (!::prefs.isInitialized) return
        val knownIds = prefs.getStringSet(KEY_KNOWN_DEVICE_IDS, emptySet())?.toMutableSet()
            ?: mutableSetOf()
        // add returns false for an ID already present, so repeated calls cost no write.
        if (knownIds.add(deviceId)) {
            prefs.edit().putStringSet(KEY_KNOWN_DEVICE_IDS, knownIds).apply()
        }
    }

    /**
     * 生成带前缀的 key（格式: deviceId_suffix）
     */
    private fun deviceKey(deviceId: String, suffix: String): String {
        // Example: deviceId "pc01" with KEY_SUFFIX_AUTO_BACKUP gives "pc01_auto_backup".
        return "${deviceId}_${suffix}"
    }
}
