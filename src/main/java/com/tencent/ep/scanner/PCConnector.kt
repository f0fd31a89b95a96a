/*
 * Pairs the phone with a PC over UDP on the local network, using hosts, port, check code and guid
 * taken from scanned QR data. connect() first logs the phone's interfaces and which PC hosts share
 * a subnet with them. It then probes every host in parallel and takes the first host that answers
 * with a matching pong. Next it opens a fresh socket to that host and sends an AES-encrypted token
 * with account and device fields, waiting for send_token_resp. Progress goes to the Listener on
 * the main thread through notify, gated by the disconnected flag, and connect also returns a
 * Result. pcGuidRef, errorRef and the socket fields are shared between the steps, and
 * cleanupSocket resets them.
 */
package com.tencent.ep.scanner

import android.os.Build
import android.os.Handler
import android.os.Looper
import com.tencent.ReplaceConfig
import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketTimeoutException
import java.util.Enumeration
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Constructor values fill the send_token message; qrCodeData supplies the hosts, port, check code
 * and the guid preferred as the AES key. mobileGuid, displayName and appVersion default to empty
 * strings and are sent as they are.
 */
class PCConnector(
    private val qrCodeData: QRCodeData,
    private val accountId: String,
    private val accountType: Int,
    private val nickName: String,
    private val token: String,
    private val deviceName: String,
    private val deviceId: String,
    private val mobileGuid: String = "",
    private val deviceModel: String,
    private val displayName: String = "",
    private val appVersion: String = "",
    private val pruCode: Int
) {
    companion object {
        private const val TAG = "PCConnector"
        /**
         * Receive timeout for each probe attempt; with PROBE_MAX_RETRY at 3, a silent host is
         * given up after about 3 × 3000 = 9000 ms.
         */
        private const val PROBE_TIMEOUT_MS = 3000
        private const val SEND_TOKEN_TIMEOUT_MS = 30 * 1000
        /**
         * Number of send_token rounds; each round can wait RESPONSE_TIMEOUT_MS, so a PC that never
         * answers costs about 3 × 30 s = 90 s before failure.
         */
        private const val MAX_RETRY = 3
        /**
         * Receive buffer for both probe and token replies; DatagramPacket cuts a longer datagram
         * to 4096 bytes.
         */
        private const val BUFFER_SIZE = 4096
        private const val PROBE_MAX_RETRY = 3
        /**
         * Kept as Long and narrowed with toInt when it is applied as soTimeout in connect step 2.
         */
        private const val RESPONSE_TIMEOUT_MS = 30 * 1000L
    }

    /**
     * Returned by connect alongside the listener callbacks. Success carries the host that answered
     * the probe and the PC guid as it stands after the token exchange.
     */
    sealed class Result {
        data class Success(val reachableIp: String, val pcGuid: String) : Result()
        data class Error(val message: String) : Result()
    }

    /**
     * Callbacks run on the main looper through notify. A full run sees onProbing, one onConnecting
     * per probed host, onSendingToken, then onSuccess or onError. The onConnecting calls come from
     * parallel probes, so their order across hosts is not fixed.
     */
    interface Listener {
        fun onConnecting(host: String, port: Int)
        fun onProbing()
        fun onSendingToken()
        fun onSuccess(reachableIp: String, pcGuid: String)
        fun onError(error: String)
    }

    /**
     * Socket and target used only for the token exchange. connect step 2 sets them and
     * cleanupSocket clears them; probes use their own short-lived sockets.
     */
    private var udpSocket: DatagramSocket? = null
    private var pcAddress: InetAddress? = null
    private var pcPort: Int = 0
    private var listener: Listener? = null
    /**
     * Bound to the main looper, so every listener callback runs on the main thread whichever IO
     * thread posted it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * With SupervisorJob, one failing probe coroutine does not cancel its sibling probes.
     * disconnect cancels the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Holds the pc_guid from the winning pong. A non-empty pc_guid in send_token_resp replaces it.
     * errorRef carries the failure text from sendTokenAndWaitResp back to connect.
     */
    private val pcGuidRef = AtomicReference<String?>(null)
    private val errorRef = AtomicReference<String?>(null)
    /**
     * True only from connect step 2 until cleanupSocket runs; sendTokenAndWaitResp refuses to run
     * without it.
     */
    private val isConnected = AtomicBoolean(false)

    /**
     * 本次会话是否已被主动断开。置为 true 后，所有 notify* 回调直接丢弃。
     */
    private val disconnected = AtomicBoolean(false)

    /**
     * The listener is read when a posted callback runs, not when it is posted, so replacing it
     * also redirects callbacks already queued.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    private fun notifyConnecting(host: String, port: Int) {
        notify("onConnecting") { onConnecting(host, port) }
    }

    private fun notifyProbing() {
        notify("onProbing") { onProbing() }
    }

    private fun notifySendingToken() {
        notify("onSendingToken") { onSendingToken() }
    }

    private fun notifySuccess(reachableIp: String, pcGuid: String) {
        notify("onSuccess") { onSuccess(reachableIp, pcGuid) }
    }

    /**
     * 统一回调入口：通过 handler 投递到主线程执行，投递前和执行前都校验 [disconnected]，
     * 已断开则丢弃回调。
     */
    private fun notify(what: String, block: Listener.() -> Unit) {
        if (disconnected.get()) {
            TransferLog.i(TAG, "🔗 [PCConnector] already disconnected, drop callback: $what")
            return
        }
        // The second check covers a disconnect that lands after the post but before the main
        // thread runs the block.
        handler.post {
            if (disconnected.get()) {
                TransferLog.i(TAG, "🔗 [PCConnector] already disconnected, drop callback: $what")
                return@post
            }
            listener?.block()
        }
    }

    private fun notifyError(error: String) {
        notify("onError($error)") { onError(error) }
    }

    /**
     * Runs after every connect outcome once step 2 has opened the socket, and on disconnect. Close
     * errors are only logged, so the fields are still reset. Closing also makes a receive blocked
     * in sendTokenAndWaitResp throw, and that loop catches it.
     */
    private fun cleanupSocket() {
        try {
            udpSocket?.close()
        } catch (e: Exception) {
            TransferLog.w(TAG, "Error closing UDP socket: ${e.message}")
        }
        udpSocket = null
        pcAddress = null
        pcPort = 0
        isConnected.set(false)
    }


    /**
     * 本地网卡诊断：列出手机所有网卡及其 IPv4 地址，并逐个 PC host 判断是否与某个网卡同子网，
     * 用于确认手机和 PC 是否在同一个局域网。
     */
    private fun dumpLocalNetworkInterfaces(pcHosts: List<String>) {
        TransferLog.i(TAG, "==== 手机本机网卡诊断 (PCConnector.dumpLocalNetworkInterfaces) ====")
        // A failure to enumerate interfaces ends the diagnostics with only a log line; connect
        // also wraps this whole call in its own catch.
        val enumeration: Enumeration<NetworkInterface>? = try {
            NetworkInterface.getNetworkInterfaces()
        } catch (t: Throwable) {
            TransferLog.w(TAG, "getNetworkInterfaces failed: ${t.message}")
            null
        }
        if (enumeration == null) return
        // Snapshot of one IPv4 address on one interface; an interface with several IPv4 addresses
        // yields several entries.
        data class IfaceInfo(
            val name: String,
            val displayName: String,
            val isUp: Boolean,
            val isLoopback: Boolean,
            val isVirtual: Boolean,
            val isP2P: Boolean,
            val mac: String,
            val ip: String,
            val prefixLen: Int,
        )
        val ifaceList = mutableListOf<IfaceInfo>()
        while (enumeration.hasMoreElements()) {
            val nic = enumeration.nextElement()
            val name = nic.name ?: "?"
            /**
             * Each property read is guarded on its own, so one failing query blanks only that
             * field instead of dropping the interface.
             */
            val displayName = try { nic.displayName ?: name } catch (_: Throwable) { name }
            val isUp = try { nic.isUp } catch (_: Throwable) { false }
            val isLoopback = try { nic.isLoopback } catch (_: Throwable) { false }
            val isVirtual = try { nic.isVirtual } catch (_: Throwable) { false }
            val isP2P = try { nic.isPointToPoint } catch (_: Throwable) { false }
            val mac = try {
                ReplaceConfig.getMacByApi(nic)?.joinToString(":") { String.format("%02x", it) } ?: "?"
            } catch (_: Throwable) { "?" }
            val addrs = try { nic.interfaceAddresses } catch (_: Throwable) { null }
            if (addrs.isNullOrEmpty()) {
                TransferLog.i(TAG, "iface[$name/$displayName] up=$isUp loopback=$isLoopback virtual=$isVirtual p2p=$isP2P mac=$mac (no addresses)")
                continue
            }
            for (ia in addrs) {
                // Only IPv4 addresses are kept; IPv6 entries are skipped without a log line.
                val ip = ia.address as? Inet4Address ?: continue
                val prefix = ia.networkPrefixLength.toInt()
                val ipStr = ip.hostAddress ?: continue
                TransferLog.i(TAG, "iface[$name/$displayName] up=$isUp loopback=$isLoopback virtual=$isVirtual p2p=$isP2P mac=$mac ipv4=$ipStr/$prefix")
                ifaceList.add(IfaceInfo(name, displayName, isUp, isLoopback, isVirtual, isP2P, mac, ipStr, prefix))
            }
        }
        TransferLog.i(TAG, "---- 与 PC hosts 的同子网比对 ----")
        for (host in pcHosts) {
            // Hosts that are not dotted IPv4 text, such as hostnames, cannot be compared and are
            // skipped.
            val pcIpInt = try { ipv4ToInt(host) } catch (_: Throwable) { null }
            if (pcIpInt == null) {
                TransferLog.i(TAG, "  pcHost=$host: 解析失败，跳过")
                continue
            }
            // 找同子网网卡：按网卡前缀长度生成掩码，比较网卡 IP 与 host 的网络部分。
            // 排除 loopback 和未启用的网卡。
            var matched: IfaceInfo? = null
            for (iface in ifaceList) {
                if (iface.isLoopback || !iface.isUp) continue
                val isInt = try { ipv4ToInt(iface.ip) } catch (_: Throwable) { null } ?: continue
                // 判断同子网
                if (iface.prefixLen <= 0 || iface.prefixLen > 32) continue
                val mask = if (iface.prefixLen == 0) 0 else (-1 shl (32 - iface.prefixLen))
                if ((isInt and mask) == (pcIpInt and mask)) {
                    matched = iface
                    break
                }
            }
            // Only the first matching interface is reported. The verdict is logged only and does
            // not change which hosts are probed.
            if (matched != null) {
                TransferLog.i(TAG, "  pcHost=$host: ✅ 与本机 iface[${matched.name}](${matched.ip}/${matched.prefixLen}) 同子网，理论可达")
            } else {
                TransferLog.w(TAG, "  pcHost=$host: ❌ 不与手机任何网卡同子网（手机这边没有路由能直达）→ 几乎可以确定 PC 给的是虚拟网卡/错误网段 IP")
            }
        }
        TransferLog.i(TAG, "==== 网卡诊断 end ====")
    }

    /**
     * Every probe and send_token message carries this value, and a reply is accepted only when its
     * check_code equals it.
     */
    private fun getCheckCode(): String {
        return qrCodeData.checkCode
    }

    /** 把 IPv4 字符串转 Int，不是四段或段值越界时抛 IllegalArgumentException */
    private fun ipv4ToInt(ip: String): Int {
        val parts = ip.split('.')
        require(parts.size == 4) { "not ipv4: $ip" }
        var v = 0
        for (p in parts) {
            // A non-numeric part throws NumberFormatException, which is itself an
            // IllegalArgumentException.
            val n = p.toInt()
            require(n in 0..255) { "not ipv4: $ip" }
            v = (v shl 8) or n
        }
        return v
    }

    /**
     * Probes one host on a private socket bound to an ephemeral port on all interfaces, so
     * parallel probes do not share a receive queue. It returns the host and pc_guid on a matching
     * pong and null otherwise. The socket is closed on every path.
     */
    private fun probeHostWithOwnSocket(host: String, port: Int): Pair<String, String>? {
        TransferLog.d(TAG, "Probing $host:$port")
        // Posted before the socket is created, so onConnecting fires even for a host whose socket
        // cannot be opened.
        notifyConnecting(host, port)
        val socket: DatagramSocket = try {
            DatagramSocket(0, InetAddress.getByName("0.0.0.0")).apply {
                soTimeout = PROBE_TIMEOUT_MS
            }
        } catch (e: Exception) {
            TransferLog.d(TAG, "Probe failed for $host:$port - ${e.message}")
            return null
        }

        try {
            val address = InetAddress.getByName(host)
            val probeJson = JSONObject().apply {
                put("type", "probe")
                put("check_code", getCheckCode())
            }
            val probeData = probeJson.toString().toByteArray(Charsets.UTF_8)

            // Each attempt sends once and reads one datagram. A reply that is not a pong with the
            // right check_code uses up the attempt at once, and the next attempt resends.
            for (retry in 1..PROBE_MAX_RETRY) {
                try {
                    socket.send(DatagramPacket(probeData, probeData.size, address, port))
                    // 记录本次 socket 实际使用的本地地址和端口，便于与 [dumpLocalNetworkInterfaces] 的结果对照
                    val localBindAddr = try { socket.localAddress?.hostAddress } catch (_: Throwable) { null }
                    val localBindPort = try { socket.localPort } catch (_: Throwable) { -1 }
                    TransferLog.d(TAG, "Sent probe to $host:$port (attempt=$retry/$PROBE_MAX_RETRY, srcAddr=$localBindAddr, srcPort=$localBindPort)")

                    val buffer = ByteArray(BUFFER_SIZE)
                    val packet = DatagramPacket(buffer, buffer.size)
                    socket.receive(packet)

                    val response = String(packet.data, 0, packet.length, Charsets.UTF_8)
                    TransferLog.d(TAG, "Received from $host: $response")

                    // A reply that is not valid JSON skips the timeout catch and reaches the outer
                    // catch, so this host gets null with no further retry.
                    val json = JSONObject(response)
                    val type = json.optString("type")
                    val respCheckCode = json.optString("check_code")
                    if (type == "pong" && respCheckCode == getCheckCode()) {
                        // A missing pc_guid gives an empty string and still counts as a win here.
                        // sendTokenAndWaitResp then stops with its empty-GUID error.
                        val pcGuid = json.optString("pc_guid", "")
                        TransferLog.i(TAG, "Received valid pong from $host, pc_guid=$pcGuid (attempt=$retry)")
                        return Pair(host, pcGuid)
                    }
                } catch (e: SocketTimeoutException) {
                    TransferLog.d(TAG, "Probe timeout for $host:$port (attempt=$retry/$PROBE_MAX_RETRY)")
                }
            }

            return null
        } catch (e: Exception) {
            TransferLog.d(TAG, "Probe failed for $host:$port - ${e.message}")
            return null
        } finally {
            try { socket.close() } catch (_: Exception) {}
        }
    }

    /**
     * 并发探测多个 host：
     * - 每个 host 用**独立 socket**（见 [probeHostWithOwnSocket]）发送 probe。
     * - 第一个收到合法 PONG 的 host 立即胜出，其余协程随后被取消。
     * - 全部 host 都失败 → 返回 null。
     */
    internal suspend fun probeAllHosts(hosts: List<String>, port: Int): Pair<String, String>? {
        TransferLog.d(TAG, "Probing hosts: $hosts, port: $port")
        // onProbing is posted before the empty check, so the listener sees it even when there are
        // no hosts.
        notifyProbing()

        if (hosts.isEmpty()) return null

        // Only the first complete() takes effect; later successes are ignored. pending counts
        // finished probes, so null is delivered once every host has finished without a pong. With
        // hosts [a, b, c], null comes only after the third one finishes.
        val winner = CompletableDeferred<Pair<String, String>?>()
        val pending = AtomicInteger(hosts.size)
        val jobs = mutableListOf<Job>()
        for (host in hosts) {
            // Launched in the instance scope rather than the caller's, so disconnect cancels these
            // probes as well.
            val job = scope.launch {
                val result = probeHostWithOwnSocket(host, port)
                if (result != null) {
                    winner.complete(result)
                }
            }
            // invokeOnCompletion also fires for a job that fails or is cancelled, so pending still
            // reaches zero if a probe throws.
            job.invokeOnCompletion {
                if (pending.decrementAndGet() == 0) {
                    winner.complete(null)
                }
            }
            jobs.add(job)
        }

        // The probes block without suspending, so the cancel in finally cannot cut short a probe
        // already waiting in receive. Such a probe ends on its own timeouts, and its late
        // complete() is ignored.
        try {
            return winner.await()
        } finally {
            // 得到结果后取消剩余的探测协程
            jobs.forEach { it.cancel() }
        }
    }


    /**
     * Runs the token exchange on the socket from connect step 2. It returns true only when the PC
     * answers send_token_resp with result true. Before each false return, a reason is stored in
     * errorRef for connect to report.
     */
    private fun sendTokenAndWaitResp(): Boolean {
        if (!isConnected.get() || pcAddress == null) {
            errorRef.set("未连接到 PC")
            TransferLog.w(TAG, "[sendToken] not connected (isConnected=${isConnected.get()}, pcAddress=${pcAddress != null})")
            return false
        }

        val pcGuid = pcGuidRef.get()
        if (pcGuid.isNullOrEmpty()) {
            errorRef.set("PC GUID 为空，无法加密")
            TransferLog.w(TAG, "[sendToken] pcGuid is null or empty, cannot encrypt token")
            return false
        }
        // 加密密钥取自二维码中的 PC GUID（线下获得），不使用网络应答中携带的 pc_guid
        val encryptKey = qrCodeData.guid.ifEmpty { pcGuid }
        TransferLog.i(TAG, "[sendToken] encrypting token with qrGuid=${encryptKey.take(8)}..., plainTokenLen=${token.length}")

        // A null result is treated as failure. Logs show only the first 8 characters of the key.
        val encryptedToken = AESUtil.encrypt(token, encryptKey)
        if (encryptedToken == null) {
            errorRef.set("Token 加密失败")
            TransferLog.e(TAG, "[sendToken] AES encrypt failed, qrGuid=${encryptKey.take(8)}..., tokenLen=${token.length}")
            return false
        }
        TransferLog.i(TAG, "[sendToken] token encrypted OK (encryptedLen=${encryptedToken.length})")

        // Carries the encrypted token flagged encrypted=true, the constructor's account and device
        // fields, and Build.BRAND read at send time.
        val message = JSONObject().apply {
            put("type", "send_token")
            put("check_code", getCheckCode())
            put("token", encryptedToken)
            put("encrypted", true)
            put("account_id", accountId)
            put("device_name", deviceName)
            put("device_id", deviceId)
            put("mobile_guid", mobileGuid)
            put("device_model", deviceModel)
            put("displayName", displayName)
            put("device_brand", Build.BRAND)
            put("nickname", nickName)
            put("mobile_app_version", appVersion)
            put("pru_code", pruCode)
            put("account_type", accountType)
        }

        val jsonMessage = message.toString()
        TransferLog.i(TAG, "[sendToken] sending send_token to ${pcAddress?.hostAddress}:$pcPort (msgLen=${jsonMessage.length})")

        // Each round resends the same message and reads one datagram. An unexpected or mismatched
        // reply ends the round at once. A timeout first waits RESPONSE_TIMEOUT_MS. Other errors,
        // such as bad JSON, are logged and also move on to the next round.
        for (retry in 0 until MAX_RETRY) {
            try {
                val data = jsonMessage.toByteArray(Charsets.UTF_8)
                val packet = DatagramPacket(data, data.size, pcAddress, pcPort)
                udpSocket?.send(packet)
                TransferLog.i(TAG, "[sendToken] sent send_token (retry=$retry/$MAX_RETRY, target=${pcAddress?.hostAddress}:$pcPort)")

                val buffer = ByteArray(BUFFER_SIZE)
                val receivePacket = DatagramPacket(buffer, buffer.size)

                try {
                    udpSocket?.receive(receivePacket)
                    val response = String(receivePacket.data, 0, receivePacket.length, Charsets.UTF_8)
                    TransferLog.i(TAG, "[sendToken] received response: $response")
                    val json = JSONObject(response)
                    val type = json.optString("type")
                    val respCheckCode = json.optString("check_code")

                    if (type == "send_token_resp" && respCheckCode == getCheckCode()) {
                        val result = json.optBoolean("result", false)
                        val msg = json.optString("msg", "")
                        val finalPcGuid = json.optString("pc_guid", "")
                        // A non-empty pc_guid here replaces the probe's value, even when result is
                        // false, and is the guid connect reports on success.
                        if (finalPcGuid.isNotEmpty()) {
                            pcGuidRef.set(finalPcGuid)
                        }
                        if (result) {
                            TransferLog.w(TAG, "[sendToken] ✅ token accepted by PC (result=true, msg=$msg)")
                            return true
                        } else {
                            errorRef.set("PC 拒绝连接: $msg")
                            TransferLog.w(TAG, "[sendToken] ❌ token rejected by PC (result=false, msg=$msg)")
                            return false
                        }
                    } else {
                        TransferLog.w(TAG, "[sendToken] unexpected response type=$type, checkCode match=${respCheckCode == getCheckCode()}")
                    }
                } catch (e: SocketTimeoutException) {
                    TransferLog.w(TAG, "[sendToken] response timeout (retry=$retry/$MAX_RETRY, timeout=${RESPONSE_TIMEOUT_MS}ms)")
                }
            } catch (e: Exception) {
                TransferLog.e(TAG, "[sendToken] send/receive failed (retry=$retry/$MAX_RETRY): ${e.message}", e)
            }
        }

        TransferLog.e(TAG, "[sendToken] ❌ all $MAX_RETRY retries exhausted, token send failed")
        errorRef.set("发送 token 超时，请重试")
        return false
    }

    /**
     * Runs the pairing on the IO dispatcher in the caller's coroutine. Cancelling the caller
     * interrupts the wait for a probe winner and ends in the CancellationException branch. Each
     * path returns a Result, and most also post exactly one onSuccess or onError.
     */
    suspend fun connect(): Result = withContext(Dispatchers.IO) {
        TransferLog.w(TAG, "🔗 [PCConnector] connect START: hosts=${qrCodeData.hosts}, port=${qrCodeData.port}, " +
            "qrGuid=${qrCodeData.guid.take(8)}..., deviceName=${qrCodeData.deviceName}, " +
            "accountId=${accountId.take(8)}..., tokenLen=${token.length}, mobileGuid=$mobileGuid")
        try {
            // 先 dump 一次手机本机网卡并与 PC hosts 做同子网比对，探测失败时可据此判断是否为路由问题。
            try {
                dumpLocalNetworkInterfaces(qrCodeData.hosts)
            } catch (t: Throwable) {
                TransferLog.w(TAG, "dumpLocalNetworkInterfaces failed: ${t.message}")
            }

            // Step 1: 并发探测，找到第一个能通的 host 作为 reachableIp
            TransferLog.i(TAG, "🔗 [PCConnector] Step 1: probing all hosts (concurrent)...")
            // Hosts and port come straight from the QR data; the result pairs the winning host
            // with its pong's pc_guid.
            val probeResult = probeAllHosts(qrCodeData.hosts, qrCodeData.port)
            if (probeResult == null) {
                TransferLog.e(TAG, "❌ [PCConnector] Step 1 FAILED: 无法连接到PC，请检查手机与PC是否是同一个网络 (all ${qrCodeData.hosts.size} hosts probed, none responded)")
                // 只有仍处于配对流程时才把失败回调给前台，否则只记日志。
                if (ScannerActivity.sIsConnecting) {
                    notifyError("无法连接到PC，请检查手机与PC是否是同一个网络")
                } else {
                    TransferLog.i(TAG, "🔗 [PCConnector] drop callback (not in CONNECTING state, sIsConnecting=false): 当前没有处于正在配对页面。")
                }
                // The Error result is returned whether or not the callback was posted; no socket
                // exists yet, so there is nothing to clean up.
                return@withContext Result.Error("无法连接到PC，请检查手机与PC是否是同一个网络")
            }

            val (reachableIp, pcGuid) = probeResult
            // Stored before the token exchange, because sendTokenAndWaitResp reads it to check for
            // emptiness and possibly to derive the key.
            pcGuidRef.set(pcGuid)
            TransferLog.w(TAG, "🔗 [PCConnector] Step 1 DONE: found reachable PC: $reachableIp, pcGuid=${pcGuid.take(8)}...")

            // Step 2: 创建独立 socket 用于 send_token
            udpSocket = DatagramSocket()
            udpSocket?.soTimeout = RESPONSE_TIMEOUT_MS.toInt()
            pcAddress = InetAddress.getByName(reachableIp)
            pcPort = qrCodeData.port
            // These assignments form the precondition that sendTokenAndWaitResp checks, and
            // cleanupSocket undoes them.
            isConnected.set(true)
            TransferLog.i(TAG, "🔗 [PCConnector] Step 2: created send_token socket, connected to $reachableIp:$pcPort")

            // Step 3: 发送 token
            TransferLog.i(TAG, "🔗 [PCConnector] Step 3: sending token...")
            notifySendingToken()

            if (!sendTokenAndWaitResp()) {
                // The fallback text is used only if errorRef was never set.
                val error = errorRef.get() ?: "发送 token 失败"
                TransferLog.e(TAG, "❌ [PCConnector] Step 3 FAILED: $error (reachableIp=$reachableIp)")
                notifyError(error)
                cleanupSocket()
                return@withContext Result.Error(error)
            }
            TransferLog.i(TAG, "🔗 [PCConnector] Step 3 DONE: token accepted by PC")

            // By now pcGuidRef may hold the pc_guid from send_token_resp instead of the one from
            // the probe.
            val finalPcGuid = pcGuidRef.get() ?: qrCodeData.guid
            TransferLog.w(TAG, "✅ [PCConnector] connect SUCCESS: reachableIp=$reachableIp, pcGuid=${finalPcGuid.take(8)}...")
            // Posted before the socket is closed; it reaches the listener only if no disconnect
            // happens before the main thread runs it.
            notifySuccess(reachableIp, finalPcGuid)

            cleanupSocket()
            return@withContext Result.Success(reachableIp, finalPcGuid)
        } catch (e: CancellationException) {
            cleanupSocket()
            throw e
        } catch (e: Exception) {
            val error = "连接异常: ${e.message}"
            TransferLog.e(TAG, "❌ [PCConnector] connect EXCEPTION: $error, errorType=${e.javaClass.simpleName}", e)
            notifyError(error)
            cleanupSocket()
            return@withContext Result.Error(error)
        }
    }

    fun disconnect() {
        // 先置 disconnected，让所有飞行中的 notify* 立即丢弃；再清 listener。
        disconnected.set(true)
        listener = null
        // Closing the token socket also ends a receive blocked in sendTokenAndWaitResp with an
        // exception.
        cleanupSocket()
        // Neither the scope nor the disconnected flag is ever restored, so a later connect on this
        // instance posts no callbacks.
        scope.cancel()
    }
}
