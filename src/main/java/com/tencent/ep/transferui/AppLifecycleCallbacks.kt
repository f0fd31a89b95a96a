/*
 * Keeps RemoteTransferImpl's view of the UI up to date by writing two of its fields from the
 * activity callbacks. topResumedActivityRef holds the resumed activity. It is set on resume and
 * cleared on pause or destroy only when it still points at that activity. startedActivityCount
 * goes up on start and down on stop. The 0→1 change marks the return to the foreground and the
 * drop to 0 marks the background; PromptWriteAccessForSendTask reads this count to decide whether
 * it may show a dialog.
 */
package com.tencent.ep.transferui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * 全局 Activity 生命周期监听：记录当前前台 Activity，并统计已启动的 Activity 数以判断进程前后台。
 */
class AppLifecycleCallbacks(
    val impl: RemoteTransferImpl,
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        // A weak reference does not keep a finished Activity in memory; readers must handle get()
        // returning null.
        impl.topResumedActivityRef = WeakReference(activity)
        // 在当前可见的 Activity 上派发挂起的数据备份保活引导
        try {
            // The flush runs on every resume, not only on a return to the foreground, so a pending
            // guide is shown on whichever activity becomes visible next.
            com.tencent.ep.transferui.main.DataBackupView.tryFlushPendingKeepAliveGuideOn(
                activity,
            )
        } catch (t: Throwable) {
            com.tencent.ep.transfer.log.TransferLog.w(
                "RemoteTransferImpl",
                "tryFlushPendingKeepAliveGuideOn failed: ${t.message}",
            )
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // 仅当仍然指向自身时清空；避免 A→B 切换时把已经更新好的引用误清掉
        val ref = impl.topResumedActivityRef
        if (ref?.get() === activity) {
            impl.topResumedActivityRef = null
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // The old value is read before the increment. For example, a count of 0 becomes 1 and the
        // foreground work runs; a second activity taking it from 1 to 2 triggers nothing.
        val wasBackground = impl.startedActivityCount == 0
        impl.startedActivityCount++
        if (wasBackground) {
            com.tencent.ep.transfer.log.TransferLog.d(
                "RemoteTransferImpl",
                "🌅 [app-foreground] 进程回到前台，触发自动重连扫描 + 媒体补扫",
            )
            // 0 → 1：通知媒体备份 manager 进程回到前台。
            try {
                // This call runs at once on the callback thread, before the foreground runnable is
                // posted. If it throws, the error is only logged and the post still happens.
                com.tencent.ep.transferui.media.MediaBackupManager.onAppEnteredForeground()
            } catch (t: Throwable) {
                com.tencent.ep.transfer.log.TransferLog.w(
                    "RemoteTransferImpl",
                    "onAppEnteredForeground tracking failed: ${t.message}",
                )
            }
            // 在 autoReconnectHandler 上执行本地 IP 变更检测、自动重连扫描、前台事件通知与挂起的权限引导。
            impl.autoReconnectHandler.post(AppForegroundRunnable(this))
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The guard keeps the count at 0 or above when a stop has no matching start.
        if (impl.startedActivityCount > 0) {
            impl.startedActivityCount--
        }
        // The check comes after the decrement, so 1 → 0 reports the background. A stop that
        // arrives while the count is already 0 also passes this check and reports it again.
        if (impl.startedActivityCount == 0) {
            com.tencent.ep.transfer.log.TransferLog.d(
                "RemoteTransferImpl",
                "🌙 [app-background] 进程进入后台",
            )
            // 1 → 0：通知媒体备份 manager 进程进入后台。
            try {
                com.tencent.ep.transferui.media.MediaBackupManager.onAppEnteredBackground()
            } catch (t: Throwable) {
                com.tencent.ep.transfer.log.TransferLog.w(
                    "RemoteTransferImpl",
                    "onAppEnteredBackground funnel failed: ${t.message}",
                )
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // 不处理
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // 不处理
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Activity 销毁时清空仍指向它的引用
        val ref = impl.topResumedActivityRef
        if (ref?.get() === activity) {
            impl.topResumedActivityRef = null
        }
    }
}
