package com.tencent.ep.transferui.devices

/**
 * 设备卡片状态模型。
 *
 * @property main          主状态（在线/离线/发送中/备份中/恢复中）
 * @property onlineSub     在线时的子状态（在线/失效），可为 null
 * @property bottomText    底部描述文案，无则空串
 * @property action        行尾交互按钮类型，NONE 表示不显示按钮
 * @property completedFiles 进度类状态（BACKING_UP/RESTORING/SENDING）的已完成文件数，与 [totalFiles] 配对。
 * @property totalFiles     进度类状态的总文件数。
 * @property failKind       失败子类型，NONE 表示无失败
 */
data class DeviceCardState(
    val main: DeviceMainStatus,
    val onlineSub: OnlineSubStatus? = null,
    val bottomText: String = "",
    val action: DeviceCardAction = DeviceCardAction.NONE,
    val completedFiles: Int = 0,
    val totalFiles: Int = 0,
    val failKind: FailKind = FailKind.NONE
) {
    /**
     * 失败子类型，区分备份失败与恢复失败。
     */
    enum class FailKind {
        /**
         * NONE is the default, so states built without a failKind report no failure.
         */
        NONE,
        BACKUP,
        RESTORE
    }

    // ---- 便捷访问器（委托给 main，只读） ----

    val color: Int get() = main.color

    val onlineLook: Boolean get() = main.onlineLook

    val tagBgRes: Int get() = main.tagBgRes

    val text: String get() = main.text

    /**
     * The when has no else branch, so adding a DeviceMainStatus value forces a decision here. An
     * ONLINE card with a null onlineSub still counts as usable.
     */
    fun isUsable(): Boolean = when (main) {
        DeviceMainStatus.BACKING_UP, DeviceMainStatus.RESTORING, DeviceMainStatus.SENDING -> true
        DeviceMainStatus.ONLINE -> onlineSub != OnlineSubStatus.UNREACHABLE
        DeviceMainStatus.OFFLINE -> false
    }
}
