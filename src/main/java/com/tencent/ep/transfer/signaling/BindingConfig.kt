/*
 * Holds the binding settings and reads them from, or writes them to, one flat JSON object.
 * fromJson gives every missing key the same default as the constructor. It also drops blank IP
 * entries, turns a blank token or fingerprint into null, and lowercases the fingerprint. toJson
 * always writes the six base fields but writes the HTTPS fields only when they are set, so reading
 * its output back with fromJson gives the same values. hasHttpsConfig is true only when all four
 * HTTPS fields are usable.
 */
package com.tencent.ep.transfer.signaling

import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * 绑定配置；JSON 中缺省的字段取默认值。
 *
 * HTTPS 相关字段（可选）：
 *  - [httpsPort]         PC 端 HTTPS 端口，0 表示未提供
 *  - [httpsToken]        HTTPS 访问凭证
 *  - [certFingerprint]   PC 证书指纹（小写）
 *  - [ipList]            PC 可用 IP 列表
 */
data class BindingConfig(
    val enableAlbumBackup: Boolean = false,
    val enableOptimizeStorage: Boolean = false,
    val thumbnailBackupRange: Int = 0,
    val enableAlbumMigrate: Boolean = false,
    val enableAutoBackup: Boolean = false,
    val deviceAlias: String = "",
    val httpsPort: Int = 0,
    val httpsToken: String? = null,
    val certFingerprint: String? = null,
    val ipList: List<String> = emptyList(),
) {
    /** 是否提供了 HTTPS 所需的全部字段（端口、token、指纹、IP 列表）。 */
    fun hasHttpsConfig(): Boolean =
        httpsPort > 0
            && !httpsToken.isNullOrBlank()
            && !certFingerprint.isNullOrBlank()
            && ipList.isNotEmpty()

    companion object {
        // Every key is read from the top level of the given object, so an empty object {} gives
        // the same result as BindingConfig().
        fun fromJson(json: JSONObject): BindingConfig {
            val ipList = mutableListOf<String>()
            json.optJSONArray("ipList")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val ip = arr.optString(i, null)
                    if (!ip.isNullOrBlank()) ipList.add(ip)
                }
            }
            // Blank token and fingerprint become null, which keeps hasHttpsConfig false for them.
            // The fingerprint is lowercased, so "AB:CD" is stored as "ab:cd".
            return BindingConfig(
                enableAlbumBackup = json.optBoolean("enableAlbumBackup", false),
                enableOptimizeStorage = json.optBoolean("enableOptimizeStorage", false),
                thumbnailBackupRange = json.optInt("thumbnailBackupRange", 0),
                enableAlbumMigrate = json.optBoolean("enableAlbumMigrate", false),
                enableAutoBackup = json.optBoolean("enableAutoBackup", false),
                deviceAlias = json.optString("deviceAlias", ""),
                httpsPort = json.optInt("httpsPort", 0),
                httpsToken = json.optString("httpsToken", null)?.takeIf { it.isNotBlank() },
                certFingerprint = json.optString("certFingerprint", null)?.takeIf { it.isNotBlank() }?.lowercase(Locale.getDefault()),
                ipList = ipList,
            )
        }
    }

    /**
     * HTTPS fields that still hold their defaults are left out. For example, port 0 is omitted,
     * and fromJson reads the missing key back as 0.
     */
    fun toJson(): JSONObject {
        val root = JSONObject()
            .put("enableAlbumBackup", enableAlbumBackup)
            .put("enableOptimizeStorage", enableOptimizeStorage)
            .put("thumbnailBackupRange", thumbnailBackupRange)
            .put("enableAlbumMigrate", enableAlbumMigrate)
            .put("enableAutoBackup", enableAutoBackup)
            .put("deviceAlias", deviceAlias)
        if (httpsPort > 0) root.put("httpsPort", httpsPort)
        if (!httpsToken.isNullOrBlank()) root.put("httpsToken", httpsToken)
        if (!certFingerprint.isNullOrBlank()) root.put("certFingerprint", certFingerprint)
        // The list is written under "ipList", the same key fromJson reads.
        if (ipList.isNotEmpty()) root.put("ipList", JSONArray(ipList))
        return root
    }
}
