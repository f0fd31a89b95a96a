package com.tencent.ep.scanner

import android.util.Base64

import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog

/**
 * Parses PC-side QR code content.
 *
 * Format: `{base-url}?{base64-data}`, where the base URL is one of [URL_PREFIXES].
 *
 * Decoded data: `version||device-name||platform||guid||hosts||port||process-id` (7 fields)
 *
 * Extended (v2.0 HTTPS): 10 fields — adds `https-port||cert-fingerprint||transports`
 * Extended (v2.1 HTTPS): 11 fields — v2.0 + `||auth-token`
 *
 * An optional `source=` tag may follow the recognized fields.
 */
internal object QRCodeParser {
    private const val TAG = "QRCodeParser"

    /**
     * Report-friendly categorization of why parse / validate rejected a QR
     * content string.
     */
    enum class FailCode(val reportName: String) {
        EMPTY_STRING("empty_string"),
        URL_PREFIX_MISMATCH("url_prefix_mismatch"),
        NO_BASE64_DATA("no_base64_data"),
        BASE64_DECODE_FAILED("base64_decode_failed"),
        FIELD_COUNT_MISMATCH("field_count_mismatch"),
        EMPTY_HOSTS("empty_hosts"),
        INVALID_PORT("invalid_port"),
        EMPTY_GUID("empty_guid"),
        UNKNOWN("unknown")
    }

    /**
     * Either a successfully parsed [data] or the reason it failed.
     */
    class ParseResult(
        val data: QRCodeData? = null,
        val failCode: FailCode? = null
    )

    /**
     * Marker in field 0 of a shortcode QR payload: `sc||{version}||{code}`.
     */
    private const val SHORTCODE_TAG = "sc"

    private val URL_PREFIXES = listOf(
        "https://cdn.vendor.example/",
        "https://qr.vendor.example/",
        "http://qr.vendor.example/",
        "https://proxy.vendor.example/"
    )

    /**
     * Decode Base64 string
     * @param base64Data Base64-encoded string
     * @return decoded string, null on failure
     */
    private fun decodeBase64(base64Data: String): String? {
        return try {
            // Invalid Base64 throws IllegalArgumentException, which is caught below. Malformed
            // UTF-8 bytes are replaced rather than thrown, so only the Base64 step can fail here.
            val bytes = Base64.decode(base64Data, Base64.DEFAULT)
            String(bytes, Charsets.UTF_8)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Base64 decode failed: ${e.message}")
            null
        }
    }

    /**
     * Extract Base64 data from QR code URL
     */
    private fun extractBase64Data(content: String): String? {
        val baseUrl = URL_PREFIXES.firstOrNull { content.startsWith(it) }
        if (baseUrl != null) {
            // None of the URL_PREFIXES contains '?', so the first '?' always begins the data.
            val queryIndex = content.indexOf('?')
            if (queryIndex != -1 && queryIndex < content.length - 1) {
                return content.substring(queryIndex + 1)
            } else {
                TransferLog.w(TAG, "URL does not contain query parameter")
            }
        } else {
            TransferLog.w(
                TAG,
                "Content does not match any known QR code URL prefix, not a QQ Gallery PC QR code"
            )
        }
        return null
    }

