/*
 * Coordinates the transfer SDK for the host app. A bootstrap state machine (IDLE, INITIALIZING,
 * READY) queues every caller's callback and answers all of them on the main thread once a single
 * bootstrap finishes. A generation counter lets a reset discard a bootstrap result that arrives
 * late. The host must call setHostBridge before the other entry points, because requireHostBridge
 * throws until it does. setHostBridge also sets up detection of a killed process and a recovery
 * hook. openScannerPage chains SDK readiness, then the signaling connection, then the host's
 * scanner runnable. onLogout and onAccountSessionChanged tear the SDK down, and the latter
 * bootstraps it again when a user is logged in.
 */
package com.tencent.gallerymanager.transfersdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.bralevik.rcsdk.RCSdk
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.RemoteTransferEventListener
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.main.BindedDeviceCache
import com.tencent.ep.transferui.media.HeadlessAutoBackupController
import com.tencent.ep.transferui.setting.ConfigManager

import kotlin.jvm.JvmStatic

/**
 * 传输 SDK 与宿主 App 的统一入口，传输能力委托给 [RemoteTransferImpl] 单例。
 */
object TransferEntry {

    private const val TAG = "TransferEntry"
    private const val SP_FILE = "transfersdk_state"
    /**
     * This flag is true while at least one Activity is started. If a cold start finds it still
     * true, the previous process ended without its last Activity stopping.
     */
    private const val SP_KEY_ALIVE = "alive"
    /**
     * ensureServerConnected waits this long (15 s) for onServerConnected before it answers false.
     */
    private const val SERVER_CONNECT_TIMEOUT_MS = 15_000L

    /**
     * 主页 Activity 的 Class，RecoveryHandler 触发时跳回此页。
     */
    @Volatile
    private var homeActivityClass: Class<out Activity>? = null

    /** 上次进程退出时 alive 标记是否未被清除（即被非正常销毁）。*/
    @Volatile
    private var wasKilledLastTime: Boolean = false

    /**
     * Written only by setHostBridge and read through requireHostBridge, which throws while it is
     * still null.
     */
    @Volatile
    private var hostBridge: TransferHostBridge? = null

    /** 防止用户连点时重复拉起扫码页。*/
    @Volatile
    private var openingScannerPage: Boolean = false

    /** 权限申请器（SDK → Host）。*/
    @Volatile
    internal var permissionRequester: ((Array<String>, (Boolean) -> Unit) -> Unit)? = null
        /**
         * The setter is private, so setPermissionRequester is the only writer and it also pushes
         * the value into RemoteTransferImpl.
         */
        private set

    @Volatile
    private var rcSdkInitialized: Boolean = false

    // --- SDK 初始化状态机 ---

    @Volatile
    private var sdkState: SdkState = SdkState.IDLE

    /** 每次启动 bootstrap 或重置状态机时递增，用于识别过期的完成回调。*/
    private var bootstrapGeneration = 0

    /**
     * A plain list that is read and written only while holding the TransferEntry monitor.
     */
    private val pendingCallbacks = mutableListOf<(Boolean) -> Unit>()
    /**
     * All results go out through post, so callers are always answered asynchronously on the main
     * thread, even when the answer is known at once.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The state moves from IDLE to INITIALIZING in ensureSdkReady, then to READY or back to IDLE
     * when the bootstrap finishes. resetSdkState forces it back to IDLE.
     */
    enum class SdkState {
        /** 未启动初始化。*/
        IDLE,
        /** 初始化进行中。*/
        INITIALIZING,
        /** SDK 已就绪，可执行传输操作。*/
        READY
    }

