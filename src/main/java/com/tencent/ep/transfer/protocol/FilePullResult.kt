package com.tencent.ep.transfer.protocol

import com.tencent.ep.transfer.protocol.model.FilePullInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class FilePullResult(
    val files: List<FilePullInfo>
) {
    /**
     * An empty file list still writes "files" as an empty array, so fromJson can read it back.
     */
    fun toJson(): JSONObject {
        val array = JSONArray()
        files.forEach { array.put(it.toJson()) }
        return JSONObject().apply {
            put("files", array)
        }
    }

    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): FilePullResult {
            // An absent "files" or a non-object entry throws JSONException.
            val array = json.getJSONArray("files")
            val files = (0 until array.length()).map {
                FilePullInfo.fromJson(array.getJSONObject(it))
            }
            return FilePullResult(files)
        }
    }
}
