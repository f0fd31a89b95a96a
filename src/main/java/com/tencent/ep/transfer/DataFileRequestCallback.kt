/*
 * Callbacks for one data-file request: a start with chunk count and size, chunks with byte
 * offsets, then success or an error.
 */
package com.tencent.ep.transfer

/**
 * 数据文件请求回调接口
 */
interface DataFileRequestCallback {
    fun onStart(transferId: String, totalChunks: Int, totalSize: Long)
    fun onChunkReceived(chunkIndex: Int, totalChunks: Int, data: ByteArray, offset: Long)
    fun onError(errorCode: Int, errorMessage: String)
    fun onSuccess()
}
