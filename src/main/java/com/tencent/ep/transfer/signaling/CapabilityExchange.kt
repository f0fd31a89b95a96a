/*
 * Builds and reads "capability_exchange" messages. build produces a hello or ack that carries
 * version 1 and a signaling-control flag of true. parseAction accepts only hello or ack of this
 * type, and parseSignalingControl reads the peer's flag.
 */
package com.tencent.ep.transfer.signaling

import org.json.JSONObject

object CapabilityExchange {
    private const val KEY_SIGNALING_CONTROL = "signaling_control"
    private const val VERSION = 1
    private const val LOCAL_SIGNALING_CONTROL = true
    const val TYPE = "capability_exchange"
    const val ACTION_HELLO = "hello"
    const val ACTION_ACK = "ack"

    fun build(action: String): JSONObject {
        return JSONObject()
            .put("type", TYPE)
            .put("version", VERSION)
            .put("action", action)
            .put(
                "capabilities",
                JSONObject().put(KEY_SIGNALING_CONTROL, LOCAL_SIGNALING_CONTROL),
            )
    }

    fun parseAction(payload: JSONObject): String? {
        // Messages of any other type return null before the action is checked.
        if (payload.optString("type") != TYPE) return null
        return when (payload.optString("action")) {
            ACTION_HELLO -> ACTION_HELLO
            ACTION_ACK -> ACTION_ACK
            else -> null
        }
    }

    fun parseSignalingControl(payload: JSONObject): Boolean {
        val capabilities = payload.optJSONObject("capabilities")
        // Only a JSON boolean true counts. The string "true", a missing key or a missing
        // capabilities object all give false.
        return capabilities?.opt(KEY_SIGNALING_CONTROL) == true
    }
}
