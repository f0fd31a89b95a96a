package com.tencent.ep.scanner.model

/**
 * 电脑端二维码中解析出的结构化数据。
 */
data class QRCodeData(
    /** 协议版本 */
    val version: String,
    /** PC 端生成的唯一连接 ID */
    val guid: String,
    /** 设备显示名称 */
    val deviceName: String,
    /** 设备平台 */
    val platform: String,
    /** 可达的 IP 地址列表 */
    val hosts: List<String>,
    /** HTTP 通道端口 */
    val port: Int,
    /** HTTP 通道校验码 */
    val checkCode: String,
    /** HTTPS 通道端口 */
    val httpsPort: Int = 0,
    /** HTTPS 证书指纹 */
    val certFingerprint: String? = null,
    /** PC 端声明支持的传输协议列表（如 "https"） */
    val supportedTransports: List<String> = emptyList(),
    /** HTTPS 通道校验 token */
    val httpsToken: String? = null,
    /** 二维码来源（如 send_to_phone） */
    val source: String? = null,
    /**
     * 探测成功的可达 IP
     */
    var reachableIp: String? = null,
    /**
     * PC GUID
     */
    var pcGuid: String? = null,
) {

    /**
     * Equals the seven constructor parameters without defaults, version through checkCode.
     */
    companion object {
        /** 字段数 */
        const val FIELD_COUNT = 7

        /** 字段分隔符 */
        const val SEPARATOR = "||"

        /** host 字段内部多 IP 分隔符 */
        const val HOST_SEPARATOR = ","

        const val SOURCE_FIELD_PREFIX = "source="
        /**
         * isFromSendToPhone compares against this value exactly and case-sensitively, so
         * "Send_To_Phone" is false.
         */
        const val SOURCE_SEND_TO_PHONE = "send_to_phone"
    }

    /** 是否来自“发送到手机”主动流程 */
    val isFromSendToPhone: Boolean
        get() = source == SOURCE_SEND_TO_PHONE

    /** 是否支持 HTTPS 传输 */
    fun supportsHttps(): Boolean =
        httpsPort > 0 && !certFingerprint.isNullOrBlank() &&
            supportedTransports.any { it.equals("https", true) }

    /**
     * HTTPS 通道使用的校验码：
     * 优先使用非空白的 httpsToken，否则使用 checkCode
     */
    fun httpsCheckCode(): String {
        // A blank httpsToken counts as absent, so whitespace alone never replaces checkCode; e.g.
        // httpsToken "  " yields checkCode.
        val token = httpsToken?.takeIf { it.isNotBlank() }
        return token ?: checkCode
    }

    /** 获取首个 host（用作主连接地址） */
    val primaryHost: String?
        get() = hosts.firstOrNull()

    /** 获取完整连接地址（host:port） */
    val connectionAddress: String?
        get() = primaryHost?.let { "$it:$port" }

    /** 获取所有连接地址 */
    val allConnectionAddresses: List<String>
        get() = hosts.map { "$it:$port" }

    /**
     * Lists supportsHttps() as a derived value and leaves out certFingerprint, httpsToken, source,
     * reachableIp and pcGuid.
     */
    override fun toString(): String =
        "QRCodeData(version='$version', guid='$guid', deviceName='$deviceName', " +
        "platform='$platform', hosts=$hosts, port=$port, checkCode='$checkCode', " +
        "httpsPort=$httpsPort, supportsHttps=${supportsHttps()}, " +
        "transports=$supportedTransports)"
}
