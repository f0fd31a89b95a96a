/*
 * Shows an account-deletion screen: it renders an HTML notice and lets the user start a check from
 * the main button. The check runs on the lifecycle scope and fetches the user status on the IO
 * dispatcher through a request/response pair. It then picks a dialog from the first flag in the
 * response that is not clear, in a fixed order. A state field, idle or done, decides whether the
 * button runs the check or closes the screen, and showDestroyedState switches it to done and swaps
 * in the finished view.
 */
package com.tencent.gallerymanager.ui.main.account.destory

import BELVELIA.GetGMUserStatusReq
import BELVELIA.GetGMUserStatusResp
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import com.qq.taf.jce.JceStruct
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ViewIds
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.net.http.SharkCoroutines
import com.tencent.gallerymanager.net.http.SharkNetworkManager
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.net.device.DeviceInfoUtil
import com.tencent.gallerymanager.util.GalleryActionUtils
import app.lib.crash.report.CrashReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountDestroyActivity : BaseFragmentTintBarActivity(), View.OnClickListener {

    companion object {

        /**
         * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in the task to the front and
         * finishes the activities above it, instead of stacking a second copy.
         */
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, AccountDestroyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    /**
     * These are the two states read by onClick; state starts idle, and only showDestroyedState
     * moves it to done.
     */
    private val stateIdle = 0
    private val stateDone = 1
    private var state = stateIdle
    private val tag = "AccountDestroyActivity"

    /**
     * This notice is parsed through GalleryActionUtils.fromHtml in onCreate and shown before any
     * check runs.
     */
    private val htmlContent = "<p>\n" +
            "    <font color=\"#888888\">你提交的注销生效前，拾光图库团队将进行以下验证，以保证你的账号、财产安全：</font>\n" +
            "</p>\n" +
            "<h5>\n" +
            "    1.账号处于安全状态\n" +
            "</h5>\n" +
            "<p>\n" +
            "    在最近，你没有进行改密、改绑等敏感操作，你的账号没有被盗、被封的风险\n" +
            "</p>\n" +
            "<h5>\n" +
            "    2.会员服务结清\n" +
            "</h5>\n" +
            "<p>\n" +
            "    你的拾光图库会员服务已过期（或者没有开通）\n" +
            "</p>\n" +
            "<h5>\n" +
            "    3.云端存储数据已清空\n" +
            "</h5>\n" +
            "<p>\n" +
            "    你的云相册、隐私空间、中转站的照片和视频已清空\n" +
            "</p>\n" +
            "<h5>\n" +
            "    <font color=\"#FF7166\">重要提示：</font>\n" +
            "</h5>\n" +
            "<p>\n" +
            "    <font color=\"#FF7166\">1.注销操作不可恢复，注销后将清空你的<b>积分、卡券、会员服务和云服务存储数据</b>，请谨慎操作<br />2.申请注销后15个工作日内未登录即完成注销，15个工作日内登录该账号将自动终止注销流程<br />3.投诉与反馈入口：你可在拾光图库【我的】界面右上角第一个图标点击进入，或通过【我的】->右上角\"设置\"->底部【我要反馈】路径进入</font>\n" +
            "</p>"

    /**
     * showDestroyedState puts this content in place of the notice once the state becomes done.
     */
    private val doneHtml = "<div style=\"text-align: center\">\n" +
            "    <big>你的拾光图库账号<br/>已成功注销</big>\n" +
            "</div>\n" +
            "<p>\n" +
            "    <font color=\"#888888\">・感谢你对拾光图库的关注与支持，拾光图库仍可正常使用</font>\n" +
            "</p>\n" +
            "<p>\n" +
            "    <font color=\"#888888\">・申请注销后15个工作日内未登录即可完成注销，15个工作日内登录该账号将自动终止注销流程</font>\n" +
            "</p>"

    /**
     * The job runs on lifecycleScope, so it is cancelled with the activity; any Throwable thrown
     * inside, including one from the dialog helpers, is passed to the crash reporter instead of
     * propagating.
     */
    private fun destroyCheck() = lifecycleScope.launch {
        try {
            showLoading("检查账号中...")
            val response = fetchAccountStatus()
            // The loading dialog is dismissed before the result is inspected, so it closes on both
            // the success and the failure path.
            dismissLoadingDialog()
            // A null response from a caught Exception, a response of another type, or a nonzero
            // retCode all lead to the failure toast.
            if (response != null && response is GetGMUserStatusResp && response.retCode == 0) {
                // Flags are checked in the order vip, cloud, private, transfer, and only the first
                // uncleared one gets a dialog; for example, if vip is clear but cloud and transfer
                // are not, only the cloud dialog shows. The report item is added only for the
                // cloud, private and transfer cases.
                var needReport = true
                if (!response.isVipClear) {  //vip未清空
                    AccountDestroyHelper.showVipDialog(this@AccountDestroyActivity)
                    needReport = false
                } else if (!response.isCloudClear) { //云端存储未清空
                    AccountDestroyHelper.showCloudDialog(this@AccountDestroyActivity)
                } else if (!response.isPrivateClear) {  //保密柜未清空
                    AccountDestroyHelper.showPrivacyDialog(this@AccountDestroyActivity)
                } else if (!response.isTransferClear) { //中转站数据未清空
                    AccountDestroyHelper.showTransferDialog(this@AccountDestroyActivity)
                } else { //已成功注销
                    AccountDestroyHelper.confirmDestroy(this@AccountDestroyActivity)
                    needReport = false
                }

                if (needReport) {
                    ReportFacade.addItem(83690)
                }
            } else {
                showRequestFailToast()
            }
        } catch (e: Throwable) {
            CrashReporter.reportCaughtException(Thread.currentThread(), e, null, null)
        }
    }

    /**
     * The device info is built from the network manager's guid, and the empty response object is
     * passed in to be filled; any Exception here becomes null.
     */
    private suspend fun fetchAccountStatus() = withContext(Dispatchers.IO) {
        try {
            val request = GetGMUserStatusReq().apply {
                mobileInfo = DeviceInfoUtil.buildMobileInfo(SharkNetworkManager.getInstance().guid)
            }
            val response = GetGMUserStatusResp()
            return@withContext SharkCoroutines.instance.sendDataWithDefaultTimeout(7626, request, response)
        } catch (e: Exception) {
            return@withContext null
        }
    }

    fun showRequestFailToast() {
        Toast.makeText(this, R.string.net_request_fail, Toast.LENGTH_SHORT).show()
    }

    fun showDestroyedState() {
        // Setting the state to done makes the next button click finish the activity instead of
        // checking again.
        state = stateDone
        findViewById<ImageView>(ViewIds.iv_accountd_status).setImageResource(R.mipmap.accout_off_done)
        findViewById<TextView>(ViewIds.tv_accoutd_content).let {
            // The scroll is reset because the text view scrolls and may still be scrolled down
            // from the longer notice.
            it.scrollTo(0, 0)
            it.text = GalleryActionUtils.fromHtml(doneHtml)
        }
        // INVISIBLE, unlike GONE, keeps the group's space in the layout.
        findViewById<Group>(ViewIds.group_accountd).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.tv_accoutd_btn).let {
            it.setBackgroundResource(R.drawable.btn_round_corner_gradient_green)
            it.text = "完成"
        }
    }

    override fun onClick(view: View?) {
        // Only the main button is routed here; the back button gets its own listener in onCreate.
        when (view?.id) {
            R.id.tv_accoutd_btn -> {
                when (state) {
                    stateIdle -> {
                        destroyCheck()
                        // This report is added on every idle click, right after the check is
                        // launched and before its result arrives.
                        ReportFacade.addItem(83688)
                    }
                    stateDone -> {
                        finish()
                    }
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_destroy)
        findViewById<TextView>(ViewIds.tv_accoutd_content).let {
            it.text = GalleryActionUtils.fromHtml(htmlContent)
            // ScrollingMovementMethod lets the text view scroll the long notice by itself.
            it.movementMethod = ScrollingMovementMethod.getInstance()
        }
        findViewById<TextView>(ViewIds.tv_accoutd_btn).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.main_title_back_btn).setOnClickListener {
            finish()
        }
    }

}
