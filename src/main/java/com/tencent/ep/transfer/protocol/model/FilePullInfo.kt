/*
 * Converts a path's pull record to and from a JSONObject under the same five keys, so fromJson can
 * read back what toJson writes.
 */
package com.tencent.ep.transfer.protocol.model

import org.json.JSONObject

/**
 * 文件拉取信息协议模型。
 */
data class FilePullInfo(
    val path: String,                               // 要拉取的路径
    val exists: Boolean,                           // 该路径是否存在
    val size: Long,                                 // 字节大小
    val type: String = "file",                      // 类型，默认 "file"
    val modifiedTime: Long = 0                      // 最后修改时间
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("path", path)
            put("exists", exists)
            put("size", size)
            put("type", type)
            put("modifiedTime", modifiedTime)
        }
    }

    companion object {
        fun fromJson(json: JSONObject): FilePullInfo {
            // Only path and exists are required, and a missing one makes getString or getBoolean
            // throw JSONException; size and modifiedTime fall back to 0 and type to "file", the
            // same as the constructor defaults.
            return FilePullInfo(
                path = json.getString("path"),
                exists = json.getBoolean("exists"),
                size = json.optLong("size", 0),
                type = json.optString("type", "file"),
                modifiedTime = json.optLong("modifiedTime", 0)
            )
        }
    }
}
