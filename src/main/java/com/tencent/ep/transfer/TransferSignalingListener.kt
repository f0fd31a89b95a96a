/*
 * Adapts signaling-client callbacks onto the owning TransferManager, whose state this class reads
 * and changes; it keeps none of its own. Each callback mirrors its event into the manager's
 * device, connection and transport state, then forwards it to the optional public listener.
 * Device-list, online, offline and binding events keep DeviceManager in step with the server.
 * Offline, unbind and stale-binding cases also tear down per-device connections through
 * disconnectDevice. Inbound payloads are split: those that ControlMessage parses and the manager
 * treats as signaling control go to the manager's control handler over the WSS channel, and the
 * rest reach the listener unchanged.
 */
package com.tencent.ep.transfer

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlChannel
import com.tencent.ep.transfer.protocol.ControlMessage
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transfer.signaling.SignalingListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Every field read or written here belongs to the manager passed in.
 */
internal class TransferSignalingListener(private val manager: TransferManager) : SignalingListener {
    override fun onConnected() {
        // Most callbacks, this one included, start with this check, so once the manager's
        // disconnected flag is set, late signaling events change no state and reach no listener.
        if (manager.disconnected.get()) return
        // The Throwable is only handed to the logger so the call stack is recorded; it is never
        // thrown.
        TransferLog.w(manager.LOG_TAG, "📡 [Signaling] onConnected: instance=${manager.instanceId}, alive=${TransferManager.INSTANCE_LIVE.get()}, connectingDevices=${manager.connectingDevices.getSize()}, webrtcConnected=${manager.transportManager.getConnectedWebRTCDevices().size}", Throwable("onConnected stacktrace"))
        // Bindings are queried again on every connect, so a reconnect refreshes binding state
        // instead of relying on what was held before the drop.
        manager.signalingClient.queryBindings()
        manager.listener?.onServerConnected()
    }

    override fun onDisconnected() {
        if (manager.disconnected.get()) return
        TransferLog.w(manager.LOG_TAG, "📡 [Signaling] onDisconnected: instance=${manager.instanceId}, alive=${TransferManager.INSTANCE_LIVE.get()}, connectingDevices=${manager.connectingDevices.getSize()}, webrtcConnected=${manager.transportManager.getConnectedWebRTCDevices().size}", Throwable("onDisconnected stacktrace"))
        // Clearing pending connections and WebRTC sessions under connectionStateLock keeps this
        // reset from interleaving with other code that takes the same lock.
        synchronized(manager.connectionStateLock) {
            manager.connectingDevices.clear()
            manager.webRTCFactory.cleanupAllSessions()
        }
        // 逐个 disconnectDevice 已连接的 WebRTC 设备
        for (deviceId in manager.transportManager.getConnectedWebRTCDevices()) {
            manager.disconnectDevice(deviceId)
        }
        manager.transportManager.clearWebRTCConnections()
        // After this the device mirror is empty until a later device-list or bindings event fills
        // it again.
        manager.deviceManager.clear()
        manager.listener?.onServerDisconnected()
    }

    override fun onError(error: String) {
        if (manager.disconnected.get()) return
        TransferLog.e("TransferManager", "Signaling error: $error")
        manager.listener?.onError(error)
    }

    override fun onWaitingForNetwork() {
        if (manager.disconnected.get()) return
        TransferLog.w("TransferManager", "Signaling: waiting for network to recover")
        manager.listener?.onWaitingForNetwork()
    }

    override fun onReconnectFailed() {
        if (manager.disconnected.get()) return
        TransferLog.w("TransferManager", "Signaling: reconnect failed, waiting for network change")
        manager.listener?.onReconnectFailed()
    }

    override fun onLocalNetworkChanged() {
        if (manager.disconnected.get()) return
        val now = System.currentTimeMillis()
        val last = manager.lastLocalNetworkChangeAtMs.get()

        // Throttle: with the last change at 10000 ms, an event at 12000 ms (gap 2000) is dropped
        // and one at 13500 ms (gap 3500) goes ahead.
        if (now - last < 3000) return
        // Two threads that read the same last value both pass the time check, but only one wins
        // the compareAndSet, so a burst starts a single probe.
        if (!manager.lastLocalNetworkChangeAtMs.compareAndSet(last, now)) return

        TransferLog.i("TransferManager", "[network] 本机网络变化，重新探测所有设备可达性")
        // Probing runs in a coroutine on the Default dispatcher, so this callback returns without
        // waiting for it.
        manager.scope.launch(Dispatchers.Default) { manager.probeAllDeviceReachability() }
    }

    override fun onDeviceListUpdated(devices: List<DeviceInfo>) {
        if (manager.disconnected.get()) return
        TransferLog.i("TransferManager", "📱 [Signaling] onDeviceListUpdated: ${devices.size} devices, devices=[${devices.joinToString { d -> "${d.deviceId.take(8)}...(${d.deviceName}, ${d.platform}, ips=${d.ipList})" }}]")
        // 镜像到 DeviceManager
        manager.deviceManager.updateDeviceList(devices)
        manager.listener?.onDeviceListUpdated(devices)
        // 后台探测各设备可达性
        for (device in devices) {
            manager.deviceManager.probeDeviceReachabilityAsync(device)
        }
    }

