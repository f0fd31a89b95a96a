/*
 * Adapts a VIP purchase flow to the PrivilegePresenter interface: isLoading gates a purchase,
 * refresh and bindState queue analytics items, and bindState then handles the payment result. The
 * single listener stored by addListener is notified through onUpdate after a login prompt or after
 * a detention result with state 0. When currentIndex is 0, dealPayCallBack starts a coroutine on
 * the activity's lifecycle scope that loads VIP info and opens either a guide screen or a result
 * dialog. It then refreshes the product cache, notifies the payment manager and posts a
 * PaymentState event. Every bindState call ends with a detention check.
 */
package com.tencent.gallerymanager.ui.main.payment.vip

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.tencent.ep.vipui.api.detention.DetentionCallback
import com.tencent.ep.vipui.api.detention.DetentionChecker
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity
import com.tencent.gallerymanager.ui.dialog.VIPPayCommonDialog
import com.tencent.gallerymanager.ui.dialog.VIPPayResultDialog
import com.tencent.gallerymanager.ui.main.account.LoginCallback
import com.tencent.gallerymanager.ui.main.account.LoginPrompt
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager
import com.tencent.gallerymanager.ui.main.payment.model.PaymentState
import com.tencent.gallerymanager.util.TimelineDateUtil
import com.tencent.gallerymanager.util.ToastUtils
import com.tencent.gallerymanager.util.UIUtil
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import vip.info.VipInfoProvider
import com.tencent.gallerymanager.util.NetworkUtils
import vip.coupon.ShowCoupon
import app.privilege.manager.PrivilegePresenter
import app.privilege.manager.PrivilegeState

