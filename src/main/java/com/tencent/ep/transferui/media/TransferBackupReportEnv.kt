/*
 * Builds the common dimension fields for backup reports by combining the current network and
 * device environment with the counters of one backup task. commonPairs gets the transfer engine
 * and refreshes its local device. It collects the phone and PC IPs, the reachable IP, the
 * same-subnet, network and background flags, and the Wi-Fi SSID, then appends the task fields and
 * the stored PC Wi-Fi band in a fixed order. commonDim hands that array to TransferEvents.dimOf.
 * The PC band is shared state that setPcWifiBand and resetPcWifiBand write and every report reads;
 * it stays "Unknown" until set.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import android.net.wifi.WifiManager
import com.tencent.ReplaceConfig
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transferui.RemoteTransferImpl
import kotlin.jvm.JvmStatic

/**
 * 备份上报通用字段拼装。
 *
 * 字段：is_background / wifi_ssid / has_network / mobile_ips / pc_ips / same_network /
 * reachable_ip / trigger / isFirst / backupId / totalFiles / totalBytes / photos / videos /
 * successFiles / successBytes / failedFiles / failedBytes / duration / speedMBps / wifiBand
 */
object TransferBackupReportEnv {

    private const val TAG = "TransferBackupReportEnv"

    /** PC 的 Wi-Fi 频段未知时上报的取值。*/
    const val WIFI_BAND_UNKNOWN = "Unknown"

    /** PC 的 Wi-Fi 频段；未知时为 WIFI_BAND_UNKNOWN。*/
    @Volatile
    var pcWifiBand: String = WIFI_BAND_UNKNOWN
        private set

    /** 任务维度字段。*/
    data class TaskFields(
        val trigger: String,
        val isFirst: String,
        val backupId: String,
        val totalFiles: Long,
        val totalBytes: Long,
        val photos: Int,
        val videos: Int,
        val successFiles: Long = 0L,
        val successBytes: Long = 0L,
        val failedFiles: Long = 0L,
        val failedBytes: Long = 0L,
        val duration: String = "0",
        val speedMBps: String = "0.00"
    )

    /** 合并环境 + 任务字段为 dim 字符串。*/
    @JvmStatic
    fun commonDim(pcDeviceId: String, task: TaskFields): String =
        TransferEvents.dimOf(*commonPairs(pcDeviceId, task))

    /**
     * 生成 dim pairs（已按上述字段及顺序填好）。
     * @param pcDeviceId 当前 PC 设备 id，用于算 same_network，空时不取 PC 设备信息
     */
    @JvmStatic
    fun commonPairs(pcDeviceId: String, task: TaskFields): Array<Pair<String, Any>> {
        /**
         * The engine may be null, and every later access is null-safe: without an engine the IP
         * fields become empty strings and the flags become 0.
         */
        val engine = RemoteTransferImpl.getMe()
        /**
         * The refresh runs before localDevice is read so mobile_ips can reflect current addresses;
         * any exception is swallowed and the report goes on with whatever localDevice holds.
         */
        runCatching { engine?.manager?.refreshLocalDevice() }
        val localDevice = engine?.localDevice
        val localIps = localDevice?.ipList ?: emptyList()
        val mobileIps = localIps.joinToString(",")
        /**
         * A blank id skips the lookup, so pc_ips is empty and same_network is 0.
         */
        val device = if (pcDeviceId.isNotBlank()) engine?.getDevice(pcDeviceId) else null
        val pcIps = device?.ipList ?: emptyList()
        val pcIpStr = pcIps.joinToString(",")
        val reachableIp = engine?.getDeviceReachableIp(pcDeviceId).orEmpty()
        val sameNetwork = if (isSameSubnet(localIps, pcIps)) 1 else 0
        val hasNetwork = if (engine?.isNetworkAvailable == true) 1 else 0
        val isBackground = if (RemoteTransferImpl.isAppInBackground) 1 else 0
        val wifiSsid = readWifiSsid(engine?.appContext())
        // 采样打标：记录备份上报触发点的当前后台态
        TransferLog.i(
            TAG,
            "[BG_DIAG] 采样 is_background=$isBackground backupId=${task.backupId.take(8)} " +
                "thread=${Thread.currentThread().name}"
        )
        /**
         * Pair order follows the field list in the class doc, and values mix Int, Long and String.
         */
        return arrayOf(
            "is_background" to isBackground,
            "wifi_ssid" to wifiSsid,
            "has_network" to hasNetwork,
            "mobile_ips" to mobileIps,
            "pc_ips" to pcIpStr,
            "same_network" to sameNetwork,
            "reachable_ip" to reachableIp,
            "trigger" to task.trigger,
            "isFirst" to task.isFirst,
            "backupId" to task.backupId,
            "totalFiles" to task.totalFiles,
            "totalBytes" to task.totalBytes,
            "photos" to task.photos,
            "videos" to task.videos,
            "successFiles" to task.successFiles,
            "successBytes" to task.successBytes,
            "failedFiles" to task.failedFiles,
            "failedBytes" to task.failedBytes,
            "duration" to task.duration,
            "speedMBps" to task.speedMBps,
            "wifiBand" to pcWifiBand,
        )
    }

