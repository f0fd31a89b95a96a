/*
 * Carries a PC-to-phone send request as a control message. toPayloadData writes the session,
 * target, totals and each file's JSON into one object, and fromPayload reads that object back,
 * keeping only the file entries that parse.
 */
package com.tencent.ep.transfer.protocol

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * 发送到手机消息 (PC → 手机)
 *
 * 携带会话 ID、目标位置、文件总数、总大小和文件列表。
 */
data class SendToPhoneMessage(
    override val id: String = UUID.randomUUID().toString(),
    override val timestamp: Long = System.currentTimeMillis(),
    
    /** 会话 ID */
    val sessionId: String,
    
    /** 目标位置（默认为 "gallery"） */
    val target: String = TARGET_GALLERY,
    
    /** 文件总数 */
    val totalCount: Int = 0,
    
    /** 总大小（字节） */
    val totalSize: Long = 0,
    
    /** 文件列表 */
    val files: List<SendToPhoneFile> = emptyList()
) : ControlMessage() {

    override val command: ControlCommand = ControlCommand.send_to_phone
    
    override fun toPayloadData(): JSONObject {
        return JSONObject().apply {
            put("sessionId", sessionId)
            put("target", target)
            put("totalCount", totalCount)
            put("totalSize", totalSize)
            put("files", JSONArray().apply {
                files.forEach { file ->
                    put(file.toJson())
                }
            })
        }
    }
    
    companion object {
        const val TARGET_GALLERY = "gallery"
        
        fun fromPayload(id: String, timestamp: Long, data: JSONObject): SendToPhoneMessage {
            // If an entry is not an object, or SendToPhoneFile.fromJson throws on it, that entry
            // is dropped silently, so files can be shorter than the array. A missing array gives
            // an empty list.
            val filesArray = data.optJSONArray("files")
            val files = mutableListOf<SendToPhoneFile>()
            if (filesArray != null) {
                for (i in 0 until filesArray.length()) {
                    try {
                        filesArray.getJSONObject(i)
                            .let { SendToPhoneFile.fromJson(it) }
                            .let { files.add(it) }
                    } catch (e: Throwable) {
                        // 跳过无效条目
                    }
                }
            }
            
            // getString throws when sessionId is absent, so that is the one required key. An
            // absent totalCount or totalSize is derived from the parsed files: two valid files of
            // 100 and 50 bytes give 2 and 150. Values that are present are kept even if they
            // disagree with the list.
            return SendToPhoneMessage(
                id = id,
                timestamp = timestamp,
                sessionId = data.getString("sessionId"),
                target = data.optString("target", TARGET_GALLERY),
                totalCount = data.optInt("totalCount", files.size),
                totalSize = data.optLong("totalSize", files.sumOf { it.size }),
                files = files
            )
        }
    }
}
