/*
 * Holds an error code, message and optional details, converting to and from a JSONObject whose
 * "code" field holds the ErrorCode string.
 */
package com.tencent.ep.transfer.protocol.model

import org.json.JSONException
import org.json.JSONObject

/**
 * 错误信息
 */
data class ErrorInfo(
    val code: ErrorCode,
    val message: String,
    val details: String? = null
) {
    /**
     * 转换为 JSON
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("code", code.code)
            put("message", message)
            // Details are written only when non-null, so the key is left out rather than set to
            // JSON null.
            details?.let { put("details", it) }
        }
    }
    
    companion object {
        /**
         * 从 JSON 解析
         * @throws JSONException 当必填字段缺失时抛出
         */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): ErrorInfo {
            // A missing code or message throws JSONException, while an unrecognised code string
            // still parses as UNKNOWN_ERROR.
            return ErrorInfo(
                code = ErrorCode.fromString(json.getString("code")),  // 必填：错误码
                message = json.getString("message"),                   // 必填：错误消息
                details = json.optString("details", null)              // 可选：详细信息
            )
        }
    }
}
