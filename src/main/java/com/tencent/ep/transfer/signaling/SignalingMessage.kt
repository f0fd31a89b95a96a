/*
 * Models a signaling message: a type string, an optional recipient, a payload held as either a
 * JSON object or a JSON array, and a sender that is filled only when parsing. The companion
 * factories build outgoing requests (binding, configuration, connection negotiation, SDP and ICE
 * exchange) using the payload layouts listed in SignalingType. toJson turns any message into the
 * wire string, and fromJson parses incoming text back into a message.
 */
package com.tencent.ep.transfer.signaling

import org.json.JSONArray
import org.json.JSONObject

/**
 * 信令消息
 */
data class SignalingMessage(
    val type: String,
    val to: String? = null,
    val payload: JSONObject? = null,
    val payloadArray: JSONArray? = null,
    val from: String? = null
) {
    /**
     * Builds the wire form. Null fields are left out rather than written as JSON null, and from is
     * never written, so it only carries data read by fromJson.
     */
    fun toJson(): String {
        val json = JSONObject()
        json.put("type", type)
        to?.let { json.put("to", it) }
        payload?.let { json.put("payload", it) }
        // Both payload kinds share the "payload" key, so if a message holds an object and an
        // array, the array is put last and replaces the object.
        payloadArray?.let { json.put("payload", it) }
        return json.toString()
    }

    companion object {
        /**
         * 绑定请求
         */
        fun bindRequest(pcPeerID: String, deviceAlias: String = ""): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.BIND_REQUEST,
                payload = JSONObject().apply {
                    put("pcPeerID", pcPeerID)
                    // With the default empty alias the key is omitted entirely, e.g.
                    // bindRequest("pc1") gives payload {"pcPeerID":"pc1"}.
                    if (deviceAlias.isNotEmpty()) put("deviceAlias", deviceAlias)
                }
            )
        }

        /**
         * 解绑
         */
        fun unbind(pcPeerID: String): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.UNBIND,
                payload = JSONObject().apply {
                    put("pcPeerID", pcPeerID)
                }
            )
        }

        /**
         * 获取加密密钥
         */
        fun getAesKey(password: String): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.GET_AES_KEY,
                payload = JSONObject().apply {
                    put("password", password)
                }
            )
        }

        /**
         * 修改设备配置
         */
        fun modifyConfig(
            bindingId: String,
            enableAlbumBackup: Boolean? = null,
            enableOptimizeStorage: Boolean? = null,
            thumbnailBackupRange: Int? = null,
            enableAlbumMigrate: Boolean? = null,
            enableAutoBackup: Boolean? = null,
            deviceAlias: String? = null,
            ipList: List<String>? = null
        ): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.MODIFY_CONFIG,
                payload = JSONObject().apply {
                    put("bindingId", bindingId)
                    // Each option is written only when non-null, so the message carries just the
                    // settings being changed; modifyConfig("b1", enableAutoBackup = true) yields
                    // {"bindingId":"b1","enableAutoBackup":true}.
                    enableAlbumBackup?.let { put("enableAlbumBackup", it) }
                    enableOptimizeStorage?.let { put("enableOptimizeStorage", it) }
                    thumbnailBackupRange?.let { put("thumbnailBackupRange", it) }
                    enableAlbumMigrate?.let { put("enableAlbumMigrate", it) }
                    enableAutoBackup?.let { put("enableAutoBackup", it) }
                    deviceAlias?.let { put("deviceAlias", it) }
                    // The IP list is wrapped as a JSON array of strings in list order.
                    ipList?.let { put("ipList", JSONArray(it)) }
                }
            )
        }

        /**
         * 查询绑定关系
         */
        fun queryBindings(): SignalingMessage {
            // An empty object still serializes as "payload":{}, matching the {} layout for this
            // type.
            return SignalingMessage(
                type = SignalingType.QUERY_BINDINGS,
                payload = JSONObject()
            )
        }

        /**
         * 接受连接
         */
        fun acceptConnection(targetDeviceId: String): SignalingMessage {
            // Accept and reject share the request_connection type with requestConnection; only the
            // boolean agree flag tells the two replies apart, while a new request carries deviceId
            // instead.
            return SignalingMessage(
                type = SignalingType.REQUEST_CONNECTION,
                to = targetDeviceId,
                payload = JSONObject().apply {
                    put("agree", true)
                }
            )
        }

        /**
         * 拒绝连接
         */
        fun rejectConnection(targetDeviceId: String): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.REQUEST_CONNECTION,
                to = targetDeviceId,
                payload = JSONObject().apply {
                    put("agree", false)
                }
            )
        }

        /**
         * 请求连接
         */
        fun requestConnection(targetDeviceId: String): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.REQUEST_CONNECTION,
                to = targetDeviceId,
                payload = JSONObject().apply {
                    // The target id appears twice: in to for routing and in the payload as
                    // deviceId.
                    put("deviceId", targetDeviceId)
                }
            )
        }

        /**
         * 创建SDP Offer
         */
        fun sdpOffer(targetDeviceId: String, sdp: String): SignalingMessage {
            // The SDP text is nested one level down, giving payload
            // {"sdp":{"type":"offer","sdp":...}}; sdpAnswer differs only in the type string.
            return SignalingMessage(
                type = SignalingType.SDP,
                to = targetDeviceId,
                payload = JSONObject().put("sdp", JSONObject().apply {
                    put("type", "offer")
                    put("sdp", sdp)
                })
            )
        }

        /**
         * 创建SDP Answer
         */
        fun sdpAnswer(targetDeviceId: String, sdp: String): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.SDP,
                to = targetDeviceId,
                payload = JSONObject().put("sdp", JSONObject().apply {
                    put("type", "answer")
                    put("sdp", sdp)
                })
            )
        }

        /**
         * 创建ICE候选
         */
        fun ice(
            targetDeviceId: String,
            candidate: String,
            sdpMid: String?,
            sdpMLineIndex: Int
        ): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.ICE,
                to = targetDeviceId,
                payload = JSONObject().put("ice", JSONObject().apply {
                    put("candidate", candidate)
                    // A null sdpMid is left out of the ice object, while sdpMLineIndex is always
                    // written.
                    sdpMid?.let { put("sdpMid", it) }
                    put("sdpMLineIndex", sdpMLineIndex)
                })
            )
        }

        /**
         * 创建消息
         */
        fun message(targetDeviceId: String, payload: JSONObject): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.MESSAGE,
                to = targetDeviceId,
                payload = payload
            )
        }

        /**
         * 发送设备信息
         */
        fun deviceInfo(device: DeviceInfo): SignalingMessage {
            return SignalingMessage(
                type = SignalingType.DEVICE_INFO,
                payload = device.toJson()
            )
        }

        /**
         * 从Json字符串创建消息
         */
        fun fromJson(json: String): SignalingMessage {
            // The text must be a JSON object with a string type field; otherwise the JSONObject
            // constructor or getString throws JSONException.
            val obj = JSONObject(json)
            val payloadObj = obj.optJSONObject("payload")
            // An object payload takes precedence, and the array is read only when payload is not
            // an object, so at most one of the two fields is set.
            val payloadArr = if (payloadObj == null) obj.optJSONArray("payload") else null
            // The sender comes from the top-level from, falling back to payload.from, e.g.
            // {"type":"peer_joined","payload":{"from":"d2"}} gives from = "d2".
            return SignalingMessage(
                type = obj.getString("type"),
                to = obj.optString("to", null),
                payload = payloadObj,
                payloadArray = payloadArr,
                from = obj.optString("from", null) ?: payloadObj?.optString("from", null)
            )
        }
    }
}
