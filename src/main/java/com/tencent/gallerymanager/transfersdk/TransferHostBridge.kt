package com.tencent.gallerymanager.transfersdk

import android.app.Activity
import android.app.Application
import com.qq.taf.jce.JceStruct

/**
 * 宿主 App 能力桥接接口，由宿主实现，向迁移模块提供账号、权限、埋点上报、网络请求等能力。
 */
interface TransferHostBridge {

    // ═══ 基础环境 ═══

    /** 宿主 Application */
    fun getApplication(): Application

    /** 是否为正式环境（false 表示测试环境） */
    fun isReleaseEnv(): Boolean

    // ═══ 登录态 ═══

    /** 当前用户是否已登录 */
    val isLoggedIn: Boolean

    /** 获取当前账号的登录票据 */
    fun getLoginTicket(): LoginTicket

    // ═══ 账户信息 ═══

    /** 当前账号 ID */
    val accountId: String

    /** 当前登录账户类型 */
    val accountType: Int

    /** 当前昵称 */
    val nickName: String

    /** 当前用户的登录密钥 */
    val loginKey: String

    /** 当前设备 GUID */
    val guid: String

    /** 拉起登录，结果通过 onResult 回调 */
    fun launchLogin(activity: Activity, onResult: (Boolean) -> Unit)

    /** 上报埋点事件 */
    fun reportEvent(eventCode: String, params: Map<String, String>)

    /** 准备 Onboarding 环境，就绪后回调 onReady */
    fun prepareOnboarding(onReady: Runnable): Runnable

    // ═══ App/权限状态 ═══

    /** App 是否在后台 */
    fun isAppInBackground(): Boolean

    // ═══ 权限 ═══

    /** 是否已授予「全部文件访问」权限 */
    fun hasAllFilesAccessPermission(): Boolean

    /** 请求全部文件访问权限，结果通过 onResult 回调 */
    fun requestAllFilesAccessPermission(activity: Activity, onResult: (Boolean) -> Unit)

    /** 是否已授予相机权限 */
    fun hasCameraPermission(): Boolean

    /** 是否已授予媒体位置权限 */
    fun hasMediaLocationPermission(): Boolean

    /** 发起相机权限申请，结果通过 onResult 回调 */
    fun requestCameraPermission(activity: Activity, onResult: (granted: Boolean) -> Unit)

    /** 发起媒体位置权限申请，结果通过 onResult 回调 */
    fun requestMediaLocationPermission(activity: Activity, onResult: (granted: Boolean) -> Unit)

    /** 是否已授予保活权限 */
    fun hasKeepAlivePermission(): Boolean

    /** 引导用户授权保活权限 */
    fun requestKeepAlivePermission(activity: Activity)

    /** 关闭保活权限引导 */
    fun dismissKeepAliveGuide()

    // ═══ 导航 ═══

    /** 跳转到帮助与反馈 */
    fun openHelpAndFeedback(activity: Activity)

    /** 跳转到用户问题反馈入口 */
    fun openDirectFeedback(activity: Activity)

    // ═══ 联机能力（Shark 网络请求） ═══

    /**
     * 发起 Shark 网络请求。
     *
     * @param cmdId  命令字
     * @param req    请求 JceStruct
     * @param resp   应答 JceStruct（回包会填充到此对象）
     * @param callback 结果回调
     */
    fun sendShark(cmdId: Int, req: JceStruct, resp: JceStruct, callback: (taskId: Int, retCode: Int, resp: JceStruct) -> Unit)

    // ═══ 存储用量 ═══

    /**
     * 请求重复照片统计数据，通过 onResult 返回 (byteSize, count)。
     */
    fun requestDuplicatePhotoStats(onResult: (byteSize: Long, count: Int) -> Unit)
}
