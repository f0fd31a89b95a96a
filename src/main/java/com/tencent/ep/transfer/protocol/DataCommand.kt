/*
 * Names the data-channel commands, and fromString maps the wire text back to a constant.
 */
package com.tencent.ep.transfer.protocol

/**
 * 数据协议指令类型枚举。
 *
 * 用于数据通道的文件传输指令。
 */
enum class DataCommand {
    /**
     * 文件发送请求
     */
    data_file_send,

    /**
     * 文件发送回执
     */
    data_file_send_reply,

    /**
     * 文件发送完毕
     */
    data_file_send_complete,

    /**
     * 文件请求
     */
    data_file_request,

    /**
     * 文件请求回执
     */
    data_file_request_reply,

    /**
     * 数据块传输指令
     */
    data_chunk_data;

    companion object {
        /**
         * 从字符串转换为 DataCommand
         */
        fun fromString(value: String): DataCommand? {
            // The match is exact and case-sensitive on the constant name. "data_chunk_data"
            // matches, while "DATA_CHUNK_DATA" or unknown text gives null.
            return values().find { it.name == value }
        }
    }
}
