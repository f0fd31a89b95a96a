/*
 * Fills a cloud-space card with capacity, percent used, member count and remaining-time text, and
 * recolours it by account tier. refresh() reads login state and VIP level, picks a user type, and
 * shows storage. If no query is running, it shows the cached shared space and then starts a
 * coroutine that queries the shared space and redraws the card. applyTypeStyle restyles only when
 * the type differs from the last one applied, and passes the tier to an optional
 * AccountCardHolder, which also shows and clears tips. Clicks open the cloud-space, share-space or
 * VIP payment screens depending on the current userType.
 */
package com.tencent.gallerymanager.ui.main.more.card

import BELNONOR.MemberSSInfo
import BELNONOR.QuerySSResp
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.lib.crash.report.CrashReporter
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.autobackup.AutoBackupManager
import com.tencent.gallerymanager.autobackup.AutoBackupPrompt
import com.tencent.gallerymanager.prefs.AccountPrefs
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.account.login.VipConfigManager
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceApi
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceKeep
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceManager
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceNotifyBusiness
import com.tencent.gallerymanager.ui.main.sharespace.introduce.ShareSpaceIntroActivity
import com.tencent.gallerymanager.ui.main.sharespace.manager.ShareSpaceMgrActivity
import com.tencent.gallerymanager.util.FileSizeUtil
import com.tencent.gallerymanager.util.GalleryActionUtils
import kotlinx.coroutines.launch

/**
 * Presenter for cloud space information displayed in the "More" tab.
 */
class CloudSpacePresenter(val activity: FragmentActivity, private val rootView: View) : View.OnClickListener {

    /**
     * Every use goes through ?. so, until setCallback is called, tier changes and tips are not
     * passed anywhere and no error is raised.
     */
    private var callback: AccountCardHolder? = null

    // UI refs
    private val cloudSpace: TextView = rootView.findViewById(R.id.item_tv_cloud_spce)
    private val spaceUse: TextView = rootView.findViewById(R.id.item_tv_space_use)
    private val item_more_head: View = rootView.findViewById(R.id.item_more_head)
    private val mTvCloudSpceDesc: TextView = rootView.findViewById(R.id.item_tv_cloud_space_desc)
    private val mTvSpaceUseDesc: TextView = rootView.findViewById(R.id.item_tv_space_desc)
    private val mTvBand: TextView = rootView.findViewById(R.id.item_tv_band)
    private val mTvBandNum: TextView = rootView.findViewById(R.id.item_tv_band_num)
    private val mTvManageSpace: TextView = rootView.findViewById(R.id.item_tv_extr_space)
    private val mTvCloudTime: TextView = rootView.findViewById(R.id.item_tv_desc)
    private val mMoreTabContentBg: ImageView = rootView.findViewById(R.id.more_tab_content_bg)

    // Cached colors
    private val COLOR_CARD: Int = GalleryActionUtils.getColorCompat(R.color.mor_card_color)

    private val COLOR_BAND: Int = GalleryActionUtils.getColorCompat(R.color.band_tab_color)

    private val COLOR_VIP_EXTRA: Int = GalleryActionUtils.getColorCompat(R.color.vip_extr_space_color)

    private val COLOR_SVIP_CARD: Int = GalleryActionUtils.getColorCompat(R.color.svip_card_color)

    /**
     * FREE, VIP and SVIP come from the VIP level, the two space types from shared-space
     * membership, and UNKNOWN from being logged out.
     */
    private val TYPE_FREE = 0
    private val TYPE_VIP = 1
    private val TYPE_SVIP = 2
    private val TYPE_SPACE_OWNER = 3
    private val TYPE_SPACE_MEMBER = 4
    private val TYPE_UNKNOWN = -1
    /**
     * Written by updateAccountView and by the query coroutine, and read by onClick, so a click
     * acts on whatever type the latest refresh or query settled on.
     */
    private var userType = TYPE_FREE

    /**
     * True while queryShareSpaceInfo's coroutine runs; updateAccountView checks it so overlapping
     * refreshes neither redraw from the cache nor start a second query.
     */
    private var isR = false

    /**
     * Starts at -2, which matches no type constant, so the first applyTypeStyle call always takes
     * the full restyle path.
     */
    private var lastType = -2

    /**
     * Only these four views react to clicks; onClick tells them apart by view id.
     */
    init {
        cloudSpace.setOnClickListener(this)
        spaceUse.setOnClickListener(this)
        mTvBand.setOnClickListener(this)
        mTvManageSpace.setOnClickListener(this)
    }