    /** localIps 与 pcIps 是否有同一 IPv4 /24 网段。*/
    @JvmStatic
    fun isSameSubnet(localIps: List<String>, pcIps: List<String>): Boolean {
        // Entries that are not valid IPv4 addresses are dropped, and the set gives fast lookups
        // for each PC address.
        val localPrefixes = localIps.mapNotNull { ip24(it) }.toHashSet()
        // With no valid local address there is nothing to match, so the result is false.
        if (localPrefixes.isEmpty()) return false
        return pcIps.any { ip24(it)?.let(localPrefixes::contains) == true }
    }

    private fun ip24(ip: String?): String? {
        val clean = ip?.trim().orEmpty()
        if (clean.isEmpty()) return null
        val parts = clean.split(".")
        if (parts.size != 4) return null
        if (parts.any { it.toIntOrNull()?.let { v -> v !in 0..255 } != false }) return null
        return parts[0] + "." + parts[1] + "." + parts[2]
    }

    /**
     * 通过 ReplaceConfig.getSSID 读取当前 Wi-Fi 名称（去掉首尾引号）：
     * - 与 "<unknown ssid>" 忽略大小写相同时，返回 "<unknown ssid>"。
     * - 取不到 SSID 或调用异常 → 返回空串。
     */
    @JvmStatic
    fun readWifiSsid(context: Context?): String {
        if (context == null) return ""
        return runCatching {
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            // A missing WifiManager, a null connectionInfo or a null SSID all return an empty
            // string.
            val raw = wm?.connectionInfo?.let { ReplaceConfig.getSSID(it) } ?: return@runCatching ""
            val trimmed = raw.trim().removePrefix("\"").removeSuffix("\"")
            // Any case variant of the unknown marker is normalized to the lowercase "<unknown
            // ssid>".
            if (!trimmed.equals("<unknown ssid>", ignoreCase = true)) trimmed else "<unknown ssid>"
        }.getOrDefault("")
    }

    /** 将 PC 频段信息重置为 Unknown。*/
    @JvmStatic
    fun resetPcWifiBand() {
        pcWifiBand = WIFI_BAND_UNKNOWN
    }

    /** 更新 PC 的 Wi-Fi 频段；为空时记为 Unknown。*/
    @JvmStatic
    fun setPcWifiBand(raw: String?) {
        // " 5G " is stored as "5G", while null or whitespace-only input stores WIFI_BAND_UNKNOWN.
        pcWifiBand = raw?.trim().orEmpty().ifBlank { WIFI_BAND_UNKNOWN }
    }
}
