package com.tencent.ep.transfer

import android.net.Uri
import com.tencent.ep.transfer.protocol.SendToPhoneFile
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.FileInfo
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FilePullInfo
import com.tencent.ep.transfer.protocol.model.FileStateInfo
import com.tencent.ep.transfer.signaling.BindingConfig
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import org.json.JSONObject

/**
 * 文件传输监听器
 * 
 * 监听传输相关的各种事件，包括服务器连接、设备连接、文件列表交换、
 * 文件传输进度等。所有回调方法提供空实现，子类可按需选择性重写。
 */
interface TransferListener {

    /**
     * 服务器连接成功
     */
    fun onServerConnected() {}

    /**
     * 服务器连接断开
     */
    fun onServerDisconnected() {}

    /**
     * 设备上线
     * @param device 设备信息
     */
    fun onDeviceOnline(device: DeviceInfo) {}

    /**
     * 设备列表更新
     * @param devices 设备列表
     */
    fun onDeviceListUpdated(devices: List<DeviceInfo>) {}

    /**
     * 设备下线
     * @param deviceId 设备 ID
     * @param leftReason 下线原因，默认为 "offline"
     */
    fun onDeviceOffline(deviceId: String, leftReason: String = "offline") {}

    /**
     * 收到P2P连接请求，需调用onResult回调返回是否同意。
     * 默认实现直接同意。
     *
     * @param from - 请求方信息
     * @param onResult - 对连接请求进行决策，true 同意，false 拒绝
     */
    fun onConnectionRequest(from: DeviceInfo, onResult: (Boolean) -> Unit) {
        // The default accepts every request at once and never looks at `from`, so any device that
        // reaches this point is accepted unless an implementation overrides this method. Because
        // the answer goes back through `onResult` instead of a return value, an override can
        // decide later, for example after the user confirms, but it still has to call `onResult`
        // with true or false to answer the request.
        onResult(true)
    }

    /**
     * 设备连接结果
     * @param deviceId 目标设备 ID
     * @param isSuccess 是否连接成功
     */
    fun onDeviceConnected(deviceId: String, isSuccess: Boolean) {}

    /**
     * 被动接受连接失败；默认按连接失败通知 [onDeviceConnected]
     */
    fun onConnectionFailed(deviceId: String, reason: String) {
        onDeviceConnected(deviceId, false)
    }

    /**
     * 设备连接断开
     * @param deviceId 断开的对端设备 ID
     */
    fun onDeviceDisconnected(deviceId: String) {}

    /**
     * 收到文件列表交换请求
     * @param fromDeviceId 来源设备 ID
     * @param batchId 批次 ID
     * @param files 待传输的文件列表
     * @param instantTransfer 可秒传的文件路径列表
     * @param needTransfer 需要传输的文件路径列表
     */
    fun onFileListReceived(
        fromDeviceId: String,
        batchId: String,
        files: List<FileInfo>,
        instantTransfer: List<String>,
        needTransfer: List<String>
    ) {}

    /**
     * 收到文件完成通知
     * @param fromDeviceId 来源设备 ID
     * @param batchId 批次 ID
     * @param fileStates 文件状态列表
     * @param completedCount 完成文件数量
     * @param failedCount 失败文件数量
     * @param totalSize 总大小（字节）
     */
    fun onFileFinishReceived(
        fromDeviceId: String,
        batchId: String,
        fileStates: List<FileStateInfo>,
        completedCount: Int,
        failedCount: Int,
        totalSize: Long
    ) {}

    /**
     * 收到文件元数据请求
     * @param fromDeviceId 来源设备 ID
     * @param paths 请求的文件路径列表
     * @param metadata 文件元数据列表
     */
    fun onFileMetaRequest(
        fromDeviceId: String,
        paths: List<String>,
        metadata: List<FileMeta>
    ) {}

    /**
     * 收到文件拉取请求
     * @param fromDeviceId 来源设备 ID
     * @param paths 请求的文件路径列表
     * @param files 文件详细信息列表
     */
    fun onFilePullRequest(fromDeviceId: String, paths: List<String>, files: List<FilePullInfo>) {}

    /**
     * 收到文件删除请求
     * @param fromDeviceId 来源设备 ID
     * @param paths 请求删除的文件路径列表
     * @param results 删除结果列表
     */
    fun onFileDeleteRequest(
        fromDeviceId: String,
        paths: List<String>,
        results: List<DeleteResult>
    ) {}

    /**
     * 开始接收文件
     * @param fromDeviceId 来源设备 ID
     * @param transferId 传输 ID
     * @param fileId 文件 ID
     * @param size 文件大小（字节）
     */
    fun onFileReceiveStarted(fromDeviceId: String, transferId: String, fileId: String, size: Long) {}

    /**
     * 文件接收进度
     * @param fromDeviceId 来源设备 ID
     * @param transferId 传输 ID
     * @param receivedBytes 已接收字节数
     * @param totalBytes 总字节数
     * @param progress 进度
     */
    fun onFileReceiveProgress(
        fromDeviceId: String,
        transferId: String,
        receivedBytes: Long,
        totalBytes: Long,
        progress: Float
    ) {}

    /**
     * 文件接收完成
     * @param fromDeviceId 来源设备 ID
     * @param transferId 传输 ID
     * @param fileId 文件 ID
     * @param success 是否成功
     */
    fun onFileReceiveComplete(fromDeviceId: String, transferId: String, fileId: String, success: Boolean) {}

