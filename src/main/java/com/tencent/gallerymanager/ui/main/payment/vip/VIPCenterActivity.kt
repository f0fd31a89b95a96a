/*
 * Hosts the SDK's VIPCenterPage, configures it with a pay page, a title bar, a toast callback and
 * an account provider, then inserts two banners, a privilege view and a welfare list into it. A
 * stored preference decides whether the SVIP tab or the VIP tab comes first. That choice sets the
 * static vasMode and the initial currentTab, and onPageSelected uses vasMode to map pager
 * positions back to tabs. currentTab is the shared state read by the banner data sources,
 * privilege clicks, the welfare source and the Lottie asset choice. Package load callbacks show a
 * loading dialog, then either a Lottie icon in the buy button or a failure dialog that finishes
 * the activity.
 */
package com.tencent.gallerymanager.ui.main.payment.vip

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import app.lifecycle.LifecycleDispatcher
import app.product.ProductInfo
import app.service.ServiceManager
import app.service.contract.ThreadManager
import com.tencent.gallerymanager.util.DisplayUtils
import app.welfare.WelfareItemModel
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.tencent.ep.vip.api.privilegenew.PrivilegePack
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet
import com.tencent.ep.vipui.api.banner.BannerDataSource
import com.tencent.ep.vipui.api.banner.BannerView
import com.tencent.ep.vipui.api.detention.DetentionChecker
import com.tencent.ep.vipui.api.page.ShowConfig
import com.tencent.ep.vipui.api.page.VIPCenterConfig
import com.tencent.ep.vipui.api.page.VIPCenterConfig.ConfigProvider
import com.tencent.ep.vipui.api.page.VIPCenterConfig.DownloadService
import com.tencent.ep.vipui.api.page.VIPCenterPage
import com.tencent.ep.vipui.api.view.ProductConfig
import com.tencent.ep.vipui.api.welfare.WelfareListener
import com.tencent.ep.vipui.api.welfare.WelfareView
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog
import com.tencent.gallerymanager.ui.main.account.LoginCallback
import com.tencent.gallerymanager.ui.main.account.LoginPrompt
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.ToastUtils

/**
 * VIP center activity built on the SDK's VIPCenterPage, with banners,
 * the privilege list and the welfare list added to the page.
 */
class VIPCenterActivity : BaseFragmentTintBarActivity() {

    // --- SDK container ---
    private lateinit var vipCenterPage: VIPCenterPage
    /**
     * Created in onCreate before initPage, because initPage registers the page on it; as a
     * lateinit, touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var lifeCycleManager: LifecycleDispatcher

    // --- Views ---
    private lateinit var privilegeView: PrivilegeView
    private lateinit var welfareView: WelfareView
    /**
     * Each banner is created once; switching tabs swaps its data source instead of recreating the
     * view.
     */
    private lateinit var vipTabBanner: BannerView
    private lateinit var vipTabBanner2: BannerView

    // --- State ---
    private var lottieView: LottieAnimationView? = null
    /**
     * Built lazily on the first showMoreMenu call and reused afterwards.
     */
    private var moreMenuWindow: PopupWindow? = null
    /**
     * Holds the running hint animator so that a page selection can end it early and drop it.
     */
    private var pagerAnimator: ValueAnimator? = null
    /**
     * Keeps the hint from replaying on every onResume; it becomes true only when the posted
     * runnable actually runs, not when it is posted.
     */
    private var animationStarted = false
    /**
     * Replaced by the "pay_source" extra in initPage and later passed to getPrivilegeConfig; it
     * stays at this default if reading the extra throws.
     */
    private var payFrom: String = "unknow"

    // Tab type: 0 = SVIP, 1 = VIP
    private var currentTab = 0
    /**
     * These two constants are the only values currentTab is compared against.
     */
    private val vipTabType = 1
    private val svipTabType = 0

