package com.tencent.ep.transfer.protocol

import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class FileDeleteMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val paths: List<String>
) : ControlMessage() {
    override val command: ControlCommand = ControlCommand.file_delete

    @Throws(JSONException::class)
    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("paths", JSONArray(paths))
        }
    }

    companion object {
        @Throws(JSONException::class)
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): FileDeleteMessage {
            // A missing or non-array "paths" throws JSONException, so a malformed delete request
            // fails instead of deleting nothing.
            val array = data.getJSONArray("paths")
            // Order is kept and duplicates are not removed.
            val paths = (0 until array.length()).map { array.getString(it) }
            return FileDeleteMessage(id, timestamp, paths)
        }
    }
}