    fun refresh() {
        updateAccountView(AccountInfoManager.getInstance())
    }

    private fun updateAccountView(am: AccountInfoManager) {
        // Shows the size of member info 0 before the login check; for logged-in users
        // updateStorage overwrites this text a few lines later.
        cloudSpace.text = FileSizeUtil.format(VipConfigManager.getInstance().getMemberInfo(0).size)
        // Logged out: resets the labels, clears any tip and forces the UNKNOWN style, which looks
        // the same as FREE.
        if (!am.isLoggedIn()) {
            spaceUse.text = "0%"
            mTvCloudSpceDesc.setText(R.string.cloud_capacity_total)
            mTvSpaceUseDesc.setText(R.string.cloud_capacity_used)
            mTvManageSpace.setText(R.string.tab_me_cloud_enlarge)
            mTvBand.text = GalleryActionUtils.getStringRes(R.string.tab_me_cloud_home_band)
            clearViews()
            userType = TYPE_UNKNOWN
            applyTypeStyle(userType)
            return
        }
        val level: Int = am.getVipLevel()
        // Level 0 maps to FREE, 16 to SVIP and any other value to VIP; for example, level 5 gives
        // TYPE_VIP.
        userType = if (level != 0) {
            if (level != 16) {
                TYPE_VIP
            } else {
                TYPE_SVIP
            }
        } else {
            TYPE_FREE
        }
        val used: Long = am.getSpaceUsed()
        // This value is passed as the total space; updateStorage reads the same getter again when
        // it is zero or negative.
        val total: Long = am.getLastSpaceTime()
        updateStorage(used, total)
        // The tier style is applied first, and the cached-space block below may restyle straight
        // away as an owner or member.
        applyTypeStyle(userType)
        if (!isR) {
            // Show the cached share space first, then query the latest state
            val space: ShareSpaceKeep? = ShareSpaceManager.INSTANCE.getSpace()
            if (space != null) {
                // Cached shared-space membership overrides the VIP tier, so owners and members get
                // the SVIP-style look.
                userType = if (space.isMaster()) TYPE_SPACE_OWNER else TYPE_SPACE_MEMBER
                refreshTypeViews(space)
                applyTypeStyle(userType)
            }
            // Runs even when nothing is cached; the coroutine redraws the card from the space
            // cache once the query ends.
            queryShareSpaceInfo(activity)
        }
    }

    private fun applyTypeStyle(userType: Int) {
        // With an unchanged type the views are not restyled, and only the remaining-time text is
        // refreshed: FREE and UNKNOWN pass their own value (0 or -1), VIP passes 1, SVIP passes 2,
        // and the two space types make no call.
        if (lastType == userType) {
            if (callback != null) {
                if (userType == TYPE_FREE || userType == TYPE_UNKNOWN) {
                    callback?.updateVipRemainText(userType)
                } else if (userType == TYPE_VIP) {
                    callback?.updateVipRemainText(1)
                } else if (userType == TYPE_SVIP) {
                    callback?.updateVipRemainText(2)
                }
            }
            return
        }
        if (userType == TYPE_FREE || userType == TYPE_UNKNOWN) {
            cloudSpace.setTextColor(COLOR_CARD)
            spaceUse.setTextColor(COLOR_CARD)
            mTvBand.setTextColor(COLOR_BAND)
            mTvCloudSpceDesc.setTextColor(COLOR_CARD)
            mTvSpaceUseDesc.setTextColor(COLOR_CARD)
            mTvBandNum.setTextColor(COLOR_BAND)
            mTvManageSpace.setTextColor(COLOR_BAND)
            mTvManageSpace.setBackgroundResource(R.drawable.more_head_item_no_vip_btn_shape)
            item_more_head.setBackgroundResource(R.mipmap.more_head_def_card_bg)
            mMoreTabContentBg.setImageResource(R.drawable.more_head_nor_bg)
            if (callback != null) {
                callback?.updateVipState(userType)
            }
        } else if (userType == TYPE_VIP) {
            cloudSpace.setTextColor(COLOR_CARD)
            spaceUse.setTextColor(COLOR_CARD)
            mTvBand.setTextColor(COLOR_VIP_EXTRA)
            mTvCloudSpceDesc.setTextColor(COLOR_CARD)
            mTvSpaceUseDesc.setTextColor(COLOR_CARD)
            mTvBandNum.setTextColor(COLOR_VIP_EXTRA)
            mTvManageSpace.setTextColor(COLOR_VIP_EXTRA)
            mTvManageSpace.setBackgroundResource(R.drawable.more_head_item_vip_btn_shape)
            item_more_head.setBackgroundResource(R.mipmap.more_head_vip_card_bg)
            mMoreTabContentBg.setImageResource(R.drawable.more_head_vip_bg)
            if (callback != null) {
                callback?.updateVipState(1)
            }
        } else if (userType == TYPE_SVIP || userType == TYPE_SPACE_MEMBER || userType == TYPE_SPACE_OWNER) {
            cloudSpace.setTextColor(COLOR_SVIP_CARD)
            spaceUse.setTextColor(COLOR_SVIP_CARD)
            mTvBand.setTextColor(COLOR_SVIP_CARD)
            mTvCloudSpceDesc.setTextColor(COLOR_SVIP_CARD)
            mTvSpaceUseDesc.setTextColor(COLOR_SVIP_CARD)
            mTvBandNum.setTextColor(COLOR_SVIP_CARD)
            mTvManageSpace.setTextColor(COLOR_VIP_EXTRA)
            mTvManageSpace.setBackgroundResource(R.drawable.more_head_item_svip_btn_shape)
            item_more_head.setBackgroundResource(R.mipmap.more_head_svip_card_bg)
            mMoreTabContentBg.setImageResource(R.drawable.more_head_vip_bg)
            if (callback != null) {
                callback?.updateVipState(2)
            }
        }
        lastType = userType
    }

