package com.tencent.ep.transfer

import android.net.Uri
import android.os.Environment
import com.tencent.ep.transfer.device.DeviceManager
import com.tencent.ep.transfer.file.FileTransferHandler
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.ControlChannel
import com.tencent.ep.transfer.protocol.ControlChannelTracker
import com.tencent.ep.transfer.protocol.ControlProtocolManager
import com.tencent.ep.transfer.protocol.FileDeleteMessage
import com.tencent.ep.transfer.protocol.FileListMessage
import com.tencent.ep.transfer.protocol.FileMetaMessage
import com.tencent.ep.transfer.protocol.model.DeleteResult
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.signaling.BindingInfo
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transfer.signaling.SignalingClient
import com.tencent.ep.transfer.transport.ConnectionAttemptRegistry
import com.tencent.ep.transfer.transport.TransportManager
import com.tencent.ep.transfer.transport.impl.webrtc.WebRTCConnectionFactory
import com.tencent.ep.transfer.util.KopiaPathMapper
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 传输管理器
 *
 * 整合信令客户端、传输管理器、协议管理器、文件处理器等组件，提供统一的传输服务入口
 *
 * @see TransferListener 事件监听接口
 * @see TransportManager WebRTC传输管理
 */
class TransferManager {

    // ===== 核心组件 =====

    /** 信令客户端 - 处理与信令服务器的通信 */
    val signalingClient: SignalingClient

    // ===== 管理器 =====

    /** 传输管理器 - 管理 WebRTC P2P 连接 */
    val transportManager: TransportManager

    /** 协议管理器 - 创建控制协议消息 */
    val protocolManager: ControlProtocolManager

    /** 控制请求来源通道追踪器 */
    private val controlChannelTracker: ControlChannelTracker

    /** 设备管理器 - 管理本地设备信息和已绑定设备 */
    val deviceManager: DeviceManager

    /** WebRTC 连接工厂 */
    val webRTCFactory: WebRTCConnectionFactory

    /** 文件传输处理器 - 处理文件路径解析和根目录 */
    private val fileHandler: FileTransferHandler

    /** 事件监听器 - 接收传输状态变化的回调 */
    var listener: TransferListener? = null

    /** 协程作用域 */
    val scope: CoroutineScope

    /** 控制操作完成后的延迟断开调度表，只用于关闭 WebRTC 连接 */
    private val deferredControlDisconnects = ConcurrentHashMap<String, Long>()

    /** 控制操作完成后的延迟断开调度序号，避免旧任务误断开 */
    private val deferredControlDisconnectSeq = AtomicLong(0)

    /** 正在进行中的连接尝试注册表 */
    val connectingDevices = ConnectionAttemptRegistry()

    // ===== Controller 发起控制操作完成后的统一延迟断开 =====

    /**
     * 控制操作完成后延迟断开 WebRTC；同一设备的新调度会使旧调度失效。
     */
    fun disconnectDeviceAfterControlOperation(
        deviceId: String,
        reason: String,
        delayMs: Long = 0L
    ) {
        if (deviceId.isBlank()) return

        val generation = deferredControlDisconnectSeq.incrementAndGet()
        deferredControlDisconnects[deviceId] = generation
        TransferLog.i("TransferManager", "🔌 安排控制操作完成后断开: device=${deviceId.take(8)} reason=$reason delayMs=$delayMs generation=$generation")

        scope.launch(Dispatchers.IO) {
            delay(delayMs.coerceAtLeast(0))
            if (!deferredControlDisconnects.remove(deviceId, generation)) {
                TransferLog.d("TransferManager", "🔌 延迟断开已失效: device=${deviceId.take(8)} generation=$generation")
                return@launch
            }
            if (!transportManager.isWebRTCConnected(deviceId)) {
                TransferLog.d("TransferManager", "🔌 延迟断开跳过，设备已断开: ${deviceId.take(8)}")
                return@launch
            }
            TransferLog.i("TransferManager", "🔌 控制操作已结束，主动断开 WebRTC: device=${deviceId.take(8)} reason=$reason")
            completedControlDisconnects[deviceId] = true
            disconnectDevice(deviceId)
        }
    }

    /** 已由延迟断开主动断开的设备 */
    private val completedControlDisconnects = ConcurrentHashMap<String, Boolean>()

