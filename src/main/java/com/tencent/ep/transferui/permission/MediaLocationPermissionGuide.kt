package com.tencent.ep.transferui.permission

import android.app.Activity
import com.tencent.ep.transfer.log.TransferLog

/**
 * 宿主「获取图片位置权限（ACCESS_MEDIA_LOCATION）」授权引导 Provider 的统一注册入口。
 *
 * <p><b>注入设计：</b></p>
 * <p>
 * 与 {@link KeepAliveGuide} 同款：Provider 单例，由接入方实现并注入；
 * 未注入时所有方法安全降级。
 * </p>
 *
 * @see Provider
 */
object MediaLocationPermissionGuide {

    private const val TAG = "MediaLocationPermGuide"

    /** 被注入的 Provider；volatile 保证多线程可见性 */
    @Volatile
    private var provider: Provider? = null

    /**
     * 注入或替换 Provider。
     *
     * @param newProvider 接入方实现的媒体位置权限 Provider；传 {@code null} 表示清空
     */
    @JvmStatic
    fun setProvider(newProvider: Provider?) {
        provider = newProvider
        TransferLog.i(TAG, "setProvider: ${if (newProvider != null) "已注入宿主媒体位置权限代理" else "已清空"}")
    }

    /**
     * 当前是否已具备 {@code ACCESS_MEDIA_LOCATION}。
     *
     * @return true 表示已授权；未注入 Provider 或查询异常时返回 false
     */
    @JvmStatic
    fun hasPermission(): Boolean {
        val p = provider
        if (p == null) {
            TransferLog.d(TAG, "hasPermission: provider 未注入，默认视为未授权（不阻塞，读取时会自动回退）")
            // Unlike KeepAliveGuide, a missing provider means "not granted" here.
            return false
        }
        return try {
            p.hasMediaLocationPermission()
        } catch (e: Throwable) {
            TransferLog.w(TAG, "hasPermission failed: ${e.message}")
            false
        }
    }

    /**
     * 拉起媒体位置权限授权引导。**异步**，授权结果通过 {@code onResult} 回调。
     * 已授权时直接回调 true。
     *
     * @param activity 触发引导的 Activity
     * @param onResult 授权结果回调（true=已授权，false=拒绝/异常/未注入）
     */
    @JvmStatic
    fun requestPermission(activity: Activity, onResult: (Boolean) -> Unit) {
        // When already granted, onResult runs synchronously on the calling thread before
        // returning.
        if (hasPermission()) {
            onResult(true)
            return
        }
        // The provider is read again after hasPermission, so a concurrent setProvider can change
        // which instance is used between the two reads.
        val p = provider
        if (p == null) {
            TransferLog.w(TAG, "requestPermission: provider 未注入，忽略")
            // onResult is called once, synchronously, with false so callers are not left waiting.
            onResult(false)
            return
        }
        try {
            p.requestMediaLocationPermission(activity, onResult)
        } catch (e: Throwable) {
            TransferLog.w(TAG, "requestPermission failed: ${e.message}")
            // If the provider throws, onResult receives false. A provider that already invoked
            // onResult before throwing will see it called again.
            onResult(false)
        }
    }

    /**
     * 宿主媒体位置权限代理协议。
     *
     * <p>接入方实现此接口，并通过
     * {@link MediaLocationPermissionGuide#setProvider(Provider)} 注入到 SDK。</p>
     */
    interface Provider {

        /** 当前是否已具备 {@code ACCESS_MEDIA_LOCATION} */
        fun hasMediaLocationPermission(): Boolean

        /**
         * 拉起媒体位置权限授权引导。**异步**，授权结果通过 {@code onResult} 回调。
         *
         * @param activity 触发引导的 Activity
         * @param onResult 授权结果回调（true=已授权，false=拒绝/异常）
         */
        fun requestMediaLocationPermission(activity: Activity, onResult: (Boolean) -> Unit)
    }
}
