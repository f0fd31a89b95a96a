/*
 * Shows a bottom-sheet dialog for choosing between a one-off payment and a VIP membership, with a
 * tabbed pager of VIP benefits. initView runs initUi, which finds the views, builds parallel
 * title/page/tab lists and wires the pager, and then setListen, which attaches the click handlers.
 * The card click handlers swap which option's panel and button are visible. A one-off payment goes
 * through HumanPayManager and ends with the caller's callback. The VIP button opens
 * VIPCenterActivity instead.
 */
package com.tencent.gallerymanager.ai.info

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.tabs.TabLayout
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity
import com.tencent.gallerymanager.ui.dialog.ProhibitDialog
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager
import com.tencent.gallerymanager.ui.main.payment.vip.AutoHeightViewPager
import com.tencent.gallerymanager.ui.main.payment.vip.BenefitDetailPageItem
import com.tencent.gallerymanager.ui.main.payment.vip.BenefitTitleListItem
import com.tencent.gallerymanager.ui.main.payment.vip.VIPCenterActivity
import com.tencent.gallerymanager.ui.view.BaseBottomDialog
import com.tencent.gallerymanager.util.ResourceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PayTypeDialog(
    private val activity: BaseFragmentActivity,
    private val payCallbacks: (() -> Unit)
) : BaseBottomDialog(activity) {

    /**
     * Read once at construction, so a later change in membership does not update this dialog. VIP
     * users get the single card locked as selected and no month card.
     */
    private val isVip = AccountManager.getInstance().isVipType(2)

    private lateinit var paySingleBtn: RelativeLayout
    private lateinit var paySingleCard: ImageView
    private lateinit var paySingleIcon: ImageView
    private lateinit var payVipBtn: RelativeLayout
    private lateinit var payMonthCard: ImageView
    private lateinit var closeBtn: TextView
    private lateinit var vipRightBox: View
    private lateinit var singleRightBox: LinearLayout
    private lateinit var mBenefitPageTabLayout: TabLayout
    private lateinit var mBenefitPageViewPager: AutoHeightViewPager

    /**
     * If this is null, tapping the single-pay button does nothing.
     */
    private var humanPayManage: HumanPayManager? = HumanPayManager.getInstance()

    /**
     * mTitleList, mViewList and mTitleViewList are parallel: index i in each refers to the same
     * benefit.
     */
    private val mTitleList = ArrayList<String>()
    private val mViewList: MutableList<View> = ArrayList()
    private val mTitleViewList: MutableList<View> = ArrayList()
    private var mCurrentBenefit: String? = null
    /**
     * Left as the last title compared by setDefaultBenefit. After any call it holds "安全云", not "",
     * so the delayed preselect on a month-card click runs only until the first call.
     */
    private var benefit = ""

    /**
     * Appends to the lists, so it must run only once per dialog, or every benefit would appear
     * twice.
     */
    private fun addBenefitDetailPageItem() {

        mTitleList.add("云空间")
        mTitleList.add("空间共享")
        mTitleList.add("视频原画质")
        mTitleList.add("共享相册")
        mTitleList.add("云端回收站")
        mTitleList.add("AI写真")
        mTitleList.add("会员模板")
        mTitleList.add("去广告")
        mTitleList.add("会员皮肤")
        mTitleList.add("自动备份")
        mTitleList.add("安全云")
        for (i in mTitleList.indices) {
            val title = mTitleList[i]
            val item1 = BenefitDetailPageItem(activity, title)
            mViewList.add(item1)
            val item = BenefitTitleListItem(activity, title)
            mTitleViewList.add(item)
        }
    }

    private fun initUi() {
        payVipBtn = findViewById(R.id.tv_confirm_open)
        paySingleCard = findViewById(R.id.lv_pay_single)
        payMonthCard = findViewById(R.id.lv_pay_month)

        // For VIP users the single card shows as selected and cannot be clicked. setListen also
        // skips the card-switch handlers.
        if (isVip) {
            paySingleCard.setBackgroundResource(R.drawable.pay_vip_selected)
            paySingleCard.isClickable = false
            payMonthCard.visibility = View.GONE
        }

        paySingleBtn = findViewById(R.id.tv_confirm_select)
        paySingleIcon = findViewById(R.id.tv_confirm_icon)
        closeBtn = findViewById(R.id.tv_close)
        singleRightBox = findViewById(R.id.lv_single_right)
        vipRightBox = findViewById(R.id.lv_vip_right)
        paySingleBtn.visibility = View.VISIBLE
        // Must come before initVipRightView, because the adapter and the tab customisation read
        // these lists.
        addBenefitDetailPageItem()
        initVipRightView()

        // Reports "1" for VIP users and "2" otherwise.
        ReportFacade.report(85415, if (isVip) "1" else "2")
    }

    private fun initVipRightView() {
        mBenefitPageTabLayout = findViewById(R.id.benefit_page_tab_layout)
        mBenefitPageViewPager = findViewById(R.id.benefit_page_viewpager)
        // Linked before the adapter is set. When the adapter arrives, TabLayout creates one tab
        // per page from getPageTitle, and the loop below relies on those tabs.
        mBenefitPageTabLayout.setupWithViewPager(mBenefitPageViewPager)
        mBenefitPageViewPager.visibility = View.VISIBLE
        mBenefitPageViewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return mViewList.size
            }

            // Matches by identity because instantiateItem returns the page view itself as the key.
            override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
                return arg0 === arg1
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // The view stays in mViewList, so instantiateItem can add the same instance again
                // later.
                container.removeView(`object` as View)
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // Records the current benefit as a side effect each time the pager or TabLayout
                // asks for a title.
                mCurrentBenefit = mTitleList[position]
                return mTitleList[position]
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = mViewList[position]
                container.addView(view)
                return view
            }
        }
        for (i in mTitleViewList.indices) {
            // A missing tab returns from the whole method, so the selection listener below would
            // not be added.
            val tab = mBenefitPageTabLayout.getTabAt(i) ?: return
            tab.customView = mTitleViewList[i]
        }
        mBenefitPageTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Shows the tab's indicator, moves the pager to the tab and records its title. The
            // matching onTabUnselected call hides the previous tab's indicator.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val customTabItem = tab.customView as BenefitTitleListItem?
                customTabItem?.setIndicatorVisibility(true)
                mBenefitPageViewPager.currentItem = tab.position
                mCurrentBenefit = mTitleList[tab.position]
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customTabItem = tab.customView as BenefitTitleListItem?
                customTabItem?.setIndicatorVisibility(false)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                val customTabItem = tab.customView as BenefitTitleListItem?
                customTabItem?.setIndicatorVisibility(true)
            }
        })
    }

    /**
     * Scans every title and selects the tab whose title equals defaultBenefit. A name not in the
     * list selects nothing. It needs initView to have run first, or the lateinit tab layout
     * throws.
     */
    fun setDefaultBenefit(defaultBenefit: String) {
        val benefitName = defaultBenefit
        for (i in mTitleList.indices) {
            benefit = mTitleList[i]
            if (benefit == benefitName) {
                if (mBenefitPageTabLayout.getTabAt(i) != null) {
                    mBenefitPageTabLayout.getTabAt(i)!!.select()
                }
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.ai_not_vip_buy_change_dialog
    }

    /**
     * initUi must run first, since setListen attaches handlers to the views it finds.
     */
    override fun initView() {
        initUi()
        setListen()
    }

    private fun setListen() {
        paySingleBtn.setOnClickListener {
            // The completion callback is switched to the UI thread before the caller's callback
            // and dismiss run.
            humanPayManage?.startPay(activity) {
                activity.runOnUiThread {
                    payCallbacks()
                    dismiss()
                }
            }
        }
        closeBtn.setOnClickListener {
            this.dismiss()
        }
        if (!isVip) {
            // Selects the one-off option by showing its button, icon and detail box and hiding the
            // VIP panel and button.
            paySingleCard.setOnClickListener {
                paySingleCard.setBackgroundResource(R.drawable.pay_left_selected)
                payMonthCard.setBackgroundResource(R.drawable.pay_right_not_selected)
                paySingleBtn.visibility = View.VISIBLE
                paySingleIcon.visibility = View.VISIBLE
                singleRightBox.visibility = View.VISIBLE
                vipRightBox.visibility = View.GONE
                payVipBtn.visibility = View.GONE
            }

            // Selects the membership option, the mirror of the single-card handler.
            payMonthCard.setOnClickListener {
                paySingleCard.setBackgroundResource(R.drawable.pay_left_not_selected)
                payMonthCard.setBackgroundResource(R.drawable.pay_right_selected)
                paySingleBtn.visibility = View.GONE
                paySingleIcon.visibility = View.GONE
                singleRightBox.visibility = View.GONE
                vipRightBox.visibility = View.VISIBLE
                payVipBtn.visibility = View.VISIBLE
                // Launched in the activity's lifecycleScope, so it is cancelled with the activity,
                // not when the dialog is dismissed. The block immediately switches to Main, so the
                // delay and the tab selection run on the main thread.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        // Preselect the default benefit tab once the pager is shown, if none was chosen yet
                        delay(300)
                        if (benefit == "") {
                            setDefaultBenefit("AI写真")
                        }
                    }
                }
            }

            payVipBtn.setOnClickListener {
                // When joining VIP is prohibited, the handler returns early and the dialog stays
                // open.
                if (ResourceUtils.isProhibited(activity, ProhibitDialog.Type.JOIN_VIP)) {
                    return@setOnClickListener
                }
                // Opens the VIP centre with SINGLE_TOP and extras that identify this source, then
                // closes the dialog.
                val intent = Intent(activity, VIPCenterActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra("isShowVipDialog", 1)
                intent.putExtra("pay_source", "ai_pay")
                activity.startActivity(intent)
                this.dismiss()
            }
        }
    }

}
