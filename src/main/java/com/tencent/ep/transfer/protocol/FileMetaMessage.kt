package com.tencent.ep.transfer.protocol

import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class FileMetaMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val paths: List<String>
) : ControlMessage() {
    override val command: ControlCommand = ControlCommand.file_meta

    @Throws(JSONException::class)
    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("paths", JSONArray(paths))
        }
    }

    companion object {
        @Throws(JSONException::class)
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): FileMetaMessage {
            // Required: a missing or non-array "paths" throws JSONException rather than yielding
            // an empty list.
            val array = data.getJSONArray("paths")
            // Entries keep their wire order; an empty array gives an empty list.
            val paths = (0 until array.length()).map { array.getString(it) }
            return FileMetaMessage(id, timestamp, paths)
        }
    }
}
