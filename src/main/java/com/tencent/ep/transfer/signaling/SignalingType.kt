package com.tencent.ep.transfer.signaling

/**
 * 信令服务消息类型
 */
object SignalingType {
    /** 绑定请求 (type:'bind_request', payload:{pcPeerID, deviceAlias}) */
    const val BIND_REQUEST = "bind_request"

    /** 解绑：取消绑定 (type:'unbind', payload:{pcPeerID}) */
    const val UNBIND = "unbind"

    /** 获取加密密钥 (type:'get_aes_key', payload:{password}) */
    const val GET_AES_KEY = "get_aes_key"

    /**
     * 修改设备配置 (type:'modify_config', payload:{bindingId, ...配置字段})
     * 配置字段包括：enableAlbumBackup(相册备份), enableOptimizeStorage(优化存储),
     * thumbnailBackupRange(缩略图备份范围), enableAlbumMigrate(相册迁移),
     * enableAutoBackup(自动备份), deviceAlias(设备别名), ipList(IP列表)
     */
    const val MODIFY_CONFIG = "modify_config"

    /** 查询绑定关系 (type:'query_bindings', payload:{}) */
    const val QUERY_BINDINGS = "query_bindings"

    /**
     * These values are matched against the "type" string on the wire, so changing one breaks peers
     * still using the old value.
     */
    const val PEERS = "peers"

    /** 配置更新 (type:'config_update') */
    const val CONFIG_UPDATE = "config_update"

    /** 绑定确认 (type:'binding_confirm') */
    const val BINDING_CONFIRM = "binding_confirm"


    // ==================== WebRTC 信令 ====================
    /** SDP交换：传递SDP Offer/Answer (type:'sdp', to:'targetId', payload:{sdp:{type,sdp}})*/
    const val SDP = "sdp"
    /** ICE候选：传递ICE候选 (type:'ice', to:'targetId', payload:{ice:{candidate,sdpMid,sdpMLineIndex}})*/
    const val ICE = "ice"

    // ==================== 通用消息 ====================
    const val REQUEST_CONNECTION = "request_connection"
    /**
     * Sent with no to target, and its payload is DeviceInfo.toJson(). REQUEST_CONNECTION above
     * covers request, accept and reject, which differ only in payload fields.
     */
    const val DEVICE_INFO = "device_info"
    const val PEER_JOINED = "peer_joined"
    const val PEER_LEFT = "peer_left"
    /**
     * The payload is built by the caller and sent unchanged to the to target.
     */
    const val MESSAGE = "message"
    const val ERROR = "error"
}
