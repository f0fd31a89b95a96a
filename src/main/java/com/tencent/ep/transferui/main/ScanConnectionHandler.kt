/*
 * Runs a QR-scan pairing flow against the RemoteTransferImpl instance: bindAndConnect makes sure
 * signaling is connected (forcing a reconnect and waiting up to 15 s if it is not), registers a
 * temporary event listener, then either binds the PC or reuses an existing binding, and ends with
 * an HTTP backup health check. State is shared with the caller through Ref holders: the cancel
 * flag, the guid of a bind started in this attempt, and the listeners and handler currently
 * registered. onPairingAttemptStart resets that state before an attempt, and cancelConnection
 * tears it down and unbinds a bind that has not yet reported a result.
 */
package com.tencent.ep.transferui.main

import android.app.Activity
import android.os.Handler
import com.tencent.ep.scanner.ScannerActivity
import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transferui.RemoteTransferEventListener
import com.tencent.ep.transferui.RemoteTransferImpl
import kotlin.jvm.internal.Ref

/**
 * 扫码连接处理器，实现 [ScannerActivity.ConnectionHandler] 接口。
 * 封装 bindAndConnect / cancelConnection / requestCameraPermission / requestStoragePermission 逻辑。
 */
class ScanConnectionHandler(
    private val canceled: Ref.BooleanRef,
    private val pendingNewBindGuid: Ref.ObjectRef<String?>,
    private val uiHandler: Handler,
    private val waitListener: Ref.ObjectRef<RemoteTransferEventListener?>,
    private val waitHandler: Ref.ObjectRef<Handler?>,
    private val bindConnectListener: Ref.ObjectRef<RemoteTransferEventListener?>
) : ScannerActivity.ConnectionHandler {

    /**
     * Removes whichever listeners the flow left registered. Because waitHandler only ever holds
     * uiHandler, clearing its messages also drops the pending 15 s timeout, along with anything
     * else posted to uiHandler.
     */
    private fun cleanupListener() {
        bindConnectListener.element?.let { RemoteTransferImpl.me?.removeListener(it) }
        bindConnectListener.element = null
        waitListener.element?.let { RemoteTransferImpl.me?.removeListener(it) }
        waitListener.element = null
        waitHandler.element?.removeCallbacksAndMessages(null)
        waitHandler.element = null
    }

    override fun bindAndConnect(qrData: QRCodeData, statusCallback: (String) -> Unit, resultCallback: (Boolean, String?) -> Unit) {
        val pcGuid = qrData.guid
        TransferLog.w("DataBackupView", "🔗 [ScanHandler.bindAndConnect] START: pcGuid=${pcGuid.take(8)}..., " +
            "serverConnected=${RemoteTransferImpl.me?.isServerConnected()}, " +
            "supportsHttps=${qrData.supportsHttps()}, httpsPort=${qrData.httpsPort}")

        // A failure here is only logged; verifyHttpsAndFinish tries the QR configuration again
        // before the health check.
        try {
            RemoteTransferImpl.me?.configureHttpsFromQr(qrData)
        } catch (e: Exception) {
            TransferLog.w("DataBackupView", "configureHttpsFromQr failed: ${e.message}")
        }

        // Every outcome goes through this wrapper, which clears the pending HTTPS scan target for
        // this guid. Clearing pendingNewBindGuid on a delivered result means a later
        // cancelConnection no longer unbinds a pairing that already reported.
        val resultCallbackWithReport: (Boolean, String?) -> Unit = { ok, error ->
            RemoteTransferImpl.me?.clearPendingHttpsScanTarget(pcGuid)
            if (canceled.element) {
                TransferLog.w("DataBackupView", "🔗 [ScanHandler] 已取消，忽略迟到结果 ok=$ok, pcGuid=${pcGuid.take(8)}")
            } else {
                pendingNewBindGuid.element = null
                resultCallback(ok, error)
            }
        }

        // 第一步：确保信令已连接
        val signalingConnected = RemoteTransferImpl.me?.isServerConnected() ?: false
        if (!signalingConnected) {
            // 信令未就绪，注册一个临时监听等待 onServerConnected 事件（超时 15s）
            TransferLog.w("DataBackupView", "🔗 [ScanHandler] 信令未连接，主动强制重连后再绑定（15s 超时）…")
            statusCallback("正在连接服务器…")
            RemoteTransferImpl.me?.reconnectSignaling("scan_bindAndConnect")
            // One-shot latch shared by the connect listener and the timeout, so only the first of
            // them acts. If onServerConnected fires after 3 s, the latch is set and the runnable
            // that runs at 15 s does nothing.
            val timedOut = Ref.BooleanRef()
            timedOut.element = false
            val listener = object : RemoteTransferEventListener() {
                override fun onServerConnected() {
                    if (timedOut.element) return
                    timedOut.element = true
                    // Cancels the pending 15 s timeout, along with every other callback posted to
                    // uiHandler.
                    uiHandler.removeCallbacksAndMessages(null)
                    RemoteTransferImpl.me?.removeListener(this)
                    waitListener.element = null
                    waitHandler.element = null
                    // 信令恢复后重新走完整流程
                    bindAndConnect(qrData, statusCallback, resultCallback)
                }
            }
            waitListener.element = listener
            waitHandler.element = uiHandler
            RemoteTransferImpl.me?.addListener(listener)
            uiHandler.postDelayed({
                if (!timedOut.element) {
                    timedOut.element = true
                    RemoteTransferImpl.me?.removeListener(listener)
                    waitListener.element = null
                    waitHandler.element = null
                    resultCallbackWithReport(false, "无法连接到服务器，请检查网络后重试")
                }
            }, 15000)
            // Nothing more happens here; the flow resumes from the listener or ends through the
            // timeout.
            return
        }

        // 第二步：信令已连接，立即注册一个临时监听器捕获绑定结果
        fun verifyHttpsAndFinish() {
            // health check 前兜底一次：HTTP 备份未就绪时按二维码重新配置 HTTPS
            val bridge = RemoteTransferImpl.me
            // The retry runs only when the backup is not ready and the QR code advertises HTTPS.
            if (bridge != null && !bridge.isHttpBackupReady(pcGuid) && qrData.supportsHttps()) {
                try {
                    bridge.configureHttpsFromQr(qrData)
                } catch (e: Throwable) {
                    TransferLog.w("DataBackupView", "configureHttpsFromQr retry failed: ${e.message}")
                }
            }
            if (bridge == null || !bridge.isHttpBackupReady(pcGuid)) {
                cleanupListener()
                resultCallbackWithReport(false, "HTTP 传输配置未就绪，请重新扫码")
                return
            }
            // Listeners are removed before the health check, so binding events or disconnects
            // during the check do not start the flow again.
            cleanupListener()
            statusCallback("正在检查设备连接…")
            bridge.checkHttpBackupHealth(pcGuid, "post_pairing_verify") { ok, error ->
                uiHandler.post {
                    if (canceled.element) {
                        TransferLog.w("DataBackupView", "🔗 [ScanHandler] 已取消，忽略 health 回调 pcGuid=${pcGuid.take(8)}")
                        return@post
                    }
                    if (ok) {
                        resultCallbackWithReport(true, null)
                    } else {
                        TransferLog.e("DataBackupView", "🔗 [ScanHandler] HTTPS health failed: $error")
                        resultCallbackWithReport(false, "无法通过 HTTP 连接设备，请检查电脑和手机网络")
                    }
                }
            }
        }

        val tempListener = object : RemoteTransferEventListener() {
            override fun onBindingConfirmed(binding: BindingInfo) {
                // Binding events for other PCs are ignored.
                if (binding.pcPeerID == pcGuid) {
                    verifyHttpsAndFinish()
                }
            }
            override fun onBindingFailed(pcPeerID: String, message: String) {
                if (pcPeerID == pcGuid) {
                    cleanupListener()
                    resultCallbackWithReport(false, "绑定失败: $message")
                }
            }
            override fun onError(error: String) {
                // 只处理绑定期间的错误（pendingNewBindGuid 为本次设备时才处理）
                if (pendingNewBindGuid.element != pcGuid) return
                TransferLog.e("DataBackupView", "🔗 [ScanHandler] 绑定期间信令错误: $error")
                cleanupListener()
                resultCallbackWithReport(false, "绑定失败: $error")
            }
            override fun onServerDisconnected() {
                // 绑定期间信令断开：清理监听器，等待重连后重试
                cleanupListener()
                TransferLog.w("DataBackupView", "🔗 [ScanHandler] 扫码绑定过程中信令断开，等待重连后重试")
                // Signaling is down at this point, so the retry registers the wait listener and
                // starts the 15 s timeout.
                bindAndConnect(qrData, statusCallback, resultCallback)
            }
        }
        // Stored so that cleanupListener, cancelConnection or a new attempt can unregister it.
        bindConnectListener.element = tempListener
        RemoteTransferImpl.me?.addListener(tempListener)

        // 第三步：检查是否已经绑定过这台设备
        val existingBinding = RemoteTransferImpl.me?.bindings?.find { it.pcPeerID == pcGuid }
        // Reusing an existing binding leaves pendingNewBindGuid unset, so cancelling will not
        // unbind a pairing that was made earlier.
        if (existingBinding != null) {
            // 已绑定：重新同步设备别名
            RemoteTransferImpl.me?.resyncDeviceAliasForExistingBinding(pcGuid)
            // 直接校验 HTTPS，无需等待 onBindingConfirmed
            verifyHttpsAndFinish()
        } else {
            // 未绑定：发起 bind
            pendingNewBindGuid.element = pcGuid
            statusCallback("正在绑定设备…")
            // The outcome arrives later through onBindingConfirmed, onBindingFailed or onError on
            // tempListener.
            RemoteTransferImpl.me?.bindPC(pcGuid)
        }
    }

    override fun cancelConnection() {
        // The flag is set first so that health callbacks or late results arriving after cleanup
        // are dropped.
        canceled.element = true
        cleanupListener()
        // 如果在本次扫码过程中新建了绑定，回滚它
        val pendingGuid = pendingNewBindGuid.element
        if (pendingGuid != null) {
            TransferLog.w("DataBackupView", "🔗 [ScanHandler] 用户取消配对，回滚绑定 ${pendingGuid.take(8)}")
            RemoteTransferImpl.me?.unbindPC(pendingGuid)
        }
        pendingNewBindGuid.element = null
        // Called without a guid, unlike the per-guid clear in the result wrapper.
        RemoteTransferImpl.me?.clearPendingHttpsScanTarget()
    }

    /**
     * Resets the flag so that a cancel from an earlier attempt does not suppress this attempt's
     * results, and removes any listeners that were left registered.
     */
    override fun onPairingAttemptStart() {
        canceled.element = false
        pendingNewBindGuid.element = null
        cleanupListener()
    }

    /**
     * Returns the value from requestPermissions. Without an instance it returns false and onResult
     * is never called.
     */
    override fun requestCameraPermission(activity: Activity, onResult: (Boolean) -> Unit): Boolean {
        RemoteTransferImpl.me?.let { api ->
            return api.requestPermissions(arrayOf(android.Manifest.permission.CAMERA)) { onResult(it) }
        }
        return false
    }

    /**
     * Same pattern as the camera request, for the external storage write permission.
     */
    override fun requestStoragePermission(activity: Activity, onResult: (Boolean) -> Unit): Boolean {
        RemoteTransferImpl.me?.let { api ->
            return api.requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) { onResult(it) }
        }
        return false
    }
}
