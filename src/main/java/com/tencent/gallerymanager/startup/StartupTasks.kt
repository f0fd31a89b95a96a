/*
 * Registers a fixed list of startup initialization tasks with InitManager when run is called. Each
 * TaskItem gets a name, an id from the shared IdGenerator, a boolean flag, optional Condition
 * objects and an action lambda that calls one of the private helpers below. Most tasks are gated
 * on isMainProcess(application), while the EventBus task is gated on Conditions.isExcluded().
 * Several helpers use PrefStore flags or stored values so their work happens once per install and
 * later launches reuse the result.
 */
package com.tencent.gallerymanager.startup

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import android.os.StrictMode
import com.tencent.gallerymanager.cloud.cache.CloudImageDownloader
import com.tencent.gallerymanager.cloud.cache.CloudImageLoader
import com.tencent.gallerymanager.cloud.cache.RecycleImageDownloader
import com.tencent.gallerymanager.cloud.cache.ShareSpaceLoader
import com.tencent.gallerymanager.cloud.cache.TransferStationLoader
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager
import com.tencent.gallerymanager.glide.cache.GlideRequestHelper
import com.tencent.gallerymanager.net.NetworkStateCallback
import com.tencent.gallerymanager.permission.PermissionManager
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.prefs.StoragePaths
import com.tencent.gallerymanager.prefs.VersionStateHelper
import com.tencent.gallerymanager.appinfo.AppInfoProvider
import com.tencent.gallerymanager.settings.impl.SettingsManager
import com.tencent.gallerymanager.condition.Conditions
import com.tencent.gallerymanager.condition.isMainProcess
import com.tencent.gallerymanager.condition.isProcessNamed
import com.tencent.gallerymanager.starter.task.Condition
import com.tencent.gallerymanager.starter.task.IdGenerator
import com.tencent.gallerymanager.starter.task.InitManager
import com.tencent.gallerymanager.starter.task.TaskItem
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.splash.SplashAdHelper
import com.tencent.gallerymanager.ui.main.splash.ad.SplashAdManager
import com.tencent.gallerymanager.util.AppVersionUtil
import com.tencent.gallerymanager.util.DiagnosticReporter
import com.tencent.gallerymanager.util.UiUtils
import com.tencent.push.PushManager
import com.tencent.push.PushManager2
import com.tencent.push.abtest.AbTestTrigger
import com.tencent.push.notification.PushReceiver
import app.push.init.PushServiceInitializer
import app.push.base.PushConfig
import app.push.base.PushErrorHandler
import app.storage.FileLogger
import org.greenrobot.eventbus.EventBus

/**
 * 启动期业务任务：在 [run] 中向 [InitManager] 注册各个初始化任务。
 */
class StartupTasks(private val application: Application) : Runnable {

