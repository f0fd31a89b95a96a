/*
 * Receives transfer-layer callbacks and, only while isCurrentOwner returns true, updates the
 * shared state on RemoteTransferImpl before passing the event on to its eventListeners. Most
 * callbacks follow the same shape: the ownership check, a log line, owner-side bookkeeping
 * (connect-failure flags, backoff, HTTPS per-device config, reports), then a copy of
 * eventListeners taken under its lock. That copy is iterated with each listener's exception caught
 * and logged, so one failing listener does not stop the rest. Connect and disconnect callbacks
 * schedule backoff reconnects only for devices that listenerOwner reports as online. Binding
 * callbacks keep HttpsUploadManager and PerDeviceTransferConfigStore in line with the latest
 * binding list, while restore and send-to-phone requests are gated and answered here.
 */
package com.tencent.ep.transferui

import android.net.Uri
import com.tencent.ep.transfer.InboundOperationGate
import com.tencent.ep.transfer.TransferListener
import com.tencent.ep.transfer.TransferManager
import com.tencent.ep.transfer.device.DeviceSessionRegistry
import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.https.PerDeviceTransferConfigStore
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.SendToPhoneFile
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.ErrorCode
import com.tencent.ep.transfer.protocol.model.FileInfo
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FileStateInfo
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transfer.transport.CapabilityAwareTransport
import com.tencent.ep.transferui.media.BackupHistoryStore
import com.tencent.ep.transferui.permission.MediaAccessPermission
import org.json.JSONObject

/**
 * RemoteTransferImpl 的传输监听：仅当前持有者处理回调，并转发给事件监听器
 */
