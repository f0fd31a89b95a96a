/*
 * Holds server, identity and token fields plus account defaults; only the permission requester can
 * change after creation.
 */
package com.tencent.ep.transferui

data class Info(
    val server: String,
    val guid: String,
    val accountId: String,
    val nickname: String,
    val shortToken: String,
    val longToken: String,
    val accountType: Int = 1,
    val pruCode: Int = 1,
    var permissionRequester: ((Array<String>, (Boolean) -> Unit) -> Unit)? = null,
    val openId: String = "",
    val unionId: String = "",
    val uin: Long = 0L
)