    override fun run() {
        // The diagnostic entry is written before any task is registered, so the log shows that run
        // was reached even if a registration throws.
        DiagnosticReporter.getInstance().addLog("BusinessTask.run")
        // Every task id comes from this one generator in registration order, so reordering the
        // blocks below changes which id each task receives.
        val idGenerator = IdGenerator.INSTANCE

        // EventBusTask
        val eventBusTask = TaskItem("EventBus", idGenerator.nextMediumId(), true)
        // Unlike most tasks below, no main-process condition is added here; only EventBusCondition
        // gates this task.
        eventBusTask.addCondition(EventBusCondition())
        eventBusTask.setAction {
            // 通过反射让 EventBus 抛出订阅者异常
            try {
                val eventBus = EventBus.getDefault()
                // Reflection sets the private throwSubscriberException flag on the default
                // instance; any Throwable, such as a missing field, is caught so the task still
                // completes with EventBus left unchanged.
                val field = eventBus.javaClass.getDeclaredField("throwSubscriberException")
                field.isAccessible = true
                field.setBoolean(eventBus, true)
            } catch (e: Throwable) {
            }
        }
        InitManager.register(eventBusTask)

        // 网络监听
        val networkTask = TaskItem("网络监听", idGenerator.nextMediumId(), true)
        // No condition is added, so this task is not limited to the main process.
        networkTask.setAction { registerNetworkCallback() }
        InitManager.register(networkTask)

        // Log 配置
        val logTask = TaskItem("Log 配置", idGenerator.nextMediumId(), true)
        logTask.setAction { initSdkConfig() }
        InitManager.register(logTask)

        // 初始化时候写入一些 SP 配置
        val taskPutSpValue = TaskItem("初始化时候写入一些 SP 配置", idGenerator.nextMediumId(), true)
        // The anonymous Condition limits the version check to the main process.
        taskPutSpValue.addCondition(
            object : Condition {
                override fun isMet(): Boolean = isMainProcess(application)
            }
        )
        taskPutSpValue.setAction { VersionStateHelper.checkVersion() }
        InitManager.register(taskPutSpValue)

        // DMC
        val dmcTask = TaskItem("dmc", idGenerator.nextMediumId(), false)
        dmcTask.addCondition(
            object : Condition {
                override fun isMet(): Boolean = isMainProcess(application)
            }
        )
        dmcTask.setAction { initTimestamp() }
        InitManager.register(dmcTask)

        // 太极
        val taijiTask = TaskItem("太极", idGenerator.nextMediumId(), true)
        taijiTask.addCondition(
            object : Condition {
                override fun isMet(): Boolean = isMainProcess(application)
            }
        )
        // The cast to Application throws ClassCastException if applicationContext is of another
        // type.
        taijiTask.setAction { PermissionManager.init(AppInfoProvider.getContext(application).applicationContext as Application) }
        // The diagnostic entry is written during registration, not when the task's action runs.
        DiagnosticReporter.getInstance().addLog("addInitTask.taiji")
        InitManager.register(taijiTask)

        // 垃圾回收器
        val gcTask = TaskItem("垃圾回收器", idGenerator.nextMediumId(), false)
        gcTask.addCondition(
            object : Condition {
                // Both checks must pass; && short-circuits, so Conditions.isPermitted() is not
                // called outside the main process.
                override fun isMet(): Boolean = isMainProcess(application) && Conditions.isPermitted()
            }
        )
        gcTask.setAction { syncRecycleData2() }
        InitManager.register(gcTask)

        // Push
        val pushTask = TaskItem("Push", idGenerator.nextMediumId(), true, object : Condition {
            override fun isMet(): Boolean = isMainProcess(application)
        })
        pushTask.setAction { initPushService2() }
        InitManager.register(pushTask)

        // 执行清除数据库任务
        val clearDBTask = TaskItem("clearDBTask", idGenerator.nextMediumId(), true, object : Condition {
            override fun isMet(): Boolean = isMainProcess(application)
        })
        clearDBTask.setAction { clearDB2Error960() }
        InitManager.register(clearDBTask)

        // 钱途
        val moneyTask = TaskItem("钱途", idGenerator.nextMediumId(), true, object : Condition {
            override fun isMet(): Boolean = isMainProcess(application)
        })
        moneyTask.setAction {
            SplashAdManager.initAdSdk()
            SplashAdHelper.initAd(application)
        }
        InitManager.register(moneyTask)
    }

