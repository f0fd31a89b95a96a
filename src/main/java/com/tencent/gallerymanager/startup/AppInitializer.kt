/*
 * Registers the app's startup work as a series of TaskItem entries with InitManager, each with an
 * id taken from IdGenerator in registration order and some limited by a Condition on the current
 * process. The tasks set up preferences, the activity stack, report delegation, paths, the network
 * layer, the booster, crash reporting, the component framework and its services, profile uploads
 * and job cancellation. Crash handling has two parts: a CrashReporter callback that adds KeepAlive
 * status and the top activity name to each report, and CrashMessageHandler, which wraps the
 * previous default handler. sdkManager is the only state shared between methods: initSharkSdk sets
 * it and setUserId reads it.
 */
package com.tencent.gallerymanager.startup

import android.app.Activity
import android.app.Application
import android.app.job.JobScheduler
import android.content.Context
import android.os.Build
import android.text.TextUtils
import app.bootstrap.ModuleInitializer
import app.lib.crash.report.CrashCallback
import app.lib.crash.report.CrashConfig
import app.lib.crash.report.CrashReporter
import app.lib.debug.log.core.Logger
import app.lib.ep.base.common.AppContext
import app.framework.core.common.util.PushLogger
import app.config.ComponentManager
import app.config.ConfigOptions
import app.filter.AppModuleListener
import app.report.callback.ReportListener
import app.report.pagestay.PageInfoProvider
import app.report.pagestay.PageStayReporter
import app.lanvalio.ErrorLogger
import app.guard.LanvaLioFileStore
import app.guard.KeepAlive
import com.tencent.ep.booster.core.BoosterManager
import com.tencent.gallerymanager.ActivityStack
import com.tencent.gallerymanager.business.KingCard.BoosterHelper
import com.tencent.gallerymanager.net.http.SharkNetworkManager
import com.tencent.gallerymanager.performance.catchcrash.CrashHandler
import com.tencent.gallerymanager.prefs.ChannelManager
import com.tencent.gallerymanager.prefs.StoragePaths
import com.tencent.gallerymanager.report.BeaconReporter
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.report.log.UserInfoUploader
import com.tencent.gallerymanager.report.profile.queue.UploadQueue
import com.tencent.gallerymanager.report.profile.queue.factory.ProfileUploadFactory
import com.tencent.gallerymanager.report.profile.queue.info.ProfileInfo
import com.tencent.gallerymanager.v.statlog.StatReporter
import com.tencent.gallerymanager.security.SecurePackageManagerUtil
import com.tencent.gallerymanager.condition.Conditions
import com.tencent.gallerymanager.condition.isMainProcess
import com.tencent.gallerymanager.condition.isProcessNamed
import com.tencent.gallerymanager.starter.task.Condition
import com.tencent.gallerymanager.starter.task.IdGenerator
import com.tencent.gallerymanager.starter.task.InitManager
import com.tencent.gallerymanager.starter.task.TaskItem
import com.tencent.gallerymanager.storage.MmkvPreferences
import com.tencent.gallerymanager.ui.FakeActivity
import com.tencent.gallerymanager.util.AppVersionUtil
import com.tencent.gallerymanager.util.Base64Codec
import com.tencent.gallerymanager.util.DeviceInfo2
import com.tencent.push.PushManager2
import com.tencent.push.dispatch.PushDispatcher

/**
 * Calling run only builds and registers tasks; none of the setAction lambdas is invoked here.
 */
class AppInitializer(private val application: Application) : Runnable {

    object StringReportListener : ReportListener {
        /**
         * Passes the string list on under the same id, as the single value Base64Codec produces
         * from the whole list.
         */
        override fun reportString(id: Int, strValues: ArrayList<String>) {
            ReportFacade.addParamValues(id, Base64Codec.encode(strValues))
        }
    }

    /**
     * Keeps FakeActivity out of page-stay reporting and gives every other page the same page code.
     */
    class ExcludedActivityProvider : PageInfoProvider {
        override fun getExcludedPages(): List<String> {
            val excludePages = ArrayList<String>()
            excludePages.add(FakeActivity::class.java.name)
            return excludePages
        }

        override fun getPageCode(activity: Activity): Int {
            // Every activity gets this one constant, so reports cannot tell pages apart by code.
            return -9999
        }
    }