    /**
     * Looked up in the page on every access, so it can be null before the SDK has inflated the
     * pager; the hint animation then animates to 0.
     */
    val viewPager: ViewPager?
        get() = vipCenterPage.findViewById(R.id.vip_tab_viewpager)

    // --- Banner click listeners ---
    private lateinit var vipBannerListener: BannerDataSource
    /**
     * In both banner slots the second constructor argument is 1 for VIP and 3 for SVIP, the same
     * codes sent as PDPK_VT to PrivilegeDetailActivity and preloaded by the detention checker.
     */
    private lateinit var vipBannerListener2: BannerDataSource
    private lateinit var svipBannerListener: BannerDataSource
    private lateinit var svipBannerListener2: BannerDataSource

    // --- Detention checker ---
    private lateinit var detentionChecker: DetentionChecker

    // --- Data loading flags ---
    // Set once the loading dialog has been shown for the tab's first package load
    private var vipDataLoaded = false
    private var svipDataLoaded = false

    // --- Data load callback ---
    private val vipDataListener = object : ProductConfig.LoadCallback {
        // Returns early once the current tab's flag is set, so the loading dialog appears at most
        // once per tab. The dialog goes through runOnUiThread, while the flags are written on the
        // calling thread.
        override fun onFailed() {
            if (currentTab == svipTabType && svipDataLoaded) return
            if (currentTab == vipTabType && vipDataLoaded) return
            this@VIPCenterActivity.runOnUiThread {
                showNewLoading("套餐加载中……")
                ReportFacade.addItem(85011)
            }
            // Example: the first failure on the VIP tab finds vipDataLoaded false, posts the
            // dialog, sets the flag and returns. A second VIP failure then stops at the earlier
            // check.
            if (currentTab == vipTabType && !vipDataLoaded) {
                vipDataLoaded = true
                return
            }
            if (currentTab == svipTabType && !svipDataLoaded) {
                svipDataLoaded = true
            }
        }

        // Acts only while a loading dialog is showing, which normally means an earlier onFailed. A
        // non-empty list adds the Lottie icon; a null or empty list opens the failure dialog.
        // Results that arrive with no dialog showing are ignored here.
        override fun onLoaded(products: List<ProductInfo>?) {
            this@VIPCenterActivity.runOnUiThread {
                if (this@VIPCenterActivity.isLoadingShowing) {
                    this@VIPCenterActivity.dismissLoadingDialog()
                    if (products != null && products.isNotEmpty()) {
                        ReportFacade.addItem(85010)
                        this@VIPCenterActivity.ensureLottieView()
                    } else {
                        ReportFacade.addItem(85012)
                        this@VIPCenterActivity.showLoadFailedDialog()
                    }
                }
            }
        }
    }

