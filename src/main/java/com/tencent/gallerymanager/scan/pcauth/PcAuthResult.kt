package com.tencent.gallerymanager.scan.pcauth

/**
 * 授权确认请求的结果：[Approved] 为服务器已受理，[Rejected] 为请求失败（服务器返回码与原因）。
 */
sealed class PcAuthResult {

    object Approved : PcAuthResult()

    class Rejected(private val code: Int, private val reason: String) : PcAuthResult() {
        fun code(): Int = code

        fun reason(): String = reason

        /** 给用户看的说明：服务器的原因，空时为返回码。 */
        fun message(): String = reason.ifBlank { "error $code" }
    }
}
