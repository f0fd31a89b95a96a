package com.tencent.ep.transfer.protocol.model

import org.json.JSONException
import org.json.JSONObject

/**
 * 批量删除结果
 *
 * @param path 路径
 * @param success 是否成功
 * @param message 错误信息或成功消息
 */
data class DeleteResult(
    val path: String,
    val success: Boolean,
    val message: String
) {
    /**
     * 转换为 JSON
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        // All three fields are always written, so fromJson can read this output back without
        // throwing.
        return JSONObject().apply {
            put("path", path)
            put("success", success)
            put("message", message)
        }
    }
    
    companion object {
        /**
         * 从 JSON 解析
         * @throws JSONException 当必填字段缺失时抛出
         */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): DeleteResult {
            // A missing path or success throws JSONException, while a missing message becomes an
            // empty string, so the parsed message is never null.
            return DeleteResult(
                path = json.getString("path"),           // 必填：操作路径
                success = json.getBoolean("success"),    // 必填：操作结果
                message = json.optString("message", "") // 可选：结果消息
            )
        }
    }
}
