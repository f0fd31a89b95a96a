/*
 * Holds a receiver's answer to a file list: whether the batch was accepted, plus the file IDs
 * split into those that can be transferred instantly and those that must be sent. Both lists are
 * written as JSON arrays.
 */
package com.tencent.ep.transfer.protocol

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 文件列表响应数据
 */
data class SendFileListResult(
    /** 是否接受 */
    val accepted: Boolean,

    /** 可秒传的文件ID列表 */
    val instantTransfer: List<String> = emptyList(),

    /** 需要传输的文件ID列表 */
    val needTransfer: List<String> = emptyList()
) {
    fun toJson(): JSONObject =
        JSONObject().apply {
            put("accepted", accepted)
            put("instantTransfer", JSONArray(instantTransfer))
            put("needTransfer", JSONArray(needTransfer))
        }

    companion object {
        /**
         * Only accepted is required. An absent or non-array value for either list falls back to an
         * empty list rather than throwing.
         */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): SendFileListResult =
            SendFileListResult(
                accepted = json.getBoolean("accepted"),
                instantTransfer = json.optJSONArray("instantTransfer")?.let {
                    (0 until it.length()).map { idx -> it.getString(idx) }
                } ?: emptyList(),
                needTransfer = json.optJSONArray("needTransfer")?.let {
                    (0 until it.length()).map { idx -> it.getString(idx) }
                } ?: emptyList()
            )
    }
}