    /**
     * Becomes the default uncaught-exception handler in initSdkServices and delegates to whatever
     * handler was the default before it.
     */
    class CrashMessageHandler(val previousHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {

        override fun uncaughtException(thread: Thread, throwable: Throwable?) {
            // A null throwable skips both the message rewrite and the filter and goes straight to
            // the previous handler.
            if (throwable != null) {
                // Captured before the rewrite, so the filter below checks the original toString
                // and not the prefixed message.
                val targetMsg = throwable.toString()
                try {
                    // Try to modify message and pass onward.
                    val field = Throwable::class.java.getDeclaredField("detailMessage").apply {
                        isAccessible = true
                    }
                    // For a throwable with no message, this cast of null to String throws, and the
                    // catch leaves the message null.
                    val detailMessage = field.get(throwable) as String
                    val currentActivity = if (ActivityStack.getInstance() == null) {
                        null
                    } else {
                        ActivityStack.getInstance().currentActivity
                    }
                    val currentAct = "Activity_${currentActivity?.javaClass?.simpleName ?: "null"}"
                    // For example, status text S, top activity MainActivity and message "boom"
                    // become "(Pv_S;Activity_MainActivity)boom", and with no top activity the
                    // middle part is "Activity_null".
                    val newMessage = "(Pv_${KeepAlive.getStatusText()};$currentAct)$detailMessage"
                    field.set(throwable, newMessage)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                // Known system crashes are swallowed instead of being passed on.
                if (!TextUtils.isEmpty(targetMsg)
                    && !targetMsg.contains("java.util.concurrent.TimeoutException")
                    && !(targetMsg.contains("user 0 is restricted") && targetMsg.contains("SystemAlarmService"))
                    && !(targetMsg.contains("JobStatus.getUid") && targetMsg.contains("NullPointerException"))
                ) {
                    // If there was no previous handler, the throwable goes nowhere after the
                    // rewrite.
                    previousHandler?.uncaughtException(thread, throwable)
                }
            } else {
                previousHandler?.uncaughtException(thread, null)
            }
        }
    }

    /**
     * Stays null until initSharkSdk runs, which happens only in the main process.
     */
    private var sdkManager: PageStayReporter? = null

    private fun initSharkSdk() {
        sdkManager = PageStayReporter.getInstance(SecurePackageManagerUtil.getInterceptContext(application), StringReportListener)
        sdkManager?.setPageInfoProvider(ExcludedActivityProvider())
        // Set on the class rather than on sdkManager, with a cap of 10 * 60 = 600 seconds.
        PageStayReporter.setMaxDurationSeconds(10 * 60)
        // register comes last so the provider and duration cap are already in place.
        sdkManager?.register()
    }

    private fun updatePushSwitch() {
        // The network layer is initialised in every process, but only the main process fetches the
        // guid and requests push config.
        val pushProcess = isMainProcess(application)
        SharkNetworkManager.getInstance().init(SecurePackageManagerUtil.getInterceptContext(application), pushProcess)
        if (pushProcess) {
            SharkNetworkManager.getInstance().fetchGuid(null)
            PushDispatcher.getInstance().requestPushConfig()
        }
    }

    private fun initSdkServices() {
        // CrashHandler is created only when Conditions.isExcluded() is true; CrashReporter below
        // is set up either way.
        if (Conditions.isExcluded()) {
            CrashHandler.getInstance(application)
        }
        val context = SecurePackageManagerUtil.getInterceptContext(application)
        CrashReporter.setDeviceId(context, DeviceInfo2.getImei(application))
        CrashReporter.setDeviceModel(context, DeviceInfo2.getModel())
        CrashReporter.setDebugOptions(false, false)

        // init crash reporter
        val crashCallback: CrashCallback = object : CrashCallback {
            // Returns the KeepAlive status and the top activity's simple name joined by ";", such
            // as "S;MainActivity" or "S;null", with no "Activity_" prefix, unlike
            // CrashMessageHandler.
            override fun getCrashExtraMessage(
                isNativeCrash: Boolean,
                eventName: String,
                errorMsg: String,
                crashFile: String,
                crashCount: Int,
                timeNow: Long
            ): String {
                val sb = StringBuilder()
                sb.append(KeepAlive.getStatusText())
                sb.append(";")
                val currentActivity = if (ActivityStack.getInstance() == null) {
                    null
                } else {
                    ActivityStack.getInstance().currentActivity
                }
                sb.append(currentActivity?.javaClass?.simpleName ?: "null")
                return sb.toString()
            }

            override fun onCrashHandleStart(isNativeCrash: Boolean) {
                //do nothing
            }

            override fun onCrashHandleEnd(isNativeCrash: Boolean): Boolean {
                // All four checks must hold: main process, a Java (not native) crash, KeepAlive
                // enabled, and phase 1. Only then are the locked config deleted, the code logged
                // and the rollback reported.
                if (isMainProcess(application) && !isNativeCrash && KeepAlive.isEnabled() && KeepAlive.getPhase() == 1) {
                    LanvaLioFileStore.deleteLockedConfig()
                    ErrorLogger.logCode(44)
                    BeaconReporter.reportPatchRollback()
                }
                // Returns true whether or not the rollback branch ran.
                return true
            }

            override fun onCrashSaving(
                isNativeCrash: Boolean,
                eventName: String?,
                errorMsg: String?,
                crashFile: String?,
                crashCount: Int,
                timeNow: Long,
                mergedFiles: String?,
                sdCardSize: String?,
                sdCardFree: String?,
                crashExtra: String?
            ): Boolean {
                return true
            }

            override fun getCrashExtraData(
                isNativeCrash: Boolean,
                eventName: String,
                errorMsg: String,
                crashFile: String,
                crashCount: Int,
                timeNow: Long
            ): ByteArray {
                // No binary extra data is attached to reports.
                return ByteArray(0)
            }
        }
        val crashConfig = CrashConfig()
        crashConfig.setEnabled(true)
        CrashReporter.init(context, crashCallback, null, isMainProcess(application), crashConfig)
        // Records the KeepAlive status text when KeepAlive is enabled, and the literal "none"
        // otherwise.
        CrashReporter.putUserData(
            context,
            "PatchVersion:",
            if (KeepAlive.isEnabled()) KeepAlive.getStatusText() else "none"
        )
        CrashReporter.setAppVersion(context, AppVersionUtil.getFullVersionName())

        // getDir creates the tomb directory if it does not exist yet
        application.getDir("tomb", Context.MODE_PRIVATE).absolutePath
        Logger.flush()
        // Read after CrashReporter.init, so whatever handler is the default at this point becomes
        // the delegate of CrashMessageHandler.
        var defaultCrashHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(CrashMessageHandler(defaultCrashHandler))
    }

    fun setUserId(userId: String?) {
        // Null or empty ids are ignored. In a process where initSharkSdk never ran, sdkManager is
        // null and the call does nothing.
        if (!TextUtils.isEmpty(userId)) {
            sdkManager?.startPage(userId)
        }
    }


    override fun run() {
        val taskManager = IdGenerator.INSTANCE

        // Each TaskItem takes a name, the next id from IdGenerator and a flag; jobTask is the only
        // task passing false.
        val initMmkvTask = TaskItem("mmkv", taskManager.nextSmallId(), true)
        initMmkvTask.setAction {
            MmkvPreferences.init(application)
        }
        InitManager.register(initMmkvTask)

        val initActivityStackTask = TaskItem("activity 栈管理", taskManager.nextSmallId(), true)
        initActivityStackTask.setAction {
            ActivityStack.getInstance().init()
        }
        InitManager.register(initActivityStackTask)

        val initUserInfoTask = TaskItem("数据上报初始化", taskManager.nextSmallId(), true)
        initUserInfoTask.setAction {
            ReportFacade.setDelegate(UserInfoUploader())
        }
        InitManager.register(initUserInfoTask)

        val initPathTask = TaskItem("App 路径", taskManager.nextSmallId(), true)
        initPathTask.setAction {
            StoragePaths.init()
        }
        InitManager.register(initPathTask)

        val initSharkTask = TaskItem("Shark 网络", taskManager.nextSmallId(), true)
        initSharkTask.setAction {
            updatePushSwitch()
        }
        InitManager.register(initSharkTask)

        val initBoosterTask = TaskItem("王卡拉活", taskManager.nextSmallId(), true,
            object : Condition {
                override fun isMet(): Boolean {
                    // Runs in a process named "booster" or in the main process; the condition is
                    // given to the constructor.
                    return isProcessNamed(application, "booster") || isMainProcess(application)
                }
            })
        initBoosterTask.setAction {
            BoosterManager.getInstance().setDebug(false)
            BoosterManager.getInstance()
                .init(
                    SecurePackageManagerUtil.getInterceptContext(application)
                        .applicationContext as Application,
                    BoosterHelper.createBoosterCallback(
                        SecurePackageManagerUtil.getInterceptContext(
                            application
                        )
                    )
                )
        }
        InitManager.register(initBoosterTask)


        // Installs the crash wrappers. It reads ActivityStack and KeepAlive at crash time,
        // and both tolerate a missing top activity.
        val initCrashTask = TaskItem("Crash 捕捉", taskManager.nextSmallId(), true)
        initCrashTask.setAction {
            // Installs CrashMessageHandler only when this action runs, so crashes before then
            // reach the earlier default handler directly.
            initSdkServices()
        }
        InitManager.register(initCrashTask)

        val epInitTask = TaskItem("EP框架", taskManager.nextSmallId(), true)
        epInitTask.setAction {
            val context = SecurePackageManagerUtil.getInterceptContext(application)
            val configOptionsBuilder = ConfigOptions.ConfigOptionsBuilder()
            // The builder gets the build number as its name and the channel as its version.
            configOptionsBuilder.withName(AppVersionUtil.getBuildNumber().toString())
            configOptionsBuilder.withVersion(ChannelManager.getInstance().getChannel())
            configOptionsBuilder.withType(30)
            configOptionsBuilder.withEnabled(true)
            configOptionsBuilder.withDebug(false)
            ComponentManager.init(
                context.applicationContext as Application?,
                configOptionsBuilder.build()
            )
        }
        InitManager.register(epInitTask)

        val epServiceTask = TaskItem("ep服务", taskManager.nextSmallId(), true)
        // Calls ComponentManager.getService, so it relies on the ComponentManager.init done in
        // epInitTask.
        epServiceTask.setAction {
            PushLogger.setDebug(false)
            val context = SecurePackageManagerUtil.getInterceptContext(application)
            AppContext.init(context)
            ModuleInitializer.initModules(
                context,
                isMainProcess(application)
            )
            StatReporter.initReporter()
            val observer = ComponentManager.getService(AppModuleListener::class.java)
            // When no AppModuleListener service is registered, observer is null and this step is
            // skipped.
            observer?.init(context.applicationContext as Application?)

            // Outside the main process, page-stay reporting and the push league are skipped.
            // sdkManager then stays null and setUserId does nothing.
            if (!isMainProcess(application)) {
                return@setAction
            }
            // In the main process, page-stay reporting starts before the push league is
            // initialised.
            initSharkSdk()

            PushManager2.initPushLeague(SecurePackageManagerUtil.getInterceptContext(application).applicationContext as Application)
        }
        InitManager.register(epServiceTask)

        val profileTask = TaskItem("profile", taskManager.nextSmallId(), true,
            object : Condition {
                override fun isMet(): Boolean {
                    return isMainProcess(application)
                }
            })
        // Adds two items to UploadQueue each time it runs, in the main process only.
        profileTask.setAction {
            UploadQueue.getInstance().add(ProfileUploadFactory.create())
            UploadQueue.getInstance().add(ProfileInfo.create())
        }
        InitManager.register(profileTask)

        val jobTask = TaskItem("取消所有job", taskManager.nextSmallId(), false)
        // Runs only in the main process.
        jobTask.addCondition(object : Condition {
            override fun isMet(): Boolean {
                return isMainProcess(application)
            }
        })
        jobTask.setAction {
            try {
                // JobScheduler exists from API 21. The "jobscheduler" name is the value of
                // Context.JOB_SCHEDULER_SERVICE, and the safe cast skips cancelAll if the service
                // is not a JobScheduler.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    (application.getSystemService("jobscheduler") as? JobScheduler)?.cancelAll()
                }
            } catch (t: Exception) {
                // A failure here is only printed, so the task ends without rethrowing.
                t.printStackTrace()
            }
        }
        InitManager.register(jobTask)
    }
}
