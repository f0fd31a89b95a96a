package com.tencent.ep.transferui.permission

/**
 * 外部权限引导注册表。
 * <p>
 * 接入方调用 {@link #register(ExternalPermissionGuide)} 注入 {@link ExternalPermissionGuide} 实现，
 * UI 模块通过 {@link #get()} 读取当前实例。
 * </p>
 *
 * <p><b>线程安全</b>：使用 {@code @Volatile} 保证注册/读取的可见性。</p>
 */
object PermissionGuideRegistry {

    @Volatile
    private var impl: ExternalPermissionGuide? = null

    /**
     * 注册外部权限引导实现。重复注册会覆盖旧实例。
     */
    fun register(guide: ExternalPermissionGuide?) {
        // Passing null clears the registration, and get then returns null.
        impl = guide
    }

    /**
     * 获取当前注册的外部权限引导实现；未注册时返回 null。
     */
    fun get(): ExternalPermissionGuide? = impl

}