    /**
     * 注册账号登出监听器。
     *
     * 登出清理完成后，这里注册的回调会被放到主线程执行；同一监听器只注册一次。
     */
    @JvmStatic
    fun addAccountLoggedOutListener(listener: Runnable) {
        // This lock is the listener list itself, separate from the TransferEntry monitor. contains
        // uses equals, so the same Runnable is stored only once.
        synchronized(accountLoggedOutListeners) {
            if (!accountLoggedOutListeners.contains(listener)) {
                accountLoggedOutListeners.add(listener)
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun ensureRcSdkInit(application: Application) {
        if (rcSdkInitialized) return
        try {
            RCSdk.init(application, false)
            // The flag is set only after init returns normally.
            rcSdkInitialized = true
            TransferLog.d(TAG, "ensureRcSdkInit: RCSdk.init 成功")
        } catch (th: Throwable) {
            TransferLog.e(TAG, "ensureRcSdkInit: RCSdk.init 失败", th)
        }
    }

    /** SDK bootstrap 完成后更新状态机，并在主线程分发所有等待中的回调。*/
    private class BootstrapDoneCallback(private val generation: Int) : (Boolean) -> Unit {
        /**
         * Runs when TransferBootstrapper finishes a bootstrap. For example, a bootstrap starts as
         * generation 3 and resetSdkState then bumps the counter to 4; this result for 3 is
         * dropped, because the reset already answered the queued callbacks with false.
         */
        override fun invoke(success: Boolean) {
            val callbacks: List<(Boolean) -> Unit>
            synchronized(TransferEntry) {
                if (generation != bootstrapGeneration) {
                    TransferLog.w(TAG, "ensureSdkReady: 过期的 bootstrap 结果，忽略")
                    return
                }
                // On failure the state returns to IDLE, so the next ensureSdkReady starts a new
                // bootstrap instead of waiting forever.
                sdkState = if (success) SdkState.READY else SdkState.IDLE
                callbacks = pendingCallbacks.toList()
                pendingCallbacks.clear()
            }
            TransferLog.i(TAG, "ensureSdkReady: bootstrap done, success=$success, callbacks=${callbacks.size}")
            // Callbacks are dispatched after the lock is released, from a snapshot taken under it.
            postCallbacks(callbacks, success)
        }
    }

    /**
     * 确保传输 SDK 已完成 bootstrap 后在主线程回调 [callback]。
     *
     * 已就绪时直接回调 `true`；初始化进行中时只把回调加入队列，等同一次 bootstrap 结束后统一回调。
     */
    @JvmStatic
    fun ensureSdkReady(context: Context, callback: (Boolean) -> Unit) {
        val generation: Int
        synchronized(this) {
            if (isSdkReady()) {
                TransferLog.d(TAG, "ensureSdkReady: 已 READY，直接回调")
                mainHandler.post { callback(true) }
                return
            }
            // The callback is queued before the state check, so it is answered both when joining
            // an in-flight bootstrap and when starting a new one.
            pendingCallbacks.add(callback)
            if (sdkState == SdkState.INITIALIZING) {
                TransferLog.d(TAG, "ensureSdkReady: 已有 in-flight 初始化，加入回调队列")
                return
            }
            sdkState = SdkState.INITIALIZING
            // The generation is captured under the lock so this bootstrap's completion can be
            // matched against later resets.
            generation = ++bootstrapGeneration
        }

        TransferLog.i(TAG, "ensureSdkReady: 开始 bootstrap")
        // bootstrap is called outside the lock, and its result arrives only through
        // BootstrapDoneCallback.
        TransferBootstrapper.bootstrap(context, BootstrapDoneCallback(generation))
    }

    /**
     * 兜底：确保信令已连接。
     *
     * 这里直接以 [RemoteTransferImpl.isServerConnected] 作为唯一就绪判断；若尚未连接，则主动
     * 触发一次重连并异步等待 [RemoteTransferEventListener.onServerConnected]，超时则回调 `false`。
     */
    private fun ensureServerConnected(activity: Activity, callback: (Boolean) -> Unit) {
        // If RemoteTransferImpl has no instance, the caller gets false and no reconnect is
        // attempted.
        val rt = RemoteTransferImpl.getMe() ?: run {
            TransferLog.w(TAG, "ensureServerConnected: RemoteTransferImpl 未初始化")
            mainHandler.post { callback(false) }
            return
        }

        if (rt.isServerConnected()) {
            TransferLog.d(TAG, "ensureServerConnected: 已连接，直接放行")
            mainHandler.post { callback(true) }
            return
        }

        TransferLog.w(TAG, "ensureServerConnected: 信令未连接，主动重连并等待…")
        Toast.makeText(activity, "正在连接服务器，请稍等", Toast.LENGTH_SHORT).show()

        // Whichever of the timeout and the connected listener runs first sets settled, and the
        // other then does nothing. The callback therefore fires exactly once.
        var settled = false
        // Declared ahead of timeoutRunnable so the runnable can remove the listener, which is
        // created after it and assigned below.
        var listener: RemoteTransferEventListener? = null
        val timeoutRunnable = Runnable {
            if (settled) return@Runnable
            settled = true
            listener?.let { rt.removeListener(it) }
            TransferLog.e(TAG, "ensureServerConnected: 等待信令连接超时（${SERVER_CONNECT_TIMEOUT_MS}ms）")
            callback(false)
        }
        val connectedListener = object : RemoteTransferEventListener() {
            override fun onServerConnected() {
                if (settled) return
                settled = true
                mainHandler.removeCallbacks(timeoutRunnable)
                rt.removeListener(this)
                TransferLog.i(TAG, "ensureServerConnected: 信令已连接")
                callback(true)
            }
        }
        listener = connectedListener
        rt.addListener(connectedListener)
        // The reconnect is triggered only after the listener is registered, so an
        // onServerConnected that arrives quickly is still seen.
        rt.reconnectSignaling("home_scan_entry")
        mainHandler.postDelayed(timeoutRunnable, SERVER_CONNECT_TIMEOUT_MS)
    }


    /**
     * 熔断守护：进程启动时检测上次是否被杀（alive 残留），并装上全局 Activity 回退钩子。
     */
    @Synchronized
    private fun installRecoveryAndKilledDetection(application: Application) {
        val sp = application.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE)

        // 1. 检测上次进程是否被非正常销毁（冷启时 alive=true 残留）
        val wasAlive = sp.getBoolean(SP_KEY_ALIVE, false)
        // Stored so the recovery handler's log can report whether this process follows a kill.
        wasKilledLastTime = wasAlive
        TransferLog.w(TAG, "🩺 wasKilledLastTime=$wasKilledLastTime")
        if (wasKilledLastTime) {
            // A killed previous process drops any in-memory SDK state and bumps the generation
            // before the alive flag is written again.
            resetSdkState()
        }
        // 标记本进程存活
        sp.edit().putBoolean(SP_KEY_ALIVE, true).apply()

        // 2. 退出清理：最后一个 Activity 离开前端时清 alive 标记
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Counts Activities that are started and not yet stopped. For example: A starts (0→1,
            // writes true), B starts (1→2), A stops (2→1), B stops (1→0, writes false).
            private var startedCount = 0

            override fun onActivityStarted(activity: Activity) {
                // The post-increment compares the old value, so alive is written only when the
                // count was zero or below.
                if (startedCount++ <= 0) {
                    try {
                        application.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE)
                            .edit().putBoolean(SP_KEY_ALIVE, true).apply()
                    } catch (th: Throwable) {
                        TransferLog.w(TAG, "设置 alive 标记失败: ${th.message}")
                    }
                }
            }
            override fun onActivityStopped(activity: Activity) {
                // The pre-decrement compares the new value, so the flag clears when the last
                // started Activity stops.
                if (--startedCount <= 0) {
                    try {
                        application.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE)
                            .edit().putBoolean(SP_KEY_ALIVE, false).apply()
                    } catch (th: Throwable) {
                        TransferLog.w(TAG, "清 alive 标记失败: ${th.message}")
                    }
                }
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityDestroyed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })

        // 3. 全局回退钩子：在新任务栈中重新拉起宿主主页
        RemoteTransferImpl.setRecoveryHandler { srcActivity: Activity ->
            TransferLog.w(TAG, "🛟 RecoveryHandler 触发，srcActivity=${srcActivity.javaClass.simpleName}, wasKilled=$wasKilledLastTime, sdkReady=${isSdkReady()}")
            try {
                val homeClz = homeActivityClass
                if (homeClz != null) {
                    val intent = Intent(srcActivity, homeClz)
                    // NEW_TASK together with CLEAR_TASK starts the home page as the root of a
                    // fresh task and drops the existing back stack.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    srcActivity.startActivity(intent)
                } else {
                    TransferLog.w(TAG, "RecoveryHandler: 未注入 homeActivityClass，仅 finish 源页面不跳转")
                }
            } catch (th: Throwable) {
                TransferLog.e(TAG, "RecoveryHandler 跳转 Host 失败: ${th.message}", th)
            }
            // The hook returns true whether or not the home page was started, including when
            // startActivity threw.
            true
        }
    }