    // ---- Lifecycle ----

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // VipPlusManager gets this activity as host before the token request and before the pay
        // page is built; onDestroy clears it.
        VipPlusManager.instance.hostActivity = this
        VipPlusManager.instance.requestWxAccessToken(this)
        ReportFacade.addItem(84718)
        if (AccountInfoManager.getInstance().isLoggedIn) {
            ReportFacade.addItem(85050)
        }
        lifeCycleManager = LifecycleDispatcher()
        initPage()
        initDetentionChecker()
        // Dispatched only after initPage has registered the page, so the page receives create once
        // it is fully configured.
        lifeCycleManager.dispatchCreate(savedInstanceState)
        if (AccountInfoManager.getInstance().isVip) {
            ReportFacade.addItem(84691)
        } else {
            ReportFacade.addItem(84690)
        }
    }

    override fun onDestroy() {
        // Destroy reaches the page before the activity's own teardown.
        lifeCycleManager.dispatchDestroy()
        super.onDestroy()
        // Clearing the host stops the static VipPlusManager from keeping a reference to a
        // destroyed activity.
        VipPlusManager.instance.hostActivity = null
    }

    override fun onPause() {
        super.onPause()
        lifeCycleManager.dispatchPause()
    }

    override fun onResume() {
        super.onResume()
        lifeCycleManager.dispatchResume()
        // Called on every resume; the animationStarted guard limits the hint to one run.
        startHintAnimation()
    }

    override fun onStart() {
        super.onStart()
        lifeCycleManager.dispatchStart()
    }

    override fun onStop() {
        super.onStop()
        lifeCycleManager.dispatchStop()
    }

    // ---- Page initialization ----

    fun initPage() {
        setStatusBarTransparent(null)
        try {
            // Any exception while reading the extra is swallowed, so payFrom keeps its default.
            payFrom = intent.getStringExtra("pay_source")
        } catch (e: Exception) {
        }

        // Create SDK container
        vipCenterPage = VIPCenterPage(this)
        vipCenterPage.clearAdapter()

        // Build SDK config
        val config = VIPCenterConfig().apply {
            // Passing vipDataListener here routes the package load results to the callbacks above.
            payConfig = VipPlusManager.buildVipPayPage(this@VIPCenterActivity, vipDataListener)
            showConfig = createTitleBarConfig()
            downloadService = createToastCallback()
            vipProvider = createAccountInfoProvider()
        }
        vipCenterPage.setConfig(config)
        vipCenterPage.setShowMode(3)

        // The default is 1 when nothing is stored. A value of 1 puts the SVIP tab first with
        // vasMode 1000; any other value puts the VIP tab first with vasMode 2000.
        val topMode = PrefStore.getInstance().getInt("A_VAS_T", 1)
        if (topMode == 1) {
            vipCenterPage.setLoading(false)
            vasMode = 1000
            currentTab = svipTabType
            ReportFacade.addItem(85072)
        } else {
            vipCenterPage.setLoading(true)
            vasMode = 2000
            currentTab = vipTabType
            ReportFacade.addItem(85076)
        }

        // Registered before setContentView, so every later lifecycle event from the dispatcher
        // reaches the page.
        lifeCycleManager.addListener(vipCenterPage)
        setContentView(vipCenterPage)

        // The setup calls run after currentTab is decided because the banners and the privilege
        // view read it. The page change listener comes last so that every view it touches is
        // already assigned.
        applyHeadStyle()
        setupFirstBanner()
        setupPrivilegeView()
        setupSecondBanner()
        setupWelfareView()
        setupPageChangeListener()
    }

    /**
     * Creates the ShowConfig with the header and bottom cards, the top margin
     * of the tint bar and the title bar's more button.
     */
    private fun createTitleBarConfig(): ShowConfig {
        // The header slot gets the VIP card builder and the bottom slot gets the SVIP card
        // builder.
        val showConfig = ShowConfig()
        showConfig.setHeaderConfig(VipPlusManager.buildVipHeaderCard())
        showConfig.setBottomConfig(VipPlusManager.buildSvipHeaderCard())
        showConfig.setTopMarginEnabled(true)
        // The top margin equals the status bar height because initPage has made the status bar
        // transparent, so the page content would otherwise sit under it.
        val config = tintManager.config
        showConfig.setTopMargin(config.statusBarHeight)
        showConfig.setInfoIconRes(R.mipmap.btn_title_more_pre)
        showConfig.setInfoClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@VIPCenterActivity.showMoreMenu(v)
            }
        })
        return showConfig
    }

    /**
     * Creates the first banner and adds it to the page at position 0.
     */
    private fun setupFirstBanner() {
        // Handlers for both tabs are built up front so that onPageSelected can swap them without
        // allocating.
        vipTabBanner = BannerView(this)
        vipBannerListener = BannerClickHandler(this, 1, 1)
        svipBannerListener = BannerClickHandler(this, 3, 1)
        if (currentTab == svipTabType) {
            vipTabBanner.setDataSource(svipBannerListener)
        } else {
            vipTabBanner.setDataSource(vipBannerListener)
        }
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.leftMargin = DisplayUtils.dpToPx(this, 16f)
        params.bottomMargin = DisplayUtils.dpToPx(this, 16f)
        params.rightMargin = DisplayUtils.dpToPx(this, 16f)
        vipTabBanner.layoutParams = params
        // Index 0 puts this banner first among the page's item views.
        vipCenterPage.addItemView(vipTabBanner, 0)
    }

    /**
     * Creates the PrivilegeView and adds it to the page at the configured position.
     */
    private fun setupPrivilegeView() {
        privilegeView = PrivilegeView(this)
        privilegeView.setPrivilegeItemClickListener(object : PrivilegeView.PrivilegeClickListener {
            override fun onPrivilegeClick(packs: List<PrivilegePack>?, sets: List<PrivilegeSet>?, privilegeRight: PrivilegeRight) {
                val intent = Intent()
                intent.setClass(this@VIPCenterActivity, PrivilegeDetailActivity::class.java)
                // Passes 3 for the SVIP tab and 1 for the VIP tab, decided by currentTab at click
                // time, not at setup.
                if (currentTab == svipTabType) {
                    intent.putExtra("PDPK_VT", 3)
                } else {
                    intent.putExtra("PDPK_VT", 1)
                }
                intent.putExtra("PDPK_SM", 1)
                intent.putExtra("PDPK_TR", privilegeRight)
                intent.putExtra("PDPK_VS", VipPlusManager.sdkTag)
                intent.putParcelableArrayListExtra("PDPK_PL", packs as ArrayList<PrivilegePack>?)
                this@VIPCenterActivity.startActivity(intent)
            }
        })
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.bottomMargin = GalleryActionUtils.dpToPxNoActivity(16f)
        params.leftMargin = GalleryActionUtils.dpToPxNoActivity(7.5f)
        params.rightMargin = GalleryActionUtils.dpToPxNoActivity(7.5f)
        // Defaults to 2 when unset; the range check below clamps it, so a stored 1 stays 1 while a
        // stored 5 or -1 becomes 2.
        val location = PrefStore.getInstance().getInt("PR_LO_IO", 2)
        privilegeView.layoutParams = params
        val position = if (location in 0..2) location else 2
        vipCenterPage.addItemView(privilegeView, position)
        // The config request runs only after the view has been added to the page.
        privilegeView.getPrivilegeConfig(payFrom)
        // The flag passed is true exactly when the SVIP tab is current; onPageSelected updates it
        // on every switch.
        privilegeView.setUseVipPrivilege(currentTab == svipTabType)
    }

    /**
     * Creates the second banner and adds it to the page as a header view.
     */
    private fun setupSecondBanner() {
        vipTabBanner2 = BannerView(this)
        vipBannerListener2 = BannerClickHandler(this, 1, 2)
        svipBannerListener2 = BannerClickHandler(this, 3, 2)
        if (currentTab == svipTabType) {
            vipTabBanner2.setDataSource(svipBannerListener2)
        } else {
            vipTabBanner2.setDataSource(vipBannerListener2)
        }
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.leftMargin = DisplayUtils.dpToPx(this, 16f)
        params.bottomMargin = DisplayUtils.dpToPx(this, 16f)
        params.rightMargin = DisplayUtils.dpToPx(this, 16f)
        params.topMargin = DisplayUtils.dpToPx(this, 16f)
        // Goes in as a header view with its own params, unlike the first banner, which is an item
        // view at a fixed index.
        vipCenterPage.addHeaderView(vipTabBanner2, params)
    }

    /**
     * Creates and attaches the WelfareView to the page header, with the decorative
     * divider view above it.
     */
    private fun setupWelfareView() {
        // A vertical container 75dp tall with a 12dp top margin holds the title line image,
        // centred horizontally over a background image.
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundResource(R.mipmap.img_pay_plus_title_line_bg)
        val view = ImageView(this)
        view.setBackgroundResource(R.mipmap.img_pay_plus_title_line)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL
        layout.addView(view, params)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this, 75f))
        lp.topMargin = DisplayUtils.dpToPx(this, 12f)
        vipCenterPage.addHeaderView(layout, lp)

        welfareView = WelfareView(this)
        welfareView.setTabSelectBg(R.drawable.epvip_tab_tv_bg_selected)
        welfareView.setTabUnSelectBg(R.drawable.epvip_tab_tv_bg_unselected)
        welfareView.setTabTextSelectColor("#99560F")
        welfareView.setTabTextUnSelectColor("#8099560F")
        welfareView.setWelfareListener(object : WelfareListener {
            // Evaluated on each call, so the source follows the tab that is current when the
            // welfare view asks.
            override fun getSource(): Int {
                return if (currentTab == svipTabType) 90001 else 60001
            }

            // VIP status is checked first. VIPs open the item's coupon URL, and a null item does
            // nothing. Users who are not logged in get the login prompt. Logged-in non-VIPs get a
            // toast.
            override fun onItemClick(item: WelfareItemModel?) {
                if (AccountInfoManager.getInstance().isVip) {
                    if (item != null) {
                        if (currentTab == svipTabType) {
                            ReportFacade.addItem(84703)
                        } else {
                            ReportFacade.addItem(84716)
                        }
                        SecureWebViewActivity.startBasic(
                            this@VIPCenterActivity,
                            0,
                            item.title,
                            item.couponUrl
                        )
                    }
                } else if (!AccountInfoManager.getInstance().isLoggedIn) {
                    this@VIPCenterActivity.promptLogin()
                } else {
                    ToastUtils.showCustomToast("请先升级为会员", 0)
                }
            }
        })
        val lp2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The negative top margin pulls the welfare view 19dp up so it overlaps the bottom of the
        // divider container added above.
        lp2.topMargin = DisplayUtils.dpToPx(this, -19f)
        vipCenterPage.addHeaderView(welfareView, lp2)
    }

    // ---- Header & Style ----

    /**
     * Applies the configured header style. Style 0 keeps the tint bar visible;
     * any other style hides it and makes the title bar icons and text dark.
     */
    private fun applyHeadStyle() {
        // Defaults to 2. Values 1 and 2 report separate items; any other non-zero value hides the
        // tint without a report.
        val headId = PrefStore.getInstance().getInt("VIP_HEAD_ID", 2)
        if (headId == 0) {
            setTintVisible(true)
            ReportFacade.addItem(85061)
        } else {
            setTintVisible(false)
            if (headId == 1) {
                ReportFacade.addItem(85063)
            } else if (headId == 2) {
                ReportFacade.addItem(85062)
            }
            // Posted because the title bar views belong to the page and may not exist yet. Each
            // lookup can return null, which is why the calls below are null-safe.
            vipCenterPage.post {
                val back = this@VIPCenterActivity.findViewById<ImageView>(R.id.vip_center_page_return)
                val title = this@VIPCenterActivity.findViewById<TextView>(R.id.vip_center_single_tab_title)
                val more = this@VIPCenterActivity.findViewById<ImageView>(R.id.vip_center_page_info)
                back?.setImageResource(R.drawable.vip_page_return)
                more?.setImageResource(R.drawable.vip_page_more)
                title?.setTextColor(Color.BLACK)
            }
        }
    }

    /**
     * Starts a one-time hint animation that scrolls the ViewPager half a page and back.
     */
    private fun startHintAnimation() {
        if (animationStarted) return
        val hintRunnable = Runnable {
            val pager = viewPager
            // The animation goes from 0 up to half the pager width and back. For a 1080px-wide
            // pager it scrolls 0 → 540 → 0 over 1600 ms.
            val v = ValueAnimator.ofInt(0, if (pager != null) pager.width / 2 else 0, 0)
            v.duration = 1600
            v.interpolator = AccelerateDecelerateInterpolator()
            v.addUpdateListener(PagerScrollUpdateListener(pager))
            v.start()
            pagerAnimator = v
            animationStarted = true
        }
        // The 200 ms delay gives the pager time to be laid out, so its width is no longer 0.
        vipCenterPage.postDelayed(hintRunnable, 200)
    }

    /**
     * The SDK's download request is handled only by showing the given text as a short toast.
     */
    private fun createToastCallback(): DownloadService {
        return object : DownloadService {
            override fun startDownload(text: String) {
                Toast.makeText(this@VIPCenterActivity, text, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun createAccountInfoProvider(): ConfigProvider {
        // Returns the shared singleton; no per-activity state is involved.
        return AccountBannerInfoProvider
    }

    // ---- Tab switching ----

    private fun setupPageChangeListener() {
        vipCenterPage.setPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // With vasMode 2000, position 0 is the VIP tab and position 1 is the SVIP tab.
                if (vasMode != 1000) {
                    if (position == 0) {
                        currentTab = vipTabType
                        vipTabBanner.setDataSource(vipBannerListener)
                        vipTabBanner2.setDataSource(vipBannerListener2)
                        privilegeView.setUseVipPrivilege(false)
                        ReportFacade.addItem(84719)
                    } else if (position == 1) {
                        currentTab = svipTabType
                        vipTabBanner.setDataSource(svipBannerListener)
                        vipTabBanner2.setDataSource(svipBannerListener2)
                        privilegeView.setUseVipPrivilege(true)
                        ReportFacade.addItem(85078)
                    }
                } else {
                    // With vasMode 1000 the order is reversed: position 0 is SVIP and position 1
                    // is VIP. Positions other than 0 and 1 leave currentTab unchanged.
                    if (position == 0) {
                        currentTab = svipTabType
                        vipTabBanner.setDataSource(svipBannerListener)
                        vipTabBanner2.setDataSource(svipBannerListener2)
                        privilegeView.setUseVipPrivilege(true)
                    } else if (position == 1) {
                        currentTab = vipTabType
                        vipTabBanner.setDataSource(vipBannerListener)
                        vipTabBanner2.setDataSource(vipBannerListener2)
                        privilegeView.setUseVipPrivilege(false)
                        ReportFacade.addItem(84719)
                        ReportFacade.addItem(85074)
                    }
                }
                // After the sources are swapped, both banners refresh, the welfare view reruns its
                // resume task, and the Lottie icon reloads the asset folder and animation of the
                // new tab.
                vipTabBanner.refresh()
                vipTabBanner2.refresh()
                welfareView.doResumeRunnable()
                if (currentTab == svipTabType) {
                    lottieView?.imageAssetsFolder = "images/svip"
                    lottieView?.setAnimation("lottie_pay_svip.json")
                } else {
                    lottieView?.imageAssetsFolder = "images/vip"
                    lottieView?.setAnimation("lottie_pay_vip.json")
                }
                lottieView?.playAnimation()
                // Ends the hint animation once the user selects a page and drops the reference to
                // it.
                pagerAnimator?.end()
                pagerAnimator = null
            }
        })
    }

    // ---- Lottie ----

    fun ensureLottieView() {
        // The 10 ms delay lets the SDK's buy button exist before it is looked up. The lookup goes
        // through product_open_layout and then btn_content to the Lottie id.
        vipCenterPage.postDelayed(Runnable {
            val productOpenLayout = vipCenterPage.findViewById<View>(R.id.product_open_layout) as RelativeLayout?
            val btnContent = productOpenLayout?.findViewById<View>(R.id.btn_content) as LinearLayout?
            val existingLottieView = btnContent?.findViewById<View>(R.id.pay_vip_lottie_view) as LottieAnimationView?
            if (existingLottieView == null) {
                // A 25dp square icon is created only when none with this id exists yet, so
                // repeated onLoaded calls reuse the same view instead of stacking new ones.
                val params = LinearLayout.LayoutParams(
                    GalleryActionUtils.dpToPxNoActivity(25f),
                    GalleryActionUtils.dpToPxNoActivity(25f)
                )
                val newLottieView = LottieAnimationView(this)
                newLottieView.id = R.id.pay_vip_lottie_view
                if (currentTab == svipTabType) {
                    newLottieView.imageAssetsFolder = "images/svip"
                    newLottieView.setAnimation("lottie_pay_svip.json")
                } else {
                    newLottieView.imageAssetsFolder = "images/vip"
                    newLottieView.setAnimation("lottie_pay_vip.json")
                }
                // The animation restarts and loops without end.
                newLottieView.repeatMode = LottieDrawable.RESTART
                newLottieView.repeatCount = LottieDrawable.INFINITE
                newLottieView.layoutParams = params
                // The new icon takes the place of the first child of btn_content.
                btnContent?.removeViewAt(0)
                btnContent?.addView(newLottieView, 0)
                newLottieView.playAnimation()
                lottieView = newLottieView
            } else {
                lottieView = existingLottieView
            }
        }, 10)
    }

    // ---- More menu ----

    private fun showMoreMenu(anchor: View) {
        // The menu is inflated and wired once; later calls only show the same window again.
        if (moreMenuWindow == null) {
            val inflate = LayoutInflater.from(this).inflate(R.layout.layout_vip_center_popup_menu, null)
            inflate.findViewById<View>(R.id.tv_redeem_center).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The redeem center is opened from the login prompt's callback, which also
                    // closes the menu.
                    LoginPrompt.fromActivity(this@VIPCenterActivity).show(object : LoginCallback() {
                        override fun onLoginResult(success: Boolean) {
                            try {
                                val intent = Intent(this@VIPCenterActivity, RedeemCenterActivity::class.java)
                                this@VIPCenterActivity.startActivity(intent)
                            } catch (e: Throwable) {
                            }
                            moreMenuWindow?.dismiss()
                        }
                    })
                }
            })
            // Opens a fixed help page in the secure web view and closes the menu.
            inflate.findViewById<View>(R.id.tv_more).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    SecureWebViewActivity.startBasic(this@VIPCenterActivity, 1, "", "https://vip-help.example/v/2019060509465111686")
                    moreMenuWindow?.dismiss()
                }
            })
            // -2 is WRAP_CONTENT for both width and height. The transparent background, focus and
            // outside touch together let a tap outside the popup dismiss it.
            moreMenuWindow = PopupWindow(inflate, -2, -2)
            moreMenuWindow?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            moreMenuWindow?.isFocusable = true
            moreMenuWindow?.isOutsideTouchable = true
        }
        val width = this.resources.getDimensionPixelSize(R.dimen.album_detail_popup_menu_width)
        // Example: with a 300px menu and a 90px anchor, x = -(300 - 60) = -240 and y = -30. The
        // menu's right edge then lands two thirds of the way across the anchor, a third of its
        // height higher.
        moreMenuWindow?.showAsDropDown(anchor, -(width - anchor.width * 2 / 3), -anchor.height / 3)
    }

    // ---- Helpers ----

    fun promptLogin() {
        // No callback is passed, so nothing here reacts to the login result.
        LoginPrompt.fromActivity(this).show(null)
    }

    fun initDetentionChecker() {
        // Info for codes 1 and 3 is preloaded on the "cache" task thread so that it is ready
        // before it is needed on this page.
        detentionChecker = DetentionChecker()
        ServiceManager.getService(ThreadManager::class.java).addTask(Runnable {
            detentionChecker.preloadInfo(1)
            detentionChecker.preloadInfo(3)
        }, "cache")
    }

    /**
     * The dialog's single button cancels it and finishes the activity; the second button is empty
     * with no listener.
     */
    fun showLoadFailedDialog() {
        ButtonDialog.showDialog(
            this,
            "网络出错",
            "加载失败\n请退出当前页面后重新进入",
            "退出",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.cancel()
                    this@VIPCenterActivity.finish()
                }
            },
            "",
            null,
            null
        )
    }

    companion object {
        val className: String = VIPCenterActivity::class.java.simpleName
        /**
         * Static, so every instance shares it and the last initPage to run sets it; only this
         * class can write it, while onPageSelected reads it.
         */
        var vasMode = 1000
            private set
    }
}
