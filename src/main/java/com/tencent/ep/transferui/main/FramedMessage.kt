package com.tencent.ep.transferui.main

import org.json.JSONObject

/**
 * PC 发来的一条带帧头的消息：来源设备与消息体。
 */
data class FramedMessage(
    val fromDeviceId: String,
    val payload: JSONObject,
)
