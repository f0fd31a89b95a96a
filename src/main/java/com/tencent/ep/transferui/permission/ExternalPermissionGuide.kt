package com.tencent.ep.transferui.permission

import android.app.Activity

/**
 * 外部权限引导接口（UI 模块侧抽象）。
 * <p>
 * 接入方实现此接口后通过
 * {@link PermissionGuideRegistry#register(ExternalPermissionGuide)} 注入到 UI 模块。
 * </p>
 *
 * <p>所有方法都有默认实现：状态查询默认返回 {@code null}（无法读取状态），
 * 跳转方法默认 no-op，调用方可只实现关心的子集。</p>
 */
interface ExternalPermissionGuide {

    /**
     * 是否已经开启「自启动权限」。
     *
     * @return true 已授权 / false 未授权 / null 无法读取
     */
    fun hasAutoStartPermission(activity: Activity): Boolean? = null

    /**
     * 是否已经开启「后台运行权限」（电池优化 / 后台活动等）。
     *
     * @return true 已授权 / false 未授权 / null 无法读取
     */
    fun hasBackgroundRunPermission(activity: Activity): Boolean? = null

    /**
     * 跳转至系统/ROM 的「自启动权限」设置页。
     * @param activity 触发上下文
     */
    fun openAutoStartSettings(activity: Activity) {}

    /**
     * 跳转至系统/ROM 的「后台运行权限」设置页。
     * @param activity 触发上下文
     */
    fun openBackgroundRunSettings(activity: Activity) {}

}
