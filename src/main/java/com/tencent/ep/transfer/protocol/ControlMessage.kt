/*
 * Defines the shared JSON envelope for control messages and the parser that turns an envelope back
 * into a concrete subclass. Serialization puts version, type, id and timestamp at the root, and
 * puts the command name and the subclass's toPayloadData result under payload. fromJson reads the
 * root, maps the command string to a ControlCommand and dispatches to that subclass's fromPayload.
 * Any failure makes fromJson return null rather than throw. isControlMessage checks only the type
 * field.
 */
package com.tencent.ep.transfer.protocol

import org.json.JSONObject

/**
 * 控制消息基类
 * 所有控制消息都基于此基类实现
 */
sealed class ControlMessage {
    
    /**
     * 消息 ID
     */
    abstract val id: String
    
    /**
     * 消息时间戳
     */
    abstract val timestamp: Long
    
    /**
     * 控制指令类型
     */
    abstract val command: ControlCommand
    
    /**
     * 消息附加数据（子类实现）
     */
    protected abstract fun toPayloadData(): JSONObject
    
    /**
     * 转换为完整的 JSON 字符串
     */
    fun toJsonString(): String {
        // Resulting shape:
        // {"version":"1.0","type":"control","id":…,"timestamp":…,"payload":{"command":"backup_start","data":{…}}}.
        val root = JSONObject()
        root.put("version", VERSION)
        root.put("type", TYPE_CONTROL)
        root.put("id", id)
        root.put("timestamp", timestamp)
        
        val payload = JSONObject()
        payload.put("command", command.name)
        payload.put("data", toPayloadData())
        root.put("payload", payload)
        
        return root.toString()
    }
    
    /**
     * 转换为 UTF-8 字节数组
     */
    fun toBytes(): ByteArray {
        return toJsonString().toByteArray(Charsets.UTF_8)
    }
    
    companion object {
        const val VERSION = "1.0"
        const val TYPE_CONTROL = "control"
        
        /**
         * 从 JSON 字符串解析消息
         */
        fun fromJson(jsonString: String): ControlMessage? {
            return try {
                val root = JSONObject(jsonString)
                // optString yields an empty string when type is missing, so envelopes without a
                // type are rejected here, as are envelopes of any other type.
                if (root.optString("type") != TYPE_CONTROL) {
                    return null
                }
                
                // id, timestamp, payload and command are required, and a missing one throws into
                // the catch below.
                val id = root.getString("id")
                val timestamp = root.getLong("timestamp")
                val payload = root.getJSONObject("payload")
                val commandStr = payload.getString("command")
                // A missing or non-object data becomes an empty object, so a subclass that
                // requires fields throws and the whole parse returns null.
                val data = payload.optJSONObject("data") ?: JSONObject()
                
                // An unrecognised command name returns null instead of throwing.
                val command = ControlCommand.fromString(commandStr) ?: return null
                
                // The when is exhaustive over ControlCommand, so adding a command requires a new
                // branch here.
                when (command) {
                    ControlCommand.send_file_list -> SendFileListMessage.fromPayload(id, timestamp, data)
                    ControlCommand.send_file_finish -> SendFileFinishMessage.fromPayload(id, timestamp, data)
                    ControlCommand.file_meta -> FileMetaMessage.fromPayload(id, timestamp, data)
                    ControlCommand.file_delete -> FileDeleteMessage.fromPayload(id, timestamp, data)
                    ControlCommand.file_pull -> FilePullMessage.fromPayload(id, timestamp, data)
                    ControlCommand.file_list -> FileListMessage.fromPayload(id, timestamp, data)
                    ControlCommand.backup_start -> BackupStartMessage.fromPayload(id, timestamp, data)
                    ControlCommand.backup_progress -> BackupProgressMessage.fromPayload(id, timestamp, data)
                    ControlCommand.backup_complete -> BackupCompleteMessage.fromPayload(id, timestamp, data)
                    ControlCommand.restore_request -> RestoreRequestMessage.fromPayload(id, timestamp, data)
                    ControlCommand.send_to_phone -> SendToPhoneMessage.fromPayload(id, timestamp, data)
                    ControlCommand.update_token -> UpdateTokenMessage.fromPayload(id, timestamp, data)
                    ControlCommand.ip_update -> IpUpdateMessage.fromPayload(id, timestamp, data)
                    ControlCommand.reply -> ReplyMessage.fromPayload(id, timestamp, data)
                }
            } catch (e: Exception) {
                // Malformed JSON and missing required fields both collapse to null, so callers
                // cannot tell these cases apart.
                null
            }
        }
        
        /**
         * 检查字节数据是否为有效的控制消息
         */
        fun isControlMessage(data: ByteArray): Boolean {
            return try {
                // Malformed UTF-8 is replaced rather than rejected, so only the JSON parse can
                // make this return false.
                val jsonString = String(data, Charsets.UTF_8)
                val json = JSONObject(jsonString)
                json.optString("type") == TYPE_CONTROL
            } catch (e: Exception) {
                false
            }
        }
    }
}