    /** 注册网络状态监听 */
    private fun registerNetworkCallback() {
        // The SDK level is read once and used by both the callback branch and the StrictMode
        // branch.
        val sdkVersion = Build.VERSION.SDK_INT
        // The callback is registered only on API 21 and above; if the system service is missing or
        // is not a ConnectivityManager, the safe cast yields null and registration is skipped.
        if (UiUtils.isSdkAbove(Build.VERSION_CODES.LOLLIPOP)) {
            val networkCallback = NetworkStateCallback(application)
            val request = NetworkRequest.Builder().build()
            val cm = application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (cm != null) {
                // API 24 and above follow the system default network; older levels use a
                // NetworkRequest built with the builder's default settings.
                if (sdkVersion >= Build.VERSION_CODES.N) {
                    cm.registerDefaultNetworkCallback(networkCallback)
                } else {
                    cm.registerNetworkCallback(request, networkCallback)
                }
            }
        }
        if (sdkVersion >= Build.VERSION_CODES.N) {
            // On API 24 and above, the VM policy is replaced with one that has no detections or
            // penalties set, independent of whether the callback was registered.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        }
    }

    /** EventBus 任务的执行条件 */
    class EventBusCondition : Condition {
        /**
         * The same Conditions.isExcluded() check also turns off the custom server in
         * initSdkConfig.
         */
        override fun isMet(): Boolean = Conditions.isExcluded()
    }

    /** 初始化 Glide 使用的时间戳 */
    private fun initTimestamp() {
        // A stored value of 0L means no value exists yet. On first launch the current millis are
        // saved; later launches read that saved value, so setDmcKey receives the same key every
        // time.
        var timestamp = PrefStore.getInstance().getLong("T_S_DM_Y", 0L)
        if (timestamp == 0L) {
            timestamp = System.currentTimeMillis()
            PrefStore.getInstance().putLong("T_S_DM_Y", timestamp)
        }
        try {
            // An exception from setDmcKey is printed and swallowed so the task finishes.
            GlideRequestHelper.setDmcKey(timestamp)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 日志与服务器相关配置 */
    private fun initSdkConfig() {
        // Logging is configured with debug and file output off and encryption on, writing under
        // the path from StoragePaths.
        FileLogger.setLogPath(StoragePaths.getLogFilePath())
        FileLogger.setDebugEnabled(false)
        FileLogger.setFileEnabled(false)
        FileLogger.setEncryptEnabled(true)
        // 满足任一条件时关闭自定义服务器
        if (Conditions.isExcluded() || Conditions.isLowPowerMode()) {
            SettingsManager.getInstance().setIsUseCustomServer(false)
        }
    }

    /** 初始化 Push 服务 */
    private fun initPushService2() {
        // The receiver, error handler and build number must all be set before build() produces the
        // immutable config.
        val pushConfigBuilder = PushConfig.PushConfigBuilder()
        pushConfigBuilder.setReceiver(PushReceiver)
        pushConfigBuilder.setErrorHandler(PushExceptionHandler())

        val buildNo = AppVersionUtil.getBuildNumber()
        pushConfigBuilder.setBuildNo(buildNo)

        val pushConfig = pushConfigBuilder.build()

        try {
            // A failure here is printed, but PushManager2.init, handler registration and
            // AbTestTrigger still run afterwards.
            PushServiceInitializer.initialize(application, pushConfig)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        PushManager2.init(AppInfoProvider.getContext(application))
        PushManager.INSTANCE.registerHandlers()
        AbTestTrigger.trigger()
    }

    /** Push 异常处理器 */
    class PushExceptionHandler : PushErrorHandler() {
        /**
         * Exceptions reported to this handler are dropped, and isEnabled always returns true.
         */
        override fun onException(throwable: Throwable) {
            // 忽略异常
        }

        override fun isEnabled(): Boolean {
            return true
        }
    }

    /**
     * 仅首次执行时同步回收站数据
     */
    private fun syncRecycleData2() {
        // The flag defaults to true, meaning first run. It is written false before the sync call,
        // so if the sync throws, it is not retried on the next launch.
        if (PrefStore.getInstance().getBoolean("C_RECSF_F", true)) {
            PrefStore.getInstance().putBoolean("C_RECSF_F", false)
            RecycleDataManager.getInstance().syncRecycleData2()
        }
    }

    /**
     * 清除 960 版本的错误数据（仅执行一次）
     */
    private fun clearDB2Error960() {
        // The one-shot flag is cleared whatever the version is, so this check runs once per
        // install even when neither version is 960.
        if (PrefStore.getInstance().getBoolean("I_D_C_N_C_960", true)) {
            PrefStore.getInstance().putBoolean("I_D_C_N_C_960", false)
            val versionCode = AppVersionUtil.getVersionCode(application)
            val saveVersioncode = VersionStateHelper.getLastVersionCode()
            // Either the running or the previously saved version code may match. For example,
            // saved 960 with a later running version still triggers the clear.
            if (versionCode == 960 || saveVersioncode == 960) {
                if (AccountInfoManager.getInstance().isLoggedIn()) {
                    val phoneNum = AccountInfoManager.getInstance().getLoginAccount()
                    // Each of the five loaders is built with a null argument and clears its update
                    // time for the logged-in account only.
                    CloudImageLoader(null).clearUpdateTime(phoneNum)
                    CloudImageDownloader(null).clearUpdateTime(phoneNum)
                    RecycleImageDownloader(null).clearUpdateTime(phoneNum)
                    TransferStationLoader(null).clearUpdateTime(phoneNum)
                    ShareSpaceLoader(null).clearUpdateTime(phoneNum)
                }
            }
        }
    }
}
