/*
 * Describes one file offered for transfer and converts it to and from JSON. When optional fields
 * are missing, fromJson falls back to the same defaults the constructor uses, with transports
 * defaulting to webrtc.
 */
package com.tencent.ep.transfer.protocol.model

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 文件信息
 */
data class FileInfo(
    val id: String,
    val name: String,
    val size: Long,
    val md5: String,
    val type: FileType = FileType.OTHER,
    val transports: List<String> = listOf("webrtc"),
    val remotePath: String? = null
) {
    /**
     * 转换为 JSON
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("id", id)
            put("name", name)
            put("size", size)
            put("md5", md5)
            // The type is written as the enum constant's name, which is the string fromJson later
            // passes to FileType.fromString.
            put("type", type.name)
            put("transports", JSONArray(transports))
            // A null remotePath is left out of the JSON rather than written as JSON null.
            remotePath?.let { put("remotePath", it) }
        }
    }
    
    companion object {
        /**
         * 从 JSON 解析
         * @throws JSONException 当必填字段缺失时抛出
         */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): FileInfo {
            // optJSONArray returns null when the key is missing or is not an array, and only then
            // is the webrtc default used; an empty array such as "transports": [] parses to an
            // empty list.
            val transportsArray = json.optJSONArray("transports")
            val transports = if (transportsArray != null) {
                (0 until transportsArray.length()).map { transportsArray.getString(it) }
            } else {
                listOf("webrtc")  // 默认使用 webrtc
            }
            
            return FileInfo(
                id = json.getString("id"),           // 必填：文件ID
                name = json.getString("name"),       // 必填：文件名
                size = json.getLong("size"),         // 必填：文件大小
                md5 = json.optString("md5", ""),     // 可选：MD5
                type = FileType.fromString(json.optString("type", "OTHER")),  // 可选：文件类型
                transports = transports,             // 可选：传输方式
                remotePath = json.optString("remotePath", null)  // 可选：远程路径
            )
        }
    }
}