    /** 状态机为 READY 且 [RemoteTransferImpl] 已初始化时视为 SDK 可用。*/
    @JvmStatic
    fun isSdkReady(): Boolean {
        // Both conditions are needed: the state machine can report READY while RemoteTransferImpl
        // itself reports that it is not initialised.
        return sdkState == SdkState.READY && RemoteTransferImpl.isInit()
    }

    private val accountLoggedOutListeners = mutableListOf<Runnable>()

    @JvmStatic
    fun removeAccountLoggedOutListener(listener: Runnable) {
        synchronized(accountLoggedOutListeners) {
            accountLoggedOutListeners.remove(listener)
        }
    }

    private fun notifyAccountLoggedOutListeners() {
        // Listeners are copied under the lock, so a listener may remove itself while the copy is
        // being run.
        val listeners = synchronized(accountLoggedOutListeners) { accountLoggedOutListeners.toList() }
        if (listeners.isEmpty()) {
            TransferLog.d(TAG, "notifyAccountLoggedOutListeners: 无监听者")
            return
        }
        // A single post runs every listener in order. An exception from one is logged and the
        // remaining listeners still run.
        mainHandler.post {
            listeners.forEach { listener ->
                try {
                    listener.run()
                } catch (th: Throwable) {
                    TransferLog.e(TAG, "accountLoggedOutListener 异常: ${th.message}", th)
                }
            }
        }
    }

