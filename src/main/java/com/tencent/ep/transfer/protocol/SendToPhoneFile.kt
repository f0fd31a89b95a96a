/*
 * Describes one file sent to a phone, with a JSON form keyed by its property names. On reading,
 * only fileId is strict, so a partial object still yields a file.
 */
package com.tencent.ep.transfer.protocol

import org.json.JSONException
import org.json.JSONObject

/**
 * 发送到手机传输使用的文件描述结构
 */
data class SendToPhoneFile(
    val fileId: String,
    val name: String,
    val size: Long,
    val mtime: Long,
    val mediaType: String,
    val mimeType: String,
    val relativeDir: String = ""
) {
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject().apply {
        put("fileId", fileId)
        put("name", name)
        put("size", size)
        put("mtime", mtime)
        put("mediaType", mediaType)
        put("mimeType", mimeType)
        put("relativeDir", relativeDir)
    }

    companion object {
        const val MEDIA_TYPE_IMAGE = "image"
        const val MEDIA_TYPE_VIDEO = "video"

        /**
         * A missing mediaType is treated as an image, and a missing size or mtime reads as zero. A
         * missing name or mimeType takes optString's default.
         */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): SendToPhoneFile = SendToPhoneFile(
            fileId = json.getString("fileId"),
            name = json.optString("name"),
            size = json.optLong("size"),
            mtime = json.optLong("mtime"),
            mediaType = json.optString("mediaType", MEDIA_TYPE_IMAGE),
            mimeType = json.optString("mimeType"),
            relativeDir = json.optString("relativeDir", "")
        )
    }
}