    // ===== 控制请求处理 =====

    private suspend fun doFileDeleteRequest(fromDeviceId: String, message: FileDeleteMessage, paths: List<String>) {
        val tempUrisGathered = ArrayList<Uri>() // deleteRealFileAndMediaStoreEntry 收集的待授权 URI
        val results = paths.map { logicalPath ->
            val realFile = KopiaPathMapper.resolveRealFile(logicalPath)
            val deleteResult = if (realFile == null) {
                TransferResult.failure(Exception("路径无效: $logicalPath"))
            } else {
                if (!realFile.exists()) TransferResult.success(Unit)
                else deleteRealFileAndMediaStoreEntry(realFile, tempUrisGathered)
            }
            TransferLog.i("TransferManager", "delete file:$logicalPath result:${deleteResult.isSuccess}")
            DeleteResult(
                logicalPath,
                deleteResult.isSuccess,
                if (deleteResult.isSuccess) "删除成功"
                else (deleteResult.exceptionOrNull()?.message ?: fileDeleteFailureMessage())
            )
        }

        // 1. 回复删除结果
        val reply = protocolManager.createFileDeleteReply(message.id, results)

        // 查询请求来源通道
        val originChannel = controlChannelTracker.origin(fromDeviceId, message.id)

        val effectiveChannel = originChannel ?: ControlChannel.WEBRTC
        sendTrackedReply(fromDeviceId, message.id, reply)
        TransferLog.i("TransferManager", "Auto replied file delete: ${results.size} files via $effectiveChannel")

        // 2. 通知监听器
        scope.launch(Dispatchers.Main) {
            listener?.onFileDeleteRequest(fromDeviceId, paths, results)
        }

        // 3. WebRTC 控制操作闭环后，断开该通道
        if (effectiveChannel == ControlChannel.WEBRTC) {
            disconnectDeviceAfterControlOperation(fromDeviceId, "file_delete_done")
        }
    }

    /**
     * 查询状态信息（监控可观察性用）
     */
    fun dumpState(): String {
        val connected: Collection<String> = kotlin.runCatching { transportManager.getConnectedWebRTCDevices() }.getOrElse { emptyList() } // 已连接的 WebRTC 设备
        return buildString {
            append("TransferManager{")
            append("signaling=")
            append(signalingClient.dumpState())
            append(", ")
            append("connectingDevices=${connectingDevices.size}, ")
            append("webrtcConnected=${connected.size}")
            if (connected.isNotEmpty()) {
                append("(${connected.joinToString(",")})")
            }
            append("}")
        }
    }

    // ===== 公开方法 =====

    /**
     * 获取本地设备信息
     *
     * @return 本地设备信息
     */
    fun getLocalDevice(): DeviceInfo {
        return deviceManager.getLocalDevice()
    }

    /**
     * 获取已绑定设备列表
     *
     * @return 已绑定设备列表
     */
    fun getBindedDevices(): List<DeviceInfo> {
        return deviceManager.getBindedDevices()
    }

    /**
     * 获取设备信息
     *
     * @param deviceId 目标设备ID
     * @return 设备信息，如果不存在则返回null
     */
    fun getDevice(deviceId: String): DeviceInfo? {
        return deviceManager.getDevice(deviceId)
    }

    /**
     * 获取绑定关系列表
     *
     * @return 绑定关系列表
     */
    fun getBindings(): List<BindingInfo> {
        return signalingClient.getBindings()
    }

    /**
     * 获取根目录
     *
     * @return 根目录文件对象
     */
    fun getRootDirectory(): File? {
        return fileHandler.getRootDirectory()
    }

    /**
     * 获取绝对路径
     *
     * 将相对路径转换为绝对路径
     *
     * @param relativePath 相对路径
     * @return 对应的文件，无法转换时返回null
     */
    fun getAbsolutePath(relativePath: String): File? {
        return fileHandler.getAbsoluteFile(relativePath)
    }

    /**
     * 获取当前已连接的设备集合
     *
     * 返回当前已建立 WebRTC P2P 连接的设备ID集合。
     *
     * @return 已连接设备ID集合
     */
    fun getConnectedDeviceIds(): Set<String> {
        return transportManager.getConnectedWebRTCDevices()
    }

