package com.tencent.gallerymanager.ui.main.payment.vip

import android.text.TextUtils
import com.tencent.ep.vipui.api.page.AccountBannerInfo
import com.tencent.ep.vipui.api.page.VIPCenterConfig.ConfigProvider
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager

/**
 * Provides the account info shown on the VIP center page: the nickname,
 * or the login account when no nickname is set, and the account phone.
 */
object AccountBannerInfoProvider : ConfigProvider {
    override fun getProvider(): AccountBannerInfo {
        val accountBannerInfo = AccountBannerInfo()
        val accountInfo = AccountInfoManager.getInstance()
        // A null nickname also counts as empty here.
        var name = if (!TextUtils.isEmpty(accountInfo.nickname)) {
            accountInfo.nickname
        } else {
            val account = accountInfo.loginAccount
            // With neither a nickname nor a login account set, a single space is shown.
            if (!TextUtils.isEmpty(account)) account else " "
        }
        accountBannerInfo.nickname = name
        // The phone is passed on unchanged, even if it is null or empty.
        accountBannerInfo.accountPhone = accountInfo.accountPhone
        return accountBannerInfo
    }
}
