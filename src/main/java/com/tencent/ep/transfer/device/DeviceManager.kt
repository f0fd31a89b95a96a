/*
 * Keeps a thread-safe table of bound peer devices keyed by device id, mirrors every addition and
 * removal into DeviceSessionRegistry, and builds a description of the local device from its
 * Android id, model name, IPv4 addresses and Wi-Fi BSSID. Each reachability probe runs on
 * Dispatchers.Default. It tries an HTTPS health check through HttpsUploadManager when that manager
 * is ready for the device, and otherwise falls back to a UDP probe through NetworkProbe. The
 * result is written back to the stored entry and to the session registry, and the listener is told
 * on the main dispatcher when it changes. Probes start from explicit refresh calls, from IP list
 * updates, and from inbound UDP probes once startProbeResponder has run. When an entry is
 * replaced, earlier probe results are carried over to the new object.
 */
package com.tencent.ep.transfer.device

import android.content.Context
import android.net.wifi.WifiManager
import android.provider.Settings
import com.tencent.ReplaceConfig
import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transfer.transport.impl.NetworkProbe
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 设备管理器 - 负责绑定设备的管理与可达性探测
 */
class DeviceManager(
    private val context: Context,
    private val scope: CoroutineScope
) {
    /**
     * Holds the current DeviceInfo object for each device id. These objects are changed in place
     * (isOnline, ipList, reachableIp, reachabilityProbed), and probe coroutines on
     * Dispatchers.Default read and write them, so the map is concurrent.
     */
    private val bindedDevices = ConcurrentHashMap<String, DeviceInfo>()
    
    // 本地设备信息
    var localDevice: DeviceInfo = createLocalDeviceInfo()
        /**
         * Set once at construction and reassigned only by refreshLocalDevice, which rebuilds the
         * whole object, including a fresh IP list and BSSID.
         */
        private set
    
    /**
     * 创建本地设备信息
     */
    private fun createLocalDeviceInfo(): DeviceInfo {
        // deviceType and platform are fixed strings. The IP list and BSSID are snapshots taken at
        // call time and do not follow later network changes unless refreshLocalDevice is called.
        return DeviceInfo(
            deviceId = getDeviceId(),
            deviceName = getDeviceName(),
            deviceType = "mobile",
            platform = "android",
            ipList = getLocalIpAddresses(),
            bssid = getWifiBssid()
        )
    }
    
    /**
     * 获取设备ID（使用ANDROID_ID，取不到时使用随机 UUID）
     */
    private fun getDeviceId(): String {
        // When the lookup returns null, a new random UUID is made on every call, so a refresh can
        // then give the local device a different id.
        return ReplaceConfig.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: java.util.UUID.randomUUID().toString()
    }
    
    /**
     * 获取设备名称
     */
    private fun getDeviceName(): String {
        return ReplaceConfig.MODEL ?: "Android Device"
    }
    
    /**
     * 获取WiFi BSSID（用于同网络识别）
     */
    private fun getWifiBssid(): String? {
        // Any exception from the system service or the BSSID lookup is logged and turned into
        // null, the same result as having no Wi-Fi info.
        return try {
            val wifiManager = context.applicationContext.getSystemService(
                Context.WIFI_SERVICE
            ) as? WifiManager
            val wifiInfo = wifiManager?.connectionInfo
            val bssid = wifiInfo?.let { ReplaceConfig.getBSSID(it) }
            // 占位值 "02:00:00:00:00:00" 视为不可用
            if (bssid == "02:00:00:00:00:00") null else bssid
        } catch (e: Exception) {
            TransferLog.w("DeviceManager", "Failed to get WiFi BSSID: ${e.message}")
            null
        }
    }

    /**
     * 判断是否为 172.16-31.x（私有网络），其他 172.x 为公网
     */
    private fun isPrivate172(ip: String): Boolean = try {
        val parts = ip.split(".")
        if (parts.size != 4) false
        else {
            // A non-numeric octet makes toInt throw, which the surrounding try turns into false,
            // so the address ranks as public.
            val second = parts[1].toInt()
            second in 16..31
        }
    } catch (_: Exception) { false }
    
    /**
     * 获取本机IP地址列表，按优先级排序：
     * 1. 192.168.x.x（最常见局域网）
     * 2. 10.x.x.x
     * 3. 172.16-31.x.x（私有）
     * 4. 其他（含 172 公网）
     */
    fun getLocalIpAddresses(): List<String> {
        val result = mutableListOf<String>()
        
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            if (interfaces != null) {
                for (intf in interfaces) {
                    // Interfaces that are down or are loopback are skipped entirely, whatever
                    // addresses they carry.
                    if (intf.isLoopback || !intf.isUp) continue
                    
                    val addrs = intf.inetAddresses
                    for (addr in addrs.toList()) {
                        // Only IPv4 addresses are collected, so IPv6 addresses of the local device
                        // never reach ipList.
                        if (addr is Inet4Address && !addr.isLoopbackAddress) {
                            addr.hostAddress?.let { result.add(it) }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            TransferLog.e("DeviceManager", "Failed to get local IP addresses: ${e.message}")
        }

        return result.sortedBy { ip ->
            when {
                ip.startsWith("192.168.") -> 0
                ip.startsWith("10.") -> 1
                ip.startsWith("172.") -> if (isPrivate172(ip)) 2 else 3
                else -> 3
            }
        }
    }
    
    /**
     * 添加设备
     */
    fun addDevice(device: DeviceInfo) {
        // When the entry being replaced was already probed, its flag and reachable IP move to the
        // incoming object. That way the replacement neither loses the known path nor triggers a
        // fresh first-time notification later.
        val existing = bindedDevices[device.deviceId]
        if (existing?.reachabilityProbed == true) {
            device.reachabilityProbed = true
            device.reachableIp = existing.reachableIp
            preserveKnownReachableIp(incoming = device, existing = existing)
        }
        // The incoming object replaces the stored one. A probe coroutine that is already running
        // will write its result into this new object, because it looks the entry up again by id.
        bindedDevices[device.deviceId] = device
        DeviceSessionRegistry.getOrCreate(device.deviceId)
        TransferLog.w(
            "DeviceManager",
            "🟢 [addDevice] added: ${device.deviceName} (${device.deviceId.take(8)}...), " +
            "online=${device.isOnline}, ipList=${device.ipList}, totalDevices=${bindedDevices.size}"
        )
    }
    
    /**
     * 移除设备
     */
    fun removeDevice(deviceId: String): DeviceInfo? {
        // The session is removed only when a device was actually stored. An unknown id returns
        // null and changes nothing.
        val removed = bindedDevices.remove(deviceId)
        if (removed != null) {
            DeviceSessionRegistry.remove(deviceId)
            TransferLog.w(
                "DeviceManager",
                "🔴 [removeDevice] removed: ${removed.deviceName} (${deviceId.take(8)}...), " +
                "totalDevices=${bindedDevices.size}"
            )
        }
        return removed
    }
    
    /**
     * 获取设备
     */
    fun getDevice(deviceId: String): DeviceInfo? {
        return bindedDevices[deviceId]
    }
    
    /**
     * 获取所有绑定设备
     */
    fun getBindedDevices(): List<DeviceInfo> {
        // The list is a snapshot of the current entries, but it holds the same DeviceInfo objects,
        // so later in-place updates show through it.
        return bindedDevices.values.toList()
    }
    
    /**
     * 刷新本地设备信息
     */
    fun refreshLocalDevice() {
        // Anyone holding the old localDevice keeps the stale object, because the property is
        // replaced rather than changed in place.
        localDevice = createLocalDeviceInfo()
        TransferLog.d("DeviceManager", "LocalDevice refreshed: ${localDevice.deviceId}")
    }

    /**
     * 更新设备在线状态
     */
    fun updateDeviceOnlineStatus(deviceId: String, isOnline: Boolean) {
        // An id that is not bound is ignored without logging.
        bindedDevices[deviceId]?.let { device ->
            val oldStatus = device.isOnline
            device.isOnline = isOnline
            TransferLog.w(
                "DeviceManager",
                "📱 [updateDeviceOnlineStatus] ${deviceId.take(8)}...: $oldStatus -> $isOnline, deviceName=${device.deviceName}"
            )
        }
    }

    /** A WebRTC connection to the device is up, so the device is online. */
    fun onWebRTCConnectionEstablished(deviceId: String) {
        updateDeviceOnlineStatus(deviceId, true)
    }

    /**
     * Whether the device lists a native IPv6 address (neither link-local nor loopback), that is,
     * whether a direct IPv6 path may exist beside the WebRTC one. The answer is logged.
     */
    fun queryNativeIpv6Availability(deviceId: String): Boolean {
        val ipv6 = bindedDevices[deviceId]?.ipList.orEmpty().filter {
            it.contains(':') && !it.startsWith("fe80", ignoreCase = true) && it != "::1"
        }
        TransferLog.i("DeviceManager", "🌐 [queryNativeIpv6Availability] ${deviceId.take(8)}...: available=${ipv6.isNotEmpty()} $ipv6")
        return ipv6.isNotEmpty()
    }

    // ========== 局域网可达性探测 ==========

    interface ReachabilityListener {
        /**
         * 某设备的可达 IP 已确定。
         * @param deviceId 设备 ID
         * @param reachableIp 首个可达 IP，null 表示不可达
         */
        fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?)
    }

    /**
     * Read when a change notification runs on the main dispatcher, so a listener set or cleared
     * before then decides who is told.
     */
    private var reachabilityListener: ReachabilityListener? = null

    fun setReachabilityListener(listener: ReachabilityListener?) {
        reachabilityListener = listener
    }

    /**
     * 对设备的 ipList 做探测，选择可达 IP 并通知 [reachabilityListener]。
     * 优先 HTTPS /health（HttpsUploadManager.checkHealth），
     * 失败回退到 [NetworkProbe.probeReachableIp] 的 UDP 兜底。
     *
     * 结果变化时通过 [reachabilityListener] 回调通知上层（主线程）。
     *
     * @param force 是否无条件采用本次探测结果。
     *              false(默认): 设备已探测过且已有可达 IP 时，本次探测结果为 null 则忽略，保留原可达 IP；
     *              true: 本次探测结果为 null 时也会覆盖原可达 IP。
     */
    fun probeDeviceReachabilityAsync(device: DeviceInfo, force: Boolean = false) {
        val deviceId = device.deviceId
        val ipList = device.ipList
        TransferLog.i(
            "DeviceManager",
            "🔍 [probeReachability] START: deviceId=${deviceId.take(8)}..., ipList=$ipList"
        )
        // The probe uses the passed-in object's ipList and reachableIp, but the result is applied
        // to whatever entry is bound under the id when the probe finishes.
        scope.launch(Dispatchers.Default) {
            val probedIp = probeReachability(device)
            // Looked up again because the device may have been removed or replaced while the probe
            // was running.
            val dev = bindedDevices[deviceId]
            if (dev != null) {
                val oldReachableIp = dev.reachableIp
                val wasProbed = dev.reachabilityProbed
                TransferLog.i(
                    "DeviceManager",
                    "🔍 [probeReachability] result: deviceId=${deviceId.take(8)}..., probedIp=$probedIp, " +
                    "oldReachableIp=$oldReachableIp, wasProbed=$wasProbed"
                )
                // A null result is dropped only when all three hold: force is not set, the device
                // was probed before and it had a reachable IP. A device with no earlier probe, or
                // one that was already unreachable, always takes the new result.
                if (!force && oldReachableIp != null && probedIp == null && wasProbed) {
                    TransferLog.d(
                        "DeviceManager",
                        "🔍 [probeReachability] Device ${deviceId.take(8)}... already reachable at $oldReachableIp, ignore null result"
                    )
                    return@launch
                }
                dev.reachableIp = probedIp
                dev.reachabilityProbed = true
                // Keeps the session registry's copy of the reachable IP in step with the
                // DeviceInfo entry.
                DeviceSessionRegistry.update(deviceId) { it.copy(reachableIp = probedIp) }
                // The first probe always notifies, even with a null result. For example,
                // wasProbed=false, old=null, probed=null gives changed=true. Later probes notify
                // only when the IP differs.
                val changed = !wasProbed || oldReachableIp != probedIp
                // Also notify on first time (was not probed)
                if (changed) {
                    TransferLog.w(
                        "DeviceManager",
                        "🔍 [probeReachability] CHANGED: deviceId=${deviceId.take(8)}..., $oldReachableIp -> $probedIp"
                    )
                    // Launched separately so the listener runs on the main dispatcher while the
                    // probe itself stayed on Default.
                    scope.launch(Dispatchers.Main) {
                        reachabilityListener?.onDeviceReachabilityChanged(deviceId, probedIp)
                    }
                }
            } else {
                TransferLog.w(
                    "DeviceManager",
                    "🔍 [probeReachability] Device ${deviceId.take(8)}... not found in bindedDevices, skip update"
                )
            }
        }
    }

    /**
     * 探测入口：HTTPS `/health` 优先，
     * 失败回退 UDP 兜底，UDP 探到的 IP 会 hint 给 HTTPS manager。
     */
    private suspend fun probeReachability(device: DeviceInfo): String? {
        // A failure to get the manager is logged and treated the same as a manager that is not
        // ready for this device: both fall back to UDP alone.
        val httpsManager = runCatching { HttpsUploadManager.getInstance(context) }
            .onFailure { TransferLog.w("DeviceManager", "probeReachability: HttpsUploadManager 不可用: ${it.message}") }
            .getOrNull()
            ?.takeIf { it.isHttpBackupReady(device.deviceId) }
        if (httpsManager == null) {
            TransferLog.d("DeviceManager", "probeReachability: ${device.deviceId.take(8)}... 无 HTTPS 配置，回退 UDP")
            return NetworkProbe.probeReachableIp(device.ipList)
        }
        // 提示 manager 优先尝试当前已知的可达 IP
        httpsManager.hintPreferredHost(device.deviceId, device.reachableIp)
        // The callback resumes only while the coroutine is still active, so a result that arrives
        // after cancellation is dropped instead of resuming twice.
        val result = suspendCancellableCoroutine<HttpsUploadManager.HealthResult> { cont ->
            // 协程已结束时忽略回调
            httpsManager.checkHealth(
                pcDeviceId = device.deviceId,
                host = null,
                purpose = "same_subnet_check",
                reportContext = null
            ) { res -> if (cont.isActive) cont.resume(res) }
        }
        // On success the host that answered the health check becomes the reachable IP, and UDP is
        // not tried.
        return if (result.success) {
            TransferLog.i(
                "DeviceManager",
                "🔍 [probeReachability] HTTPS /health OK via ${result.host} —— 判定同一网络 device=${device.deviceId.take(8)}"
            )
            result.host
        } else {
            TransferLog.w(
                "DeviceManager",
                "🔍 [probeReachability] HTTPS 全部失败: ${result.error} —— 兜底 UDP PROBE device=${device.deviceId.take(8)}"
            )
            // The UDP fallback probes the same ipList. A hit is passed to the HTTPS manager as the
            // preferred host for its next attempt.
            val udpIp = NetworkProbe.probeReachableIp(device.ipList)
            if (udpIp != null) {
                // UDP 探到可达 IP 后，通知 HttpsUploadManager 下次从这个 host 开始尝试
                httpsManager.hintPreferredHost(device.deviceId, udpIp)
                TransferLog.i(
                    "DeviceManager",
                    "🔍 [probeReachability] UDP OK via $udpIp，已 hint 给 HTTPS preferredHost"
                )
            }
            udpIp
        }
    }

    /**
     * 对所有绑定设备做可达性探测。
     */
    fun refreshAllDevicesReachability(force: Boolean = false) {
        // Starts one independent coroutine per bound device, so the probes run at the same time
        // and finish in any order.
        bindedDevices.values.forEach { probeDeviceReachabilityAsync(it, force) }
    }

    /**
     * 对单个设备重新探测可达性。
     */
    fun refreshDeviceReachability(deviceId: String, force: Boolean = false) {
        bindedDevices[deviceId]?.let { probeDeviceReachabilityAsync(it, force) }
    }

    /**
     * 启动 UDP 探测响应器，供对端探测本机存活。
     *
     * 同时注册入站探测回调：已绑定设备从其某个 IP 探测本机时，触发对该设备的出向复探。
     */
    fun startProbeResponder() {
        // The listener is registered before the responder starts, so the first inbound probe
        // already reaches onInboundProbe. Passing the same callback instance lets
        // stopProbeResponder unregister exactly this one.
        NetworkProbe.setInboundProbeListener(inboundProbeCallback)
        NetworkProbe.startResponder()
        TransferLog.i("DeviceManager", "Probe responder started")
    }

    fun stopProbeResponder() {
        NetworkProbe.clearInboundProbeListener(inboundProbeCallback)
        NetworkProbe.stopResponder()
        // Clearing the timestamps means the first inbound probe after a restart is not held back
        // by the rate limit.
        lastInboundReprobeAtMs.clear()
        TransferLog.i("DeviceManager", "Probe responder stopped")
    }

    /**
     * 入站探测回调：某 peer 从 [sourceIp] 探测了本机 UDP 探针口。
     */
    private val inboundProbeCallback: (String) -> Unit = { sourceIp -> onInboundProbe(sourceIp) }

    private fun onInboundProbe(sourceIp: String) {
        // The first bound device whose ipList contains the source address is used. A probe from an
        // address that no device lists is ignored.
        val device = bindedDevices.values.firstOrNull { dev ->
            sourceIp in dev.ipList
        } ?: return

        // The path from that address is already the known one, so no reprobe is needed.
        if (device.reachableIp == sourceIp) return

        // 同一设备的复探限频
        val now = System.currentTimeMillis()
        val last = lastInboundReprobeAtMs[device.deviceId]
        // For example, with the last reprobe at 10_000 ms, a probe at 13_000 ms is 3_000 ms later
        // and is skipped, while one at 15_500 ms goes ahead.
        if (last != null && now - last < INBOUND_REPROBE_MIN_INTERVAL_MS) return
        // The time is recorded before the probe starts, so a burst of inbound probes starts at
        // most one reprobe per interval.
        lastInboundReprobeAtMs[device.deviceId] = now

        TransferLog.i(
            "DeviceManager",
            "🔍 [inboundProbe] ${device.deviceId.take(8)}... 从 $sourceIp 探测本机，" +
            "当前 reachableIp=${device.reachableIp}，触发出向复探"
        )
        // Not forced, so if the reprobe finds nothing, an IP the device already had stays in
        // place.
        probeDeviceReachabilityAsync(device)
    }

    // 每个设备上次因入站探测触发复探的时间
    private val lastInboundReprobeAtMs = ConcurrentHashMap<String, Long>()

    private fun preserveKnownReachableIp(incoming: DeviceInfo, existing: DeviceInfo) {
        // Nothing to keep when the old entry has no reachable IP or only a blank one.
        val knownReachable = existing.reachableIp?.takeIf { it.isNotBlank() } ?: return
        if (knownReachable in incoming.ipList) return
        incoming.ipList = (listOf(knownReachable) + incoming.ipList).distinct()
        TransferLog.w(
            "DeviceManager",
            "preserveKnownReachableIp: device=${incoming.deviceId.take(8)} kept=$knownReachable incoming=${incoming.ipList}"
        )
    }

    /**
     * 更新设备的 IP 列表。
     * 如果 IP 列表发生变化，会重置 reachabilityProbed 并触发重新探测；未变化时也会重新探测。
     *
     * @param deviceId 目标设备 ID
     * @param newIpList 新的 IP 列表
     * @return 更新后的 DeviceInfo，如果设备不存在返回 null
     */
    fun updateDeviceIpList(deviceId: String, newIpList: List<String>): DeviceInfo? {
        val device = bindedDevices[deviceId]
        if (device == null) {
            TransferLog.w("DeviceManager", "updateDeviceIpList: device $deviceId not found")
            return null
        }
        
        val oldIpList = device.ipList
        // List equality depends on order, so the same addresses in a different order count as a
        // change. An unchanged list still triggers a probe.
        if (oldIpList == newIpList) {
            TransferLog.d("DeviceManager", "updateDeviceIpList: $deviceId ipList unchanged, re-probe reachability")
            probeDeviceReachabilityAsync(device)
            return device
        }
        
        TransferLog.i("DeviceManager", "updateDeviceIpList: $deviceId ipList $oldIpList -> $newIpList")
        device.ipList = newIpList
        
        // 重置可达性状态，新 IP 列表需要重新探测
        // 如果旧的 reachableIp 仍在新列表里就保留，否则清空
        val oldReachableIp = device.reachableIp
        // A reachable IP is kept only while it still appears in the new list.
        if (oldReachableIp != null && oldReachableIp !in newIpList) {
            TransferLog.i("DeviceManager", "updateDeviceIpList: $deviceId old reachableIp=$oldReachableIp not in new list, reset")
            device.reachableIp = null
        }
        // With the flag cleared, the next probe result is always applied, even null, and always
        // sent to the listener, because the ignore-null rule and the change test both depend on
        // wasProbed.
        device.reachabilityProbed = false
        
        // 触发重新探测
        probeDeviceReachabilityAsync(device)
        
        return device
    }

    /**
     * 更新设备列表
     * 保留已探测得到的 reachability 状态（reachabilityProbed、reachableIp）
     */
    fun updateDeviceList(devices: List<DeviceInfo>) {
        // 保存旧设备表
        val oldDevices = HashMap(bindedDevices)
        
        // Drops entries whose ids are not in the new list. The copy taken above still has them, so
        // their sessions can be removed afterwards.
        bindedDevices.keys.retainAll(devices.map { it.deviceId }.toSet())
        devices.forEach { device ->
            // 恢复 reachability 状态
            val existing = oldDevices[device.deviceId]
            // Same carry-over as in addDevice: an earlier probe result moves onto the new object,
            // and its known IP is kept in ipList.
            if (existing != null && existing.reachabilityProbed) {
                device.reachabilityProbed = true
                device.reachableIp = existing.reachableIp
                preserveKnownReachableIp(incoming = device, existing = existing)
            }
            bindedDevices[device.deviceId] = device
            DeviceSessionRegistry.getOrCreate(device.deviceId)
        }
        
        // 清理不再存在的设备会话
        val currentDeviceIds = devices.map { it.deviceId }.toSet()
        // Only ids that dropped out lose their session. Ids still present had getOrCreate called
        // on them above.
        oldDevices.keys.forEach { oldId ->
            if (oldId !in currentDeviceIds) {
                DeviceSessionRegistry.remove(oldId)
            }
        }
        
        TransferLog.w(
            "DeviceManager",
            "📋 [updateDeviceList] updated: ${devices.size} devices (was ${oldDevices.size}), " +
            "devices=[${devices.joinToString { "${it.deviceName}(${it.deviceId.take(8)},online=${it.isOnline},reachable=${it.isReachable})" }}]"
        )
    }
    
    /**
     * 清除所有设备
     */
    fun clear() {
        // Clears both the device table and every session in the registry. The listener and the
        // responder stay as they are.
        bindedDevices.clear()
        DeviceSessionRegistry.clear()
        TransferLog.i("DeviceManager", "All devices cleared")
    }
    
    companion object {
        private const val TAG = "DeviceManager"

        /**
         * Minimum gap per device between reprobes started by inbound probes.
         */
        private const val INBOUND_REPROBE_MIN_INTERVAL_MS = 5_000L
    }
}