class GalleryPayTransactionListener(
        val activity: BaseFragmentActivity,
        val payType: Int,
        val currentSource: String
) : PrivilegePresenter {
    /**
     * Set only by addListener, and it holds one listener at a time: a later call replaces the
     * earlier one, and null clears it.
     */
    var callback: PrivilegePresenter.Listener? = null
        private set

    /**
     * Returns payType itself rather than a computed count.
     */
    override fun getPrivilegeCount() = payType

    override fun getTitle(): String = currentSource

    override fun addListener(listener: PrivilegePresenter.Listener?) {
        callback = listener
    }

    override fun bindState(privilegeState: PrivilegeState) {

        // payType 1 and all other pay types report separate item sets. With currentIndex 0, a
        // second item is chosen by whether VIPCenterActivity.vasMode is 1000.
        if (payType == 1) {

            if (privilegeState.currentIndex == 0) {
                ReportFacade.addItem(84726)
                if (VIPCenterActivity.vasMode == 1000) {
                    ReportFacade.addItem(85075)
                } else {
                    ReportFacade.addItem(85077)
                }
            } else {
                ReportFacade.addItem(84727)
            }
        } else {

            if (privilegeState.currentIndex == 0) {
                ReportFacade.addItem(84722)
                if (VIPCenterActivity.vasMode == 1000) {
                    ReportFacade.addItem(85073)
                } else {
                    ReportFacade.addItem(85079)
                }
            } else {
                ReportFacade.addItem(84723)
            }
        }
        // Reporting runs first, so items are queued whichever branch dealPayCallBack then takes.
        dealPayCallBack(privilegeState, callback)
    }

    override fun isLoading(): Boolean {

        if (!NetworkUtils.isNetworkAvailable()) {
            // The dialog is posted to the UI thread, and false is returned at once without waiting
            // for it.
            activity.runOnUiThread {
                VIPPayCommonDialog.showDialog(activity,
                        "当前没有网络", "请打开网络继续支付", "好的",
                        "", 0, null, null, null)
            }
            return false
        }

        if (payType == 1) {
            ReportFacade.addItem(84724)
            // Only payType 1 refuses the purchase, when the main account's VIP info has result 0
            // and auto-renew is on.
            val vipInfo = VipInfoProvider.getVipInfoForAccount(VipPlusManager.buildMainAccountInfo())
            //连续包月会员不用再开通
            if (vipInfo != null && vipInfo.result == 0 && vipInfo.isAutoRenew) {
                activity.runOnUiThread {
                    VIPPayCommonDialog.showDialog(activity,
                            "当前已经开通连续包月", "无需再开通续费", "好的",
                            "", 0, null, null, null)
                }
                return false
            }
        } else {
            ReportFacade.addItem(84720)
        }

        // Final gate, which passes only if the share-space check does not block; only payType 3
        // sets its flag, so payType 2 passes false.
        return !VipPlusManager.checkShareSpaceBlock(payType == 3, activity)
    }

    override fun onSuccess() {

        // Both onSuccess and onFail show the same login prompt and notify the callback whatever
        // login result p0 holds.
        LoginPrompt.fromActivity(activity).show(object : LoginCallback() {
            override fun onLoginResult(p0: Boolean) {
                callback?.onUpdate()
            }
        })
    }

    override fun onFail() {

        LoginPrompt.fromActivity(activity).show(object : LoginCallback() {
            override fun onLoginResult(p0: Boolean) {
                callback?.onUpdate()
            }
        })
    }

    override fun getMessage(): String? = null

    override fun onCancel() {}

    override fun refresh() {
        if (payType == 1) {
            ReportFacade.addItem(84725)
        } else {
            ReportFacade.addItem(84721)
        }
    }

    /**
     * The same account-type value is returned as the error code inside the detention callback.
     */
    override fun getErrorCode(): Int {
        return VipPlusManager.vipAccountType
    }

    // 回调调用
    private fun dealPayCallBack(privilegeState: PrivilegeState, listener: PrivilegePresenter.Listener?) {

        // Only currentIndex 0 takes the success branch. Any other index goes straight to the
        // detention check.
        if (privilegeState.currentIndex == 0) {

            // pageIndex 1 gives the VIP title and any other value the SVIP title; only pageIndex 3
            // counts as yearly SVIP, so pageIndex 2 gets the SVIP title without the guide.
            val isYearSVIP = privilegeState.pageIndex == 3
            val title: String = if (privilegeState.pageIndex == 1)
                activity.getString(R.string.pay_success_for_vip)
            else
                activity.getString(R.string.pay_success_for_svip)

            // Tied to the activity lifecycle, so the dialog or guide is dropped if the activity is
            // destroyed first.
            activity.lifecycleScope.launch {
                var openCancelGuide = false
                var content = ""
                // If getVipInfo returns null or a nonzero result, content stays empty and the
                // dialog opens with no expiry text.
                VipPlusManager.instance.getVipInfo()?.let { vipInfo ->
                    if (vipInfo.result == 0) {
                        if (isYearSVIP && vipInfo.isAutoRenew) {
                            openCancelGuide = true
                        }
                        content = activity.getString(R.string.pay_time_out_to)
                        if (payType == 1) {
                            // expireTime is scaled by 1000 before formatting, so 1700000000
                            // becomes 1700000000000.
                            content += TimelineDateUtil.formatWithPattern(vipInfo.expireTime * 1000,
                                    UIUtil.getStringRes(R.string.time_format))
                        } else if (vipInfo.sVipInfoList.isNotEmpty()) {
                            content += TimelineDateUtil.formatWithPattern(vipInfo.sVipInfoList[0].expireTime * 1000,
                                    UIUtil.getStringRes(R.string.time_format))
                        }
                    }
                }

                //年度超级vip会员跳转自动续费说明页面
                if (openCancelGuide) {
                    // A failed startActivity is swallowed, and in that case no result dialog
                    // appears either.
                    try {
                        val intent = Intent(activity, CancelAutoPayGuideActivity::class.java)
                        activity.startActivity(intent)
                    } catch (thr: Throwable) {
                    }
                } else {
                    //弹出支付结果弹窗
                    val dialog = VIPPayResultDialog(activity, title, content,
                            activity.getString(R.string.good), "",
                            R.mipmap.img_vip_pay_bg, NoopClickListener, null, null)
                    dialog.show()
                }
            }
            // These three steps are issued after launch returns, without waiting for the
            // coroutine's outcome.
            PaymentManager.getInstance().refreshProductCache()

            // 支付成功，上报信息
            PaymentManager.getInstance().payAndNotify(AccountInfoManager.getInstance().loginPlatform,
                    currentSource, "")

            EventBus.getDefault().post(PaymentState())
        }

        // Runs on every bindState, whether or not the success branch ran.
        showDetentionDialog(privilegeState, listener)
    }

    private fun showDetentionDialog(privilegeState: PrivilegeState, listener: PrivilegePresenter.Listener?) {

        // The checker receives pageIndex as the type, currentSource as the channel and
        // VIPCenterActivity's class name as the page id.
        DetentionChecker().check(activity, privilegeState, object : DetentionCallback {
            override fun getType(): Int {
                return privilegeState.pageIndex
            }

            override fun getChannel(): String {
                return currentSource
            }

            override fun getPageId(): String {
                return VIPCenterActivity.className
            }

            override fun close() {

            }

            override fun reportResult(isUsedCoupon: Boolean, state: Int, coupon: ShowCoupon?) {
                // Only state 0 refreshes the listener. A toast appears only when isUsedCoupon is
                // true, and a null coupon shows fallback text.
                if (state == 0) {
                    if (isUsedCoupon) {
                        ToastUtils.showSimpleToast(activity, "领取了：" + (coupon?.couponName ?: "非优惠券"), Toast.LENGTH_SHORT)
                    }
                    listener?.onUpdate()
                }
            }

            // Apart from the getters and reportResult, every callback here is empty.
            override fun onSkip() {

            }

            override fun onCancel() {

            }

            override fun onCheckStart() {

            }

            override fun cancel() {

            }

            override fun getErrorCode(): Int {
                return VipPlusManager.vipAccountType
            }

            override fun onSuccess() {

            }

            override fun onFail() {

            }

        })
    }

}
