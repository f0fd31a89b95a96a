/*
 * Carries the answer to an earlier control message, naming that message's id in replyTo and the
 * command it answered, as either a success with a result object or a failure with an ErrorInfo.
 * toPayloadData writes these fields to JSON, and fromPayload rebuilds them using an id and
 * timestamp passed in separately. The success and error factories set only the half that matches
 * the outcome and leave the other null.
 */
package com.tencent.ep.transfer.protocol

import com.tencent.ep.transfer.protocol.model.ErrorInfo
import org.json.JSONObject
import java.util.UUID

/**
 * 通用回复消息
 */
data class ReplyMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    val replyTo: String,
    val replyCommand: ControlCommand,
    val success: Boolean,
    val result: JSONObject? = null,
    val error: ErrorInfo? = null
) : ControlMessage() {

    override val command = ControlCommand.reply

    override fun toPayloadData(): JSONObject {
        val json = JSONObject()
        json.put("replyTo", replyTo)
        json.put("replyCommand", replyCommand.name)
        json.put("success", success)
        // Result is written only on success and error only on failure, so a mismatched field is
        // dropped; for example, success=true with an error set produces no error key.
        if (success && result != null) {
            json.put("result", result)
        }
        if (!success && error != null) {
            json.put("error", error.toJson())
        }
        return json
    }

    companion object {
        fun success(
            replyTo: String,
            replyCommand: ControlCommand,
            result: JSONObject
        ): ReplyMessage {
            return ReplyMessage(
                replyTo = replyTo,
                replyCommand = replyCommand,
                success = true,
                result = result
            )
        }

        fun error(
            replyTo: String,
            replyCommand: ControlCommand,
            error: ErrorInfo
        ): ReplyMessage {
            return ReplyMessage(
                replyTo = replyTo,
                replyCommand = replyCommand,
                success = false,
                error = error
            )
        }

        fun fromPayload(
            id: String,
            timestamp: Long,
            data: JSONObject
        ): ReplyMessage {
            // success is required, since getBoolean throws JSONException when it is missing or not
            // a boolean, and it decides whether result or error is read back.
            val success = data.getBoolean("success")
            return ReplyMessage(
                id = id,
                timestamp = timestamp,
                replyTo = data.getString("replyTo"),
                replyCommand = ControlCommand.fromString(data.getString("replyCommand")) ?: ControlCommand.reply,
                success = success,
                result = if (success) data.optJSONObject("result") else null,
                error = if (!success) data.optJSONObject("error")?.let { ErrorInfo.fromJson(it) } else null
            )
        }
    }
}
