/*
 * Asks for a restore from the snapshot named by snapshotId, either full or selective as set by
 * restoreType, with optional category and path lists to narrow it. toPayloadData and fromPayload
 * form a round trip where empty lists are left out of the JSON and missing arrays are read back as
 * empty lists. An empty list and an absent key therefore mean the same thing.
 */
package com.tencent.ep.transfer.protocol

import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * 恢复请求消息
 */
data class RestoreRequestMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val snapshotId: String,
    val restoreType: String = RestoreType.FULL,
    val categories: List<String> = emptyList(),
    val pathList: List<String> = emptyList()
) : ControlMessage() {

    override val command = ControlCommand.restore_request

    override fun toPayloadData(): JSONObject {
        val json = JSONObject()
        json.put("snapshotId", snapshotId)
        json.put("restoreType", restoreType)
        // Empty lists are omitted rather than sent as empty arrays.
        if (categories.isNotEmpty()) {
            json.put("categories", JSONArray(categories))
        }
        if (pathList.isNotEmpty()) {
            json.put("pathList", JSONArray(pathList))
        }
        return json
    }

    companion object {
        fun fromPayload(
            id: String,
            timestamp: Long,
            data: JSONObject
        ): RestoreRequestMessage {
            // A missing categories key yields an empty list, and each present element is read by
            // index with getString.
            val categoriesArray = data.optJSONArray("categories")
            val categories = if (categoriesArray != null) {
                (0 until categoriesArray.length()).map { categoriesArray.getString(it) }
            } else emptyList()

            val pathListArray = data.optJSONArray("pathList")
            val pathList = if (pathListArray != null) {
                (0 until pathListArray.length()).map { pathListArray.getString(it) }
            } else emptyList()

            return RestoreRequestMessage(
                id = id,
                timestamp = timestamp,
                snapshotId = data.getString("snapshotId"),
                restoreType = data.optString("restoreType", RestoreType.FULL),
                categories = categories,
                pathList = pathList
            )
        }
    }
}
