/*
 * Decides how to ask for storage write access for a send. If access is already granted, it clears
 * the pending marker. If no activity is started, it only records the time, and the foreground
 * runnable's flushPendingSendWritePermPrompt picks it up later. Otherwise it shows a toast and, at
 * most once per sendWritePermPromptMinIntervalMs, asks for the external-storage read and write
 * permissions through requestPermissions. A pendingSendWritePermPromptAtMs of 0L means no prompt
 * is waiting.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transferui.permission.MediaAccessPermission

        internal class PromptWriteAccessForSendTask(
        val impl: RemoteTransferImpl,
) : Runnable {
    override fun run() = with(impl) {
        if (terminated.get()) return@with
        if (MediaAccessPermission.hasWriteAccess(context)) {
            pendingSendWritePermPromptAtMs = 0L
            return@with
        }
        // 进程在后台：不弹系统权限弹窗，仅记录时间点，待回到前台后再引导授权。
        // startedActivityCount 由 AppLifecycleCallbacks 维护。
        if (startedActivityCount <= 0) {
            // elapsedRealtime counts from boot and does not jump when the wall clock changes.
            pendingSendWritePermPromptAtMs = android.os.SystemClock.elapsedRealtime()
            com.tencent.ep.transfer.log.TransferLog.i(
                "RemoteTransferImpl", "[send] 缺写权限且进程在后台，待回前台再引导授权",
            )
            return@with
        }
        pendingSendWritePermPromptAtMs = 0L
        // The toast appears on every foreground attempt, even when the dialog below is held back
        // by the interval.
        showSendWritePermToast()
        val now = android.os.SystemClock.elapsedRealtime()
        // For example, with a 60000 ms interval and the last dialog at 100000 ms, a call at 130000
        // ms gives 30000 < 60000, so only the toast is shown.
        if (now - lastSendWritePermPromptMs < sendWritePermPromptMinIntervalMs) {
            com.tencent.ep.transfer.log.TransferLog.i(
                "RemoteTransferImpl",
                "[send] 存储权限引导距上次不足 ${sendWritePermPromptMinIntervalMs}ms，本次只提示不弹框",
            )
            return@with
        }
        // The time is stored before the request, so the interval also applies when
        // requestPermissions returns false and no dialog opened.
        lastSendWritePermPromptMs = now
        val started = requestPermissions(
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ),
        ) { allGranted ->
            com.tencent.ep.transfer.log.TransferLog.i(
                "RemoteTransferImpl",
                "[send] 存储权限授权回流 allGranted=$allGranted",
            )
        }
        // A false result means no request was started; the callback above only logs the grant
        // result.
        if (!started) {
            com.tencent.ep.transfer.log.TransferLog.w(
                "RemoteTransferImpl", "[send] 宿主未注入 permissionRequester，无法主动申请存储权限",
            )
        }
    }

    }
