package com.tencent.ep.transfer.protocol

import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class FilePullMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val paths: List<String>
) : ControlMessage() {
    override val command: ControlCommand = ControlCommand.file_pull

    @Throws(JSONException::class)
    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("paths", JSONArray(paths))
        }
    }

    companion object {
        @Throws(JSONException::class)
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): FilePullMessage {
            // Throws JSONException when "paths" is absent or not an array, so callers must handle
            // malformed pull requests.
            val array = data.getJSONArray("paths")
            // Order and duplicates are kept exactly as sent.
            val paths = (0 until array.length()).map { array.getString(it) }
            return FilePullMessage(id, timestamp, paths)
        }
    }
}
