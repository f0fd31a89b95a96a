/*
 * Models a peer device for signaling, holding its identity, addresses and transport support
 * alongside mutable reachability and online state. fromJson accepts a peer record whose fields may
 * sit either inside a nested "info" object or at the top level, and fills defaults for anything
 * absent. toJson writes a flat object instead. isReachable is derived from whatever reachableIp
 * has been stored, and isSameSubnet is a standalone helper that compares dotted IPv4 strings by
 * prefix length.
 */
package com.tencent.ep.transfer.signaling

import org.json.JSONArray
import org.json.JSONObject

/**
 * 设备信息模型
 * 对应协议文档：
 * 
 * {
 *   "peerID": "xxx",              // 设备ID
 *   "deviceType": "mobile",       // 设备类型
 *   "info": {
 *     "deviceName": "xxx",
 *     "ipList": ["192.168.1.100"],
 *     "port": 8888
 *   },
 *   "bssid": "xx:xx:xx",          // WiFi BSSID
 * }
 */
data class DeviceInfo(
    var deviceId: String,           // 设备ID (peerID)
    var deviceName: String,         // 设备名称 (info.deviceName)
    val deviceType: String = "mobile",    // 设备类型：mobile / pc
    val platform: String = "android",     // 平台
    var ipList: List<String>,
    val supportedTransports: List<String> = listOf("webrtc"),  // 支持的传输方式
    val bssid: String? = null,      // WiFi BSSID（可选）
    val port: Int? = null,          // 端口号（可选）
    
    var reachableIp: String? = null,
    var reachabilityProbed: Boolean = false,  // 是否已进行过可达性检测
    var isOnline: Boolean = false,  // 是否在线
    /**
     * 最近一次更新 deviceName 的时间（毫秒），0 表示未更新。
     */
    var nameUpdatedAtMs: Long = 0,
) {
    /**
     * Declared in the class body rather than the constructor, so it is left out of the data-class
     * equals, hashCode, copy and toString.
     */
    var supportsSignalingControl: Boolean = false

    /**
     * Computed on each read from reachableIp; reachabilityProbed is tracked separately, so a
     * probed device can still be unreachable.
     */
    val isReachable: Boolean
        get() = reachableIp != null

    /**
     * 转换为 JSON
     */
    fun toJson(): JSONObject {
        // Writes every field at the top level, with platform stored under "deviceModel" and "os"
        // always "Android"; bssid and port are omitted when null.
        return JSONObject().apply {
            put("peerID", deviceId)
            put("deviceType", deviceType)
            put("deviceName", deviceName)
            put("deviceModel", platform)
            put("os", "Android")
            put("ipList", JSONArray(ipList))
            put("supportedTransports", JSONArray(supportedTransports))
            bssid?.let { put("bssid", it) }
            port?.let { put("port", it) }
        }
    }

    companion object {
        /**
         * 从 JSON 解析设备信息
         */
        fun fromJson(json: JSONObject): DeviceInfo {
            // optString with a null fallback returns null only when "peerID" is absent, which lets
            // the elvis fall through to "deviceId" and finally to an empty string.
            val deviceId = json.optString("peerID", null) 
                ?: json.optString("deviceId", "")
            val deviceType = json.optString("deviceType", DeviceType.MOBILE)
            val info = json.optJSONObject("info")
            // When "info" exists but lacks deviceName, this yields an empty string, and the
            // top-level deviceName is not consulted.
            val deviceName = info?.optString("deviceName", "") 
                ?: json.optString("deviceName", "")
            val platform = info?.optString("deviceModel", null)
                ?: info?.optString("os", null)
                ?: json.optString("platform", "unknown")
            val ipListArray = info?.optJSONArray("ipList") 
                ?: json.optJSONArray("ipList")
            val ipList = ipListArray?.let { arr ->
                (0 until arr.length()).map { arr.getString(it) }
            } ?: emptyList()
            
            // 解析支持的传输方式
            val transportsArray = info?.optJSONArray("supportedTransports") 
                ?: json.optJSONArray("supportedTransports")
            val supportedTransports = transportsArray?.let { arr ->
                (0 until arr.length()).map { arr.getString(it) }
            } ?: listOf("webrtc")  // 默认只支持 webrtc
            
            val bssid = info?.optString("bssid", null) ?: json.optString("bssid", null)
            // Missing or non-positive ports become null, so a port of 0 inside "info" falls back
            // to the top-level value and then to null.
            val port = info?.optInt("port", 0)?.takeIf { it > 0 } 
                ?: json.optInt("port", 0).takeIf { it > 0 }
            
            return DeviceInfo(
                deviceId = deviceId,
                deviceName = deviceName,
                deviceType = deviceType,
                platform = platform,
                ipList = ipList,
                supportedTransports = supportedTransports,
                bssid = bssid,
                port = port,
            )
        }

        /**
         * 判断两个 IP 是否在同一网段
         * @param ip1 IP 地址 1
         * @param ip2 IP 地址 2
         * @param prefixLength 网段前缀长度，默认 24（/24 网段）
         * @return 是否在同一网段
         */
        fun isSameSubnet(ip1: String, ip2: String, prefixLength: Int = 24): Boolean {
            try {
                val parts1 = ip1.split(".")
                val parts2 = ip2.split(".")
                
                // Anything other than four dot-separated parts, such as an IPv6 string, counts as
                // a different subnet.
                if (parts1.size != 4 || parts2.size != 4) return false
                
                // 根据前缀长度计算需要比较的字节数
                val fullBytes = prefixLength / 8
                // Example: prefix 20 gives fullBytes 2 and remainingBits 4, so the first two
                // octets are compared as text and the third is compared under a mask.
                val remainingBits = prefixLength % 8
                
                // 比较完整的字节
                for (i in 0 until fullBytes) {
                    if (parts1[i] != parts2[i]) return false
                }
                
                // 如果有剩余的 bit，需要比较部分字节
                if (remainingBits > 0 && fullBytes < 4) {
                    // With 4 remaining bits the mask is 0xF0, so octets 17 and 30 both become 16
                    // and match.
                    val mask = (0xFF shl (8 - remainingBits)) and 0xFF
                    val byte1 = parts1[fullBytes].toInt() and mask
                    val byte2 = parts2[fullBytes].toInt() and mask
                    if (byte1 != byte2) return false
                }
                
                return true
            } catch (e: Exception) {
                // Non-numeric octets, and prefixes above 32 that index past the fourth octet, end
                // here and report false.
                return false
            }
        }
    }
}
