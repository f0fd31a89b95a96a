/*
 * Callbacks for sending a data file, each keyed by transferId: acceptance by the peer, progress
 * counted in both chunks and bytes, then success or an error code.
 */
package com.tencent.ep.transfer

/**
 * 数据文件发送回调接口
 */
interface DataFileSendCallback {
    /**
     * 请求已被对方接收并开始传输
     */
    fun onAccepted(transferId: String)
    
    /** 传输进度更新。chunks 按块计、bytes 按字节计 */
    fun onProgress(
        transferId: String,
        sentChunks: Int,
        totalChunks: Int,
        sentBytes: Long,
        totalBytes: Long
    )
    
    fun onSuccess(transferId: String)
    fun onError(transferId: String, errorCode: Int, errorMessage: String)
}
