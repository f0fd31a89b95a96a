/*
 * Reports that the files of the batch named by batchId have finished sending, along with a list of
 * FileStateInfo entries. toPayloadData turns each entry into JSON with its toJson and places the
 * results in a fileStates array. fromPayload rebuilds the entries in the same order with
 * FileStateInfo.fromJson.
 */
package com.tencent.ep.transfer.protocol

import com.tencent.ep.transfer.protocol.model.FileStateInfo
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * 发送文件完成消息
 */
data class SendFileFinishMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val batchId: String,
    val fileStates: List<FileStateInfo>
) : ControlMessage() {

    override val command = ControlCommand.send_file_finish

    override fun toPayloadData(): JSONObject {
        val json = JSONObject()
        json.put("batchId", batchId)
        val fileStatesArray = JSONArray()
        // The array is written even when empty, because fromPayload requires the key.
        fileStates.forEach { fileStatesArray.put(it.toJson()) }
        json.put("fileStates", fileStatesArray)
        return json
    }

    companion object {
        fun fromPayload(
            id: String,
            timestamp: Long,
            data: JSONObject
        ): SendFileFinishMessage {
            // Unlike the optional lists of other messages, fileStates is mandatory: getJSONArray
            // throws JSONException when it is missing.
            val fileStatesArray = data.getJSONArray("fileStates")
            val fileStates = (0 until fileStatesArray.length()).map {
                FileStateInfo.fromJson(fileStatesArray.getJSONObject(it))
            }
            return SendFileFinishMessage(
                id = id,
                timestamp = timestamp,
                batchId = data.getString("batchId"),
                fileStates = fileStates
            )
        }
    }
}