    @JvmStatic
    fun onAccountSessionChanged(context: Context) {
        // Teardown always runs first. Without a bridge, or when no user is logged in, the session
        // is left torn down.
        onLogout()
        val bridge = try {
            requireHostBridge()
        } catch (th: Throwable) {
            TransferLog.w(TAG, "onAccountSessionChanged: HostBridge 不可用，跳过重建: ${th.message}")
            return
        }
        if (!bridge.isLoggedIn) {
            TransferLog.i(TAG, "onAccountSessionChanged: 当前未登录，完成 teardown")
            return
        }
        // Only the application context is passed into the async chain, so no Activity is held
        // until the bootstrap finishes.
        val appContext = context.applicationContext
        TransferLog.i(TAG, "onAccountSessionChanged: 为新账号重新 bootstrap 传输 SDK")
        ensureSdkReady(appContext) { success ->
            if (success) {
                startHeadlessAutoBackup(appContext)
            }
        }
    }

    /**
     * 登出清理：停止无界面自动备份，清空绑定设备缓存与 [ConfigManager]，
     * 以 `null` 重新初始化 [RemoteTransferImpl]，随后把 [sdkState] 重置为 IDLE
     * 并通知账号登出监听器。之后的传输入口会经 [ensureSdkReady] 重新走 bootstrap。
     */
    @JvmStatic
    fun onLogout() {
        TransferLog.w(TAG, "onLogout: 开始清理传输 SDK")

        // 停止无界面自动备份编排
        try {
            HeadlessAutoBackupController.stop()
        } catch (ex: Exception) {
            TransferLog.w(TAG, "onLogout: HeadlessAutoBackupController.stop 异常: ${ex.message}")
        }

        // Without a bridge, the cache clearing and the null re-init are skipped, but the state is
        // still reset and the listeners are still notified.
        val bridgeApp = try { requireHostBridge().getApplication() } catch (ex: Exception) {
            TransferLog.w(TAG, "onLogout: HostBridge 不可用: ${ex.message}")
            null
        }
        if (bridgeApp != null) {
            try {
                BindedDeviceCache(bridgeApp).clear()
                ConfigManager.getInstance().resetAll()
                TransferLog.i(TAG, "onLogout: 已清空 BindedDeviceCache 与 ConfigManager")
            } catch (ex: Exception) {
                TransferLog.w(TAG, "onLogout: 清空绑定缓存失败: ${ex.message}")
            }
            try {
                RemoteTransferImpl.init(bridgeApp, null)
            } catch (ex: Exception) {
                TransferLog.w(TAG, "onLogout: RemoteTransferImpl.init(null) 异常: ${ex.message}")
            }
        }
        // The reset comes after the re-init, so any caller still queued for the old bootstrap is
        // answered false.
        resetSdkState()
        notifyAccountLoggedOutListeners()

        TransferLog.w(TAG, "onLogout: 传输 SDK 清理完成")
    }

