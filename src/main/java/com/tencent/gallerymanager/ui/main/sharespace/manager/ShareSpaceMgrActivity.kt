/*
 * Shows the share-space storage screen in one of two modes, chosen once in onCreate: a member list
 * fed by ShareSpaceViewModel LiveData when the user has a share space, or a breakdown of the
 * user's own storage read from AccountInfoManager otherwise. Both modes inflate the same header
 * layout into the RecyclerView and bind its views into lateinit fields before anything reads them.
 * In member mode, observers drive the usage ring, labels, invite button and dialogs, and an invite
 * code from the view model is shared as a mini program. In personal mode, onResume redraws the
 * list from cached account values, then fetches storage on a background dispatcher and redraws
 * again.
 */
package com.tencent.gallerymanager.ui.main.sharespace.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.cloud.cache.StorageInfoFetcher2
import com.tencent.gallerymanager.event2.ShareAlbumEvent
import com.tencent.gallerymanager.net.http.SharkNetworkManager
import com.tencent.gallerymanager.photobackup.sdk.`object`.ProfileHolder
import com.tencent.gallerymanager.prefs.AccountPrefs
import com.tencent.gallerymanager.prefs.RedDotSettings
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager
import com.tencent.gallerymanager.ui.main.account.info.StorageAdapter
import com.tencent.gallerymanager.ui.main.account.info.StorageBean
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.ShareMainActivity
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity
import com.tencent.gallerymanager.ui.main.privacy.PrivacyGestureStartHelper
import com.tencent.gallerymanager.ui.main.sharespace.MemberSpaceItemInfo
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceData
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceInfoActivity
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceManager
import com.tencent.gallerymanager.util.FileSizeUtil
import com.tencent.gallerymanager.util.MobileInfoFactory
import com.tencent.gallerymanager.util.ScreenUtils
import com.tencent.gallerymanager.util.ToastUtils
import com.tencent.gallerymanager.util.UIUtil
import com.tencent.gallerymanager.util.share.ShareHelper
import common.foundation.platform.app.base.context.AppContextHolder
import app.lib.crash.report.CrashReporter

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.util.concurrent.atomic.AtomicInteger

class ShareSpaceMgrActivity : BaseFragmentTintBarActivity(), View.OnClickListener {
    /**
     * Each of these getters calls findViewById on every access, so no reference is cached; they
     * only work after setContentView has run in onCreate.
     */
    private val rv_sp_list: RecyclerView get() = findViewById(R.id.rv_sp_list)
    private val btn_sp_mgr_invite: View get() = findViewById(R.id.btn_sp_mgr_invite)
    private val share_bg_bottom: View get() = findViewById(R.id.share_bg_bottom)
    private val barrier_top: View get() = findViewById(R.id.barrier_top)
    private val iv_sp_mgr_back: View get() = findViewById(R.id.iv_sp_mgr_back)
    private val iv_sp_mgr_info: View get() = findViewById(R.id.iv_sp_mgr_info)
    private val tv_sp_mgr_info_tip: View get() = findViewById(R.id.tv_sp_mgr_info_tip)
    private val tag = "ShareSpaceMgrActivity"
    private val viewModel: ShareSpaceViewModel by viewModels()
    /**
     * These header views are assigned only in bindHeaderViews, so reading any of them before
     * setupFamilyList or setupMineList has run throws UninitializedPropertyAccessException.
     */
    private lateinit var cpv_circle: CirclePercentView
    private lateinit var tv_sp_btn: TextView
    private lateinit var tv_sp_invite: TextView
    private lateinit var tv_sp_left_main: TextView
    private lateinit var tv_sp_right_main: TextView
    private lateinit var tv_sp_right_sub: TextView
    private lateinit var familyHeader: ConstraintLayout
    private lateinit var familylistAdapter: ShareSpaceMemberAdapter
    /**
     * Stays null in member mode and doubles as the mode flag: onResume only syncs storage when it
     * is set, and refreshMineList returns at once when it is null.
     */
    private var minelistAdapter: StorageAdapter? = null
    /**
     * The same list instance is cleared, refilled and submitted on every refreshMineList call.
     */
    private val mineItems = mutableListOf<StorageBean>()