    /**
     * Split the decoded `||`-joined content into fields, validate count, and
     * assemble a [QRCodeData].
     */
    private fun parseFields(decodedData: String): ParseResult {
        // An input without "||" yields a single field, and an empty input yields [""]; both fail
        // the count check.
        val fields = decodedData.split("||")
        if (fields.size < 7) {
            TransferLog.w(TAG, "Invalid field count: ${fields.size}, expected at least 7")
            TransferLog.w(TAG, "Fields: $fields")
            return ParseResult(failCode = FailCode.FIELD_COUNT_MISMATCH)
        }

        val version = fields[0]
        val deviceName = fields[1]
        val platform = fields[2]
        val guid = fields[3]
        val hostsStr = fields[4]
        val portStr = fields[5]
        val processId = fields[6]

        val hosts = hostsStr.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (hosts.isEmpty()) {
            TransferLog.w(TAG, "No valid hosts found")
            return ParseResult(failCode = FailCode.EMPTY_HOSTS)
        }

        val port = portStr.toIntOrNull()
        // Accepts only 1..65535, so "0", "70000" and "abc" all fail.
        if (port == null || port <= 0 || port > 65535) {
            TransferLog.w(TAG, "Invalid port: $portStr")
            return ParseResult(failCode = FailCode.INVALID_PORT)
        }

        // 尝试解析扩展字段（HTTPS 信息）
        var httpsPort = 0
        var certFingerprint: String? = null
        var transports: List<String> = emptyList()
        var authToken: String? = null
        // source= 标签的查找起点：紧跟在已识别的字段之后。
        val sourceSearchFrom: Int
        // Version 2.1 with exactly 10 fields matches the second branch and parses without an auth
        // token. Any other version ignores every field after the seventh, apart from source= tags.
        when {
            // v2.1 HTTPS: 包含 auth-token
            fields.size >= 11 && version == "2.1" -> {
                // A non-numeric HTTPS port becomes 0 instead of rejecting the QR code.
                httpsPort = fields[7].toIntOrNull() ?: 0
                // Blank becomes null and non-blank is lower-cased, so fingerprints compare equal
                // regardless of the case in the QR code.
                certFingerprint = fields[8].takeIf { it.isNotBlank() }?.lowercase(java.util.Locale.getDefault())
                transports = fields[9].split(",").map { it.trim() }.filter { it.isNotEmpty() }
                authToken = fields[10].takeIf { it.isNotBlank() }
                // Tells parseSource where to start, so extension fields are never read as a
                // source= tag.
                sourceSearchFrom = 11
                TransferLog.i(
                    TAG,
                    "Parsed v2.1 HTTPS: port=$httpsPort, certFP=${certFingerprint?.take(16)}..., " +
                        "transports=$transports, hasToken=${authToken != null}"
                )
            }
            // v2.0 HTTPS: 包含 HTTPS 信息但不含 auth-token
            fields.size >= 10 && (version == "2.0" || version == "2.1") -> {
                httpsPort = fields[7].toIntOrNull() ?: 0
                certFingerprint = fields[8].takeIf { it.isNotBlank() }?.lowercase(java.util.Locale.getDefault())
                transports = fields[9].split(",").map { it.trim() }.filter { it.isNotEmpty() }
                sourceSearchFrom = 10
                TransferLog.i(
                    TAG,
                    "Parsed v2.0 HTTPS: port=$httpsPort, certFP=${certFingerprint?.take(16)}..., " +
                        "transports=$transports"
                )
            }
            // No recognized HTTPS extension: only the first 7 fields are used
            else -> {
                sourceSearchFrom = 7
                if (fields.size > 7) {
                    TransferLog.i(
                        TAG,
                        "QR code has ${fields.size} fields (version=$version), " +
                            "HTTPS extension not recognized; using first 7 fields"
                    )
                }
            }
        }

        // 从 sourceSearchFrom 起查找第一个非空的 source= 标签；不存在时 source=null。
        val source = parseSource(fields, sourceSearchFrom)

        val result = QRCodeData(
            version = version,
            deviceName = deviceName,
            platform = platform,
            guid = guid,
            hosts = hosts,
            port = port,
            checkCode = processId,
            httpsPort = httpsPort,
            certFingerprint = certFingerprint,
            supportedTransports = transports,
            httpsToken = authToken,
            source = source
        )
        TransferLog.d(
            TAG,
            "Parsed QR code data: device=${result.deviceName}, " +
                "platform=${result.platform}, hosts=${result.hosts}, " +
                "port=${result.port}, supportsHttps=${result.supportsHttps()}"
        )
        return ParseResult(data = result)
    }

    /**
     * Returns the value of the first `source=` tag with a non-empty value,
     * searching from [sourceSearchFrom] onward, or null if there is none.
     */
    private fun parseSource(fields: List<String>, sourceSearchFrom: Int): String? {
        for (index in sourceSearchFrom until fields.size) {
            val field = fields[index].trim()
            // Fields are trimmed first, so " source=pc " yields "pc". An empty value such as
            // "source=" is skipped, and the search moves on to the next field.
            if (field.startsWith("source=")) {
                val source = field.removePrefix("source=").trim()
                if (source.isNotEmpty()) {
                    TransferLog.i(TAG, "QR code source=$source")
                    return source
                }
            }
        }
        return null
    }