    // ---------------- Click handlers ----------------

    override fun onClick(view: View?) {
        // These four report items are recorded on every click, whichever view was tapped.
        ReportFacade.addItem(83939)
        ReportFacade.addItem(83941)
        ReportFacade.addItem(84678)
        ReportFacade.addItem(84677)
        when (view?.id) {
            R.id.item_tv_cloud_spce, R.id.item_tv_space_use -> {
                if (userType == TYPE_SPACE_OWNER || userType == TYPE_SPACE_MEMBER) {
                    // updateShareInfo sets these shared-capacity labels only when the space total
                    // is above zero, so space users go to the space manager only while the card
                    // shows shared-space figures; otherwise they go to the cloud-space page.
                    if (mTvCloudSpceDesc?.text == GalleryActionUtils.getStringRes(R.string.tab_me_cloud_home_capacity) || mTvSpaceUseDesc?.text == GalleryActionUtils.getStringRes(
                            R.string.tab_me_cloud_home_cap_use
                        )
                    ) {
                        openShareSpaceManager()
                        return
                    }
                    CloudSpaceMainActivity.start(activity)
                    return
                }
                CloudSpaceMainActivity.start(activity)
            }

            // Space users open the share-space manager; every other type gets the share-space
            // introduction.
            R.id.item_tv_band -> {
                if (userType == TYPE_SPACE_OWNER || userType == TYPE_SPACE_MEMBER) {
                    openShareSpaceManager()
                } else {
                    onShareSpaceClick()
                }
            }

            R.id.item_tv_extr_space -> {
                if (userType == TYPE_SPACE_OWNER || userType == TYPE_SPACE_MEMBER || userType == TYPE_SVIP) {
                    ReportFacade.addItem(83942)
                    GalleryActionUtils.openVipPayOrStorage(activity, "space")
                } else {
                    ReportFacade.addItem(83942)
                    GalleryActionUtils.openVipPayOrStorage(activity, "space")
                }
            }

            else -> {
            }
        }
    }

    private fun onShareSpaceClick() {
        val am: AccountInfoManager = AccountInfoManager.getInstance()
        // The intro is opened for every level, but item 83872 is reported only when the level is
        // not 16.
        if (am.getVipLevel() != 16) {
            ReportFacade.addItem(83872)
        }
        ShareSpaceIntroActivity.start(activity)
    }

    private fun openShareSpaceManager() {
        ReportFacade.addItem(83782)
        ShareSpaceMgrActivity.launch(activity)
    }

    /**
     * Updates only the numbers; it leaves type, style and tips unchanged, and does nothing when
     * logged out.
     */
    fun refreshStorage() {
        val am: AccountInfoManager = AccountInfoManager.getInstance()
        if (am.isLoggedIn()) {
            updateStorage(am.getSpaceUsed(), am.getLastSpaceTime())
        }
    }

