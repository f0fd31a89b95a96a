/*
 * Carries the end-of-batch summary for a file send: whether the batch was acknowledged, how many
 * files were received and how many failed, and the total byte count. It converts to and from a
 * flat JSON object that uses the same five keys.
 */
package com.tencent.ep.transfer.protocol

import org.json.JSONException
import org.json.JSONObject

/**
 * 文件发送结束响应数据
 */
data class SendFileFinishResult(
    /** 批次 ID */
    val batchId: String,

    /** 是否已接收 */
    val acknowledged: Boolean,

    /** 实际收到的文件数量 */
    val receivedFiles: Int,

    /** 发送失败的文件数量 */
    val failedFiles: Int,

    /** 总字节数 */
    val totalSize: Long
) {
    fun toJson(): JSONObject =
        JSONObject().apply {
            put("batchId", batchId)
            put("acknowledged", acknowledged)
            put("receivedFiles", receivedFiles)
            put("failedFiles", failedFiles)
            put("totalSize", totalSize)
        }

    companion object {
        /**
         * Every key is read with a strict getter, so a missing or wrongly typed field throws
         * JSONException instead of taking a default.
         */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): SendFileFinishResult =
            SendFileFinishResult(
                batchId = json.getString("batchId"),
                acknowledged = json.getBoolean("acknowledged"),
                receivedFiles = json.getInt("receivedFiles"),
                failedFiles = json.getInt("failedFiles"),
                totalSize = json.getLong("totalSize")
            )
    }
}
