package com.tencent.ep.transfer.protocol.model

import org.json.JSONException
import org.json.JSONObject

/**
 * 文件/目录元信息
 *
 * @param path 请求路径
 * @param exists 是否存在
 * @param size 文件大小
 * @param md5 MD5 值
 * @param name 文件/目录名
 * @param type 类型
 * @param mtime 修改时间
 */
data class FileMeta(
    val path: String,
    val exists: Boolean,
    val size: Long,
    val md5: String,
    val name: String,
    val type: String,
    val mtime: Long
) {
    /**
     * 转换为 JSON
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        // Every field is always written, including an empty md5 and a zero mtime.
        return JSONObject().apply {
            put("path", path)
            put("exists", exists)
            put("size", size)
            put("md5", md5)
            put("name", name)
            put("type", type)
            put("mtime", mtime)
        }
    }
    
    companion object {
        /**
         * 从 JSON 解析
         * @throws JSONException 当必填字段缺失时抛出
         */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): FileMeta {
            // Only path, exists and size are required, so size must be present even when exists is
            // false. Missing md5 or name become "", type becomes "OTHER", and mtime becomes 0,
            // which looks the same as a real 0.
            return FileMeta(
                path = json.getString("path"),         // 必填：路径
                exists = json.getBoolean("exists"),    // 必填：是否存在
                size = json.getLong("size"),           // 必填：文件大小
                md5 = json.optString("md5", ""),       // 可选：MD5
                name = json.optString("name", ""),     // 可选：文件名
                type = json.optString("type", "OTHER"),// 可选：类型
                mtime = json.optLong("mtime", 0L)      // 可选：修改时间
            )
        }
    }
}
