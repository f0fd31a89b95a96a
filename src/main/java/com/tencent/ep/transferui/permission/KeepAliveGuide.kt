package com.tencent.ep.transferui.permission

import android.app.Activity
import com.tencent.ep.transfer.log.TransferLog

/**
 * UI 模块侧的「保活引导」能力注入入口。
 *
 * <p><b>工作模式：</b>SDK 提供一个轻量的 Provider 接口，
 * 由接入方实现并注入；未注入时所有方法安全降级。</p>
 *
 * @see Provider
 */
object KeepAliveGuide {

    private const val TAG = "KeepAliveGuide"

    /** 被注入的 Provider；volatile 保证多线程可见性 */
    @Volatile
    private var provider: Provider? = null

    /**
     * 注入或替换 Provider。
     *
     * @param newProvider 接入方实现的保活 Provider；传 {@code null} 表示清空（恢复缺省降级）
     */
    @JvmStatic
    fun setProvider(newProvider: Provider?) {
        provider = newProvider
        TransferLog.i(TAG, "setProvider: ${if (newProvider != null) "已注入宿主保活代理" else "已清空"}")
    }

    /** 当前是否已注入 Provider */
    @JvmStatic
    fun hasProvider(): Boolean = provider != null

    /**
     * 当前是否已具备保活权限（判定由 Provider 端实现）。
     *
     * @return true 表示权限已就绪；未注入 Provider 或查询异常时返回 true（缺省视为已就绪）
     */
    @JvmStatic
    fun hasPermission(): Boolean {
        // The volatile field is read once, so the null check and the call use the same instance
        // even if setProvider runs concurrently.
        val p = provider
        if (p == null) {
            TransferLog.d(TAG, "hasPermission: provider 未注入，默认视为已就绪")
            // This defaults to true, so a missing provider never makes keep-alive look
            // unavailable. MediaLocationPermissionGuide defaults to false.
            return true
        }
        return try {
            p.hasKeepAlivePermission()
        } catch (e: Throwable) {
            TransferLog.w(TAG, "hasPermission failed: ${e.message}")
            // Any Throwable, Errors included, is treated as "ready", the same as when no provider
            // is set.
            true
        }
    }

    /**
     * 拉起保活引导（自启动 / 后台运行）。
     *
     * @param activity 触发引导的 Activity
     * @return true 表示已触发；未注入 Provider 或拉起异常时返回 false
     */
    @JvmStatic
    fun requestPermission(activity: Activity): Boolean {
        val p = provider
        if (p == null) {
            TransferLog.w(TAG, "requestPermission: provider 未注入，忽略")
            return false
        }
        return try {
            p.requestKeepAlivePermission(activity)
            // True only means the provider returned without throwing, not that permission was
            // granted.
            true
        } catch (e: Throwable) {
            TransferLog.w(TAG, "requestPermission failed: ${e.message}")
            false
        }
    }

    /** 关闭当前显示中的保活引导（如果有）。未注入 Provider 时无副作用。 */
    @JvmStatic
    fun dismissGuide() {
        try {
            provider?.dismissKeepAliveGuide()
        } catch (e: Throwable) {
            TransferLog.w(TAG, "dismissGuide failed: ${e.message}")
        }
    }

    /**
     * 宿主保活代理协议。
     *
     * <p>接入方实现此接口，并通过 {@link KeepAliveGuide#setProvider(Provider)} 注入到 SDK。</p>
     */
    interface Provider {

        /** 当前是否已具备保活权限 */
        fun hasKeepAlivePermission(): Boolean

        /**
         * 拉起保活引导（自启动 / 后台运行）。
         *
         * @param activity 触发引导的 Activity
         */
        fun requestKeepAlivePermission(activity: Activity)

        /** 关闭当前显示中的保活引导（如果有）。默认 no-op */
        fun dismissKeepAliveGuide() {}
    }
}