internal class OwnerTransferListener(
    private val owner: RemoteTransferImpl,
    private val isCurrentOwner: () -> Boolean,
    private val listenerOwner: TransferManager,
) : TransferListener {
    /**
     * Re-arms a single delayed auto-connect scan each time the signaling server connects, after
     * checking for a local IP change, asking for bindings and notifying listeners.
     */
    override fun onServerConnected() {
        // A non-owner drops the callback with no state change and no listener notified. Every
        // callback except onConnectionRequest and the three backup callbacks begins with this same
        // early return.
        if (!isCurrentOwner()) return
        // The Throwable is only built so the caller's stack appears in the log; it is never
        // thrown.
        TransferLog.w(owner.RT_LOG_TAG, "\u2705 [RT-onServerConnected] instance=${owner.rtInstanceId}, isRepoReady=${owner.isRepoReady}, connectingDevices=${owner.connectingDevices.size}, aesKeyB64Ready=${!owner.aesKeyB64.isNullOrEmpty()}", Throwable("onServerConnected stacktrace"))
        owner.checkLocalIpChangeAndReconnect("server_connected")
        // The safe call means no bindings query is made while owner.transferManager is null. The
        // unbind-failure path queries through listenerOwner instead.
        owner.transferManager?.queryBindings()
        TransferReport.report("tf_server_connected", mapOf("dimension" to "trigger=auto"))
        // Listeners are copied under the eventListeners lock and the copy is iterated outside it.
        // Listeners can then be added or removed during a callback without disturbing the loop,
        // provided other mutations also lock eventListeners. The same snapshot pattern repeats in
        // every forwarding callback below.
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onServerConnected()
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}", e)
            }
        }
        // Any scan still pending from an earlier connect is cancelled first. Several connects
        // within 1.5 s therefore leave one pending runnable, not one per connect.
        owner.serverConnectedScanRunnable?.let { owner.autoReconnectHandler.removeCallbacks(it) }
        val scanRunnable = Runnable {
            // isRepoReady is read when the runnable runs, not when it is posted. If the repository
            // became ready during the delay, no scan is triggered.
            if (!owner.isRepoReady) {
                owner.triggerAutoConnectScan("server_connected_scan")
            }
            // Clearing the field after the run means the next connect has nothing stale to remove.
            owner.serverConnectedScanRunnable = null
        }
        owner.serverConnectedScanRunnable = scanRunnable
        // The scan fires 1500 ms after the server connection, on owner.autoReconnectHandler.
        owner.autoReconnectHandler.postDelayed(scanRunnable, 1500L)
    }

    /**
     * A signaling disconnect resets device state with a null device id, as onWaitingForNetwork and
     * onReconnectFailed also do, and then forwards the event.
     */
    override fun onServerDisconnected() {
        if (!isCurrentOwner()) return
        TransferLog.w(owner.RT_LOG_TAG, "\u274c [RT-onServerDisconnected] instance=${owner.rtInstanceId}, isRepoReady=${owner.isRepoReady}, connectingDevices=${owner.connectingDevices.size}", Throwable("onServerDisconnected stacktrace"))
        owner.resetDeviceState(null, "信令服务器断开")
        TransferReport.report("tf_server_disconnected", mapOf("dimension" to "trigger=auto"))
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onServerDisconnected()
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}", e)
            }
        }
    }

    override fun receiveAesResult(key: String, value: String) {
        if (!isCurrentOwner()) return
        // Only the lengths of the password and the key value are logged. The value is stored on the
        // owner before listeners are notified.
        TransferLog.d("RemoteTransferImpl", "\ud83d\udd11 AES 密钥: (${key.length} chars) -> (${value.length} chars)")
        // onServerConnected reports aesKeyB64Ready from this same field.
        owner.aesKeyB64 = value
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onAesKeyReceived(key, value)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}", e)
            }
        }
    }

    override fun onConnectionRequest(from: DeviceInfo, onResult: (Boolean) -> Unit) {
        // A non-owner must still answer the request, so it refuses through onResult(false) rather
        // than leaving the caller waiting.
        if (!isCurrentOwner()) {
            onResult(false)
            return
        }
        TransferLog.d("RemoteTransferImpl", "\ud83d\udcde 收到连接请求: ${from.deviceName} (${from.deviceId.take(8)}...)")
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        // With no listeners registered the connection is accepted automatically. Otherwise the
        // decision is handed to the listeners with the same onResult callback, and this method
        // makes no decision itself.
        if (listeners.isEmpty()) {
            TransferLog.d("RemoteTransferImpl", "  \u2705 自动接受连接（无监听器）")
            onResult(true)
        } else {
            listeners.forEach { listener -> listener.onConnectionRequest(from, onResult) }
        }
    }

    /**
     * Records the outcome of a WebRTC connect attempt and decides whether it should lead to a
     * backoff reconnect.
     */
    override fun onDeviceConnected(deviceId: String, isSuccess: Boolean) {
        if (!isCurrentOwner()) return
        // [诊断] 记录初始化状态
        TransferLog.w(owner.RT_LOG_TAG, "\u2705 [RT-onDeviceConnected] deviceId=${deviceId.take(8)}..., isSuccess=$isSuccess, connectingDevicesSize=${owner.connectingDevices.size}, openingPCDevices=${owner.isOpeningPC(deviceId)}, connectFailedDevices=${owner.connectFailedDevices.containsKey(deviceId)}, isRepoReady=${owner.isRepoReady}, isServerConnected=${listenerOwner.isServerConnected()}, instance=${owner.rtInstanceId}", Throwable("onDeviceConnected stacktrace"))
        // The device counts as HTTPS-reachable when owner.getDevice reports isReachable. A null
        // device or any exception from the lookup yields false.
        val httpsOnlyDevice = runCatching { owner.getDevice(deviceId)?.isReachable == true }.getOrDefault(false)
        // Example: isSuccess=false with isReachable=true removes the device from
        // connectFailedDevices and sets no flag. isSuccess=false with isReachable false or unknown
        // sets the flag to true, and isSuccess=true clears both the flag and the backoff.
        if (isSuccess) {
            owner.connectFailedDevices.remove(deviceId)
            owner.clearBackoff(deviceId)
            DeviceSessionRegistry.update(deviceId, DeviceConnectedSession)
        } else {
            if (httpsOnlyDevice) {
                owner.connectFailedDevices.remove(deviceId)
                TransferLog.w("RemoteTransferImpl", "[onDeviceConnected] WebRTC connect FAILED but HTTPS reachable, skip connectFailedDevices: ${deviceId.take(8)}")
            } else {
                owner.connectFailedDevices[deviceId] = true
            }
        }
        // Both outcomes end the in-flight attempt: the device leaves connectingDevices and its
        // connect timeout is cancelled before any reconnect is scheduled.
        owner.connectingDevices.remove(deviceId)
        owner.cancelConnectTimeout(deviceId)
        if (isSuccess) {
            // WebRTC 链路已建立
            TransferLog.i("RemoteTransferImpl", "[onDeviceConnected] WebRTC connected: deviceId=${deviceId.take(8)}..., cleared connectFailedDevices, cleared backoff. isRepoReady=${owner.isRepoReady}")
            // 通道就绪后同步 token
            try { owner.sendUpdateToken(deviceId) } catch (e: Exception) {
                // A failed token sync is only logged. The connect still counts as successful and
                // the funnel report still runs.
                TransferLog.w("RemoteTransferImpl", "onDeviceConnected: sendUpdateToken 失败: ${e.message}")
            }
            owner.reportFunnelDeviceConnected(deviceId, "webrtc")
        } else {
            // WebRTC 连接失败，检查设备是否真在线，在线才安排退避重连
            TransferLog.w("RemoteTransferImpl", "[onDeviceConnected] WebRTC connect FAILED: deviceId=${deviceId.take(8)}..., set connectFailedDevices, will check device online status for backoff")
            // The online check uses listenerOwner.getDevice, not the owner lookup used above. A
            // lookup exception is treated as offline, so no backoff is scheduled.
            val device = try { listenerOwner.getDevice(deviceId) } catch (_: Exception) { null }
            if (device?.isOnline == true) {
                owner.scheduleBackoffReconnect(deviceId, "connect_failed")
            } else {
                TransferLog.w("RemoteTransferImpl", "[onDeviceConnected] device NOT online (online=${device?.isOnline}), skip backoff for ${deviceId.take(8)}...")
            }
            // The HTTPS reachability computed at the start of this method is passed along with the
            // failure.
            owner.reportFunnelWebrtcFailIfNeeded(deviceId, httpsOnlyDevice)
        }
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onDeviceConnected(deviceId, isSuccess)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}", e)
            }
        }
    }

    override fun onDeviceDisconnected(deviceId: String) {
        if (!isCurrentOwner()) return
        // Read once at the start and reused for both the log line and the branch below.
        val controlOperationDisconnect = listenerOwner.consumeControlOperationDisconnect(deviceId)
        TransferLog.w(owner.RT_LOG_TAG, "\u274c [RT-onDeviceDisconnected] deviceId=${deviceId.take(8)}..., controlOperationDone=$controlOperationDisconnect, isRepoReady=${owner.isRepoReady}, openingPCDevices=${owner.isOpeningPC(deviceId)}, instance=${owner.rtInstanceId}", Throwable("onDeviceDisconnected stacktrace"))
        // State for this device is reset in every case. The branches below only decide what
        // follows for reconnecting.
        owner.resetDeviceState(deviceId, "设备断开连接")
        // Cases in order. A disconnect after a finished control operation clears backoff and never
        // reconnects. A device in suppressAutoReconnectDevices keeps its backoff state and gets no
        // reconnect. Otherwise an online device is re-probed and given a backoff reconnect, and an
        // offline or unknown one gets nothing.
        if (controlOperationDisconnect) {
            owner.clearBackoff(deviceId)
            TransferLog.i("RemoteTransferImpl", "[onDeviceDisconnected] 还原/删除已完成，主动释放 WebRTC，跳过自动重连: ${deviceId.take(8)}")
        } else if (owner.suppressAutoReconnectDevices.containsKey(deviceId)) {
            // No reachability refresh and no backoff change happen on this path.
            TransferLog.i("RemoteTransferImpl", "[onDeviceDisconnected] skip backoff: intentional switch away from ${deviceId.take(8)}...")
        } else {
            val device = try { listenerOwner.getDevice(deviceId) } catch (_: Exception) { null }
            if (device?.isOnline == true) {
                // 设备仍在线：保留可达性并重新探测，安排退避重连
                TransferLog.i(
                    "RemoteTransferImpl",
                    "[onDeviceDisconnected] WebRTC 断开，保留可达性并重探: ${deviceId.take(8)}..., httpReady=${owner.isHttpBackupReady(deviceId)}, reachable=${device.isReachable}",
                )
                // Reachability is refreshed before the backoff is scheduled, so re-probing is
                // already under way while the reconnect waits.
                listenerOwner.refreshDeviceReachability(deviceId, true)
                owner.scheduleBackoffReconnect(deviceId, "rtc_disconnected")
            } else {
                TransferLog.w("RemoteTransferImpl", "[onDeviceDisconnected] device NOT online (online=${device?.isOnline}), skip backoff for ${deviceId.take(8)}...")
            }
        }
        // A WebRTC disconnect only produces this debug line; no funnel report is sent for it.
        TransferLog.d("RemoteTransferImpl", "[onDeviceDisconnected] WebRTC 断开，不进漏斗 1303: ${deviceId.take(8)}..., trigger=${owner.lastConnectTrigger.dim}")
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onDeviceDisconnected(deviceId)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}", e)
            }
        }
    }

    /**
     * Logs each device and forwards the list unchanged; no owner state is touched.
     */
    override fun onDeviceListUpdated(devices: List<DeviceInfo>) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "\ud83d\udcf1 设备列表更新: ${devices.size} 个在线设备")
        devices.forEach { device ->
            TransferLog.d("RemoteTransferImpl", "  - ${device.deviceName} (${device.deviceId.take(8)}...) [${device.platform}]")
        }
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onDeviceListUpdated(devices)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}", e)
            }
        }
    }

    override fun onDeviceOnline(device: DeviceInfo) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "\ud83d\udfe2 设备上线: ${device.deviceName} (${device.deviceId.take(8)}...)")
        // Called for every online event, before the mobileAutoConnectEnabled check that follows.
        owner.maybeAutoConnect(device.deviceId, "device_online")
        // 移动端自动连接关闭时：设备上线后补建 WebRTC 控制面
        if (!owner.mobileAutoConnectEnabled) {
            owner.healWebRtcControlPlane("device_online")
        }
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onDeviceOnline(device)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}", e)
            }
        }
    }

    override fun onDeviceOffline(deviceId: String, leftReason: String) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "\ud83d\udd34 设备下线: ${deviceId.take(8)}... leftReason=$leftReason")
        // Reset and backoff clearing happen for every leave reason. Only the reason "unbind" also
        // drops the pending HTTPS scan target and the device's HTTPS configuration.
        owner.resetDeviceState(deviceId, "设备下线")
        // 清除该设备的退避状态
        owner.clearBackoff(deviceId)
        // 解绑 → 清除 pending 扫描目标和 HTTPS 配置
        if (leftReason == "unbind") {
            owner.clearPendingHttpsScanTarget(deviceId)
            HttpsUploadManager.getInstance(owner.context).resetDevice(deviceId)
            TransferLog.i("RemoteTransferImpl", "peer_left unbind → resetDevice HTTPS ${deviceId.take(8)}")
        }
        // Reported with only the first 8 characters of the device id, matching the log lines.
        com.tencent.ep.transfer.report.TransferReport.report(
            "tf_device_offline",
            mapOf("device_id" to deviceId.take(8), "reason" to leftReason, "dimension" to "trigger=${owner.lastConnectTrigger.dim}")
        )
        // 下次上线时允许重新上报
        owner.funnelDeviceConnectedReported.remove(deviceId)
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onDeviceOffline(deviceId, leftReason)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}", e)
            }
        }
    }

    override fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "\ud83c\udf10 设备可达性变化: ${deviceId.take(8)}... -> $reachableIp")
        // A null reachableIp skips all three actions below, and only the listeners hear of it.
        // Example: a non-null address A with HTTP backup ready hints A as the preferred host,
        // clears the failure flag, reports, and calls interruptAndConnect with reason "reachable_"
        // followed by A. With backup not ready, only the report and the reconnect happen.
        if (reachableIp != null && owner.isHttpBackupReady(deviceId)) {
            // HTTPS 可达：提示首选地址，并清除连接失败标记
            HttpsUploadManager.getInstance(owner.context).hintPreferredHost(deviceId, reachableIp)
            owner.connectFailedDevices.remove(deviceId)
        }
        if (reachableIp != null) {
            owner.reportFunnelDeviceConnected(deviceId, "https_reachable")
        }
        // 可达后主动重试连接
        if (reachableIp != null) {
            owner.interruptAndConnect(deviceId, "reachable_$reachableIp")
        }
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onDeviceReachabilityChanged(deviceId, reachableIp)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}", e)
            }
        }
    }

    override fun onError(error: String) {
        if (!isCurrentOwner()) return
        TransferLog.e("RemoteTransferImpl", "\u274c 传输错误: $error")
        // 不在此处处理重连，只释放等待并通知上层
        owner.releaseAllLatches("传输错误: $error")
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onError(error)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}", e)
            }
        }
    }

    override fun onRestoreRequest(
        fromDeviceId: String,
        messageId: String,
        snapshotId: String,
        restoreType: String,
        categories: List<String>,
        pathList: List<String>,
    ) {
        if (!isCurrentOwner()) return
        TransferLog.i("RemoteTransferImpl", "\ud83d\udce5 收到还原请求: fromDeviceId=$fromDeviceId, snapshotId=$snapshotId, restoreType=$restoreType, categories=$categories, pathList.size=${pathList.size}")
        if (pathList.isNotEmpty()) {
            // At most three paths are logged. min keeps the count accurate for shorter lists, so 2
            // paths log as "first 2".
            TransferLog.i("RemoteTransferImpl", "\ud83d\udce5 还原请求 pathList sample(first ${kotlin.math.min(3, pathList.size)}): ${pathList.take(3)}")
        }
        // Whether the request came over the WSS control channel is captured before any reply and
        // is passed to executeBackgroundRestore.
        val isWssMessage = owner.transferManager!!.isWssControlRequest(fromDeviceId, messageId)
        // 正在接收 PC 发来的照片时拒绝还原请求
        if (InboundOperationGate.isSending()) {
            TransferLog.w("RemoteTransferImpl", "\ud83d\udeab 拒绝还原请求：正在接收 PC 发来的照片")
            owner.replyRestoreRequest(fromDeviceId, messageId, false, "手机正在接收照片，请稍后再试")
            // A refused request returns here, so no restore starts and listeners never hear of it.
            return
        }
        // Order matters: the acceptance reply goes out first, then the restore is handed to
        // executeBackgroundRestore, and only then are listeners notified.
        owner.replyRestoreRequest(fromDeviceId, messageId, true, "开始还原")
        owner.executeBackgroundRestore(fromDeviceId, snapshotId, pathList, isWssMessage)
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onRestoreRequest(
                    fromDeviceId,
                    messageId,
                    snapshotId,
                    restoreType,
                    categories,
                    pathList,
                )
            } catch (e: Exception) {
                TransferLog.e(
                    "RemoteTransferImpl",
                    "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}",
                    e,
                )
            }
        }
    }

    override fun onSendToPhone(
        fromDeviceId: String,
        messageId: String,
        sessionId: String,
        target: String,
        totalCount: Int,
        totalSize: Long,
        files: List<SendToPhoneFile>
    ) {
        if (!isCurrentOwner()) return
        TransferLog.i(
            "RemoteTransferImpl",
            "\ud83d\udce5 收到发送请求: fromDeviceId=$fromDeviceId, session=${sessionId.take(8)}, " +
                "target=$target, count=$totalCount, size=$totalSize, files=${files.size}",
        )
        // Two gates in order. A non-null busy hint refuses with DEVICE_BUSY and uses that hint as
        // the message. Missing shared-storage write access then refuses with PERMISSION_DENIED.
        // Only when both checks pass is the request accepted.
        val blockReason = owner.inboundBusyHintForSend()
        if (blockReason != null) {
            TransferLog.w("RemoteTransferImpl", "\ud83d\udeab 拒绝发送请求：$blockReason")
            owner.transferManager!!.replySendToPhone(fromDeviceId, messageId, false, blockReason, ErrorCode.DEVICE_BUSY)
            return
        }
        // 共享存储写权限：未授权时拒绝，并引导用户去开启
        if (!MediaAccessPermission.hasWriteAccess(owner.context)) {
            TransferLog.w("RemoteTransferImpl", "\ud83d\udeab 拒绝发送请求：无共享存储写权限")
            owner.transferManager!!.replySendToPhone(
                fromDeviceId, messageId, false, "请在手机端开启存储权限",
                ErrorCode.PERMISSION_DENIED,
            )
            // The prompt follows the refusal reply. This request stays refused, so the sender has
            // to ask again once access is granted.
            owner.promptWriteAccessForSend()
            return
        }
        owner.transferManager!!.replySendToPhone(fromDeviceId, messageId, true, "开始接收")
        // Unlike the restore path, send-to-phone requests are not forwarded to eventListeners.
        owner.executeSendToPhoneReceive(fromDeviceId, sessionId, files)
    }

    /**
     * Empty body, with no ownership check: backup start events are ignored and not forwarded.
     */
    override fun onBackupStart(
        fromDeviceId: String,
        backupId: String,
        totalFiles: Int,
        totalSize: Long,
        backupType: String,
        backupPhotoCount: Int,
        backupVideoCount: Int,
        timestamp: Long
    ) {
    }

    /**
     * Empty body, with no ownership check: backup progress is ignored and not forwarded.
     */
    override fun onBackupProgress(
        fromDeviceId: String,
        backupId: String,
        completedFiles: Int,
        totalFiles: Int,
        completedSize: Long,
        totalSize: Long,
        progress: Float,
        currentFile: String,
        backupType: String,
        completedPhotoCount: Int,
        completedVideoCount: Int
    ) {
    }

    /**
     * Empty body, with no ownership check: backup completion is ignored and not forwarded.
     */
    override fun onBackupComplete(
        fromDeviceId: String,
        backupId: String,
        result: Int,
        errorMessage: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long,
        snapshotId: String,
        backupPhotoCount: Int,
        backupVideoCount: Int,
        timestamp: Long,
        backupType: String
    ) {
    }

    override fun onBindingConfirmed(binding: BindingInfo) {
        if (!isCurrentOwner()) return
        TransferLog.w(owner.RT_LOG_TAG, "\u2705 [RT-onBindingConfirmed] pcPeerID=${binding.pcPeerID.take(8)}..., bindingId=${binding.bindingId}, deviceName=${binding.pcDeviceInfo?.deviceName}, isOnline=${binding.isOnline}, webrtcConnected=${listenerOwner.isDeviceConnected(binding.pcPeerID)}, instance=${owner.rtInstanceId}")
        // The alias resync runs for every confirmed binding. HTTPS is configured only when the
        // binding config carries HTTPS settings, and it uses the PC's IP list when pcDeviceInfo is
        // present.
        owner.resyncDeviceAliasOnBinding(binding)
        if (binding.config.hasHttpsConfig()) {
            owner.configureHttpsFromBinding(binding.config, binding.pcPeerID, binding.pcDeviceInfo?.ipList)
        }
        // The pending scan target for this PC is cleared whether or not HTTPS was configured.
        owner.clearPendingHttpsScanTarget(binding.pcPeerID)
        // The preferred-host hint uses listenerOwner's current reachableIp, which may be null. Any
        // exception from the lookup or the hint is swallowed, so listeners are still notified.
        runCatching {
            val pcIp = listenerOwner.getDevice(binding.pcPeerID)?.reachableIp
            HttpsUploadManager.getInstance(owner.context).hintPreferredHost(binding.pcPeerID, pcIp)
        }
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onBindingConfirmed(binding)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}", e)
            }
        }
    }

    override fun onBindingFailed(pcPeerID: String, message: String) {
        if (!isCurrentOwner()) return
        TransferLog.e("RemoteTransferImpl", "\u274c 绑定失败: PC=$pcPeerID, 原因=$message")
        // A failed binding drops the pending HTTPS scan target for this PC, as a confirmed one
        // does.
        owner.clearPendingHttpsScanTarget(pcPeerID)
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onBindingFailed(pcPeerID, message)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}", e)
            }
        }
    }

    override fun onUnbindSuccess(pcPeerID: String) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "\u2705 解绑成功: PC=$pcPeerID")
        // Unlike the phantom-peer cleanup in onBindingsUpdated, the cached PC IP list is not
        // touched here.
        owner.resetDeviceState(pcPeerID, "解绑成功")
        // 清除该设备的退避状态
        owner.clearBackoff(pcPeerID)
        // 解绑成功：丢弃该 deviceId 的 HTTPS 配置
        HttpsUploadManager.getInstance(owner.context).resetDevice(pcPeerID)
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onUnbindSuccess(pcPeerID)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}", e)
            }
        }
    }

    override fun onUnbindFailed(pcPeerID: String, message: String) {
        if (!isCurrentOwner()) return
        TransferLog.e("RemoteTransferImpl", "\u274c 解绑失败: PC=$pcPeerID, 原因=$message")
        // 回滚：重新查询绑定列表以恢复设备
        TransferLog.w("RemoteTransferImpl", "🔄 解绑失败回滚: 重新查询绑定列表以恢复设备 $pcPeerID")
        // The refreshed list comes back through onBindingsUpdated, which rebuilds HTTPS config and
        // triggers a scan.
        listenerOwner.queryBindings()
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onUnbindFailed(pcPeerID, message)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a\u77e5\u76d1\u542c\u5668\u65f6\u53d1\u751f\u5f02\u5e38: ${e.message}", e)
            }
        }
    }

    /**
     * Reconciles all local state with a full bindings snapshot. It tears down peers that are gone,
     * syncs HTTPS config, checks IP changes, notifies listeners and then scans.
     */
    override fun onBindingsUpdated(bindings: List<BindingInfo>) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "\ud83d\udccb 绑定列表更新: ${bindings.size} 个绑定")

        // 已连接 WebRTC 但不在最新 bindings 快照中的 peer：视为已解绑，完整清理
        val newBindingIds = bindings.map { it.pcPeerID }.toSet()
        // A null transferManager or any exception while reading connected ids yields an empty
        // list, so a failed read tears down no peers.
        val phantomPeers = runCatching {
            owner.transferManager?.getConnectedDeviceIds()?.filter { id ->
                !newBindingIds.contains(id)
            } ?: emptyList()
        }.getOrDefault(emptyList())
        // For each connected peer missing from the snapshot: clear backoff, drop cached IPs, reset
        // state, disconnect, then send onDeviceDisconnected to each listener directly.
        for (peerId in phantomPeers) {
            TransferLog.w(owner.RT_LOG_TAG, "📋 [RT-onBindingsUpdated] webrtc peer ${peerId.take(8)}... absent from bindings snapshot → full cleanup")
            owner.clearBackoff(peerId)
            owner.cachedPcIpLists.remove(peerId)
            owner.resetDeviceState(peerId, "bindings快照缺失(已解绑)")
            owner.transferManager?.disconnectDevice(peerId, false)
            val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
            listeners.forEach { l -> try { l.onDeviceDisconnected(peerId) } catch (e: Exception) { TransferLog.e("RemoteTransferImpl", "通知监听器时发生异常: ${e.message}", e) } }
        }

        // 清理已不在 bindings 中的设备的退避状态和 cachedPcIpLists
        val staleIds = owner.cachedPcIpLists.keys.filter { it !in newBindingIds }
        for (staleId in staleIds) {
            owner.clearBackoff(staleId)
            owner.cachedPcIpLists.remove(staleId)
        }

        // 1. 先同步所有绑定的 HTTPS 配置，再通知监听器
        val instance = HttpsUploadManager.getInstance(owner.context)
        // The pending scan target is read once here, and this value decides which unbound HTTPS
        // config survives the sweep below.
        val pendingScan = owner.pendingHttpsScanTarget
        var syncedCount = 0
        // Example: 3 bindings, 2 with HTTPS config, one of those with a blank pcPeerID. That gives
        // one configure call, and the log reads "synced 1/3" if it returns true.
        bindings.forEach { binding ->
            if (binding.config.hasHttpsConfig()) {
                val peerId = binding.pcPeerID
                if (peerId.isNotBlank()) {
                    val ok = owner.configureHttpsFromBinding(binding.config, peerId, binding.pcDeviceInfo?.ipList)
                    if (ok) syncedCount++
                }
            }
        }
        TransferLog.i("RemoteTransferImpl", "📋 onBindingsUpdated: synced HTTPS for $syncedCount/${bindings.size} bindings")
        // 清理不在最新 bindings 中的设备的 HTTPS 配置（已解绑）
        // 例外：保留 pending 扫描目标的 HTTPS 配置
        PerDeviceTransferConfigStore.allDeviceIds().forEach { deviceId ->
            if (deviceId in newBindingIds) return@forEach
            // Only an exact id match with the pending scan target is kept. Every other id absent
            // from the snapshot is reset.
            if (pendingScan != null && pendingScan == deviceId) {
                TransferLog.w("RemoteTransferImpl", "📋 onBindingsUpdated: keep pending scan HTTPS target=${deviceId.take(8)}... (bindings=${bindings.size})")
                return@forEach
            }
            TransferLog.w("RemoteTransferImpl", "📋 onBindingsUpdated: remove HTTPS config for unbound ${deviceId.take(8)}...")
            // Removes the config through the same HttpsUploadManager.resetDevice call that the
            // unbind paths use.
            instance.resetDevice(deviceId)
        }

        // 2. 检查 PC IP 变化并按需重连
        owner.checkPcIpListChangeAndReconnect(bindings)

        // 3. 通知上层监听器（此时 HTTPS 配置已同步）
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onBindingsUpdated(bindings)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a知监听器时发生异常: ${e.message}", e)
            }
        }
        // bindings 刷新完成，触发自动连接扫描
        owner.triggerAutoConnectScan("bindings_updated")
    }

    /**
     * Logs and forwards only; the new config is not applied here.
     */
    override fun onConfigModified(bindingId: String, config: BindingConfig) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "\u2705 配置修改成功: bindingId=$bindingId")
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onConfigModified(bindingId, config)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a知监听器时发生异常: ${e.message}", e)
            }
        }
    }

    /**
     * Logs and forwards only; no state is rolled back.
     */
    override fun onConfigModifyFailed(bindingId: String, message: String) {
        if (!isCurrentOwner()) return
        TransferLog.e("RemoteTransferImpl", "\u274c 配置修改失败: bindingId=$bindingId, 原因=$message")
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onConfigModifyFailed(bindingId, message)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a知监听器时发生异常: ${e.message}", e)
            }
        }
    }

    override fun onConfigUpdated(bindingId: String, config: BindingConfig) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "📋 收到配置变更通知: bindingId=$bindingId")
        // 按设备能力选择传输方式，走 https 时写入 HTTPS 配置
        runCatching {
            // The binding is looked up in owner.bindings by id. An unknown id or a blank pcPeerID
            // skips the transport choice, but listeners are still notified.
            val binding = owner.bindings.firstOrNull { it.bindingId == bindingId }
            val peerId = binding?.pcPeerID?.takeIf { it.isNotBlank() }
            if (peerId == null) {
                TransferLog.w("RemoteTransferImpl", "onConfigUpdated: bindingId=$bindingId 尚未在本地 bindings 中，跳过 HTTPS 写入")
            } else {
                // With PC device info, CapabilityAwareTransport.select decides from that info, the
                // local platform and whether the config has HTTPS. Without it, the choice falls
                // back to "https" when HTTPS config exists and "webrtc" otherwise.
                val targetTransport = binding?.pcDeviceInfo?.let {
                    CapabilityAwareTransport.select(it, owner.transferManager!!.getLocalDevice().platform, config.hasHttpsConfig())
                } ?: if (config.hasHttpsConfig()) "https" else "webrtc"
                if (targetTransport == "https") {
                    // The IP list here comes from the new config, not from pcDeviceInfo as in
                    // onBindingConfirmed.
                    val ok = owner.configureHttpsFromBinding(config, peerId, config.ipList)
                    // The registry records whether the HTTPS configuration succeeded.
                    DeviceSessionRegistry.update(peerId, ConfigUpdatedWithOk(ok))
                } else {
                    TransferLog.i("RemoteTransferImpl", "onConfigUpdated: peer ${peerId.take(8)} 不走 https")
                    DeviceSessionRegistry.update(peerId, ConfigUpdatedWebrtc)
                }
            }
        }.onFailure {
            // Any exception in the block, including one from the non-null assertion on
            // transferManager, is logged as a warning and does not stop listener notification.
            TransferLog.w("RemoteTransferImpl", "configureHttpsFromBinding failed: ${it.message}")
        }
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onConfigUpdated(bindingId, config)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "通知监听器时发生异常: ${e.message}", e)
            }
        }
    }

    override fun onWaitingForNetwork() {
        if (!isCurrentOwner()) return
        TransferLog.w("RemoteTransferImpl", "\u26a0\ufe0f 网络不可用，等待网络恢复后自动重连")
        // Handled like a signaling disconnect: device state is reset with a null device id before
        // listeners are told.
        owner.resetDeviceState(null, "网络不可用")
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onWaitingForNetwork()
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a知监听器时发生异常: ${e.message}", e)
            }
        }
    }

    override fun onReconnectFailed() {
        if (!isCurrentOwner()) return
        TransferLog.w("RemoteTransferImpl", "\u26a0\ufe0f 多次重连失败，等待网络变化后再尝试")
        // Device state is reset with a null device id, as for a lost network, and nothing is
        // rescheduled here.
        owner.resetDeviceState(null, "多次重连失败")
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onReconnectFailed()
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a知监听器时发生异常: ${e.message}", e)
            }
        }
    }

    /**
     * File-transfer callbacks from here to onFileSendComplete only log for the current owner and
     * forward nothing.
     */
    override fun onFileListReceived(fromDeviceId: String, batchId: String, files: List<FileInfo>, instantTransfer: List<String>, needTransfer: List<String>) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "\ud83d\udccb 收到文件列表: batchId=$batchId, 文件数=${files.size}")
    }

    override fun onFileReceiveStarted(fromDeviceId: String, transferId: String, fileId: String, size: Long) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "\ud83d\udce5 开始接收文件: $fileId ($size bytes)")
    }

    /**
     * Progress is neither logged nor forwarded.
     */
    override fun onFileReceiveProgress(fromDeviceId: String, transferId: String, receivedBytes: Long, totalBytes: Long, progress: Float) {
        if (!isCurrentOwner()) return
    }

    override fun onFileReceiveComplete(fromDeviceId: String, transferId: String, fileId: String, success: Boolean) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "\u2705 文件接收${if (success) "成功" else "失败"}: $fileId")
    }

    /**
     * Progress is neither logged nor forwarded.
     */
    override fun onFileSendProgress(deviceId: String, transferId: String, sentBytes: Long, totalBytes: Long, progress: Float) {
        if (!isCurrentOwner()) return
    }

    override fun onFileSendComplete(deviceId: String, transferId: String, success: Boolean) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "\u2705 文件发送${if (success) "成功" else "失败"}: $transferId")
    }

    /**
     * Logs the count and forwards the URIs unchanged; the owner takes no action of its own.
     */
    override fun onMediaDeletePermissionRequired(uris: List<Uri>) {
        if (!isCurrentOwner()) return
        TransferLog.i("RemoteTransferImpl", "\ud83d\udccb 媒体删除需要用户授权: ${uris.size} 个文件")
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onMediaDeletePermissionRequired(uris)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a知监听器时发生异常: ${e.message}", e)
            }
        }
    }

    /**
     * Log only; the metadata list is not used or forwarded.
     */
    override fun onFileMetaRequest(fromDeviceId: String, paths: List<String>, metadata: List<FileMeta>) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "\ud83d\udcdd 元数据查询: 路径数=${paths.size}")
    }

    override fun onFileFinishReceived(fromDeviceId: String, batchId: String, fileStates: List<FileStateInfo>, completedCount: Int, failedCount: Int, totalSize: Long) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "\u2705 批次完成: batchId=$batchId, 成功=$completedCount, 失败=$failedCount")
    }

    override fun onFileDeleteRequest(fromDeviceId: String, paths: List<String>, results: List<DeleteResult>) {
        if (!isCurrentOwner()) return
        TransferLog.d("RemoteTransferImpl", "\ud83d\uddd1\ufe0f 删除请求: 路径数=${paths.size}")
        // 仅当删除全部失败时跳过写入；只要有成功的，就记一条（按成功路径的 photo/video 分类）
        try {
            // Counts come from the results, not from paths, so only confirmed deletions are
            // counted. Example: 5 results with 3 successes, one of them a video path, gives
            // photos=2, videos=1, fail=2.
            val successPaths = results.filter { it.success }.map { it.path }
            if (successPaths.isNotEmpty()) {
                // Every success path falls into exactly one bucket, so photos plus videos always
                // equals successPaths.size.
                val photos = successPaths.count { !BackupHistoryStore.isVideoPath(it) }
                val videos = successPaths.count { BackupHistoryStore.isVideoPath(it) }
                BackupHistoryStore.getInstance(owner.context).recordDelete(
                    fromDeviceId, photos, videos,
                )
                TransferLog.i(
                    "RemoteTransferImpl",
                    "🗑️ 删除历史已记: photo=$photos video=$videos fail=${results.count { !it.success }} " +
                        "deviceId=${fromDeviceId.take(8)}",
                )
            } else {
                TransferLog.i("RemoteTransferImpl", "🗑️ 删除全失败，不写历史")
            }
        } catch (e: Exception) {
            // A history write error is only logged; listeners are notified either way.
            TransferLog.w("RemoteTransferImpl", "写入删除历史失败: ${e.message}")
        }
        val listeners = synchronized(owner.eventListeners) { owner.eventListeners.toList() }
        listeners.forEach { listener ->
            try {
                listener.onFileDeleteRequest(fromDeviceId, paths, results)
            } catch (e: Exception) {
                TransferLog.e("RemoteTransferImpl", "\u901a知监听器时发生异常: ${e.message}", e)
            }
        }
    }

    override fun onMessageReceived(from: String, payload: JSONObject) {
        if (!isCurrentOwner()) return
        // 拦截控制消息：PC 磁盘空间已恢复
        try {
            // Each check returns early on a mismatch: type must be "control", a nested payload
            // object must exist, and its command must be "disk_full_recovered". Every other
            // message is dropped here without reaching listeners. optString yields an empty string
            // for a missing key, so a missing key also fails the check.
            if (payload.optString("type") != "control") return
            val p = payload.optJSONObject("payload") ?: return
            if (p.optString("command") != "disk_full_recovered") return
            owner.handlePcDiskFullRecovered(from)
        } catch (e: Exception) {
            // Parsing or handler errors are logged as warnings only.
            TransferLog.w("RemoteTransferImpl", "onMessageReceived 解析失败: ${e.message}")
        }
    }

}