    /**
     * 重置 SDK 状态机（登出 / 切换账号等场景使用）。
     */
    @JvmStatic
    fun resetSdkState() {
        val callbacks: List<(Boolean) -> Unit>
        synchronized(this) {
            sdkState = SdkState.IDLE
            // Bumping the generation makes BootstrapDoneCallback ignore the result of the
            // bootstrap that is currently in flight.
            bootstrapGeneration++
            // Queued callbacks are answered with false here; the in-flight bootstrap they were
            // waiting on no longer answers them.
            callbacks = pendingCallbacks.toList()
            pendingCallbacks.clear()
        }
        TransferLog.i(TAG, "resetSdkState: SDK 状态机已重置为 IDLE")
        if (callbacks.isNotEmpty()) {
            postCallbacks(callbacks, false)
        }
    }

    /**
     * Every callback receives the same result. An exception in one is logged and does not stop the
     * rest.
     */
    private fun postCallbacks(callbacks: List<(Boolean) -> Unit>, success: Boolean) {
        mainHandler.post {
            callbacks.forEach { cb ->
                try {
                    cb(success)
                } catch (th: Throwable) {
                    TransferLog.e(TAG, "ensureSdkReady callback 异常: ${th.message}", th)
                }
            }
        }
    }

    /**
     * 注入宿主主页 Activity，供 RecoveryHandler 跳转使用。
     */
    @JvmStatic
    fun setHomeActivity(clazz: Class<out Activity>) {
        homeActivityClass = clazz
        TransferLog.i(TAG, "setHomeActivity: ${clazz.simpleName}")
    }

    /**
     * 注入宿主桥接：把宿主前后台状态提供给 [RemoteTransferImpl]，
     * 并安装被杀检测与全局回退钩子。
     */
    @JvmStatic
    fun setHostBridge(bridge: TransferHostBridge) {
        hostBridge = bridge
        RemoteTransferImpl.setAppBackgroundProvider { bridge.isAppInBackground() }
        // Each call registers a new lifecycle callback and replaces the recovery handler, and it
        // reads and rewrites the alive flag.
        installRecoveryAndKilledDetection(bridge.getApplication())
    }

