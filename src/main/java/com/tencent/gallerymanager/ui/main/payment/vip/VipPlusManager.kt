/*
 * Sets up the VIP payment SDK through a lazily created singleton and gives it account data, page
 * configuration and entry points. buildMainAccountInfo turns the app's login state into the SDK's
 * account object, and both checkShareSpaceBlock and getVipInfo pass that object to
 * VipInfoProvider. The build helpers fill SDK config objects with drawables, colors and
 * transaction listeners for the pay page and the header cards. requestWxAccessToken asks for a
 * token only while no session key is held, and AccessTokenCallback stores the result. The SDK
 * setup in init runs when instance is first read, and the companion helpers never read instance
 * themselves.
 */
package com.tencent.gallerymanager.ui.main.payment.vip

import BELNONOR.GetWXAccessTokenReq
import BELNONOR.GetWXAccessTokenResp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.URLUtil

import com.tencent.ep.common.adapt.iservice.account.AccountInfo
import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo
import com.tencent.ep.vipui.api.page.ItemConfig
import com.tencent.ep.vipui.api.page.PayConfig
import com.tencent.ep.vipui.api.view.ProductConfig
import com.tencent.gallerymanager.AppManager
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.jump.router.UniJumper
import com.tencent.gallerymanager.net.http.SharkNetworkManager
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity
import com.tencent.gallerymanager.ui.dialog.VIPPayCommonDialog
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceInfoActivity
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceManager
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity
import com.tencent.gallerymanager.net.device.DeviceInfoUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import vip.info.VIPInfo
import vip.info.VipInfoProvider
import vip.pay.core.VipFacade

/**
 * Each construction runs the SDK setup in init, and instance keeps one shared object for callers
 * that go through it.
 */
class VipPlusManager {

    var hostActivity: Activity? = null

    init {
        VipInfoProvider.setVipStatus(4822)

        // Passes the application context rather than an activity, together with new VipSdkConfig
        // and VipUiFactory objects.
        VipFacade.init(AppManager.getInstance().application, VipSdkConfig(), VipUiFactory())


        VipFacade.setLogEnabled(false)


    }