    /**
     * 根据密码获取 AES 密钥，委托给 WebRTC 连接工厂
     */
    fun getAesKey(password: String) {
        webRTCFactory.getAesKey(password)
    }

    /**
     * 获取 FileHandler
     *
     * @return FileTransferHandler 实例
     */
    fun getFileHandler(): FileTransferHandler = fileHandler

    /**
     * 处理文件删除请求
     *
     * 正在向手机发送时直接拒绝，否则在删除门控内执行删除并回复结果。
     *
     * @param fromDeviceId 发起删除的设备ID，用于回复结果
     * @param message 文件删除消息对象
     */
    suspend fun handleFileDeleteRequest(fromDeviceId: String, message: FileDeleteMessage) {
        val paths = message.paths
        if (InboundOperationGate.isSending()) {
            TransferLog.w("TransferManager", "Rejecting file delete: send-to-phone in progress")
            val replyTo = message.id
            val rejected = paths.map { DeleteResult(it, false, "手机正在接收照片，请稍后再试") }
            replyFileDelete(fromDeviceId, replyTo, rejected)
            return
        }
        InboundOperationGate.beginDelete()
        try {
            doFileDeleteRequest(fromDeviceId, message, paths)
        } finally {
            InboundOperationGate.endDelete()
        }
    }

    /**
     * 处理文件列表请求
     *
     * 根据远端路径列出目录并响应。
     *
     * @param fromDeviceId 发起请求的设备ID，用于回复结果
     * @param message 文件列表请求消息对象
     */
    suspend fun handleFileListRequest(fromDeviceId: String, message: FileListMessage) {
        val logicalPath = message.path
        val realDir = if (logicalPath.isEmpty() || logicalPath == "/") {
            Environment.getExternalStorageDirectory()
        } else {
            KopiaPathMapper.resolveRealFile(logicalPath)
        }

        val fileMetas = if (realDir != null && realDir.exists() && realDir.isDirectory) {
            val files = realDir.listFiles()?.toList() ?: emptyList()
            // 目录在前，再按名称排序
            val sortedFiles = files.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name }))
            val parentLogicalPath = if (logicalPath.isEmpty()) "" else if (logicalPath.endsWith("/")) logicalPath else "$logicalPath/"
            sortedFiles.map { file ->
                val childLogicalPath = parentLogicalPath + file.name
                val fileSize = if (file.isFile) file.length() else 0L
                FileMeta(
                    childLogicalPath,
                    true,
                    fileSize,
                    "",
                    file.name,
                    getTypeName(file),
                    file.lastModified()
                )
            }
        } else {
            TransferLog.w("TransferManager", "listDirectory: real dir not found, path=$logicalPath, realDir=$realDir")
            emptyList()
        }

        replyFileList(fromDeviceId, message.id, fileMetas)
        TransferLog.i("TransferManager", "Auto replied file list: ${fileMetas.size} files in path: $logicalPath")
    }

    /**
     * 处理文件元信息请求
     *
     * 根据远端路径列表获取文件元信息，响应发起方，并触发监听。
     *
     * @param fromDeviceId 发起请求的设备ID，用于回复结果
     * @param message 文件元信息请求消息对象
     */
    suspend fun handleFileMetaRequest(fromDeviceId: String, message: FileMetaMessage) {
        val logicalPaths = message.paths
        val fileMetas = logicalPaths.map { logicalPath ->
            val realFile = KopiaPathMapper.resolveRealFile(logicalPath)
            if (realFile != null && realFile.exists()) {
                val md5 = computeMd5(realFile)
                FileMeta(
                    logicalPath,
                    true,
                    realFile.length(),
                    md5,
                    realFile.name,
                    getTypeName(realFile),
                    realFile.lastModified()
                )
            } else {
                val fileName = logicalPath.substringAfterLast('/')
                FileMeta(logicalPath, false, 0L, "", fileName, getTypeName(File(fileName)), 0L)
            }
        }

        replyFileMeta(fromDeviceId, message.id, fileMetas)
        TransferLog.i("TransferManager", "Auto replied file meta: ${fileMetas.size} files")

        scope.launch(Dispatchers.Main) {
            listener?.onFileMetaRequest(fromDeviceId, logicalPaths, fileMetas)
        }
    }

}
