/*
 * Builds the control message that announces a batch of files. The payload holds the batch ID and a
 * JSON array with one object per FileInfo. fromPayload rebuilds the message from a received
 * payload plus the envelope's id and timestamp. When the message is created locally, those two
 * default to a fresh random UUID and the current time.
 */
package com.tencent.ep.transfer.protocol

import com.tencent.ep.transfer.protocol.model.FileInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

/**
 * 文件列表消息
 */
data class SendFileListMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val batchId: String,
    val files: List<FileInfo>
) : ControlMessage() {
    override val command: ControlCommand = ControlCommand.send_file_list

    @Throws(JSONException::class)
    override fun toPayloadData(): JSONObject =
        JSONObject().apply {
            put("batchId", batchId)
            val filesArray = JSONArray()
            files.forEach { filesArray.put(it.toJson()) }
            put("files", filesArray)
        }

    companion object {
        @Throws(JSONException::class)
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): SendFileListMessage {
            val filesArray = data.getJSONArray("files")
            // Array entries are read in index order, so the file list keeps the sender's order. An
            // empty array yields an empty list.
            val files = (0 until filesArray.length()).map { FileInfo.fromJson(filesArray.getJSONObject(it)) }
            val batchId = data.getString("batchId")
            return SendFileListMessage(
                id = id,
                timestamp = timestamp,
                batchId = batchId,
                files = files
            )
        }
    }
}
