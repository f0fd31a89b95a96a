/*
 * Handles the shared-space dialogs: a family-sharing invite found on the clipboard, status notices
 * for a shared space, and the recommendation and guide prompts. A clipboard token is cleared,
 * passed through a login prompt, and then sent to ShareSpaceApi.join2SharedSpace; the server's
 * iRet code decides which dialog appears. notifyUpdate checks its notices in a fixed priority
 * order and stops at the first dialog it shows. Several dialogs are shown at most once, or at most
 * once per interval, by flags and timestamps kept in AccountPrefs and PrefStore. Invite and SVIP
 * dialogs run inside the CouponManager queue, and each of their exits clears that queue.
 */
package com.tencent.gallerymanager.ui.main.sharespace

import BELNONOR.Join2SSResp
import BELNONOR.SharedSpaceInfo
import android.app.Activity
import android.graphics.BitmapFactory
import android.text.Html
import androidx.lifecycle.lifecycleScope
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.coupon.CouponManager
import com.tencent.gallerymanager.cloud.core.cache.callback.IntResultCallback
import com.tencent.gallerymanager.privacy.sync.ShareManager
import com.tencent.gallerymanager.prefs.AccountPrefs
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.prefs.RedDotSettings
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager
import com.tencent.gallerymanager.ui.dialog.GuestInvitedDialog
import com.tencent.gallerymanager.ui.main.account.LoginCallback
import com.tencent.gallerymanager.ui.main.account.LoginPrompt
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.ShareMainActivity
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity
import com.tencent.gallerymanager.ui.main.sharespace.introduce.ShareSpaceIntroActivity
import com.tencent.gallerymanager.ui.main.sharespace.manager.ShareSpaceMgrActivity
import com.tencent.gallerymanager.util.ClipboardUtil
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.ToastUtils
import com.tencent.gallerymanager.util.share.ShareHelper
import kotlinx.coroutines.launch

/**
 * 共享空间业务逻辑
 */
object ShareSpaceNotifyBusiness {

