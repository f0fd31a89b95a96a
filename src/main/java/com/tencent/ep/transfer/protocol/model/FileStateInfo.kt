/*
 * Converts a file's transfer status to and from a JSONObject, storing the state by its enum name
 * and writing the error key only when an error is set.
 */
package com.tencent.ep.transfer.protocol.model

import org.json.JSONObject

/**
 * 文件传输状态协议模型。
 */
data class FileStateInfo(
    val id: String,                    // 文件ID
    val state: FileState,              // 文件状态
    val size: Long,                    // 字节数
    val error: String? = null          // 错误信息（可选）
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("id", id)
            put("state", state.name)
            put("size", size)
            error?.let { put("error", it) }
        }
    }
    
    companion object {
        fun fromJson(json: JSONObject): FileStateInfo {
            // id, state and size are required; an unknown state string becomes INIT through
            // FileState.fromString, and a missing error key reads back as null.
            return FileStateInfo(
                id = json.getString("id"),
                state = FileState.fromString(json.getString("state")),
                size = json.getLong("size"),
                error = json.optString("error", null)
            )
        }
    }
}
