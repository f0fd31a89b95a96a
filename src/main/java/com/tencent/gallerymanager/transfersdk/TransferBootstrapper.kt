package com.tencent.gallerymanager.transfersdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.Info
import com.tencent.ep.transferui.RemoteTransferImpl
import com.tencent.ep.transferui.main.DataBackupView
import com.tencent.ep.transferui.permission.KeepAliveGuide
import com.tencent.ep.transferui.permission.MediaLocationPermissionGuide
import com.tencent.ep.transferui.setting.ConfigManager
import com.tencent.ep.transferui.setting.HelpFeedbackLauncher
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.transfersdk.jce.GetTicketTokenReq
import com.tencent.gallerymanager.transfersdk.jce.GetTicketTokenResp

/**
 * 传输 SDK 的 bootstrap：把宿主桥接的能力（埋点、保活、媒体位置权限、帮助反馈、重复照片统计）
 * 注入各模块，用账号登录票据向服务器换取传输票据，再以账号与设备信息初始化 [RemoteTransferImpl]
 * 与 [ConfigManager]。结果（是否就绪）交给 done。
 */
internal object TransferBootstrapper {

    private const val TAG = "TransferBootstrapper"

    /**
     * Shark 命令：GetTicketTokenReq → GetTicketTokenResp。发布的代码里没有这个命令号，
     * 此处的号码与服务器替身（stubs/com/tencent/tmf/shark/server）一致。
     */
    const val CMD_GET_TICKET_TOKEN = 7720

    /** 产品号，与 [Info.pruCode] 相同。 */
    private const val PRODUCT_ID = 1

    private val mainHandler = Handler(Looper.getMainLooper())

    fun bootstrap(context: Context, done: (Boolean) -> Unit) {
        val bridge = try {
            TransferEntry.requireHostBridge()
        } catch (e: IllegalStateException) {
            TransferLog.e(TAG, "bootstrap: ${e.message}")
            done(false)
            return
        }
        if (!bridge.isLoggedIn) {
            TransferLog.w(TAG, "bootstrap: 未登录，无法初始化传输 SDK")
            done(false)
            return
        }
        val app = bridge.getApplication()
        TransferEntry.ensureRcSdkInit(app)
        installHostCapabilities(bridge)

        val req = GetTicketTokenReq(PRODUCT_ID, bridge.accountType, bridge.guid, bridge.accountId, bridge.loginKey)
        bridge.sendShark(CMD_GET_TICKET_TOKEN, req, GetTicketTokenResp()) { _, retCode, resp ->
            val token = (resp as? GetTicketTokenResp)?.takeIf { retCode == 0 && it.retcode == 0 }?.Token
            if (token.isNullOrBlank()) {
                TransferLog.e(TAG, "bootstrap: 换取传输票据失败 retCode=$retCode, ret=${(resp as? GetTicketTokenResp)?.retcode}")
                done(false)
                return@sendShark
            }
            val info = Info(
                server = signalingServer(app),
                guid = bridge.guid,
                accountId = bridge.accountId,
                nickname = bridge.nickName,
                shortToken = token,
                longToken = bridge.loginKey,
                accountType = bridge.accountType,
                pruCode = PRODUCT_ID,
                permissionRequester = TransferEntry.permissionRequester,
            )
            // RemoteTransferImpl registers lifecycle callbacks and handlers: set it up on the main thread.
            mainHandler.post {
                try {
                    RemoteTransferImpl.init(app, info)
                    ConfigManager.getInstance().release()
                    ConfigManager.getInstance().init(app)
                    TransferLog.i(TAG, "bootstrap: 传输 SDK 已就绪, account=${bridge.accountId.take(4)}…")
                    done(true)
                } catch (th: Throwable) {
                    TransferLog.e(TAG, "bootstrap: 初始化失败: ${th.message}", th)
                    done(false)
                }
            }
        }
    }

    /** 把宿主桥接的能力注入传输模块的各个入口。 */
    private fun installHostCapabilities(bridge: TransferHostBridge) {
        TransferReport.setReporter { eventCode, params -> bridge.reportEvent(eventCode, params) }
        KeepAliveGuide.setProvider(object : KeepAliveGuide.Provider {
            override fun hasKeepAlivePermission(): Boolean = bridge.hasKeepAlivePermission()
            override fun requestKeepAlivePermission(activity: Activity) = bridge.requestKeepAlivePermission(activity)
            override fun dismissKeepAliveGuide() = bridge.dismissKeepAliveGuide()
        })
        MediaLocationPermissionGuide.setProvider(object : MediaLocationPermissionGuide.Provider {
            override fun hasMediaLocationPermission(): Boolean = bridge.hasMediaLocationPermission()
            override fun requestMediaLocationPermission(activity: Activity, onResult: (Boolean) -> Unit) =
                bridge.requestMediaLocationPermission(activity, onResult)
        })
        HelpFeedbackLauncher.setProvider(object : HelpFeedbackLauncher.Provider {
            override fun launchHelpAndFeedback(activity: Activity) = bridge.openHelpAndFeedback(activity)
        })
        DataBackupView.setDuplicatePhotoDelegate(object : DataBackupView.Companion.DuplicatePhotoDelegate {
            override fun requestDuplicatePhotoStats(onResult: (savedBytes: Long, duplicateGroupCount: Int) -> Unit) =
                bridge.requestDuplicatePhotoStats(onResult)
        })
    }

    /** 信令服务器地址：取 "gallery.signaling" 设置，否则取 transfer_signaling_url。 */
    private fun signalingServer(app: Application): String {
        val address = System.getProperty("gallery.signaling")
        if (!address.isNullOrEmpty()) return address
        return app.getString(R.string.transfer_signaling_url)
    }
}