    /**
     * Kept as fields so that every refresh hands the same click callbacks to the StorageBean rows.
     */
    private val onBackupClick: () -> Unit = { CloudSpaceMainActivity.start(this) }
    private val onPrivacyClick: () -> Unit = { PrivacyGestureStartHelper.checkLock(this) }
    private val onShareClick: () -> Unit = { ShareMainActivity.start(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarTransparent(null)
        setTintVisible(false)
        setContentView(R.layout.activity_share_space_mgr)
        window.setBackgroundDrawable(null)
        // The mode is decided only here; onResume does not re-check it, so a space created or left
        // while this screen is open is not picked up until it is recreated.
        if (ShareSpaceManager.hasSpace()) {
            setupFamilyList()
        } else {
            setupMineList()
        }
        // The load starts after the list setup, so in member mode the observers registered in
        // setupFamilyList are already attached when results arrive.
        viewModel.loadData()
        ReportFacade.addItem(83793)
    }

    override fun onDestroy() {
        super.onDestroy()
        ShareAlbumEvent.postShareAlbum(-2, 0)
    }

    override fun onResume() {
        super.onResume()
        // In member mode both calls do nothing. In personal mode the list first shows cached
        // account values, then syncStorage redraws it once the network result is applied.
        refreshMineList()
        if (minelistAdapter != null) syncStorage()
    }

    private fun setupFamilyList() {
        familylistAdapter = ShareSpaceMemberAdapter(this, viewModel)
        rv_sp_list.adapter = familylistAdapter
        rv_sp_list.layoutManager = LinearLayoutManager(this)
        val headerView = LayoutInflater.from(this).inflate(R.layout.view_share_space_list, rv_sp_list, false)
        bindHeaderViews(headerView)

        familylistAdapter.setHeaderView(headerView)
        // The first item is a placeholder taken by the header view
        familylistAdapter.submitList(mutableListOf(MemberSpaceItemInfo(0, 0, 0, "", null, false, 0)))
        // Each emission rebuilds the list with the placeholder at index 0, so the header keeps its
        // slot. The invite button shows only when the list has exactly one member; two or more
        // hide it.
        viewModel.members.observe(this) { members ->
            val allMembers = mutableListOf<MemberSpaceItemInfo>()
            allMembers.add(MemberSpaceItemInfo(0, 0, 0, "", null, false, 0))
            allMembers.addAll(members)
            familylistAdapter.submitList(allMembers)
            if (members.size == 1) btn_sp_mgr_invite.visibility = View.VISIBLE else btn_sp_mgr_invite.visibility = View.GONE
        }
        familyHeader.visibility = View.VISIBLE
        bindFamilyObservers()
        // Posted so the code runs after layout, when headerView and barrier_top have measured
        // heights instead of 0. For example, screen 2000 px, barrier 200 px and header 900 px give
        // the bottom background a height of 900 px.
        headerView.post {
            val anchor = share_bg_bottom
            val parmas = anchor.layoutParams
            parmas.height = ScreenUtils.getScreenHeight() - barrier_top.height - headerView.height
            share_bg_bottom.layoutParams = parmas
        }
    }


    private fun bindHeaderViews(headerView: View) {
        cpv_circle = headerView.findViewById(R.id.cpv_circle)
        tv_sp_btn = headerView.findViewById(R.id.tv_sp_btn)
        tv_sp_invite = headerView.findViewById(R.id.tv_sp_invite)
        tv_sp_left_main = headerView.findViewById(R.id.tv_sp_left_main)
        tv_sp_right_main = headerView.findViewById(R.id.tv_sp_right_main)
        tv_sp_right_sub = headerView.findViewById(R.id.tv_sp_right_sub)
        familyHeader = headerView.findViewById(R.id.family_header)
    }

    private fun bindFamilyObservers() {
        viewModel.spaceSummaryLive.observe(this) { data ->
            cpv_circle.setData(data)
            // A zero total shows "0M" instead of going through FileSizeUtil.formatSize.
            val output = if (data.total == 0L) "0M" else FileSizeUtil.formatSize(data.total)
            tv_sp_left_main.text = output
            // The percentage is truncated, not rounded: used 3 and total 8 give 37.5, which is
            // shown as "37%". The total > 0 guard avoids dividing by zero.
            val used = if (data.total > 0) "${(data.used.toFloat() / data.total * 100).toInt()}%" else "0%"
            tv_sp_right_main.text = used
            // Once disabled here, the invite button is never re-enabled by this class.
            if (data.remainTime <= 0) {
                btn_sp_mgr_invite.isEnabled = false
            }
        }

        viewModel.inviteQuota.observe(this) { pair ->
            tv_sp_invite.text = getString(R.string.share_space_list_subtitle).format(pair.first, pair.second)
            if (pair.second == 0) {
                btn_sp_mgr_invite.isEnabled = false
            }
        }

        viewModel.masterNotify.observe(this) {
            if (it) {
                tv_sp_btn.visibility = View.VISIBLE
            } else {
                tv_sp_btn.visibility = View.GONE
            }
        }
        viewModel.selectionState.observe(this) {
            if (it) {
                tv_sp_btn.text = "完成"
            } else {
                tv_sp_btn.text = "管理"
            }
        }
        viewModel.error.observe(this) { event ->
            event?.take()?.let {
                ToastUtils.showCustomToast(getString(it), Toast.LENGTH_SHORT)
            }
        }
        viewModel.loading.observe(this) {
            if (it) {
                showLoading("加载中")
            } else {
                dismissLoadingDialog()
            }
        }
        // Each emitted invite code opens the WeChat confirmation dialog; the code is shared only
        // if the user confirms.
        viewModel.inviteCode.observe(this) { code ->
            showOpenWeChatDialog(code)
        }

        // The notification dialog opens on every true emission, not only the first.
        viewModel.master.observe(this) {
            if (it) {
                showNotifyDialog()
            }
        }

        // The tip is visible while the red-dot setting reports true; tapping the info icon in
        // onClick hides it for this screen only.
        if (RedDotSettings.isShareSpaceInfoClicked()) {
            tv_sp_mgr_info_tip.visibility = View.VISIBLE
        } else {
            tv_sp_mgr_info_tip.visibility = View.GONE
        }

        val title = getString(R.string.storage_used_title)
        val sp = SpannableString(title)
        sp.setSpan(UnderlineSpan(), 0, title.length, 0)
        tv_sp_btn.setOnClickListener(this)
        iv_sp_mgr_back.setOnClickListener(this)
        iv_sp_mgr_info.setOnClickListener(this)
        btn_sp_mgr_invite.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With request code 101, a RESULT_OK result closes this screen as well. Any other result
        // leaves it open.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) finish()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_sp_mgr_back -> finish()
            R.id.iv_sp_mgr_info -> {
                ShareSpaceInfoActivity.start(this)
                tv_sp_mgr_info_tip.visibility = View.GONE
            }
            // Flips the view model's selection state; the selectionState observer then switches
            // the button label between its two texts.
            R.id.tv_sp_btn -> viewModel.toggleSelf()
            R.id.btn_sp_mgr_invite -> viewModel.addMember()
        }
    }

