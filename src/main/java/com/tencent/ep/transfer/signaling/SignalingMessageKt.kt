/*
 * Turns a JSON array payload into typed lists of bindings or devices, parsing each element in
 * index order; a non-object element makes getJSONObject throw, so one bad entry fails the whole
 * list.
 */
@file:JvmName("SignalingMessageKt")

package com.tencent.ep.transfer.signaling

import org.json.JSONArray

fun JSONArray.toBindingList(): List<BindingInfo> {
    val result = mutableListOf<BindingInfo>()
    for (i in 0 until this.length()) {
        result.add(BindingInfo.fromJson(this.getJSONObject(i)))
    }
    return result
}

fun JSONArray.toDeviceList(): List<DeviceInfo> {
    val result = mutableListOf<DeviceInfo>()
    for (i in 0 until this.length()) {
        result.add(DeviceInfo.fromJson(this.getJSONObject(i)))
    }
    return result
}