    @JvmStatic
    fun setPermissionRequester(requester: ((Array<String>, (Boolean) -> Unit) -> Unit)?) {
        permissionRequester = requester
        try {
            // When getMe() returns null, only the field is updated.
            RemoteTransferImpl.getMe()?.updatePermissionRequester(requester)
        } catch (th: Throwable) {
            TransferLog.w(TAG, "setPermissionRequester: 同步更新 configInfo 失败: ${th.message}")
        }
    }

    @JvmStatic
    fun requireHostBridge(): TransferHostBridge {
        // checkNotNull throws IllegalStateException with this message while setHostBridge has not
        // been called.
        return checkNotNull(hostBridge) {
            "TransferEntry.setHostBridge() 必须在传输功能使用前调用一次"
        }
    }

    /**
     * 打开传输扫码页面。
     *
     * 先确保 SDK 就绪、信令已连接，再交由宿主拉起内嵌的扫码页。
     *
     * @param activity            当前 Activity
     * @param openEmbeddedScanner 由宿主提供：所有前置条件满足后回调此处拉起内嵌扫码页
     */
    @JvmStatic
    fun openScannerPage(activity: Activity, openEmbeddedScanner: Runnable) {
        // The bridge is checked first, so a missing bridge throws even when the Activity is
        // already finishing.
        val bridge = requireHostBridge()
        if (activity.isFinishing || activity.isDestroyed) {
            TransferLog.w(TAG, "openScannerPage: activity 不可用，忽略")
            return
        }
        // 连点防护
        if (openingScannerPage) {
            TransferLog.d(TAG, "openScannerPage: 已有进行中的请求，忽略连点")
            return
        }

        ScannerPreparer.prepare(bridge, activity)
        openingScannerPage = true

        TransferLog.i(TAG, "openScannerPage: 开始 ensureSdkReady")
        ensureSdkReady(activity) { success ->
            if (activity.isFinishing || activity.isDestroyed) {
                // The flag must be cleared here too, or later taps would stay blocked.
                openingScannerPage = false
                TransferLog.w(TAG, "openScannerPage: ensureSdkReady 回调时 activity 已销毁")
                return@ensureSdkReady
            }

            if (!success) {
                openingScannerPage = false
                TransferLog.w(TAG, "openScannerPage: SDK 初始化失败")
                Toast.makeText(activity, "传输服务初始化失败，请稍后重试", Toast.LENGTH_SHORT).show()
                return@ensureSdkReady
            }

            ensureServerConnected(activity) { connected ->
                openingScannerPage = false
                if (activity.isFinishing || activity.isDestroyed) {
                    TransferLog.w(TAG, "openScannerPage: 等待信令时 activity 已销毁")
                    return@ensureServerConnected
                }
                if (!connected) {
                    TransferLog.w(TAG, "openScannerPage: 信令未连接，不进入扫码页")
                    Toast.makeText(activity, "无法连接到服务器，请检查网络后重试", Toast.LENGTH_SHORT).show()
                    return@ensureServerConnected
                }
                TransferLog.i(TAG, "openScannerPage: SDK 就绪且信令已连接，交由宿主直达扫码")
                try {
                    // The host runnable runs only after the SDK is ready and signaling is
                    // connected. Failures from it are caught and shown as a toast.
                    openEmbeddedScanner.run()
                } catch (th: Throwable) {
                    TransferLog.e(TAG, "openScannerPage: 宿主打开扫码失败: ${th.message}", th)
                    Toast.makeText(activity, "打开扫码页失败，请稍后重试", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 启动无界面自动备份编排。
     *
     * @param context Context
     */
    @JvmStatic
    fun startHeadlessAutoBackup(context: Context) {
        TransferLog.i(TAG, "startHeadlessAutoBackup: 拉起无界面自动备份编排")
        // Also started from onAccountSessionChanged once a bootstrap for the new account succeeds.
        HeadlessAutoBackupController.start(context)
    }

    /**
     * A public Intent extra key that lives on this object for the host to use.
     */
    const val EXTRA_AUTO_OPEN_SCANNER = "extra_auto_open_scanner"
}
