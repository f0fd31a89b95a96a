package com.tencent.gallerymanager.login.session

import com.tencent.gallerymanager.net.http.SharkNetworkManager
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager

/**
 * 已登录账号的会话：确认 PC 端请求时随请求带给服务器（账号、登录方式、登录票据、本机 guid）。
 */
class AuthSession(
    val accountId: String,
    val accountType: Int,
    val loginKey: String,
    val guid: String
) {
    companion object {
        /** 当前账号的会话；未登录时为 null。 */
        @JvmStatic
        fun current(): AuthSession? {
            val account = AccountInfoManager.getInstance()
            if (!account.isLoggedIn) return null
            return AuthSession(
                account.loginAccount,
                account.loginPlatform,
                account.currentToken.orEmpty(),
                SharkNetworkManager.getInstance().guid.orEmpty()
            )
        }
    }
}
