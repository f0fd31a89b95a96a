/*
 * Runs the work for the process coming back to the foreground, using the RemoteTransferImpl held
 * by callbacks. AppLifecycleCallbacks posts it to impl.autoReconnectHandler when its
 * started-activity count goes from 0 to 1. It runs four steps in order: it checks for a local IP
 * change and reconnects, starts an auto-connect scan, tells the event listeners, then shows any
 * write-permission prompt held back while in the background. Each step has its own catch, so a
 * failing step logs a warning and the later steps still run.
 */
package com.tencent.ep.transferui

        internal class AppForegroundRunnable(
        val callbacks: AppLifecycleCallbacks,
) : Runnable {
    override fun run() = with(callbacks) {
        // The terminated flag is read once, before any step, so an instance already shut down does
        // no reconnect work.
        if (impl.terminated.get()) return@with
        try {
            impl.checkLocalIpChangeAndReconnect("app_foreground")
        } catch (t: Throwable) {
            com.tencent.ep.transfer.log.TransferLog.w(
                "RemoteTransferImpl",
                "app_foreground checkLocalIpChange failed: ${t.message}",
            )
        }
        try {
            impl.triggerAutoConnectScan("app_foreground")
        } catch (t: Throwable) {
            com.tencent.ep.transfer.log.TransferLog.w(
                "RemoteTransferImpl",
                "app_foreground triggerAutoConnectScan failed: ${t.message}",
            )
        }
        try {
            // 在监听器快照上逐个通知进程回到前台
            val listenersSnapshot = synchronized(impl.eventListeners) {
                // The list is copied while holding its lock, and the loop then runs on the copy
                // without the lock.
                impl.eventListeners.toList()
            }
            for (listener in listenersSnapshot) {
                // The per-listener catch lets one throwing listener be skipped without stopping
                // the rest. It catches only Exception; an Error goes to the outer catch and ends
                // notification for the listeners left.
                try {
                    listener.onAppForeground()
                } catch (e: Exception) {
                    com.tencent.ep.transfer.log.TransferLog.e(
                        "RemoteTransferImpl",
                        "通知监听器时发生异常: ${e.message}",
                        e,
                    )
                }
            }
        } catch (t: Throwable) {
            com.tencent.ep.transfer.log.TransferLog.w(
                "RemoteTransferImpl",
                "app_foreground notifyListeners failed: ${t.message}",
            )
        }
        try {
            // 补发进程在后台期间挂起的发送写权限引导（见 promptWriteAccessForSend）
            impl.flushPendingSendWritePermPrompt()
        } catch (t: Throwable) {
            com.tencent.ep.transfer.log.TransferLog.w(
                "RemoteTransferImpl",
                "app_foreground flushPendingSendWritePermPrompt failed: ${t.message}",
            )
        }
    }

    }