    companion object {

        /**
         * Returns false with no dialog when there is no share space or the user is its master. Any
         * other member gets true and a blocking dialog posted to the UI thread. The dialog follows
         * only the first entry of sVipInfoList: an unexpired entry gives the SVIP family dialog,
         * while an expired entry, an empty or null list or a null VIPInfo gives the family-member
         * dialog.
         */
        fun checkShareSpaceBlock(force: Boolean, context: Activity): Boolean {
            if (!ShareSpaceManager.hasSpace() || ShareSpaceManager.isMaster()) {
                return false
            }
            val vipInfo = VipInfoProvider.getVipInfoForAccount(buildMainAccountInfo())
            if (vipInfo != null && vipInfo.sVipInfoList != null && vipInfo.sVipInfoList.size > 0) {
                // expiry time is in seconds
                val expiredMs = vipInfo.sVipInfoList[0].expireTime * 1000L
                // The 1000L factor keeps the product a Long; an Int product would overflow for any
                // seconds value above 2,147,483. Example: expireTime 2000 becomes 2,000,000 ms,
                // long past, so the family-member dialog is shown.
                if (expiredMs > System.currentTimeMillis()) {
                    context.runOnUiThread(SvipFamilyBlockRunnable(context))
                } else {
                    context.runOnUiThread(FamilyMemberBlockRunnable(context))
                }
            } else {
                context.runOnUiThread(FamilyMemberBlockRunnable(context))
            }
            return true
        }

        /**
         * Computed again on each read: 1 when QQ is logged in, otherwise 2, so a WeChat login and
         * no login both give 2.
         */
        val vipAccountType: Int
            get() {
                val accountInfoManager = AccountInfoManager.getInstance()
                return if (accountInfoManager.isQqLoggedIn) {
                    1
                } else 2
            }

        /**
         * Created on first access under a lock, so callers who arrive first at the same time still
         * share one object and one run of init.
         */
        val instance: VipPlusManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { VipPlusManager() }

        /**
         * Read by both GalleryPayTransactionListener instances in buildVipPayPage; because it is a
         * var, a change affects only pay pages built afterwards.
         */
        var sdkTag = "VipCenter_Android_Sdk"

        /**
         * Builds a new object on every call from the current AccountInfoManager state, so a later
         * login change needs a new call.
         */
        fun buildMainAccountInfo(): MainAccountInfo {
            val accountInfo = MainAccountInfo()
            accountInfo.openId = ""
            val qAccountInfo = AccountInfoManager.getInstance()
            // The VIP login info sends the main account's name as a required field.
            accountInfo.nickName = qAccountInfo.nickname ?: ""
            // WeChat wins when both logins report true. With neither, no sub-object is created and
            // only openId and the defaults are set.
            if (qAccountInfo.isWxLoggedIn) {
                accountInfo.wxAccount = AccountInfo()
                accountInfo.uin = qAccountInfo.getUin()
                accountInfo.wxAccount.accountId = com.tencent.gallerymanager.wechat.WechatManager.getAppId()
                // For WeChat, accountId takes the app id and accountToken takes the WeChat openid.
                accountInfo.wxAccount.accountToken = qAccountInfo.wxOpenId
                accountInfo.wxAccount.nickName = qAccountInfo.nickname
            } else if (qAccountInfo.isQqLoggedIn) {
                accountInfo.qqAccount = AccountInfo()
                accountInfo.uin = qAccountInfo.getUin()
                // For QQ, accountId takes openId and accountToken takes headUrl, a different
                // mapping from the WeChat branch.
                accountInfo.qqAccount.accountId = qAccountInfo.openId
                accountInfo.qqAccount.nickName = qAccountInfo.nickname
                accountInfo.qqAccount.accountToken = qAccountInfo.headUrl
            }
            return accountInfo
        }


        /**
         * Fills three ProductConfig groups that all report to the same loadCallback, which may be
         * null, and two transaction listeners bound to the given activity with types 1 and 3 and
         * the current sdkTag.
         */
        fun buildVipPayPage(activity: BaseFragmentActivity, loadCallback: ProductConfig.LoadCallback? ): PayConfig {
            val config = PayConfig()

            val firstProduct = ProductConfig()
            firstProduct.pageNum = R.drawable.epvip_vip_btn_bg_select
            firstProduct.vipType = R.drawable.epvip_plus_vip_product_info_back
            firstProduct.title = "#FF99540C"
            firstProduct.totalCount = R.drawable.epvip_plus_vip_select_icon
            firstProduct.index = R.drawable.pay_vip_logo
            firstProduct.description = "#99560F"
            firstProduct.processText ="网络出错，套餐加载失败"

            firstProduct.listener = loadCallback

            config.firstGroup = firstProduct

            config.primaryProduct = GalleryPayTransactionListener(activity, 1, sdkTag)

            // Matches the first group in every field except description.
            val secondProduct = ProductConfig()
            secondProduct.pageNum = R.drawable.epvip_vip_btn_bg_select
            secondProduct.vipType = R.drawable.epvip_plus_vip_product_info_back
            secondProduct.title = "#FF99540C"
            secondProduct.index = R.drawable.pay_vip_logo
            secondProduct.totalCount = R.drawable.epvip_plus_vip_select_icon
            secondProduct.description = "#FFFFE6A6"
            secondProduct.processText ="网络出错，套餐加载失败"

            secondProduct.listener = loadCallback

            config.secondGroup = secondProduct

            // Uses the svip drawables in place of the vip ones, with the same title and
            // description colors as the second group.
            val thirdProduct = ProductConfig()
            thirdProduct.pageNum = R.drawable.epvip_svip_btn_bg_select
            thirdProduct.vipType = R.drawable.epvip_plus_svip_product_info_back
            thirdProduct.title = "#FF99540C"
            thirdProduct.index = R.drawable.pay_svip_logo
            thirdProduct.totalCount = R.drawable.epvip_plus_svip_select_icon
            thirdProduct.description = "#FFFFE6A6"
            thirdProduct.processText ="网络出错，套餐加载失败"
            thirdProduct.listener = loadCallback
            config.thirdGroup = thirdProduct

            config.extraProduct = GalleryPayTransactionListener(activity, 3, sdkTag)

            return config
        }

        /**
         * Returns a new ItemConfig on each call, with fixed svip drawables and one color for the
         * nickname, VIP nickname and info text.
         */
        fun buildSvipHeaderCard(): ItemConfig {
            val itemConfig = ItemConfig()
            itemConfig.backgroundRes = R.drawable.epvip_svip_header_card_bg
            itemConfig.titleRes = R.drawable.epvip_svip_header_card_title
            itemConfig.vipLogoRes = R.drawable.epvip_svip_logo
            itemConfig.nicknameColor ="#FDE7AC"
            itemConfig.vipNicknameColor = "#FDE7AC"
            itemConfig.vipInfoTextColor = "#FDE7AC"
            itemConfig.buttonBackgroundRes = R.drawable.epvip_plus_vip_buttonback
            itemConfig.buttonTextColor =  "#99540C"
            return itemConfig
        }

        /**
         * Unlike the svip card, this also sets hint, title and type, and type depends on the
         * stored VIP_HEAD_ID.
         */
        fun buildVipHeaderCard(): ItemConfig {
            val itemConfig = ItemConfig()
            itemConfig.hint ="#FAF9F7"
            itemConfig.backgroundRes = R.drawable.epvip_vip_header_card_bg
            itemConfig.title ="相册会员"
            itemConfig.vipLogoRes = R.drawable.epvip_vip_logo
            // The default of 2, and any stored value other than 0 or 1, matches no branch, so type
            // keeps the value ItemConfig starts with.
            when (PrefStore.getInstance().getInt("VIP_HEAD_ID", 2)) {
                0 -> itemConfig.type = R.drawable.epvip_svip_header_bg
                1 -> itemConfig.type = R.drawable.epvip_vip_header_bg
            }
            itemConfig.titleRes = R.drawable.epvip_vip_header_card_title
            itemConfig.nicknameColor = "#99540C"
            itemConfig.vipNicknameColor = "#99560F"
            itemConfig.vipInfoTextColor = "#99560F"
            itemConfig.buttonBackgroundRes = R.drawable.epvip_plus_svip_buttonback
            itemConfig.buttonTextColor = "#FFE6A6"

            return itemConfig
        }

        fun openJumpUrl(context: Context, jumpContent: String) {
            // URLUtil.isValidUrl checks only for a known scheme prefix, so any other content,
            // including an empty string, goes to UniJumper.
            if (URLUtil.isValidUrl(jumpContent)) {
                SecureWebViewActivity.startBasic(context, 0, "", jumpContent)
            } else {
                UniJumper.jumpFromContext(context, jumpContent)
            }
        }


    }