    private fun queryShareSpaceInfo(activity1: FragmentActivity) {
        // The coroutine runs in the activity's lifecycleScope, and isR is set inside it; the
        // finally block clears the flag whether the query succeeds, throws or is cancelled.
        activity1.lifecycleScope.launch {
            this@CloudSpacePresenter.isR = true
            try {
                val rsp: QuerySSResp? = ShareSpaceApi.querySharedSpace()
                // Only a non-null response with iRet 0, received while still logged in, can change
                // the user type.
                if (rsp != null && rsp.iRet == 0 && AccountInfoManager.getInstance().isLoggedIn) {
                    val updated: Boolean =
                        ShareSpaceNotifyBusiness.notifyUpdate(activity, rsp.sharedSpaceInfo)
                    val isMaster: Boolean = rsp.sharedSpaceInfo.isMaster
                    // A master always becomes OWNER; a non-master becomes MEMBER only when
                    // notifyUpdate returned false. For example, isMaster false with updated true
                    // leaves userType as it was.
                    if (isMaster || !updated) {
                        userType = if (isMaster) TYPE_SPACE_OWNER else TYPE_SPACE_MEMBER
                    }
                }
                // Redraws from ShareSpaceManager's cached space even when the query failed or the
                // condition above was false, so the card then reflects the cache; getSpace may
                // return null.
                refreshTypeViews(ShareSpaceManager.INSTANCE.getSpace())
                applyTypeStyle(userType)
            } catch (t: Throwable) {
                // Any throwable is reported and swallowed, so a failed query leaves the last drawn
                // state on screen.
                CrashReporter.report(Thread.currentThread(), t, null, null)
            } finally {
                this@CloudSpacePresenter.isR = false
            }
        }
    }

    private fun updateStorage(used: Long, totalSpace: Long) {
        // A zero or negative total, such as a shared space with no capacity, falls back to the
        // account's value.
        val total: Long = if (totalSpace <= 0L) {
            AccountInfoManager.getInstance().getLastSpaceTime()
        } else {
            totalSpace
        }
        cloudSpace.text = FileSizeUtil.format(total)
        // The percentage is computed as a double and then truncated: 3 GB used of 8 GB gives 37.5,
        // shown as 37%. A zero total shows 0%.
        val usedPercent: Int = (if (total <= 0L) 0.0 else used.toDouble() / total * 100)
            .toInt()
        spaceUse.text = usedPercent.toString() + "%"
    }

    private fun updateShareInfo(space: ShareSpaceKeep?) {
        // A null space leaves the storage and remaining-time texts untouched.
        space?.let { updateStorage(it.getUsed(), it.getTotal()) }
        space?.let { updateRemainTime(it.getRemainTime()) }

        // Members with status 2 are not counted
        val memberText: String? = space?.let {
            String.format(
                GalleryActionUtils.getStringRes(R.string.tab_me_cloud_home_member),
                it.getMembers().filter { member: MemberSSInfo -> member.status != 2 }.size,
            )
        }
        // With no space the band text goes back to the default band string.
        mTvBand.text = (memberText ?: GalleryActionUtils.getStringRes(R.string.tab_me_cloud_home_band))

        // These label texts are what onClick compares against, so changing the strings here also
        // changes click routing.
        if (space != null) {
            if (space.getTotal() > 0) {
                mTvCloudSpceDesc.setText(R.string.tab_me_cloud_home_capacity)
                mTvSpaceUseDesc.setText(R.string.tab_me_cloud_home_cap_use)
            } else {
                mTvCloudSpceDesc.setText(R.string.cloud_capacity_total)
                mTvSpaceUseDesc.setText(R.string.cloud_capacity_used)
            }
        }
    }

    /**
     * remainTime is treated as seconds: 200000 / 86400 gives 2 days. 0 selects the over-time text,
     * and a whole day count of zero selects the "today" text. Because integer division truncates
     * toward zero, -100 also gives day 0 and the "today" text; only values of -86400 or less reach
     * the negative branch.
     */
    private fun updateRemainTime(remainTime: Long) {
        var text: String = GalleryActionUtils.getStringRes(R.string.svip_remain_time)
        var day = 0L
        if (remainTime == 0L) {
            text = GalleryActionUtils.getStringRes(R.string.svip_remain_over_time)
        } else {
            day = remainTime / 60 / 60 / 24
            if (day == 0L) {
                text = GalleryActionUtils.getStringRes(R.string.svip_remain_over_time_today)
            } else if (day < 0) {
                text = GalleryActionUtils.getStringRes(R.string.svip_remain_over_time)
            }
        }
        // day is always passed to the format, even when the chosen string is one of the over-time
        // ones.
        mTvCloudTime.text = String.format(text, day)
    }

