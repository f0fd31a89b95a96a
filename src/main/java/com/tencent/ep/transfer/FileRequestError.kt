/*
 * Integer error codes for file requests, which getMessage maps to Chinese user-facing text; the
 * 1000-range covers device, root, file, read, offset and channel failures, and the 2000-range
 * covers timeout and lost connection.
 */
package com.tencent.ep.transfer

/**
 * 文件请求错误码
 */
object FileRequestError {
    const val SUCCESS = 0
    const val DEVICE_NOT_CONNECTED = 1001
    const val ROOT_NOT_SET = 1002
    const val FILE_NOT_FOUND = 1003
    const val READ_ERROR = 1004
    const val CHANNEL_CREATE_FAILED = 1005
    const val SEND_FAILED = 1006
    const val INVALID_OFFSET = 1007
    const val CHANNEL_CLOSED = 1008
    const val TIMEOUT = 2001
    const val CONNECTION_LOST = 2002
    
    /**
     * Any code not listed, including negative values, falls to the else branch, which returns the
     * unknown-error text with the raw code appended, so 3001 yields a message ending in 3001.
     */
    fun getMessage(errorCode: Int): String {
        return when (errorCode) {
            SUCCESS -> "成功"
            DEVICE_NOT_CONNECTED -> "设备未连接"
            ROOT_NOT_SET -> "根目录未设置"
            FILE_NOT_FOUND -> "文件不存在"
            READ_ERROR -> "读取文件失败"
            CHANNEL_CREATE_FAILED -> "创建传输通道失败"
            SEND_FAILED -> "发送失败"
            INVALID_OFFSET -> "无效的偏移量"
            CHANNEL_CLOSED -> "传输通道关闭"
            TIMEOUT -> "请求超时"
            CONNECTION_LOST -> "连接丢失"
            else -> "未知错误: $errorCode"
        }
    }
}