    /**
     * Sends the request only when the user is logged in and the session key is null or empty. Once
     * AccessTokenCallback stores a key, later calls send nothing. Any reply other than result 0
     * leaves the key as it was, so the next call asks again.
     */
    fun requestWxAccessToken(activity: Activity) {
        val accountInfoManager = AccountInfoManager.getInstance()
        if (accountInfoManager != null && accountInfoManager.isLoggedIn) {

            if (accountInfoManager.sessionKey.isNullOrEmpty()) {
                val req = GetWXAccessTokenReq()
                req.comm = DeviceInfoUtil.getCommInfo()
                // An empty GetWXAccessTokenResp goes with the request, and AccessTokenCallback
                // casts the returned struct to that type.
                SharkNetworkManager.getInstance().sendRequest(7528, 0, req, GetWXAccessTokenResp(),
                        AccessTokenCallback(accountInfoManager, activity))
            }
        }
    }

    /**
     * Posted by checkShareSpaceBlock when the first VIP entry has not expired; the dialog's one
     * non-null click listener opens ShareSpaceInfoActivity for the same activity.
     */
    private class SvipFamilyBlockRunnable internal constructor(private val activity: Activity) : Runnable {

        override fun run() {
            VIPPayCommonDialog.showDialog(activity, "无法续费",
                    "您当前已经是SVIP亲情号成员，家庭成员无法续费", "好的", "退出家庭共享", 0, null, object : View.OnClickListener {
                override fun onClick(v: View) {
                    ShareSpaceInfoActivity.start(activity)
                }
            }, null)
        }
    }

    /**
     * Same dialog layout and listener as SvipFamilyBlockRunnable with a different message and
     * first button text; used for expired, empty or missing VIP info.
     */
    private class FamilyMemberBlockRunnable internal constructor(private val activity: Activity) : Runnable {

        override fun run() {
            VIPPayCommonDialog.showDialog(activity, "无法续费",
                    "您已加入家庭共享空间，家庭成员无法续费", "提醒组织者续费", "退出家庭共享", 0, null, object : View.OnClickListener {
                override fun onClick(v: View) {
                    ShareSpaceInfoActivity.start(activity)

                }
            }, null)
        }

    }

    /**
     * Runs the query on the IO dispatcher so a caller on the main thread is not blocked. The
     * account object is built inside that block from the login state at the time it runs. The
     * result may be null.
     */
    suspend fun getVipInfo(): VIPInfo? = withContext(Dispatchers.IO) {
        VipInfoProvider.queryVipInfo(30, true, false, buildMainAccountInfo())
    }


    fun startVipCenter(activity: Activity, paySource: String) {
        // The given activity serves both as the Intent context and as the launcher, so no new-task
        // flag is needed.
        Intent(activity, VIPCenterActivity::class.java).apply {
            putExtra("pay_source", paySource)
            activity.startActivity(this)
        }

    }

}
