/*
 * Holds one process-wide Provider supplied by the host and forwards help-and-feedback requests to
 * it. launch returns true when a provider handled the request and false when none is set, so the
 * caller can run its own fallback. setProvider can replace the provider or clear it with null at
 * any time.
 */
package com.tencent.ep.transferui.setting

import android.app.Activity
import com.tencent.ep.transfer.log.TransferLog
import kotlin.jvm.JvmStatic

/**
 * 帮助与反馈入口代理
 *
 * 具体实现由宿主通过 [setProvider] 注入的 [Provider] 完成。
 */
object HelpFeedbackLauncher {

    private const val TAG = "HelpFeedbackLauncher"

    /**
     * 帮助与反馈能力提供者（宿主实现）
     */
    interface Provider {
        /**
         * 处理「帮助与反馈」入口点击
         *
         * @param activity 当前页面宿主 Activity（用于拉起页面）
         */
        fun launchHelpAndFeedback(activity: Activity)
    }

    /**
     * Volatile makes a provider set on one thread visible to launch on another thread.
     */
    @Volatile
    private var provider: Provider? = null

    /**
     * 注册帮助与反馈能力提供者（传 null 清空）
     */
    @JvmStatic
    fun setProvider(p: Provider?) {
        provider = p
        TransferLog.i(TAG, "setProvider: ${if (p != null) "已注入帮助反馈代理" else "已清空"}")
    }

    /**
     * 尝试打开帮助与反馈
     *
     * @return true 表示已分发给宿主处理；false 表示 provider 未注入，由调用方走兜底行为
     */
    @JvmStatic
    fun launch(activity: Activity): Boolean {
        TransferLog.i(TAG, "launch: 请求打开帮助反馈, activity=${activity.javaClass.simpleName}, providerInjected=${provider != null}")
        // The field is read once into a local, so a concurrent setProvider(null) cannot null it
        // between the check and the call.
        val p = provider
        return if (p != null) {
            p.launchHelpAndFeedback(activity)
            TransferLog.i(TAG, "launch: 已分发给宿主代理, activity=${activity.javaClass.simpleName}")
            true
        } else {
            TransferLog.w(TAG, "launch: provider 未注入，返回 false 供调用方兜底")
            false
        }
    }
}