    override fun onDeviceOnline(device: DeviceInfo) {
        if (manager.disconnected.get()) return
        TransferLog.w("TransferManager", "🟢 [Signaling] onDeviceOnline: deviceId=${device.deviceId.take(8)}..., name=${device.deviceName}, ipList=${device.ipList}, platform=${device.platform}, webrtcConnected=${manager.transportManager.isWebRTCConnected(device.deviceId)}, inConnectingDevices=${manager.connectingDevices.isConnecting(device.deviceId)}")
        // 镜像到 DeviceManager
        manager.deviceManager.addDevice(device)
        manager.listener?.onDeviceOnline(device)
        // 后台探测设备可达性
        manager.deviceManager.probeDeviceReachabilityAsync(device)
    }

    override fun onDeviceOffline(deviceId: String, leftReason: String) {
        if (manager.disconnected.get()) return
        TransferLog.w("TransferManager", "🔴 [Signaling] onDeviceOffline: deviceId=${deviceId.take(8)}..., reason=$leftReason, webrtcConnected=${manager.transportManager.isWebRTCConnected(deviceId)}, inConnectingDevices=${manager.connectingDevices.isConnecting(deviceId)}")
        // 从 DeviceManager 标记为离线或移除
        if (leftReason == "unbind") {
            manager.deviceManager.removeDevice(deviceId)
        } else {
            manager.deviceManager.updateDeviceOnlineStatus(deviceId, false)
        }
        manager.listener?.onDeviceOffline(deviceId, leftReason)
        // The connection is torn down for every offline reason, after the listener has been told.
        manager.disconnectDevice(deviceId)
    }

    override fun onOffer(from: String, sdp: String) {}

    override fun onAnswer(from: String, sdp: String) {}

    override fun onIceCandidate(from: String, candidate: String, sdpMid: String?, sdpMLineIndex: Int) {}

    override fun onMessageReceived(from: String, payload: JSONObject) {
        if (manager.disconnected.get()) return
        TransferLog.d("TransferManager", "Message received from: $from")
        // 信令控制消息优先分流，其余转发给公共回调
        val payloadStr = payload.toString()
        // Payloads that do not parse as a ControlMessage give null here and fall through to the
        // public listener.
        val controlMsg = ControlMessage.fromJson(payloadStr)
        if (controlMsg != null && manager.isSignalingControlMessage(controlMsg)) {
            // 入站设备必须已绑定，拒收未绑定设备的 WSS 控制消息
            val device = manager.deviceManager.getDevice(from)
            // A peer missing from DeviceManager gets a rejection sent back, and its message is
            // neither handled nor forwarded.
            if (device == null) {
                TransferLog.w("TransferManager", "Rejecting WSS control from unbound peer: ${from.take(8)}")
                manager.rejectSignalingControl(from, controlMsg, "设备未绑定")
                return
            }
            // [capability] 入站自愈：收到对端的 WSS 控制消息即视为支持 signalingControl
            if (!device.supportsSignalingControl) {
                // The flag is set on the DeviceInfo returned by getDevice.
                device.supportsSignalingControl = true
                TransferLog.w(
                    "TransferManager",
                    "[capability] inbound WSS control from ${from.take(8)}, signalingControl self-healed to true"
                )
            }
            // Returning here keeps handled control messages away from the public listener.
            manager.handleIncomingMigratedControl(from, controlMsg, ControlChannel.WSS)
            return
        }
        // 转发给 Listener
        manager.listener?.onMessageReceived(from, payload)
    }

    override fun onBindingConfirmed(binding: BindingInfo) {
        if (manager.disconnected.get()) return
        TransferLog.w("TransferManager", "✅ [Signaling] onBindingConfirmed: pcPeerID=${binding.pcPeerID.take(8)}..., bindingId=${binding.bindingId}, isOnline=${binding.isOnline}, pcDeviceName=${binding.pcDeviceInfo?.deviceName}, pcDeviceIpList=${binding.pcDeviceInfo?.ipList}, webrtcConnected=${manager.transportManager.isWebRTCConnected(binding.pcPeerID)}, instance=${manager.instanceId}")
        // 如果 binding 包含 PC 设备信息，注册 / 刷新到 DeviceManager
        binding.pcDeviceInfo?.let { manager.deviceManager.addDevice(it) }
        manager.listener?.onBindingConfirmed(binding)
    }

    override fun onBindingFailed(pcPeerID: String, message: String) {
        if (manager.disconnected.get()) return
        TransferLog.w("TransferManager", "❌ [Signaling] onBindingFailed: pcPeerID=${pcPeerID.take(8)}... - $message")
        manager.listener?.onBindingFailed(pcPeerID, message)
    }