    /**
     * 文件发送进度
     * @param deviceId 目标设备 ID
     * @param transferId 传输 ID
     * @param sentBytes 已发送字节数
     * @param totalBytes 总字节数
     * @param progress 进度
     */
    fun onFileSendProgress(
        deviceId: String,
        transferId: String,
        sentBytes: Long,
        totalBytes: Long,
        progress: Float
    ) {}

    /**
     * 文件发送完成
     * @param deviceId 目标设备 ID
     * @param transferId 传输 ID
     * @param success 是否成功
     */
    fun onFileSendComplete(deviceId: String, transferId: String, success: Boolean) {}

    /**
     * 文件传输错误
     * @param error 错误信息
     */
    fun onError(error: String) {}

    /**
     * 删除媒体需要用户授权时回调。
     *
     * @param uris 待删除的 Content Uri 列表
     */
    fun onMediaDeletePermissionRequired(uris: List<Uri>) {}

    /**
     * 配置被修改
     *
     * @param bindingId 绑定 ID
     * @param config 最新配置
     */
    fun onConfigModified(bindingId: String, config: BindingConfig) {}

    /**
     * 配置修改失败
     *
     * @param bindingId 关联的绑定 ID
     * @param message   错误信息
     */
    fun onConfigModifyFailed(bindingId: String, message: String) {}

    /**
     * 配置更新
     *
     * @param bindingId 关联的绑定 ID
     * @param config    更新后的配置
     */
    fun onConfigUpdated(bindingId: String, config: BindingConfig) {}

    /**
     * 备份完成
     */
    fun onBackupComplete(
        fromDeviceId: String,
        backupId: String,
        result: Int,
        errorMessage: String,
        successFiles: Int,
        failedFiles: Int,
        totalSize: Long,
        duration: Long,
        snapshotId: String,
        backupPhotoCount: Int,
        backupVideoCount: Int,
        timestamp: Long,
        backupType: String
    ) {}

    /**
     * 备份进度
     */
    fun onBackupProgress(
        fromDeviceId: String,
        backupId: String,
        completedFiles: Int,
        totalFiles: Int,
        completedSize: Long,
        totalSize: Long,
        progress: Float,
        currentFile: String,
        backupType: String,
        completedPhotoCount: Int = 0,
        completedVideoCount: Int = 0
    ) {}

    /**
     * 备份开始
     */
    fun onBackupStart(
        fromDeviceId: String,
        backupId: String,
        totalFiles: Int,
        totalSize: Long,
        backupType: String,
        backupPhotoCount: Int,
        backupVideoCount: Int,
        timestamp: Long
    ) {}

    // ==================== P2P 连接回调 ====================

    fun onReconnectFailed() {}

    /**
     * 收到 AES 结果
     * @param key 键
     * @param value 值
     */
    fun receiveAesResult(key: String, value: String) {}

    /**
     * 收到通用消息
     * 
     * @param from 消息来源
     * @param payload 完整的消息体
     */
    fun onMessageReceived(from: String, payload: JSONObject) {}

    // ==================== IP更新相关回调 ====================

    /**
     * IP地址列表更新
     * 
     * @param fromDeviceId 来源设备 ID
     * @param ips IP 地址列表
     */
    fun onIpUpdate(fromDeviceId: String, ips: List<String>) {}

    // ==================== RestoreReq（还原请求）==========
    /**
     * 收到还原请求
     *
     * @param fromDeviceId   发起还原请求的设备 ID
     * @param messageId      消息 ID
     * @param snapshotId     快照 ID
     * @param restoreType    还原类型
     * @param categories     可还原的分类列表
     * @param pathList       可还原的文件路径列表
     */
    fun onRestoreRequest(
        fromDeviceId: String,
        messageId: String,
        snapshotId: String,
        restoreType: String,
        categories: List<String>,
        pathList: List<String>
    ) {}

    // ==================== SendToPhone（传到手机）====================

    /**
     * 收到传到手机请求
     *
     * @param fromDeviceId 发起请求的设备 ID
     * @param messageId    请求消息 ID
     * @param sessionId    传输会话 ID
     * @param target       文件传输目标
     * @param totalCount   文件总数
     * @param totalSize    文件总大小
     * @param files        文件列表
     */
    fun onSendToPhone(
        fromDeviceId: String,
        messageId: String,
        sessionId: String,
        target: String,
        totalCount: Int,
        totalSize: Long,
        files: List<SendToPhoneFile>
    ) {}

    // ==================== 设备可达状态变化 ====================

    /**
     * 设备可达状态变化
     * 
     * @param deviceId 设备 ID
     * @param reachableIp 可达的 IP，不可达时为 null
     */
    fun onDeviceReachabilityChanged(deviceId: String, reachableIp: String?) {}

    // ==================== 绑定 ====================

    /**
     * 绑定确认
     *
     * @param binding 绑定信息
     */
    fun onBindingConfirmed(binding: BindingInfo) {}

    /**
     * Binding 列表发生变化
     *
     * @param bindings 更新后的绑定列表
     */
    fun onBindingsUpdated(bindings: List<BindingInfo>) {}

    /**
     * 绑定失败
     *
     * @param pcPeerID PC的唯一标识
     * @param message  错误信息
     */
    fun onBindingFailed(pcPeerID: String, message: String) {}

    /**
     * 解绑成功
     *
     * @param pcPeerID PC的唯一标识
     */
    fun onUnbindSuccess(pcPeerID: String) {}

    /**
     * 解绑失败
     *
     * @param pcPeerID PC的唯一标识
     * @param message  错误信息
     */
    fun onUnbindFailed(pcPeerID: String, message: String) {}

    /**
     * 等待网络恢复
     */
    fun onWaitingForNetwork() {}
}
