/*
 * Fades the given view to fully transparent over 300 ms, then sets it to GONE so it stops taking
 * layout space.
 */
package com.tencent.ep.transferui.cleanup

import android.view.View

/**
 * 淡出删除成功提示
 */
internal class SuccessToastRunnable(private val toastView: View) : Runnable {
    override fun run() {
        toastView.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                toastView.visibility = View.GONE
            }
            .start()
    }
}