    override fun onUnbindSuccess(pcPeerID: String) {
        if (manager.disconnected.get()) return
        TransferLog.i("TransferManager", "Unbind success: $pcPeerID")
        // 从 DeviceManager 移除已解绑设备
        manager.deviceManager.removeDevice(pcPeerID)
        manager.listener?.onUnbindSuccess(pcPeerID)
    }

    override fun onUnbindFailed(pcPeerID: String, message: String) {
        if (manager.disconnected.get()) return
        TransferLog.w("TransferManager", "Unbind failed: $pcPeerID - $message")
        manager.listener?.onUnbindFailed(pcPeerID, message)
    }

    override fun onBindingsUpdated(bindings: List<BindingInfo>) {
        if (manager.disconnected.get()) return
        TransferLog.w("TransferManager", "📋 [Signaling] onBindingsUpdated: ${bindings.size} bindings, bindings=[${bindings.joinToString { b -> "${b.pcPeerID.take(8)}...(${b.pcDeviceInfo?.deviceName}, isOnline=${b.isOnline}, bindingId=${b.bindingId})" }}], instance=${manager.instanceId}")

        // detect stale bindedDevices entries absent from the authoritative bindings snapshot
        val oldBindedIds = manager.deviceManager.getBindedDevices().map { it.deviceId }.toSet()
        val serverPcIds = bindings.map { it.pcPeerID }.toSet()

        // 从 bindings 中提取 PC 设备信息更新 DeviceManager
        for (binding in bindings) {
            binding.pcDeviceInfo?.let {
                // 强制 deviceId = binding.pcPeerID，不用 pcDeviceInfo 自带的 deviceId
                it.deviceId = binding.pcPeerID
                // 与 BindingInfo.isOnline 对齐 DeviceInfo.isOnline
                it.isOnline = binding.isOnline
                manager.deviceManager.addDevice(it)
            }
        }

        // remove stale devices that the server no longer recognizes
        for (staleId in (oldBindedIds - serverPcIds)) {
            TransferLog.w("TransferManager", "📋 [Signaling] onBindingsUpdated: remove stale device ${staleId.take(8)}... (absent from authoritative bindings snapshot)")
            // Stale ids are both removed from the mirror and disconnected, unlike onDeviceOffline,
            // which only marks non-unbind devices offline.
            manager.deviceManager.removeDevice(staleId)
            manager.disconnectDevice(staleId, true)
        }

        manager.listener?.onBindingsUpdated(bindings)
    }

    override fun onConfigModified(bindingId: String, config: BindingConfig) {
        if (manager.disconnected.get()) return
        TransferLog.i("TransferManager", "Config modified: bindingId=$bindingId")
        manager.listener?.onConfigModified(bindingId, config)
    }

    override fun onConfigModifyFailed(bindingId: String, message: String) {
        if (manager.disconnected.get()) return
        TransferLog.w("TransferManager", "Config modify failed: bindingId=$bindingId - $message")
        manager.listener?.onConfigModifyFailed(bindingId, message)
    }

    override fun onPcIpListUpdated(pcPeerID: String, ips: List<String>) {
        // PC 上报 ipList 变化后，同步更新 bindedDevices 中 deviceInfo.ipList，
        // 只更新 bindedDevices，不动其他状态
        if (manager.disconnected.get()) return
        TransferLog.i("TransferManager", "[config_update] PC ipList 更新: pcPeerID=${pcPeerID.take(8)}..., ips=$ips")
        // A null result means the PC is not among the bound devices; either way only the log
        // differs, and the listener is not notified of ip changes.
        val updated = manager.deviceManager.updateDeviceIpList(pcPeerID, ips)
        if (updated == null) {
            TransferLog.w("TransferManager", "[config_update] PC ${pcPeerID.take(8)}... not in bindedDevices, skip ipList update")
        }
    }

    override fun onConfigUpdated(bindingId: String, config: BindingConfig) {
        if (manager.disconnected.get()) return
        TransferLog.i("TransferManager", "Config updated from remote: bindingId=$bindingId")
        manager.listener?.onConfigUpdated(bindingId, config)
    }

    override fun onConnectionRequest(from: DeviceInfo) {}

    override fun onConnectionAccepted(fromDeviceId: String) {
        if (manager.disconnected.get()) return
        TransferLog.i("TransferManager", "[Signaling] Connection accepted by: ${fromDeviceId.take(8)}...")
    }

    override fun onConnectionRejected(fromDeviceId: String, reason: String?) {
        if (manager.disconnected.get()) return
        TransferLog.w("TransferManager", "[Signaling] Connection rejected by: ${fromDeviceId.take(8)}..., reason=$reason")
        // A rejection reaches the listener as a generic error, with default text when the peer
        // gave no reason.
        manager.listener?.onError("连接被拒绝: ${reason ?: "对方拒绝了连接"}")
    }

    override fun onAesKeyReceived(key: String, keyB64: String) {
        if (manager.disconnected.get()) return
        // Both key values are handed to the listener unchanged; nothing here stores them.
        manager.listener?.receiveAesResult(key, keyB64)
    }
}
