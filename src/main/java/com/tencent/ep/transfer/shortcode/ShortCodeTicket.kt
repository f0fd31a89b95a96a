package com.tencent.ep.transfer.shortcode

/**
 * 短码查询所需的账号凭据（账号、设备 guid 与登录态）。
 */
data class ShortCodeTicket(
    val accountId: String,
    val accountType: Int,
    val guid: String,
    val loginKey: String,
    val openId: String,
    val unionId: String,
    val uin: Long,
)