    private fun showNotifyDialog() {
        val builder = DialogManager.DialogBuilder(this, ShareSpaceMgrActivity::class.java)
        builder.setMessage("开启通知")
        builder.setContentText("当空间容量不足或者成员发生变更时，我们将通知您")
        builder.setIconRes(R.mipmap.dialog_image_type_notify)
        // The negative button is the one that turns on notifications and stores the opt-in flag;
        // the positive button only dismisses.
        builder.setNegativeButton("开启") { dialog, _ ->
            AccountPrefs.getInstance().putBoolean("is_open_ss_master_notify", true)
            dialog.dismiss()
        }
        builder.setPositiveButton("取消") { dialog, _ -> dialog.dismiss() }
        builder.setCanceledOnTouchOutside(true)
        builder.createDialog(54).show()
        // The "shown" flag is written as soon as the dialog is shown, whichever button the user
        // later picks.
        AccountPrefs.getInstance().putBoolean("is_show_ss_master_notify", true)
    }

    private fun showRequestFailure() {
        Toast.makeText(this, R.string.net_request_fail, Toast.LENGTH_SHORT).show()
    }


    private fun showOpenWeChatDialog(code: String) {
        val builder = DialogManager.DialogBuilder(this, ShareSpaceMgrActivity::class.java)
        builder.setTitleRes(R.string.going_to_open_wechat)
        builder.setMessageRes(R.string.invite_people_from_gallery_mini_program)
        builder.setNegativeButton(R.string.confirm) { dialog, _ ->
            shareMiniProgram(code)
            dialog.dismiss()
        }
        builder.setPositiveButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        builder.createDialog(2).show()
    }

    /**
     * Runs in lifecycleScope, so it is cancelled when the activity is destroyed. A null result
     * shows the failure toast and skips the redraw. Any Throwable is reported and not rethrown, so
     * a failure never crashes the screen.
     */
    private fun syncStorage() = lifecycleScope.launch {
        try {
            getStorageSync() ?: return@launch showRequestFailure()
            refreshMineList()
        } catch (e: Throwable) {
            CrashReporter.report(Thread.currentThread(), e, null, null)
        }
    }

    /**
     * Index 0 is an empty bean that reserves the header slot. The three usage rows follow, with
     * the values AccountInfoManager holds at call time, which getStorageSync updates. The backup
     * row passes 1 as its first argument, and the privacy and share rows both pass 2.
     */
    private fun refreshMineList() {
        val adapter = minelistAdapter ?: return
        val accountInfo = AccountInfoManager.getInstance()
        mineItems.clear()
        mineItems.add(StorageBean(0, "", 0L, "", null))
        mineItems.add(
            StorageBean(
                1,
                getString(R.string.storage_used_backup),
                accountInfo.cloudUsedSpace,
                "",
                onBackupClick
            )
        )
        mineItems.add(
            StorageBean(
                2,
                getString(R.string.storage_used_privacy),
                accountInfo.privacyUsedSpace,
                "",
                onPrivacyClick
            )
        )
        mineItems.add(
            StorageBean(
                2,
                getString(R.string.storage_used_share),
                accountInfo.shareUsedSpace,
                "",
                onShareClick
            )
        )
        adapter.submitList(mineItems)
    }

