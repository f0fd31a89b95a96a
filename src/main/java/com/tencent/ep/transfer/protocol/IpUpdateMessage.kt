package com.tencent.ep.transfer.protocol

import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IpUpdateMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val ips: List<String>
) : ControlMessage() {
    override val command: ControlCommand = ControlCommand.ip_update

    @Throws(JSONException::class)
    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("ips", JSONArray(ips))
        }
    }

    companion object {
        /**
         * Lenient parser: a missing or non-array "ips" gives an empty list instead of an
         * exception.
         */
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): IpUpdateMessage {
            val list = mutableListOf<String>()
            val arr = data.optJSONArray("ips")
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    val v = arr.optString(i, null)
                    // Null and empty entries are dropped, so the list may be shorter than the
                    // array.
                    if (!v.isNullOrEmpty()) list.add(v)
                }
            }
            return IpUpdateMessage(id, timestamp, list)
        }
    }
}
