package com.tencent.ep.transfer.protocol

import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

data class FileListMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val path: String
) : ControlMessage() {
    override val command: ControlCommand = ControlCommand.file_list

    @Throws(JSONException::class)
    override fun toPayloadData(): JSONObject = JSONObject().apply {
        put("path", path)
    }

    companion object {
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): FileListMessage {
            // A missing "path" becomes an empty string rather than an error, unlike the list
            // messages, which require "paths".
            val path = data.optString("path", "")
            return FileListMessage(id, timestamp, path)
        }
    }
}
