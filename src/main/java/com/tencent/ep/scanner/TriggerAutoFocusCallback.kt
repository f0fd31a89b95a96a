/*
 * Keeps autofocus cycling during preview. Each onAutoFocus result posts an AutoFocusRetryTask to
 * autoFocusHandler after autoFocusInterval, and the task calls triggerAutoFocus. isPreviewing is
 * checked both when scheduling and when the task runs, so a preview that stops during the delay
 * cancels the pending trigger.
 */
package com.tencent.ep.scanner

import android.hardware.Camera

import com.tencent.ep.transfer.log.TransferLog

/**
 * 自动对焦回调：预览期间按间隔延时投递下一次对焦任务
 */
internal class TriggerAutoFocusCallback(
    internal val activity: ScannerActivity
) : Camera.AutoFocusCallback {
    override fun onAutoFocus(success: Boolean, camera: Camera?) {
        TransferLog.d(ScannerActivity.TAG, "AutoFocus callback: success=$success")
        if (activity.isPreviewing) {
            activity.autoFocusHandler.postDelayed(
                AutoFocusRetryTask(this),
                activity.autoFocusInterval
            )
        }
    }
}

/** Delayed next autofocus; it stops once the preview has ended. */
internal class AutoFocusRetryTask(
    private val callBack: TriggerAutoFocusCallback
) : Runnable {
    override fun run() {
        if (callBack.activity.isPreviewing) {
            callBack.activity.triggerAutoFocus()
        }
    }
}