    /** 单字段校验：返回首个不合格的原因；全部合格则 null。 */
    private fun validationFailCode(data: QRCodeData): FailCode? {
        // A whitespace-only guid counts as empty.
        if (data.guid.trim().isEmpty()) {
            TransferLog.w(TAG, "guid is required")
            return FailCode.EMPTY_GUID
        }
        if (data.hosts.isEmpty()) {
            TransferLog.w(TAG, "hosts is required")
            return FailCode.EMPTY_HOSTS
        }
        // data.port 由 parseFields 保证在 [1, 65535]（非法值在 parseFields
        // 直接以 INVALID_PORT 返回），这里保留防御校验便于判定外部构造的
        // QRCodeData。
        if (data.port <= 0 || data.port > 65535) {
            TransferLog.w(TAG, "invalid port")
            return FailCode.INVALID_PORT
        }
        return null
    }

    /**
     * Returns the short code of a shortcode QR (`sc||{version}||{code}`),
     * or null if [content] is not one or its code is empty.
     */
    fun extractShortCode(content: String): String? {
        if (content.isBlank()) return null
        // Shortcode QR codes use the same URL prefixes and Base64 wrapping as full payloads.
        val base64Data = extractBase64Data(content) ?: return null
        val decodedData = decodeBase64(base64Data) ?: return null
        val fields = decodedData.split("||")
        // Only the first three fields are checked, so extra fields after the code are ignored. The
        // version in field 1 is only logged.
        if (fields.size < 3) return null
        if (fields[0] != SHORTCODE_TAG) return null
        val code = fields[2].trim()
        if (code.isEmpty()) {
            TransferLog.w(TAG, "shortcode envelope with empty code (version=${fields.getOrNull(1)})")
            return null
        }
        TransferLog.i(TAG, "shortcode QR detected: version=${fields.getOrNull(1)}, code=$code")
        return code
    }

    /**
     * Parse QR code content and return QRCodeData.
     *
     * @param content the QR code content string
     * @return parsed QRCodeData, null if parsing failed
     */
    fun parse(content: String): QRCodeData? {
        return parseWithReason(content).data
    }

    /**
     * 同 [parse]，但在解析失败时返回 [ParseResult.failCode] 告知原因。
     */
    fun parseWithReason(content: String): ParseResult {
        if (content.isBlank()) {
            TransferLog.w(TAG, "QR code content is empty")
            return ParseResult(failCode = FailCode.EMPTY_STRING)
        }
        // Logs at most the first 100 characters of the content.
        TransferLog.d(TAG, "Parsing QR code: ${content.take(100)}...")
        return try {
            // Checked here as well as in extractBase64Data because that helper returns null for
            // both a bad prefix and a missing query, and the two need different fail codes.
            if (URL_PREFIXES.none { content.startsWith(it) }) {
                TransferLog.w(
                    TAG,
                    "Content does not match any known QR code URL prefix, not a QQ Gallery PC QR code"
                )
                return ParseResult(failCode = FailCode.URL_PREFIX_MISMATCH)
            }
            val base64Data = extractBase64Data(content)
            if (base64Data == null) {
                TransferLog.w(TAG, "Failed to extract base64 data from QR code")
                return ParseResult(failCode = FailCode.NO_BASE64_DATA)
            }
            // Only the length is logged: the payload may carry an auth token.
            TransferLog.d(TAG, "Extracted base64 data: ${base64Data.length} chars")

            val decodedData = decodeBase64(base64Data)
            if (decodedData == null) {
                TransferLog.w(TAG, "Failed to decode base64 data")
                return ParseResult(failCode = FailCode.BASE64_DECODE_FAILED)
            }
            TransferLog.d(TAG, "Decoded data: ${decodedData.length} chars")

            val parsed = parseFields(decodedData)
            val data = parsed.data ?: return parsed
            // Both fields are set when the fields parse but a required one fails, so parse() can
            // return data that validate() rejects; callers must check failCode, not only data.
            ParseResult(data = data, failCode = validationFailCode(data))
        } catch (e: Exception) {
            // Catches anything the steps above throw, so parseWithReason always returns a result,
            // with UNKNOWN as the reason.
            TransferLog.e(TAG, "Failed to parse QR code: ${e.message}", e)
            ParseResult(failCode = FailCode.UNKNOWN)
        }
    }

    /**
     * Validate required fields of QRCodeData via [validationFailCode].
     * Returns true only when all required fields are present and in range.
     */
    fun validate(data: QRCodeData?): Boolean {
        if (data == null) return false
        return validationFailCode(data) == null
    }
}
