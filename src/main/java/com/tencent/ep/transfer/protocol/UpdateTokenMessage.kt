/*
 * Maps a token update, with account and device details, to and from a JSON payload. fromPayload
 * reverses toPayloadData key by key.
 */
package com.tencent.ep.transfer.protocol

import java.util.UUID
import org.json.JSONObject

/**
 * 更新令牌消息
 */
data class UpdateTokenMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val token: String,
    val accountId: String,
    val deviceId: String,
    val deviceModel: String,
    val accountType: Int = 1,
    val pruCode: Int = 0
) : ControlMessage() {

    /**
     * The command is fixed by the class and is never read from the payload data.
     */
    override val command: ControlCommand = ControlCommand.update_token

    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("token", token)
            put("accountId", accountId)
            put("deviceId", deviceId)
            put("deviceModel", deviceModel)
            put("accountType", accountType)
            put("pruCode", pruCode)
        }
    }

    companion object {
        /**
         * No missing key throws here. Absent strings become empty, accountType falls back to 1 and
         * pruCode falls back to 0, matching the constructor defaults, so even an empty object
         * yields a message.
         */
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): UpdateTokenMessage {
            return UpdateTokenMessage(
                id = id,
                timestamp = timestamp,
                token = data.optString("token", ""),
                accountId = data.optString("accountId", ""),
                deviceId = data.optString("deviceId", ""),
                deviceModel = data.optString("deviceModel", ""),
                accountType = data.optInt("accountType", 1),
                pruCode = data.optInt("pruCode", 0)
            )
        }
    }
}