    private fun shareMiniProgram(code: String) {
        val account = AccountInfoManager.getInstance()
        // The invite code travels as the code query parameter of the mini-program page path.
        val path = "pages/sharespace/sharespace?code=$code"
        // The sender's nickname is placed in front of the fixed invitation text.
        val desc = account.nickname + "邀你共享相册管家超级会员，超大云空间全家一起用"
        val bitmap = BitmapFactory.decodeResource(
            AppContextHolder.CONTEXT.resources,
            R.mipmap.mini_sharespace
        )
        val result = ShareHelper.shareMiniProgram(
            path, desc, "邀你共享相册管家超级会员", null,
            bitmap, "YOUR_MINI_PROGRAM_ID"
        )
        // A success or failure report id is added based on the share result, and 84159 is added in
        // both cases.
        if (result) {
            ReportFacade.addItem(84160)
        } else {
            ReportFacade.addItem(84161)
        }
        ReportFacade.addItem(84159)
    }

    /**
     * Builds a one-member ShareSpaceData from the account's own fields, so the same ring view can
     * show personal usage. manager.lastSpaceTime acts as the total here: it is formatted as the
     * capacity label and used as the denominator.
     */
    private fun bindAccountStorage() {
        val manager = AccountInfoManager.getInstance()
        val data = ShareSpaceData(
            manager.lastSpaceTime,
            manager.spaceUsed,
            manager.refreshTime.toLong(),
            0L,
            mutableListOf(
                MemberSpaceItemInfo(
                    UIUtil.getColorCompat(R.color.share_space_classify_1),
                    manager.spaceUsed,
                    manager.uin,
                    "",
                    "",
                    true,
                    0
                )
            ),
            1
        )
        cpv_circle.setData(data)
        tv_sp_left_main.text = FileSizeUtil.formatSize(manager.lastSpaceTime)
        // Same truncation as in member mode: spaceUsed 1 and lastSpaceTime 3 give 33.3, shown as
        // "33%". A non-positive total shows "0%".
        val used = if (manager.lastSpaceTime > 0) "${(manager.spaceUsed.toFloat() / manager.lastSpaceTime * 100).toInt()}%" else "0%"
        tv_sp_right_main.text = used
        tv_sp_right_sub.text = "已使用"
        iv_sp_mgr_back.setOnClickListener(this)
        // Personal mode hides the info icon, and it never gets a click listener here.
        iv_sp_mgr_info.visibility = View.GONE
    }

    private fun setupMineList() {
        minelistAdapter = StorageAdapter()
        rv_sp_list.adapter = minelistAdapter
        rv_sp_list.layoutManager = LinearLayoutManager(this)
        val headerView = LayoutInflater.from(this).inflate(R.layout.view_share_space_list, rv_sp_list, false)
        bindHeaderViews(headerView)
        minelistAdapter?.setHeaderView(headerView)
        familyHeader.visibility = View.GONE
        bindAccountStorage()
        headerView.post {
            val anchor = share_bg_bottom
            val parmas = anchor.layoutParams
            // Unlike member mode, this subtracts the back button's height instead of the
            // barrier's, plus another 10 dp.
            parmas.height = ScreenUtils.getScreenHeight() - iv_sp_mgr_back.height - headerView.height - UIUtil.dpToPxNoActivity(10f)
            share_bg_bottom.layoutParams = parmas
        }
    }

    /**
     * Runs on Dispatchers.Default so that the network query stays off the main thread.
     * queryStorageInfo reports failure by writing a nonzero code into errorCode. Only when the
     * code is still 0 afterwards is the result applied to AccountInfoManager and returned; a
     * nonzero code gives null, which syncStorage turns into the failure toast.
     */
    internal suspend fun getStorageSync(): ProfileHolder? = withContext(Dispatchers.Default) {
        val errorCode = AtomicInteger(0)
        var result: ProfileHolder? = null
        try {
            val request = SharkNetworkManager.getInstance()
            val mobileInfo = MobileInfoFactory.buildAccountMobileInfo(request.guid)
            result = StorageInfoFetcher2.queryStorageInfo(mobileInfo, errorCode)
        } catch (ignore: Exception) {

        }
        if (errorCode.get() == 0) {
            AccountInfoManager.getInstance().updateFromProfile(result)
            return@withContext result
        }
        return@withContext null
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities stacked above an existing instance of this
     * screen in the task before it is shown.
     */
    companion object Launcher {
        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, ShareSpaceMgrActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }
}
