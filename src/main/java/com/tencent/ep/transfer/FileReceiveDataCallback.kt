package com.tencent.ep.transfer

/**
 * 文件接收数据回调
 * 
 * 用于接收文件传输的数据块
 */
interface FileReceiveDataCallback {
    /**
     * 接收开始回调
     * 
     * @param fromDeviceId 来源设备ID（入站传输的对端设备）
     * @param transferId 传输ID
     * @param fileId 文件ID
     * @param totalChunks 总块数
     * @param totalSize 文件总大小
     */
    fun onStart(fromDeviceId: String, transferId: String, fileId: String, totalChunks: Int, totalSize: Long)
    
    /**
     * 数据块接收回调
     * 
     * @param transferId 传输ID
     * @param chunkIndex 当前块索引（从0开始）
     * @param totalChunks 总块数
     * @param data 本块数据
     * @param offset 本块在文件中的偏移量
     */
    fun onChunkReceived(transferId: String, chunkIndex: Int, totalChunks: Int, data: ByteArray, offset: Long)
    
    /**
     * 接收成功回调（所有数据块接收完成）
     * 
     * @param transferId 传输ID
     */
    fun onSuccess(transferId: String)
    
    /**
     * 接收失败回调
     * 
     * @param transferId 传输ID
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    fun onError(transferId: String, errorCode: Int, errorMessage: String)
}