    /**
     * Clears any tip first, then sets labels for the current userType. An owner with a null space
     * changes nothing further, while a member with a null space only resets the band text.
     */
    private fun refreshTypeViews(space: ShareSpaceKeep?) {
        clearViews()
        if (userType == TYPE_FREE || userType == TYPE_VIP) {
            mTvCloudSpceDesc.setText(R.string.cloud_capacity_total)
            mTvSpaceUseDesc.setText(R.string.cloud_capacity_used)
            mTvBand.setText(R.string.tab_me_cloud_home_band)
            mTvManageSpace.setText(R.string.tab_me_cloud_enlarge)
        } else if (userType == TYPE_SVIP) {
            mTvCloudSpceDesc.setText(R.string.cloud_capacity_total)
            mTvSpaceUseDesc.setText(R.string.cloud_capacity_used)
            mTvManageSpace.setText(R.string.tab_me_svip_title2)
        } else if (userType == TYPE_SPACE_OWNER) {
            if (space != null) {
                updateShareInfo(space)
                mTvManageSpace.setText(R.string.tab_me_svip_title2)
            }
        } else if (userType == TYPE_SPACE_MEMBER) {
            updateShareInfo(space)
            mTvManageSpace.setText(R.string.tab_me_svip_title2)
        }
        // Only VIP and FREE users can get a tip here; SVIP and space users keep the tip cleared.
        if (userType == TYPE_VIP) {
            showCloudTitleTip()
        } else if (userType == TYPE_FREE) {
            showAutoExpireTip()
        }
    }

    private fun clearViews() {
        callback?.clearTip()
    }

    private fun showCloudTitleTip() {
        // Skipped when auto-backup is already on or the tip was clicked before; the click stores
        // the flag, so after one tap the tip never shows again.
        if (AutoBackupManager.isBackupEnabled() || AccountPrefs.getInstance().getBoolean("tab_me_cloud_title_tip_auto_show", false)) {
            return
        }
        showTip(R.string.tab_me_title_tip_auto) {
            AutoBackupPrompt.showAutoBackupPrompt(activity, "me_auto_expired")
            clearViews()
            AccountPrefs.getInstance().putBoolean("tab_me_cloud_title_tip_auto_show", true)
            ReportFacade.addItem(83899)
        }
        ReportFacade.addItem(83898)
    }

    private fun showAutoExpireTip() {
        // For FREE users the expiry tip appears only when auto-backup is on and getVipExpireDays
        // is above zero; unlike the VIP tip, it has no stored flag, so it can show on every
        // refresh.
        if (AutoBackupManager.isBackupEnabled() && AccountInfoManager.getInstance().getVipExpireDays() > 0) {
            showTip(R.string.tab_me_title_tip_auto_expire) {
                GalleryActionUtils.openVipPayOrStorage(activity, "me_auto_expired")
                ReportFacade.addItem(83902)
            }
            ReportFacade.addItem(83901)
        }
    }

    /**
     * Clears the current tip before asking the callback to show a new one, so only one tip is
     * shown at a time.
     */
    private fun showTip(strId: Int, listener: (View) -> Unit) {
        clearViews()
        callback?.showTip(strId, listener)
    }

    fun setCallback(callback: AccountCardHolder?) {
        this.callback = callback
    }

    companion object {
        /**
         * Runs the same shared-space query without any presenter, only to feed notifyUpdate; it
         * changes no views and does nothing when logged out.
         */
        fun refreshVipStatus(activity: FragmentActivity) {
            if (AccountInfoManager.getInstance().isLoggedIn) {
                activity.lifecycleScope.launch {
                    try {
                        val sharedSpaceInfoRsp: QuerySSResp? = ShareSpaceApi.querySharedSpace()
                        if (sharedSpaceInfoRsp != null && sharedSpaceInfoRsp.iRet == 0) {
                            ShareSpaceNotifyBusiness.notifyUpdate(activity, sharedSpaceInfoRsp.sharedSpaceInfo)
                        }
                    } catch (t: Throwable) {
                        CrashReporter.report(Thread.currentThread(), t, null, null)
                    }
                }
            }
        }
    }
}
