/*
 * Registers the app's deferred startup tasks with InitManager at most once per process, because
 * the started flag lives in the companion object and is shared by every LowTask instance. run
 * builds seven TaskItems, takes their priorities from successive IdGenerator.nextLargeId() calls,
 * attaches an action to each and, for six of them, a condition that the current process is the
 * main one, then registers each. It does not call InitManager.startAll. runAfterDelay schedules
 * run on the main dispatcher after a delay and then invokes the caller's callback.
 */
package com.tencent.gallerymanager.startup

import android.app.Application
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.tencent.gallerymanager.AppManager
import com.tencent.gallerymanager.badge.DesktopBadgeManager
import com.tencent.gallerymanager.business.syncaccount.SyncAccountInit
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.report.BeaconReporter
import com.tencent.gallerymanager.starter.condition.getProcessName
import com.tencent.gallerymanager.starter.condition.isMainProcessForPid
import com.tencent.gallerymanager.starter.task.Condition
import com.tencent.gallerymanager.starter.task.IdGenerator
import com.tencent.gallerymanager.starter.task.InitManager
import com.tencent.gallerymanager.starter.task.TaskItem
import com.tencent.gallerymanager.appinfo.AppInfoProvider
import com.tencent.gallerymanager.survive.AliveTimeTracker
import common.foundation.platform.app.base.context.AppContextHolder
import app.colorlog.core.ColorLogger
import c.f.k.e.tinkermerge.TinkerMergeHelper
import c.f.k.e.tinkerreport.TinkerReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LowTask(private val application: Application) : Runnable {

    /**
     * Launched on GlobalScope, so the delay is not tied to any component's lifetime. If run has
     * already happened, run returns at once and the callback still fires after the delay.
     */
    fun runAfterDelay(delayTime: Long, callback: () -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            delay(delayTime)
            this@LowTask.run()
            callback.invoke()
        }
    }

    override fun run() {
        // Setting the flag before any registration means a second call never re-registers. This
        // matters because InitManager.register throws when a priority repeats.
        if (started) return
        started = true

        IdGenerator.INSTANCE.let { gen ->

            //----------------------------------------------------- log初始化 根据不同进程的名称 -----------------------------------------------------
            TaskItem("Log 初始化", gen.nextLargeId(), true).apply {
                //执行action
                setAction {
                    // This task has no condition, so it is registered in every process. The main
                    // process initialises the logger with "main", and any other process uses its
                    // own process name.
                    if (AppManager.getInstance().application.isMainProcessForPid()) {
                        ColorLogger.init("main")
                    } else {
                        ColorLogger.init(AppManager.getInstance().application.getProcessName())
                    }
                }
                // register calls isMet() immediately, so anything that affects the task's
                // conditions must already be set before this call inside apply.
                InitManager.register(this)
            }


            //----------------------------------------------------- Glide 图片加载 -----------------------------------------------------
            TaskItem("Glide", gen.nextLargeId(), true).apply {
                //执行前置判断
                addCondition(object : Condition {
                    override fun isMet(): Boolean {
                        // Glide's memory category is raised only in the main process; other
                        // processes skip this task entirely.
                        return AppManager.getInstance().application.isMainProcessForPid()
                    }
                })
                //执行action
                setAction { Glide.get(AppInfoProvider.getContext(application)).setMemoryCategory(MemoryCategory.HIGH) }
                InitManager.register(this)
            }

            //----------------------------------------------------- 初始化同步帐号 -----------------------------------------------------
            TaskItem("同步账户", gen.nextLargeId(), true).apply {
                //执行前置判断
                addCondition(object : Condition {
                    override fun isMet(): Boolean {
                        return AppManager.getInstance().application.isMainProcessForPid()
                    }
                })
                //执行action
                setAction { SyncAccountInit.init(AppContextHolder.appContext) }
                // Priorities come from nextLargeId(), so register throws if two tasks of the same
                // thread kind ever get an equal value.
                InitManager.register(this)
            }

            //----------------------------------------------------- tinker初始化 -----------------------------------------------------
            TaskItem("tinker report", gen.nextLargeId(), false).apply {
                //执行前置判断
                addCondition(object : Condition {
                    override fun isMet(): Boolean {
                        return AppManager.getInstance().application.isMainProcessForPid()
                    }
                })
                //执行action
                setAction {
                    // Resumes the merge first, then handles the two flags independently, so one
                    // start can report both 12 and 13. Each flag is cleared after its report, so
                    // the next start does not report it again.
                    TinkerMergeHelper.resumeMerge()
                    // A missing key reads as false, so nothing is reported until the flag has been
                    // written as true.
                    if (PrefStore.getInstance().getBoolean("TIN_N_V_M", false)) {
                        TinkerReporter.reportVersion(12)
                        PrefStore.getInstance().putBooleanValue("TIN_N_V_M", false)
                    }
                    if (PrefStore.getInstance().getBoolean("TIN_N_V_L", false)) {
                        TinkerReporter.reportVersion(13)
                        PrefStore.getInstance().putBooleanValue("TIN_N_V_L", false)
                    }
                }
                InitManager.register(this)
            }

            //----------------------------------------------------- 日志上报组件 -----------------------------------------------------
            TaskItem("上报数据", gen.nextLargeId(), false, object : Condition {
                override fun isMet(): Boolean {
                    // This condition is passed to the constructor rather than through
                    // addCondition, and it checks application instead of AppManager's application.
                    return application.isMainProcessForPid()
                }
            }).apply {
                // Like the other conditions, this one is evaluated when register runs, not when
                // the action later executes.
                setAction { BeaconReporter.initBeacon(AppInfoProvider.getContext(application)) }
                InitManager.register(this)
            }

            //----------------------------------------------------- 桌面角标 -----------------------------------------------------
            TaskItem("badgeCheck", gen.nextLargeId(), true, object : Condition {
                override fun isMet(): Boolean {
                    return application.isMainProcessForPid()
                }
            }).apply {
                // Registered only when the application passed to this LowTask is the main process.
                setAction { DesktopBadgeManager.getInstance().checkBadge() }
                InitManager.register(this)
            }

            //----------------------------------------------------- 存活时间统计 -----------------------------------------------------
            TaskItem("SurviveCheckTask", gen.nextLargeId(), true, object : Condition {
                override fun isMet(): Boolean {
                    return application.isMainProcessForPid()
                }
            }).apply {
                //执行action
                setAction {
                    // Starts the worker only in the main process, guarded by the condition above.
                    AliveTimeTracker.getInstance().startWorker()
                }
                InitManager.register(this)
            }
        }
    }
    
    companion object {
        @Volatile
        private var started = false
    }
}