    /**
     * 监测剪贴板
     */
    @JvmStatic
    fun checkClipboard(context: BaseFragmentActivity) {
        // The work runs in the activity's lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        context.lifecycleScope.launch {
            val clipboardText = ClipboardUtil.getClipboardText()
            // Clipboard text that does not contain the app-name marker is ignored, so unrelated
            // copied text never starts an invite.
            if (clipboardText != null && !clipboardText.contains("腾讯相册管家")) {
                return@launch
            }
            val hashToken = ClipboardUtil.extractHashToken(clipboardText)
            if (hashToken == null || hashToken.isEmpty()) {
                return@launch
            }
            // The clipboard is cleared before login, so one copied invite triggers this flow only
            // once.
            ClipboardUtil.clearClipboard()
            (object: LoginCallback() {
                override fun onLoginResult(success: Boolean) {
                    login2Invite(context, hashToken)
                }
            }).let {
                LoginPrompt.fromActivityWithType(context, LoginPrompt.DisplayType.TYPE_SMALL_VIEW).apply {
                    setTitle(context.getString(R.string.share_space_login_title))
                }.show(it)
            }
        }
    }

    /**
     * 通知状态刷新
     */
    suspend fun notifyUpdate(activity: Activity, info: SharedSpaceInfo): Boolean {
        // The master-only notices are shown only when this pref switch is on; it defaults to false
        // when unset.
        val notify = AccountPrefs.getInstance().getBoolean("is_open_ss_master_notify", false)
        // Master notices come first. Any entry equal to 2 in info.notify shows the member-left
        // dialog and ends the method; other values are skipped, and then the overload check runs.
        if (info.isMaster && notify) {  // 群主通知
            for (int in info.notify) {
                when (int) {
                    2 -> {  // 有成员退出
                        val formDlg = DialogManager.DialogBuilder(activity, activity.javaClass)
                        formDlg.setIconRes(R.mipmap.dialog_image_type_vip_outdate)
                        formDlg.setMessage("有成员退出容量共享")
                        formDlg.setContentText("退出后的成员无法共享家庭特权")
                        formDlg.setNegativeButton(R.string.i_known) { v, which ->
                            v.dismiss()
                        }
                        val dlg = formDlg.createDialog(54)
                        dlg.show()
                        return true
                    }
                    else -> {} // 其他值不处理
                }
            }
            if (showOverloadDialog(activity, info)) return true
        }

        // Only the member record whose UIN equals the current user's UIN and whose status is 2
        // counts as a removal.
        val memberList = info.memberInfoVec
        for (member in memberList) {
            if (member.status == 2 && member.UIN == info.UserUIN) { // 群成员被移出
                // The removal is confirmed to the server first. The dialog appears only when the
                // response is non-null with iRet 0, but true is returned either way, so the expiry
                // check below is skipped for a removed user.
                val resp = ShareSpaceApi.deleteConfirm2SharedSpace()
                if (resp != null && resp.iRet == 0) {
                    val formDlg = DialogManager.DialogBuilder(activity, activity.javaClass)
                    formDlg.setIconRes(R.mipmap.dialog_image_type_vip_outdate)
                    formDlg.setMessage("您已被移出\n亲情号")
                    formDlg.setContentText("可自行开通会员重获会员权益")
                    formDlg.setNegativeButton("开通会员") { v, which ->
                        GalleryActionUtils.openVipPayOrStorage(activity, "member_delete")
                        v.dismiss()
                    }
                    formDlg.setPositiveButton("稍后再说") { v, which ->
                        v.dismiss()
                    }
                    val dlg = formDlg.createDialog(54)
                    dlg.show()
                }
                return true
            }
        }
        
        // The expiry dialog is the last fallback. It runs only when no earlier notice produced a
        // dialog, and the result of this call is the method's result.
        if (showExpireDialog(activity, info)) return true
        
        return false
    }



    /**
     * 群成员加入共享空间
     */
    private fun login2Invite(activity: BaseFragmentActivity, hashToken: String) = activity.lifecycleScope.launch {
        // A null response ends the flow with no feedback. The isActivityAlive check stops dialogs
        // from being built on an activity that finished during the network call.
        val resp = ShareSpaceApi.join2SharedSpace(hashToken, false) ?: return@launch
        if (!activity.isActivityAlive) return@launch
        // iRet 0 opens the invite dialog. Codes -5, -7 and -8 get their own dialogs, -2 and -11
        // show nothing, and every other code falls to the generic wrong-code dialog.
        when (resp.iRet) {
            0 -> onInviteResult(activity, hashToken, resp)
            -2 -> {
            }
            -5 -> {
                val formDlg = DialogManager.DialogBuilder(activity, activity.javaClass)
                formDlg.setIconRes(R.mipmap.dialog_image_type_nothing)
                formDlg.setMessage("无法加入其他家庭")
                formDlg.setContentText("您已有家庭组织，只能同时在1个家庭组织中")
                formDlg.setNegativeButton(R.string.i_known) { v, _ ->
                    v.dismiss()
                }
                // This button sends the user to the management screen of the family group they are
                // already in.
                formDlg.setPositiveButton(R.string.tab_me_cloud_manager) { v, _ ->
                    ShareSpaceMgrActivity.launch(activity)
                    v.dismiss()
                }.setCanceledOnTouchOutside(false)

                val dlg = formDlg.createDialog(54)
                dlg.show()
            }
            -7 -> {  // 邀请码失效
                val formDlg = DialogManager.DialogBuilder(activity, activity.javaClass)
                formDlg.setIconRes(R.mipmap.dialog_image_type_vip_outdate)
                formDlg.setMessage("邀请码已失效")
                formDlg.setContentText("请使用有效邀请码")
                formDlg.setNegativeButton("好的") { v, _ ->
                    v.dismiss()
                }.setCanceledOnTouchOutside(false)
                val dlg = formDlg.createDialog(54)
                dlg.show()
            }
            -8 -> {  // vip失效
                val formDlg = DialogManager.DialogBuilder(activity, activity.javaClass)
                formDlg.setIconRes(R.mipmap.dialog_image_type_vip_outdate)
                formDlg.setMessage("当前SVIP空间已失效")
                formDlg.setContentText("可自行开通会员获得亲情号空间")
                formDlg.setNegativeButton("开通会员") { v, _ ->
                    GalleryActionUtils.openVipPayOrStorage(activity, "invite_expire_pay")
                    v.dismiss()
                }
                formDlg.setPositiveButton("稍后再说") { v, _ ->
                    v.dismiss()
                }.setCanceledOnTouchOutside(false)
                val dlg = formDlg.createDialog(54)
                dlg.show()
            }
            -11 -> {
            }
            else -> {
                val formDlg = DialogManager.DialogBuilder(activity, activity.javaClass)
                formDlg.setIconRes(R.mipmap.dialog_image_type_nothing)
                formDlg.setMessage("邀请码错误")
                formDlg.setContentText("请检查后重新复制")
                formDlg.setNegativeButton("好的") { v, _ ->
                    v.dismiss()
                }.setCanceledOnTouchOutside(false)
                val dlg = formDlg.createDialog(54)
                dlg.show()
            }
        }
    }

    /**
     * 显示受邀加入dialog
     */
    private fun onInviteResult(activity: BaseFragmentActivity, hashToken: String, resp: Join2SSResp) {
        // The invite dialog is queued in CouponManager instead of being shown directly, so it
        // waits its turn with the other queued popups.
        val couponMgr = CouponManager.getInstance()
        // The dialog is built in onPostExecute, meaning only when CouponManager runs this task;
        // the Boolean result is not used.
        couponMgr.insertNext(object: CouponManager.CouponTask<Boolean?>() {
            override fun onPostExecute(result: Boolean?) {
                val formDlg = DialogManager.DialogBuilder(activity, activity.javaClass)
                // Accepting sends a second join request with the same token, using the call's
                // default second argument; the earlier request passed false. Only a successful,
                // non-null response on a live activity opens CloudSpaceMainActivity. Any other
                // outcome shows the network-error toast.
                formDlg.setNegativeButton("") { v, which -> activity.lifecycleScope.launch{
                    val resp = ShareSpaceApi.join2SharedSpace(hashToken)
                    if (resp != null && resp.iRet == 0 && activity.isActivityAlive) {
                        CloudSpaceMainActivity.start(activity)
                        v.dismiss()
                    } else ToastUtils.showBottomTipByRes(R.string.net_error, ToastUtils.TipType.TYPE_ORANGE)
                    // The queue is cleared whether the join succeeds or fails, so no later queued
                    // popup follows this dialog.
                    couponMgr.clearQueue()
                }
                }
                formDlg.setPositiveButton("") { v, which ->
                    v.dismiss()
                    couponMgr.clearQueue()
                }
                // Dismissing by back or outside touch also clears the queue, so all three exits
                // leave it in the same state.
                formDlg.setOnCancelListener { v -> couponMgr.clearQueue() }
                // Dialog type 60 is expected to build a GuestInvitedDialog; setData needs that
                // subclass to show the inviter's avatar, nickname and expiry time.
                val dlg = formDlg.createDialog(60) as GuestInvitedDialog
                dlg.setData(resp.masterHeadUrl, resp.masterNickName, resp.masterExpireTime)
                dlg.show()
            }
        })
        // finishCurrent is called right after the insert so that the queue can advance to the task
        // inserted next.
        couponMgr.finishCurrent()
        ReportFacade.addItem(83873)
    }

    /**
     * 显示共享家庭空间推荐弹窗
     */
    @JvmStatic
    fun showRecommendDialog(activity: Activity, source: String) {
        val info = AccountInfoManager.getInstance()
        // The dialog shows only for a logged-in user with no shared space who has not seen it
        // before, and only after RedDotSettings reports the share-space entry as clicked.
        if (info.isLoggedIn && !ShareSpaceManager.hasSpace()
            && !AccountPrefs.getInstance().getBoolean("is_show_ss_recommend", false)
            && RedDotSettings.isShareSpaceClicked()) {
            val formDlg = DialogManager.DialogBuilder(activity, activity.javaClass)
            formDlg.setIconRes(R.mipmap.dialog_image_type_home)
            formDlg.setMessage("共享家庭云空间")
            formDlg.setContentText("跟亲密的人一起备份生活点滴\n一人买单，全家使用")
            formDlg.setNegativeButton("开通家庭云空间") { v, which ->
                if ("big_photo" == source) {  // 大图预览跳转
                    ReportFacade.addItem(83784)
                } else {
                    ReportFacade.addItem(83786)
                }

                ShareSpaceIntroActivity.start(activity, true)
                v.dismiss()
            }
            formDlg.setPositiveButton("暂不需要") { v, which -> v.dismiss() }
            val dlg = formDlg.createDialog(54)
            dlg.show()
            // The flag is written right after show(), so this recommendation appears once per
            // AccountPrefs store, whatever button is pressed.
            AccountPrefs.getInstance().putBooleanValue("is_show_ss_recommend", true)

            if ("big_photo" == source) {  // 大图预览跳转
                ReportFacade.addItem(83783)
            } else {
                ReportFacade.addItem(83785)
            }
        }
    }

    /**
     * 显示开通SVIP推荐dialog
     */
    @JvmStatic
    fun showMemberRecommendDialog(context: BaseFragmentActivity, instance: CouponManager) {
        val info = AccountInfoManager.getInstance()
        // Level 16 gets the dialog type that opens the shared-space intro; every other level gets
        // the dialog type that opens the VIP purchase page. Both branches clear the caller's
        // CouponManager queue on click or cancel.
        if (info.vipLevel == 16) {
            val formDlg = DialogManager.DialogBuilder(context, context.javaClass)
            formDlg.setNegativeButton("") { v, which ->
                ShareSpaceIntroActivity.start(context, true)
                v.dismiss()
                instance.clearQueue()
                ReportFacade.addItem(83774)
            }
            formDlg.setOnCancelListener { v -> instance.clearQueue() }
            // Touching outside cancels the dialog, which fires the cancel listener above, so the
            // queue is also cleared on that path.
            formDlg.setCanceledOnTouchOutside(true)
            val dlg = formDlg.createDialog(62)
            dlg.show()
            ReportFacade.addItem(83773)
        } else {
            val formDlg = DialogManager.DialogBuilder(context, context.javaClass)
            formDlg.setNegativeButton("") { v, which ->
                GalleryActionUtils.openVipPayOrStorage(context, "svip_recommend")
                v.dismiss()
                instance.clearQueue()
                ReportFacade.addItem(83776)
            }
            formDlg.setOnCancelListener { v -> instance.clearQueue() }
            formDlg.setCanceledOnTouchOutside(true)
            val dlg = formDlg.createDialog(61)
            dlg.show()
            ReportFacade.addItem(83775)
        }
    }

    
    /**
     * 检查共享相册引导dialog
     */
    @JvmStatic
    fun checkShareGuide(context: BaseFragmentActivity, fromAlbum: Boolean) {
        // Album and non-album entry points keep separate timestamps, so each has its own 30-day
        // cooldown. The default 0 means the first check always passes.
        val lastTime = if (fromAlbum) {
            PrefStore.getInstance().getLong("share_album_share_guide_2", 0)
        } else {
            PrefStore.getInstance().getLong("share_album_share_guide_1", 0)
        }
        val currentTime = System.currentTimeMillis()
        val distance = currentTime - lastTime
        // 30 * 24 * 60 * 60 is 2,592,000 as an Int; multiplying by 1000L turns it into the Long
        // 2,592,000,000 ms. All-Int math would go past Int.MAX_VALUE (2,147,483,647).
        if (distance > 30 * 24 * 60 * 60 * 1000L) {
            val info = AccountInfoManager.getInstance()
            if (info.isLoggedIn) {
                // A user who already has a shared space sees the guide only when
                // ShareManager.queryState reports 0.
                if (ShareSpaceManager.hasSpace()) {
                    ShareManager.getInstance().queryState(object: IntResultCallback {
                        override fun onResult(result: Int) {
                            if (result == 0 && context.isActivityAlive) {
                                // The callback may run on another thread, so the dialog is posted
                                // to the activity's handler, and only if the activity is still
                                // alive.
                                context.handler.post { showShareGuideDialog(context, fromAlbum) }
                            }
                        }
                    })
                } else {
                    showShareGuideDialog(context, fromAlbum)
                }
            }
        }
    }

    /**
     * 显示共享相册引导dialog
     */
    private fun showShareGuideDialog(activity: BaseFragmentActivity, fromAlbum: Boolean) {
        // The cooldown timestamp is written only here, when the dialog is actually shown. A check
        // that ends earlier, such as a logged-out user or a non-zero query result, does not
        // restart the 30 days.
        if (fromAlbum) {
            PrefStore.getInstance().putLong("share_album_share_guide_2", System.currentTimeMillis())
        } else {
            PrefStore.getInstance().putLong("share_album_share_guide_1", System.currentTimeMillis())
        }
        val formDlg = DialogManager.DialogBuilder(activity, activity.javaClass)
        formDlg.setIconRes(R.mipmap.dialog_image_type_home)
        formDlg.setMessage("推荐使用共享相册")
        formDlg.setContentText("跟亲密的人一起备份生活点滴")
        formDlg.setNegativeButton("创建共享相册") { v, which ->
            val prompt = LoginPrompt.fromActivity(activity)
            prompt.setTitle(Html.fromHtml(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_open_share)))
            val callback = object: LoginCallback() {
                override fun onLoginResult(success: Boolean) {
                    // ShareMainActivity opens on every login result, since the success flag is not
                    // checked.
                    ShareMainActivity.startFrom(activity)
                }
            }
            prompt.show(callback)
            v.dismiss()
        }
        formDlg.setPositiveButton("暂不需要") { v, which -> v.dismiss() }
        val dlg = formDlg.createDialog(54)
        dlg.show()
    }
    /**
     * 显示超空间满dialog
     */
    private fun showOverloadDialog(activity: Activity, info: SharedSpaceInfo): Boolean {
        // Once either overload dialog has been shown, this flag turns the check off for good, and
        // notifyUpdate moves on.
        if (AccountPrefs.getInstance().getBoolean("is_show_ss_overlord", false)) {
            return false
        }
        // Example: used 99, total 100 gives 0.99, which shows the almost-full dialog; 100/100
        // gives 1.0, which shows the full one. With total_size 0, Double division gives Infinity
        // (full dialog) when used is positive, and NaN when both sizes are 0. NaN fails both
        // comparisons, so no dialog appears.
        val ratio = info.used_size.toDouble() / info.total_size.toDouble()
        if (ratio >= 1) {
            val formDlg = DialogManager.DialogBuilder(activity, activity.javaClass)
            formDlg.setIconRes(R.mipmap.dialog_image_type_cloud_overload)
            formDlg.setMessage("云空间已经满了")
            formDlg.setContentText("无法继续备份")
            formDlg.setNegativeButton("去看看") { v, which ->
                ShareSpaceMgrActivity.launch(activity)
                v.dismiss()
            }
            formDlg.setPositiveButton(R.string.i_known) { v, which -> v.dismiss() }
            val dlg = formDlg.createDialog(54)
            dlg.show()
            AccountPrefs.getInstance().putBooleanValue("is_show_ss_overlord", true)
            return true
        } else if (ratio >= 0.98) {
            val formDlg = DialogManager.DialogBuilder(activity, activity.javaClass)
            formDlg.setIconRes(R.mipmap.dialog_image_type_cloud_overload)
            formDlg.setMessage("云空间即将塞满")
            formDlg.setContentText("无法继续备份")
            formDlg.setNegativeButton("去看看") { v, which ->
                ShareSpaceMgrActivity.launch(activity)
                v.dismiss()
                ReportFacade.addItem(83804)
            }
            formDlg.setPositiveButton("稍后再说") { v, which -> v.dismiss() }
            val dlg = formDlg.createDialog(54)
            dlg.show()
            ReportFacade.addItem(83803)
            AccountPrefs.getInstance().putBooleanValue("is_show_ss_overlord", true)
            return true
        }
        return false
    }

    /**
     * 显示空间过期dialog
     */
    private fun showExpireDialog(activity: Activity, info: SharedSpaceInfo): Boolean {
        // Skipped if the expiry dialog has already been shown once, or if VipExpiryNotifier's
        // notify type is above 30.
        if (AccountPrefs.getInstance().getBoolean("is_show_ss_expire", false)) {
            return false
        } else if (VipExpiryNotifier.getVipNotifyType() > 30) {
            return false
        }

        var title = ""
        var content = ""
        var url = ""
        var isExpire = false
        // remainTime is compared with 7 * 24 * 60 * 60 = 604,800, one week counted in seconds.
        // Zero or negative means expired; 1 to 604,799 means expiring soon. Anything larger leaves
        // title empty, so no dialog appears.
        val remainTime = info.remainTime
        if (remainTime <= 0) {
            url = "https://links.example/j/yjsx"
            title = "云空间已到期"
            content = "不能继续备份照片和视频"
            isExpire = true
        } else if (remainTime < 7 * 24 * 60 * 60) {
            url = "https://links.example/j/jjsx"
            title = "云空间即将到期"
            content = "请立即续费否则将失去SVIP权益"
        }

        // title and content are set together in each branch, so this test is true exactly when one
        // of the two ranges above matched.
        if (title.isNotEmpty() && content.isNotEmpty()) {
            val formDlg = DialogManager.DialogBuilder(activity, activity.javaClass)
            formDlg.setIconRes(R.mipmap.dialog_image_type_expire)
            formDlg.setMessage(title)
            formDlg.setContentText(content)
            // Non-master members cannot renew themselves. Their dialog instead offers a WeChat
            // reminder to the master, plus a way to leave the shared capacity.
            if (!info.isMaster) {
                var name = ""
                // The loop finds the current user's own nickname for the reminder text. If no
                // member matches, or the nickname is null, name stays empty.
                for (m in info.memberInfoVec) {
                    if (m.UIN == info.UserUIN) {
                        name = m.nickname ?: ""
                        break
                    }
                }

                formDlg.setNegativeButton("提醒TA续费") { v, which ->
                    ShareHelper.shareWebpageToWeChat(activity, false,
                        "$name" + "提醒你为亲情号续费",
                        "相册管家空间即将到期",
                        BitmapFactory.decodeResource(activity.resources, R.mipmap.icon_share_home), url, false)
                    v.dismiss()
                    ReportFacade.addItem(83802)
                }
                formDlg.setPositiveButton("退出容量共享") { v, which ->
                    ShareSpaceInfoActivity.start(activity)
                    v.dismiss()
                }
                val dlg = formDlg.createDialog(54)
                dlg.show()
                // The show report for members is sent only in the expiring-soon case; an expired
                // space sends nothing here.
                if (!isExpire) {
                    ReportFacade.addItem(83801)
                }
            } else {
                formDlg.setNegativeButton("立即续费") { v, which ->
                    GalleryActionUtils.openVipPayOrStorage(activity, "home_expire_pay")
                    v.dismiss()
                    if (isExpire) {
                        ReportFacade.addItem(83800)
                    } else {
                        ReportFacade.addItem(83798)
                    }
                }
                formDlg.setPositiveButton("稍后再说") { v, which -> v.dismiss() }
                val dlg = formDlg.createDialog(54)
                dlg.show()
                if (isExpire) {
                    ReportFacade.addItem(83799)
                } else {
                    ReportFacade.addItem(83797)
                }
            }
            // The flag is set after either dialog variant is shown, so this expiry notice appears
            // at most once per AccountPrefs store.
            AccountPrefs.getInstance().putBooleanValue("is_show_ss_expire", true)
            return true
        }
        return false
    }

}
