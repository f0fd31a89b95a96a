/*
 * Runs a page that scans app cache items, lets the user pick which ones to delete, deletes them
 * one at a time, and then shows a result screen with optional banner and red pack ads. onCreate
 * builds the header and a collapsing list and fills cacheList and a parallel processors list from
 * the active global cache items. After a delay it starts every CacheCleaner scan, whose listeners
 * post size deltas to the activity handler, where handleMessage2 updates totalSize, row sizes and
 * the header text. Page state lives in the view model LiveData and moves through SCANNING,
 * CHOOSING, DELETING, CLEAN_FINISH and FINISH; observeViewModel maps each state to header text.
 * Row i of cacheList and processors[i] describe the same cache item, and deletion keeps them
 * matched by always working on row 0.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.GoldManager
import app.ads.GoldUtils
import common.foundation.platform.app.base.context.AppContextHolder
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.report.log.ReportKeys
import com.tencent.gallerymanager.report.usage.UsageStore
import com.tencent.gallerymanager.ad.close.AdCloseLimiter
import com.tencent.gallerymanager.ad.loader.AdLoader
import com.tencent.gallerymanager.cloud.FolderManager
import com.tencent.gallerymanager.cloud.ImageManager
import com.tencent.gallerymanager.ai.task.AiTaskManager
import com.tencent.gallerymanager.promo.task.TaskManager
import com.tencent.gallerymanager.cachecleanbinding.CacheCleanBinding
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.main.cleanup.AlbumSlimmingActivity
import com.tencent.gallerymanager.ui.main.cleanup.clear.model.CacheCleanItems
import com.tencent.gallerymanager.ui.main.cleanup.cache.CacheCleaner
import com.tencent.gallerymanager.ui.main.cleanup.ui.cache.CacheCleanAdapter
import com.tencent.gallerymanager.ui.main.cleanup.ui.cache.CacheCleanHolder
import com.tencent.gallerymanager.ui.main.cleanup.ui.cache.CacheCleanItem
import com.tencent.gallerymanager.ui.main.cleanup.ui.cache.CacheCleanViewHolder
import com.tencent.gallerymanager.ui.main.cleanup.ui.cache.CleanAdHolder
import com.tencent.gallerymanager.ui.main.cleanup.ui.cache.CleanLayoutDimens
import com.tencent.gallerymanager.ui.main.cleanup.ui.cache.CleanState
import com.tencent.gallerymanager.ui.main.cleanup.ui.cache.PermissionGuideView
import com.tencent.gallerymanager.ui.main.cleanup.ui.cache.viewmodel.CacheCleanViewModel
import com.tencent.gallerymanager.ui.main.timeline.seniortool.event.IntLongPair
import com.tencent.gallerymanager.ui.view.ElasticInterpolator
import com.tencent.gallerymanager.util.DeviceInfo2
import com.tencent.gallerymanager.util.FileSizeUtil
import com.tencent.gallerymanager.util.ShortcutHelper
import com.tencent.gallerymanager.util.UIUtil
import com.tencent.qqpim.discovery.AdDisplayModel
import org.greenrobot.eventbus.EventBus

/**
 * Album cache cleaning page.
 */
class AlbumCacheCleanActivity : BaseFragmentTintBarActivity(), View.OnClickListener {

    /**
     * Only its resultLiveData is used, as the page state read by the click listener, onClick, back
     * handling and the observer. It is made by calling the factory directly, so each onCreate gets
     * a fresh instance.
     */
    private lateinit var viewModel: CacheCleanViewModel
    /**
     * Data binding for activity_album_cache_clean. It supplies the title layout, the clean button
     * cacheTrueTitle, the container that holds the collapsing layout, and the red pack view.
     */
    private lateinit var binding: CacheCleanBinding

    //扩展delegate类 生成一个 top layout 来做动画
    private lateinit var titleLogic: CleanTitleView

    //见底折叠滑动视图
    private lateinit var collapseScrollLay: CollapseScrollLayout

    //top recycler view
    private lateinit var cacheRecyclerView: RecyclerView

    //top card view
    private lateinit var cacheCardView: CardView

    /**
     * The banner model and its slot are assigned on the handler thread once the feed ad loads.
     * showAd reads them, and the slot is passed back when clicks and closes are reported.
     */
    private var bannerAd: AdDisplayModel? = null
    private var bannerNativeAd: com.tencent.qqpim.discovery.AdSlot? = null
    /**
     * The red pack model and its slot are set directly in the popup ad callback.
     * showRedPackIfEligible reads them one second after CLEAN_FINISH.
     */
    private var redPackAd: AdDisplayModel? = null
    private var redPackNativeAd: com.tencent.qqpim.discovery.AdSlot? = null

    /**
     * Assigned only in showAd, and only when bannerAd is non-null. Reading it on any other path
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var adLogic: CleanAdHolder

    private lateinit var cacheAdapter: CacheCleanAdapter

    /**
     * totalSize is the running byte total. Scan messages add to it, toggling rows in CHOOSING
     * adjusts it, and delete messages subtract from it. cleanedSize is copied from totalSize when
     * the clean button is tapped, so the amount removed can still be shown after the deletes have
     * counted totalSize down.
     */
    private var totalSize = 0L
    private var cleanedSize = 0L

    /**
     * Holds one CacheCleaner per active cache item, in the same order as cacheList at creation.
     * Deletion uses the index into this list while the matching row is always cacheList[0].
     */
    private lateinit var processors: ArrayList<CacheCleaner>

    /**
     * True while the red pack overlay is on screen. The first back press only dismisses it.
     */
    private var redPackShowing = false

    /**
     * Counts scan onFinish steps on the main thread. When it reaches cacheList.size,
     * enterChoosingState runs.
     */
    private var finishedCount = 0

    //fake data flag
    private var needFakeProgress = false

    /**
     * Makes sure the report in animateTitleShrink is added at most once per activity instance,
     * even if that animation starts more than once.
     */
    private var animationStarted = false

    //ad logic
    private val nativeAdManager = AdLoader()

    //页面状态
    private var pageStateHelper = PermissionGuideView()

    /**
     * Reads the "comefrom" and "key_from" extras. A shortcut launch is recognised either by
     * comefrom equal to "30001" or by the key_come_from_shortcut boolean. Only for a shortcut
     * launch does it start the image load, request a folder sync and record usage. Any Throwable
     * is swallowed, so bad extras never stop onCreate.
     */
    private fun handleLaunchIntent() {
        try {
            val comefrom = intent.getStringExtra("comefrom")
            from = intent.getIntExtra("key_from", 0)
            var comeFromShortcut: Boolean
            comeFromShortcut = if (TextUtils.equals(comefrom, "30001")) {
                ReportFacade.addItem(84986)
                true
            } else {
                intent.getBooleanExtra("key_come_from_shortcut", false)
            }

            if (intent != null && comeFromShortcut) {
                ImageManager.getInstance().startLoad()
                FolderManager.getInstance().requestSync()

                ReportFacade.addItem(80079)
                ReportFacade.addItem(80951)
                //记录使用情况
                UsageStore.recordCleanUp()
            }
        } catch (th: Throwable) {
        }
    }

    /**
     * The status bar height, or 0 when tint is off, is added to a 50dp title height and stored in
     * the shared CleanLayoutDimens.titleHeight before CleanTitleView and CollapseScrollLayout are
     * built. The list lives in a rounded CardView that becomes the first content view under the
     * header.
     */
    private fun initViews() {
        var statusHeight = 0
        if (tintManager.isStatusBarTintEnabled()) {
            statusHeight = tintManager.config.statusBarHeight
        }

        //title layout view
        CleanLayoutDimens.titleHeight = UIUtil.dpToPxNoActivity(50f) + statusHeight
        titleLogic = CleanTitleView(binding.titleLayout, this, statusHeight)

        cacheRecyclerView = RecyclerView(this)
        cacheCardView = CardView(this).apply {
            background = ContextCompat.getDrawable(this@AlbumCacheCleanActivity, R.drawable.story_card_background)
            radius = UIUtil.dpToPxNoActivity(4f).toFloat()
            addView(cacheRecyclerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        }

        collapseScrollLay = CollapseScrollLayout(
                this,
                CleanLayoutDimens.easeDp(240),
                UIUtil.dpToPxNoActivity(30f),
                CleanLayoutDimens.titleHeight)
        collapseScrollLay.setHeaderView(titleLogic.getRootView())
        collapseScrollLay.addContentView(cacheCardView, true)

        // Because the collapsing layout sits in cacheCleanContainer, animateTitleShrink, which
        // runs on that container, drives its proxy layout params.
        binding.cacheCleanContainer.addView(collapseScrollLay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Sets the starting geometry: the clean button sits 65 scaled dp below its anchor, the
     * foreground is 265 and the background header is 300. These match the "from" values that
     * animateCleanButtonOut later animates to 20, 205 and 240.
     */
    private fun initHeaderLayout() {
        resetCleanButtonMargin()
        val fgHeight = CleanLayoutDimens.easeFgDp(265)
        val bgHeight = CleanLayoutDimens.easeDp(300)
        val fp = collapseScrollLay.fgTranslucentProxyLayoutLP
        fp.height = fgHeight
        collapseScrollLay.fgTranslucentProxyLayoutLP = fp

        collapseScrollLay.setHeaderViewWithHeight(titleLogic.getRootView(), bgHeight)
    }

    /**
     * Row clicks act by page state. Only CHOOSING toggles selection, and only CLEAN_FINISH
     * navigates; SCANNING, DELETING, FINISH and a null state ignore the tap.
     */
    private fun initRecyclerView() {
        cacheAdapter = CacheCleanAdapter()
        cacheAdapter.setItemClickListener { _, position ->
            //判断当前状态
            val s = viewModel.resultLiveData.value
            when (s) {
                CleanState.SCANNING -> {

                }
                CleanState.CHOOSING -> {
                    //判断当前的状态
                    val item = cacheList[position]
                    item.checked = !cacheList[position].checked
                    if (item.checked) {
                        totalSize += item.size
                    } else {
                        totalSize -= item.size
                    }

                    updateSizeText()

                    //改变item的状态
                    cacheAdapter.notifyItemChanged(position)
                }
                CleanState.DELETING -> {

                }
                // In this state the list holds only the single type-2 row added by resetCacheList.
                // Tapping it opens AlbumSlimmingActivity and closes this page.
                CleanState.CLEAN_FINISH -> {
                    //跳转到新cache界面
                    AlbumSlimmingActivity.start(this@AlbumCacheCleanActivity)
                    finish()
                }
                else -> {
                    // FINISH, or no state yet: nothing to do.
                }
            }
        }

        // With no item animator, the frequent notifyItemChanged calls from size messages redraw
        // rows without change animations. clipChildren false lets row content draw outside its
        // bounds.
        cacheRecyclerView.adapter = cacheAdapter
        cacheRecyclerView.layoutManager = LinearLayoutManager(this)
        cacheRecyclerView.setHasFixedSize(true)
        cacheRecyclerView.itemAnimator = null
        cacheRecyclerView.clipChildren = false
    }

    /**
     * A back press while the red pack is showing only stops its animations and clears the flag.
     * Otherwise the page exits through handleBackExit.
     */
    override fun onBackPressed() {
        if (redPackShowing) {
            binding.lottieRedPack.stopAnimations()
            redPackShowing = false
            return
        }
        handleBackExit()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_clean_back_btn -> {
                handleBackExit()
            }
            // The state is set to DELETING and totalSize is copied into cleanedSize before any
            // delete delta arrives; then deletion starts at processor 0. Storing the current time
            // suppresses fake progress for the next hour, as checked in initCacheList. Zeroing the
            // stored fake size makes the next fake run draw a new random amount.
            R.id.tv_clean_btn -> {
                viewModel.resultLiveData.value = CleanState.DELETING
                cleanedSize = totalSize

                binding.cacheTrueTitle.isEnabled = false
                binding.cacheTrueTitle.text = getString(R.string.doing_clean)
                cleanItem(0)

                //cache last clean time
                PrefStore.getInstance().putLong("cache_clean_last_time", System.currentTimeMillis())
                PrefStore.getInstance().putLong("cache_clean_fake_data", 0L)

                ReportFacade.addItem(82641)

                //任务模块
                TaskManager.getInstance().recordClick(1000)
                if (from == 117) {
                    AiTaskManager.getInstance().reportStart()
                }
            }
        }
    }

    /**
     * The order matters. The layout heights go into CleanLayoutDimens before any view uses them.
     * handleLaunchIntent sets from. The binding exists before initViews. initRecyclerView creates
     * cacheAdapter before initCacheList calls setItems. The observer is registered before SCANNING
     * is set, so the tip text updates. The scan start is posted 500 ms later on the handler that
     * onDestroy clears.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        CleanLayoutDimens.tempHeight = CleanLayoutDimens.topHeight(this)
        CleanLayoutDimens.tempDefaultHeight = CleanLayoutDimens.bottomHeight(this)

        handleLaunchIntent()

        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        viewModel = factory.create(CacheCleanViewModel::class.java)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_album_cache_clean)
        setStatusBarTransparent(null)

        initViews()
        initHeaderLayout()
        initRecyclerView()
        initCacheList()

        observeViewModel()
        viewModel.resultLiveData.value = CleanState.SCANNING
        titleLogic.setScanning(true)

        //延迟开始创建任务
        handler.postDelayed({
            startProcessors()
        }, 500L)

        ReportFacade.addItem(82635)
        ReportFacade.addItem(82663)
        //entry source report
        if (intent!= null && intent.action!=null) {
            if (intent.action == Intent.ACTION_MAIN) {
                ReportFacade.addItem(82636)
            } else {
                ReportFacade.addItem(82637)
            }
        } else {
            ReportFacade.addItem(82637)
        }

        // The "A_A_P_S" preference, true by default, gates both ad requests. showRedPackIfEligible
        // checks it again before showing anything.
        if (PrefStore.getInstance().getBoolean("A_A_P_S", true)) {
            requestBigAds()
            requestRedAds()
        }

        //create shortcut
        createShortcut()
        //金币模块，点击清理
        GoldManager.getInstance().accomplishTask(100005)
        TaskManager.getInstance().recordShow(1000)
    }

    /**
     * Drops every callback and message still queued on the handler at this point, including the
     * delayed scan start, size updates and the delayed result steps.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    //model =================================
    private lateinit var cacheList: ArrayList<CacheCleanItem>

    /**
     * Inactive global items are skipped, and index counts only the items that are added, so icon
     * loading, cacheList rows and processors share positions. A null or empty global list leaves
     * both lists empty, and startProcessors then goes straight to CHOOSING.
     */
    private fun initCacheList() {
        //从全局cache列表中获取
        val list = CacheCleanItems.getItems()
        cacheList = ArrayList()
        processors = ArrayList()
        if (list != null && list.isNotEmpty()) {
            var index = 0
            for (item in list) {
                if (!item.isActive()) continue
                val newCacheItem = CacheCleanItem()

                newCacheItem.appInfo = item
                newCacheItem.loadIcon(this, handler, index)
                newCacheItem.type = 1
                cacheList.add(newCacheItem)

                //and add core task to it
                val task = CacheCleaner(item)
                processors.add(task)
                index++
            }
        }
        cacheAdapter.setItems(cacheList)

        val lastTime = PrefStore.getInstance().readLong("cache_clean_last_time", 0L)
        // Fake progress is enabled when no clean has been recorded or the last one is more than
        // 3,600,000 ms (one hour) old.
        if (lastTime == 0L || (System.currentTimeMillis() - lastTime > 60*60*1000)) {
            //判断上次清理时间，超过一小时，才开始
            needFakeProgress = true
        }
    }

    //model_ad =================================
    private fun showAd() {
        //将页面trace添加到滚动布局上
        pageStateHelper.createView(this)
        // The permission guide view is appended under the card, followed by the banner when one
        // has loaded. This runs from animateTitleShrink, so a banner that loads after that
        // animation starts is never added.
        collapseScrollLay.addContentView(pageStateHelper.view, true)
        pageStateHelper.refresh()

        //show big ad
        if (bannerAd != null) {
            adLogic = CleanAdHolder(this)
            // A click reports through the ad loader with the stored slot. It also adds one of two
            // reports chosen by the banner styleId; other style ids add none.
            adLogic.container.setOnClickListener {
                nativeAdManager.reportClick(bannerNativeAd, bannerAd)
                if (bannerAd?.styleId == 250) {
                    ReportFacade.addItem(82994)
                } else if (bannerAd?.styleId == 251) {
                    ReportFacade.addItem(82996)
                }
            }
            adLogic.bind(bannerAd)
            collapseScrollLay.addContentView(adLogic.container, true)
        }
    }

    //widget =================================
    private fun updateSizeText() {
        // formatSizeParts returns the number at index 0 and the unit at index 1, and the header
        // shows them in separate text views.
        val fileUnit = FileSizeUtil.formatSizeParts(totalSize)
        titleLogic.getSizeText().text = fileUnit[0]
        titleLogic.getUnitText().text = fileUnit[1]
    }

    /**
     * Deletion always works on adapter position 0. Only after the slide-out finishes does it grow
     * the header, drop row 0 and continue with the next processor index. If position 0 has no
     * CacheCleanHolder, nothing after the slide-out runs. For example, with three rows, removing
     * row 0 after processor 0 makes the row for processor 1 the new row 0.
     */
    private fun animateRemoveFirstItem(nextIndex: Int) {
        val vh = cacheRecyclerView.findViewHolderForAdapterPosition(0)
        if (vh is CacheCleanHolder) {
            vh.slideOut(Runnable {
                animateHeaderHeight(nextIndex)
                cacheList.removeAt(0)
                cacheAdapter.notifyItemRemoved(0)
                cleanItem(nextIndex + 1)
            })
        }
    }

    /**
     * Setting FINISH makes the observer show cleanedSize and the finish tips. The champion
     * animation is hidden, then the title shrinks and the background header expands together.
     */
    private fun showCleanFinishState() {
        viewModel.resultLiveData.value = CleanState.FINISH

        val ivAnim = titleLogic.getChampionAnimation()
        ivAnim.visibility = View.GONE

        animateTitleShrink()
        animateBgHeaderExpand()

        //report
        ReportFacade.addItem(82643)
        ReportFacade.addItem(82642)
    }

    /**
     * Setting CLEAN_FINISH schedules the red pack and hides the extra, tip and unit texts through
     * the observer. The card is hidden and the list becomes one type-2 row. totalSize is restored
     * from cleanedSize because the deletes counted it down. After 800 ms the size text slides to
     * 200 scaled dp while the status layout dips to 0.1 alpha and back. The success text follows,
     * and FINISH comes one second after that.
     */
    private fun showCleanSuccess() {
        viewModel.resultLiveData.value = CleanState.CLEAN_FINISH

        //清理完动画从这里开始
        cacheCardView.visibility = View.GONE
        //重置列表
        resetCacheList()
        totalSize = cleanedSize
        val fileUnit = FileSizeUtil.formatSizeParts(totalSize)
        val cleanTemplate = UIUtil.getString(R.string.already_clean_size_cache)
        val cleanText = String.format(cleanTemplate, fileUnit[0] + fileUnit[1])

        // The layout params and the starting margin are captured when showCleanSuccess runs, not
        // when the animation starts 800 ms later.
        val statusAnim = object: Animation(){
            private val lp = titleLogic.getSizeText().layoutParams as RelativeLayout.LayoutParams
            private val fromMarginTop = lp.topMargin
            private val toMarginTop = CleanLayoutDimens.easeDp(200)
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // The margin is interpolated linearly on the decelerated time. For example, from
                // 100 to 200 at an interpolated time of 0.5 gives 150.
                lp.topMargin = (fromMarginTop + interpolatedTime * (toMarginTop-fromMarginTop)).toInt()
                titleLogic.getSizeText().layoutParams = lp
            }
        }

        statusAnim.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationStart(animation: Animation) {

            }

            // The success text, the cleaned-size tip and the champion animation appear only when
            // the slide ends. The FINISH state is posted one second later.
            override fun onAnimationEnd(animation: Animation) {
                titleLogic.getSizeText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50f)
                titleLogic.getSizeText().text = getText(R.string.clean_success)
                titleLogic.getTipText().text = cleanText
                titleLogic.getUnitText().text = ""
                titleLogic.getExtraText().text = ""

                val ivAnim = titleLogic.getChampionAnimation()
                ivAnim.visibility = View.VISIBLE

                val p = ivAnim.layoutParams as RelativeLayout.LayoutParams
                p.topMargin = CleanLayoutDimens.easeDp(80)
                titleLogic.getChampionAnimation().requestLayout()
                titleLogic.getChampionAnimation().playAnimation()

                handler.postDelayed({
                    showCleanFinishState()
                }, 1000L)
            }
        })

        statusAnim.duration = 500L
        statusAnim.interpolator = DecelerateInterpolator()

        //创建下面的alpha动画
        val alpha = ObjectAnimator.ofFloat(titleLogic.getStatusLayout(), "alpha", 1.0f, 0.1f, 1.0f)
        alpha.duration = 500L
        alpha.interpolator = DecelerateInterpolator()

        handler.postDelayed({
            titleLogic.getRootView().startAnimation(statusAnim)
            alpha.start()
        }, 800L)
    }

    /**
     * 优化项提示
     */
    private fun showLightCleanResult() {
        // Runs when choosing ends with totalSize at or below zero. Setting FINISH first lets the
        // observer write its cleanedSize texts, and the lines after it then replace the size text
        // with the light clean message. The button stays hidden and the list is reset to the
        // single type-2 row.
        binding.cacheTrueTitle.visibility = View.GONE
        viewModel.resultLiveData.value = CleanState.FINISH

        resetCacheList()

        titleLogic.getSizeText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50f)
        titleLogic.getSizeText().text = getString(R.string.light_clean_like_new)
        animateTitleShrink()

        //report
        ReportFacade.addItem(82664)
        ReportFacade.addItem(82639)
    }

    /**
     * Puts the clean button back to its hidden offset of 65 scaled dp below its anchor, the same
     * value animateCleanButtonOut starts from.
     */
    private fun resetCleanButtonMargin() {
        val params = binding.cacheTrueTitle.layoutParams as RelativeLayout.LayoutParams
        params.bottomMargin = -CleanLayoutDimens.easeDp(65)
    }

    /**
     * Replaces every row with a single type-2 row. notifyDataSetChanged is used because the row
     * count changes.
     */
    private fun resetCacheList() {
        resetCleanButtonMargin()

        titleLogic.setLevel(1)
        cacheList.clear()
        val item = CacheCleanItem()
        item.type = 2
        cacheList.add(item)
        cacheAdapter.notifyDataSetChanged()
    }

    /**
     * Runs once, either when every scan has finished or at once when there are no processors. The
     * fake sizes are sent as handler messages before the button animation starts. Those messages
     * are therefore applied well before that animation ends 500 ms later, which is when totalSize
     * <= 0 decides on the light result.
     */
    private fun enterChoosingState() {
        //distribute fake progress
        distributeFakeSizes()

        //流程结束
        viewModel.resultLiveData.value = CleanState.CHOOSING
        //**要删除的按钮执行动画
        animateCleanButtonOut()
        //去掉扫描中的抖动
        titleLogic.setLevel(0)
        titleLogic.setScanning(false)

        //report
        if (PrefStore.getInstance().getBoolean("C_C_F", true)) {
            val sb = StringBuilder()
            sb.append(DeviceInfo2.getModel()).append("@@")
            for (p in processors) {
                sb.append(p.getSummary()).append("@@")
            }
            ReportFacade.addParamValues(80154, ReportKeys.buildVersionedKey(33, 0, sb.toString()))
            PrefStore.getInstance().putBooleanValue("C_C_F", false)
        }

        ReportFacade.addItem(82640)
    }

    /**
     * Over 500 ms, the foreground height moves from CleanLayoutDimens.tempHeight to 205 scaled dp,
     * and the size text margin moves from 200 to 88 scaled dp. The card becomes visible and the ad
     * views are added when the animation starts.
     */
    private fun animateTitleShrink() {
        val titleMoveAnimation = object: Animation(){
            private val fp = collapseScrollLay.fgTranslucentProxyLayoutLP
            private val fpDiff = CleanLayoutDimens.tempHeight - CleanLayoutDimens.easeFgDp(205)

            private val lp = titleLogic.getSizeText().layoutParams as RelativeLayout.LayoutParams
            private val fromMarginTop = CleanLayoutDimens.easeDp(200)
            private val toMarginTop = CleanLayoutDimens.easeDp(88)
            private val diff = fromMarginTop - toMarginTop
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // For example, with tempHeight 1000 and easeFgDp(205) equal to 400, fpDiff is 600,
                // so at an interpolated time of 0.5 the height is 700.
                fp.height = (CleanLayoutDimens.tempHeight - fpDiff * interpolatedTime).toInt()
                collapseScrollLay.fgTranslucentProxyLayoutLP = fp

                lp.topMargin = (fromMarginTop - interpolatedTime * diff).toInt()
                titleLogic.getStatusLayout().requestLayout()
            }
        }

        titleMoveAnimation.interpolator = DecelerateInterpolator()
        titleMoveAnimation.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationStart(animation: Animation) {
                if (!animationStarted) {
                    animationStarted = true
                    //rate show
                    ReportFacade.addItem(84848)
                }
                cacheCardView.visibility = View.VISIBLE
                showAd()
            }

            override fun onAnimationEnd(animation: Animation) {

            }
        })
        titleMoveAnimation.duration = 500L
        binding.cacheCleanContainer.startAnimation(titleMoveAnimation)
    }

    /**
     * Moves the button bottom margin from -65 to 20 scaled dp, the foreground from 265 to 205 and
     * the background from 300 to 240, all with an elastic interpolator. When it ends with
     * totalSize <= 0 the light result is shown; otherwise the page stays in CHOOSING with the
     * button visible.
     */
    private fun animateCleanButtonOut() {
        val buttonAnimation = object :Animation() {
            private val fromMarginBottom = -CleanLayoutDimens.easeDp(65)
            private val toMarginBottom = CleanLayoutDimens.easeDp(20)
            private val calcMarginBottom = toMarginBottom - fromMarginBottom

            private val fromFgDp = CleanLayoutDimens.easeFgDp(265)
            private val toFgDp = CleanLayoutDimens.easeFgDp(205)
            private val calcFgDp = toFgDp - fromFgDp

            private val fromBgDp = CleanLayoutDimens.easeDp(300)
            private val toBgDp = CleanLayoutDimens.easeDp(240)
            private val calcBgDp = toBgDp - fromBgDp

            private val btnParams = binding.cacheTrueTitle.layoutParams as RelativeLayout.LayoutParams

            private val fgParams = collapseScrollLay.fgTranslucentProxyLayoutLP

            private val bgParams = collapseScrollLay.bgHeaderProxyLayoutLP

            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                btnParams.bottomMargin = (fromMarginBottom + interpolatedTime * calcMarginBottom).toInt()
                binding.cacheTrueTitle.requestLayout()

                fgParams.height = (fromFgDp + interpolatedTime * calcFgDp).toInt()
                collapseScrollLay.fgTranslucentProxyLayoutLP = fgParams

                bgParams.height = (fromBgDp + interpolatedTime * calcBgDp).toInt()
                collapseScrollLay.bgHeaderProxyLayoutLP = bgParams
            }
        }


        buttonAnimation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                if (totalSize <= 0) {
                    showLightCleanResult()
                }
            }
        })

        buttonAnimation.duration = 500L
        buttonAnimation.interpolator = ElasticInterpolator()
        binding.cacheTrueTitle.startAnimation(buttonAnimation)
    }

    /**
     * The starting height is read when the animation object is created. Each frame moves the
     * background header from that height toward 240 scaled dp.
     */
    private fun animateBgHeaderExpand() {
        val bgHeaderAnimation = object: Animation() {

            private val bgParams = collapseScrollLay.bgHeaderProxyLayoutLP

            private val fromBgDp = bgParams.height
            private val toBgDp = CleanLayoutDimens.easeDp(240)
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                //展开bg
                bgParams.height = (fromBgDp + interpolatedTime * (toBgDp - fromBgDp)).toInt()
                collapseScrollLay.bgHeaderProxyLayoutLP = bgParams
            }
        }

        bgHeaderAnimation.duration = 500L
        bgHeaderAnimation.interpolator = DecelerateInterpolator()
        collapseScrollLay.startAnimation(bgHeaderAnimation)
    }

    /**
     * Each removed row grows the foreground and background by 60 scaled dp over 100 ms, clamped at
     * tempHeight. When nextIndex is the last processor, the background target becomes tempHeight
     * itself over 300 ms, which clamps to full height. Example: tempHeight 900 and background 400
     * give 460 for a normal row, and min(400 + 900, 900) = 900 for the last one. The background is
     * applied through setHeaderViewWithHeight.
     */
    private fun animateHeaderHeight(nextIndex: Int) {
        //header具有弹簧高度功能
        val fgParams = collapseScrollLay.fgTranslucentProxyLayoutLP
        val bgParams = collapseScrollLay.bgHeaderProxyLayoutLP

        var fgTarget = CleanLayoutDimens.easeDp(60)
        var bgTarget = CleanLayoutDimens.easeDp(60)
        var duration = 100L
        if (nextIndex == processors.size - 1) {
            bgTarget = CleanLayoutDimens.tempHeight
            duration = 300L
        }

        val startFg = fgParams.height

        val targetFg = minOf(fgTarget + startFg, CleanLayoutDimens.tempHeight)
        val lastFgValue = targetFg - startFg

        val startBg = bgParams.height
        val targetBg = minOf(bgTarget + startBg, CleanLayoutDimens.tempHeight)
        val lastBgValue = targetBg - startBg
        val headerAnimation = object:Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                fgParams.height = (startFg + interpolatedTime * lastFgValue).toInt()
                collapseScrollLay.fgTranslucentProxyLayoutLP = fgParams

                bgParams.height = (startBg + interpolatedTime * lastBgValue).toInt()
                collapseScrollLay.setHeaderViewWithHeight(titleLogic.getRootView(), bgParams.height)
            }
        }
        headerAnimation.duration = duration
        headerAnimation.interpolator = LinearInterpolator()
        collapseScrollLay.startAnimation(headerAnimation)
    }

    //logic =================================
    private fun startProcessors() {
        // All scans are started together, each with an initial delay of 2. Each listener keeps its
        // own counters and the row id captured from this iteration. With no processors the page
        // moves to CHOOSING directly.
        for ((currentIndex, processor) in processors.withIndex()) {
            //creat task with listener
            //set scan delay
            processor.setScanDelay(2L)
            val id = currentIndex
            processor.startScan(object: CacheCleaner.ScanListener{
                private var startTime = 0L
                private var tickerCount = 0
                private var batchCount = 0
                private var tmpSize = 0L
                private var exceed1000 = false
                private var exceed2000 = false

                // The leftover batch is sent before the finish step is posted. Both go to the same
                // handler queue, so the final size always lands before the finish check.
                override fun onFinish() {
                    if (batchCount != 0) {
                        handler.sendMessage(handler.obtainMessage(2, id, 0, tmpSize))
                        batchCount = 0
                        tmpSize = 0L
                    }

                    //完成项停止item drawable动画
                    handler.post {
                        // When fake progress is on, rows keep loading here. distributeFakeSizes
                        // later clears loading and checks every row at once.
                        if (!needFakeProgress) {
                            cacheList[id].loading = false
                            //默认全部选中
                            cacheList[id].checked = true
                            cacheAdapter.notifyItemChanged(id)
                        }
                        // cacheList.size equals processors.size during scanning, so this matches
                        // only after every processor has finished.
                        finishedCount++
                        if (finishedCount == cacheList.size) {
                            enterChoosingState()
                        }
                    }
                }

                // The scan delay is changed at most once at each of the 1000 ms and 2000 ms marks
                // after onStart. The first 50 deltas are posted one by one; after that they are
                // summed and sent once 51 have gathered. For example, ticks 51 through 101 go out
                // as a single message at tick 101.
                override fun onSize(delta: Long) {
                    tickerCount++
                    if (!exceed2000 && System.currentTimeMillis() - startTime > 2000) {
                        exceed2000 = true
                        processor.setScanDelay(0L)
                    } else if (!exceed1000 && System.currentTimeMillis() - startTime > 1000 ) {
                        exceed1000 = true
                        processor.setScanDelay(1L)
                    }

                    //delta相加
                    if (tickerCount > 50) {
                        batchCount++
                        tmpSize += delta
                        if (batchCount > 50) {
                            handler.sendMessage(handler.obtainMessage(2, id, 0, tmpSize))
                            batchCount = 0
                            tmpSize = 0L
                        }
                    } else {
                        handler.sendMessage(handler.obtainMessage(2, id, 0, delta))
                    }
                }

                // The row update goes through runOnUiThread because the adapter and views must be
                // touched on the main thread.
                override fun onStart() {
                    startTime = System.currentTimeMillis()
                    runOnUiThread {
                        cacheList[id].loading = true
                        cacheAdapter.notifyItemChanged(id)
                    }
                }

            })
        }
        if (processors.isEmpty()) {
            enterChoosingState()
        }

        //last step
        ReportFacade.addItem(82638)
    }

    /**
     * index selects the processor, while the row always sits at cacheList[0], because finished
     * rows are removed from the front. When the list is empty, the remaining totalSize is saved
     * and posted on the EventBus as IntLongPair(2, totalSize) before the success screen. An
     * unchecked front row is removed without deleting anything, and the chain moves on to the next
     * index.
     */
    private fun cleanItem(index: Int) {
        //clean
        if (cacheList.isEmpty()) {
            saveCacheSize(totalSize)

            EventBus.getDefault().post(IntLongPair(2, totalSize))
            showCleanSuccess()
        } else {
            if (!cacheList[0].checked) {
                //直接删除，不进行删除判断
                handler.post {
                    animateRemoveFirstItem(index)
                }
            } else {
                // An index past the last processor stops the chain without showing the success
                // screen.
                if (index >= processors.size) {
                    return
                }

                val processor = processors[index]
                //scan delay
                processor.setScanDelay(2L)
                processor.startDelete(ProcessorListener(processor, index))
            }
        }
    }

    /**
     * 每次只处理第一个
     */
    private inner class ProcessorListener(private val processor: CacheCleaner, private val index: Int) : CacheCleaner.DeleteListener {
        /**
         * Listens to one processor's delete. Its size messages use what 1 with arg1 0, because the
         * row being deleted is always row 0. It batches deltas the same way the scan listener
         * does, and speeds the delete delay up at the 1000 ms and 1500 ms marks.
         */
        private var tickerCount = 0
        private var batchCount = 0
        private var tmpSize = 0L
        private var exceed1000 = false
        private var exceed1500 = false
        private var startTime = 0L
        /**
         * The leftover batch is queued before the removal is posted. If the order were reversed,
         * the last delta for position 0 would be applied to the next row.
         */
        override fun onFinish() {
            if (batchCount != 0) {
                handler.sendMessageDelayed(handler.obtainMessage(1, 0, 0, tmpSize), 0)
                batchCount = 0
                tmpSize = 0L
            }

            handler.post {
                animateRemoveFirstItem(index)
            }
        }

        override fun onSize(delta: Long) {
            if (!exceed1500 && System.currentTimeMillis() - startTime > 1500) {
                exceed1500 = true
                processor.setDeleteDelay(0L)
            } else if (!exceed1000 && System.currentTimeMillis() - startTime > 1000) {
                exceed1000 = true
                processor.setDeleteDelay(1L)
            }

            if (tickerCount > 50) {
                batchCount++
                tmpSize += delta
                if (batchCount > 50) {
                    handler.sendMessageDelayed(handler.obtainMessage(1, 0, 0, tmpSize), 0)
                    batchCount = 0
                    tmpSize = 0L
                }
            } else {
                handler.sendMessageDelayed(handler.obtainMessage(1, 0, 0, delta), 0)
            }
        }

        /**
         * Marks row 0 as loading on the main thread and records the start time for the speed-up
         * checks.
         */
        override fun onStart() {
            startTime = System.currentTimeMillis()
            runOnUiThread {
                cacheList[0].loading = true
                cacheAdapter.notifyItemChanged(0)
            }
        }
    }

    /**
     * The page always finishes. Only in FINISH is the exit report added and the shared set of
     * reported types sent, joined with a leading "|" each; for example {3, 7} gives "|3|7". The
     * set is cleared after sending, so the next page starts empty.
     */
    private fun handleBackExit() {
        finish()
        if (viewModel.resultLiveData.value == CleanState.FINISH) {
            ReportFacade.addItem(82645)
            //list report
            val set = CacheCleanViewHolder.reportedTypes
            var sb = ""
            for (s in set) {
                sb += "|$s"
            }

            if (sb.isNotEmpty()) {
                ReportFacade.addParamValues(83238, sb)
                set.clear()
            }
        }
    }

    /**
     * what 2 adds a scanned size to row arg1, what 1 subtracts a deleted size, and what 3 only
     * redraws row arg1. Messages for positions past the current list are dropped, for example a
     * late scan size after the list has been reset to one row.
     */
    override fun handleMessage2(msg: Message) {
        when (msg.what) {
            2 -> {
                val size = (msg.obj as Long)
                val position = msg.arg1
                if (position >= cacheList.size) {
                    return
                }

                totalSize += size

                val s = "mTotalSize=$totalSize id=$position"

                // The total is saved and posted as IntLongPair(1, totalSize) only on messages for
                // the last row, so it is refreshed each time that row reports.
                if (position == cacheList.size - 1) {
                    //保存扫描结果
                    saveCacheSize(totalSize)
                    EventBus.getDefault().post(IntLongPair(1, totalSize))
                }

                val item = cacheList[position]
                item.size += size
                cacheAdapter.notifyItemChanged(position)
                updateSizeText()
            }
            1 -> {
                val delta = (msg.obj as Long)
                val position = msg.arg1
                if (position >= cacheList.size) {
                    return
                }

                totalSize -= delta
                val s = "mTotalSize=$totalSize"

                val item = cacheList[position]
                item.size -= delta
                // Delete messages always refer to row 0, so that is the row redrawn.
                cacheAdapter.notifyItemChanged(0)
                // totalSize can fall below zero when deletes report more than the scan found. The
                // text then keeps its last value, and saveCacheSize clamps the stored value to 0.
                if (totalSize >= 0) {
                    updateSizeText()
                }
            }
            3 -> {
                val position = msg.arg1
                cacheAdapter.notifyItemChanged(position)
            }
        }
    }

    //===============================

    private fun createShortcut() {
        //create shortcut after first real clean
        val flag = PrefStore.getInstance().getBoolean("C_S_C_C", false)
        // The "C_S_C_C" preference allows only one attempt. The flag is set only when no shortcut
        // with this label already exists; when one exists it returns early and the flag stays
        // unset.
        if (flag) return

        val state = ShortcutHelper.checkShortcutState(AppContextHolder.appContext,
                getString(R.string.clean_cache_one_click))
        if (state == ShortcutHelper.ShortcutState.EXIST) {
            return
        }
        PrefStore.getInstance().putBooleanValue("C_S_C_C", true)

        ShortcutHelper().createShortcut(AppContextHolder.appContext, getString(R.string.clean_cache_one_click),
                R.mipmap.icon_clean_launcher_shortcut, "albumcacheclean")
        ReportFacade.addItem(83481)
    }

    /**
     * Both launchers swallow any exception from startActivity, so a failed launch does nothing.
     */
    companion object {
        private val TAG = AlbumCacheCleanActivity::class.java.simpleName

        /**
         * Adds no key_from, so handleLaunchIntent reads 0.
         */
        @JvmStatic
        fun launchPage(context: Context) {
            val intent = Intent(context, AlbumCacheCleanActivity::class.java)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {

            }
        }

        /**
         * The key_from value is read back in handleLaunchIntent into from, which onClick compares
         * with 117.
         */
        @JvmStatic
        fun launchPageFrom(context: Context, from: Int) {
            val intent = Intent(context, AlbumCacheCleanActivity::class.java)
            intent.putExtra("key_from", from)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The guide view is refreshed on every resume as well as when showAd adds it.
        pageStateHelper.refresh()
    }

    //fake progress ==============

    /**
     * 给项目分配假数据
     */
    private fun distributeFakeSizes() {
        // Runs only when fake progress is enabled, and adds sizes only when the real total is
        // under 20 MiB (20,971,520 bytes). The pending amount is kept in preferences until a clean
        // tap resets it, so repeated visits reuse it. When none is stored, a value between 5 and
        // 60 MiB inclusive is drawn.
        if (!needFakeProgress) return
        if (totalSize < 20*1024*1024L) {
            //扫描5~60m数据
            //sp记录已经分配的数据量，保证平滑处理
            var totalPendingSize = PrefStore.getInstance().readLong("cache_clean_fake_data", 0L)
            if (totalPendingSize <= 0L) {
                totalPendingSize = ((5 * 1024 * 1024L)..(60 * 1024 * 1024L)).random()
                PrefStore.getInstance().putLong("cache_clean_fake_data", totalPendingSize)
            }

            //满index分配
            for ((index, p) in processors.withIndex()) {
                //两个不同index的size是游离的
                var size = if (index == processors.size - 1) {
                    totalPendingSize
                } else {
                    (0 until totalPendingSize).random().also {
                        totalPendingSize -= it
                    }
                }

                p.setPendingSize(size)
                handler.sendMessage(handler.obtainMessage(2, index, 0, size))
            }
        }

        // Whether or not sizes were added, every row stops loading and becomes checked here. This
        // covers the rows that onFinish left loading under fake progress.
        for (item in cacheList) {
            item.loading = false
            item.checked = true
        }
        cacheAdapter.notifyDataSetChanged()
    }

    //===============================
    /**
     * 大图 post 方式
     */
    private fun requestBigAds() {
        //请求广告
        if (AdCloseLimiter.INSTANCE.isClickLimited("clean_big")) {
            return
        }
        // Nothing is requested when the close limiter flags "clean_big". A true result from
        // loadFeedAd adds the request report. On success, only the first model in the list keyed
        // 92001005 is kept. It is assigned on the handler, and only while the activity is alive.
        if (nativeAdManager.loadFeedAd(object: AdLoader.AdLoadCallback{
            override fun onLoaded(nativeAdList: com.tencent.qqpim.discovery.AdSlot, array: SparseArray<MutableList<AdDisplayModel>>?) {
                ReportFacade.addIntParamValues(83200, 92001005)

                val message = "requestBigAds success ${array?.size()}"
                if (array != null && array.size() > 0) {
                    val unitList = array[92001005]
                    if (unitList != null && unitList.isNotEmpty()) {
                        //just use the first one
                        val c = unitList[0]
                        handler.post {
                            if (!isActivityAlive) {
                                return@post
                            }
                            bannerAd = c

                            nativeAdManager.reportClose(nativeAdList, bannerAd)

                            //report
                            if (bannerAd?.styleId == 250) {
                                ReportFacade.addItem(82993)
                            } else if (bannerAd?.styleId == 251) {
                                ReportFacade.addItem(82995)
                            }
                            bannerNativeAd = nativeAdList
                        }
                    }
                }
            }

            override fun onFailed(code: Int) {
                ReportFacade.addParamValues(83199, "92001005;$code")
            }
        })) {
            ReportFacade.addIntParamValues(83198, 92001005)
        }
    }

    /**
     * Nothing is requested when the close limiter flags "clean_redpack", which the red pack's
     * negative button records. Only the first model keyed 92001011 is kept; failures are ignored.
     */
    private fun requestRedAds() {
        if (AdCloseLimiter.INSTANCE.isClickLimited("clean_redpack")) {
            return
        }
        nativeAdManager.loadPopupAd(object: AdLoader.AdLoadCallback {
            override fun onLoaded(nativeAdList: com.tencent.qqpim.discovery.AdSlot, array: SparseArray<MutableList<AdDisplayModel>>?) {
                val message = "requestRedAds success ${array?.size()}"
                if (array != null && array.size() > 0) {
                    val unitList = array[92001011]
                    if (unitList != null && unitList.isNotEmpty()) {
                        //just use the first one
                        redPackAd = unitList[0]
                        redPackNativeAd = nativeAdList
                    }
                }
            }

            override fun onFailed(code: Int) {

            }
        })
    }

    /**
     * Negative totals are stored as 0.
     */
    private fun saveCacheSize(size: Long) {
        val message = "current cache size=$size"
        val temp = if (size < 0) 0L else size
        PrefStore.getInstance().putLongValue("spkey_qqwtt", temp)
    }

    /**
     * Shows the red pack only when ads are allowed, the activity is alive and no red pack is
     * already showing. period, default 3, is compared with diff from GoldUtils.daysBetween. A
     * period of 0 disables the red pack, and a diff of 0 blocks it. Otherwise it shows on the
     * first time (lastTime 0) or once diff reaches period; for example, with period 3, a diff of 2
     * blocks it and 3 shows it. A loaded redPackAd is also needed.
     */
    private fun showRedPackIfEligible() {
        if (PrefStore.getInstance().getBoolean("A_A_P_S", true) && isActivityAlive && !redPackShowing) {
            val period = PrefStore.getInstance().getInt("C_R_P_T_L", 3)
            val lastTime = PrefStore.getInstance().readLong("C_R_P_T_L_T", 0)
            val diff = GoldUtils.daysBetween(System.currentTimeMillis(), lastTime)
            val message = "last time=$lastTime | limit=$period | diff=$diff | model=${redPackAd!=null}"

            if (period == 0 || diff == 0) {
                return
            }

            if (lastTime == 0L || diff >= period) {
                if (redPackAd != null) {
                    // The time is stored before the view appears, so the interval applies from
                    // this showing even if the user leaves without tapping.
                    PrefStore.getInstance().putLong("C_R_P_T_L_T", System.currentTimeMillis())
                    val rpView = binding.lottieRedPack
                    rpView.visibility = View.VISIBLE
                    val defaultTitle = PrefStore.getInstance().getString("C_R_P_T", "恭喜你，通过清理获得一个红包")
                    val title = redPackAd?.title
                    rpView.loadIcon(redPackAd?.iconUrl)
                    rpView.setTexts(title, defaultTitle)
                    rpView.setOnPositiveClickListener(View.OnClickListener {
                        nativeAdManager.reportClick(redPackNativeAd, redPackAd)
                        rpView.stopAnimations()
                        ReportFacade.addItem(83234)
                        redPackShowing = false
                    })
                    // The negative button records the close in AdCloseLimiter, which can stop
                    // later red pack requests.
                    rpView.setOnNegativeClickListener(View.OnClickListener {
                        rpView.stopAnimations()
                        AdCloseLimiter.INSTANCE.recordClick("clean_redpack")
                        nativeAdManager.reportShow(redPackNativeAd, redPackAd)
                        ReportFacade.addItem(83235)
                        redPackShowing = false
                    })
                    rpView.startAnimation()
                    nativeAdManager.reportClose(redPackNativeAd, redPackAd)
                    redPackShowing = true
                    ReportFacade.addItem(83233)
                }
            }
        }
    }

    //view monitor=======================================
    private fun observeViewModel() {
        // Null values are skipped. Each state writes its header texts. FINISH shows cleanedSize,
        // which is 0 on the light result path, where showLightCleanResult then overwrites the size
        // text. CLEAN_FINISH schedules the red pack check one second later and hides the extra,
        // tip and unit texts.
        viewModel.resultLiveData.observe(this, Observer {
            when(it ?: return@Observer) {
                CleanState.SCANNING -> {
                    titleLogic.getTipText().text = getText(R.string.album_cache_scanning)
                }
                CleanState.CHOOSING -> {
                    titleLogic.getTipText().text = getString(R.string.album_cache_scan_finish)
                }
                CleanState.DELETING -> {
                    titleLogic.getTipText().text = getString(R.string.album_cache_deleting)
                }
                CleanState.FINISH -> {
                    titleLogic.getExtraText().text = getText(R.string.can_clean)
                    titleLogic.getTipText().text = getString(R.string.album_cache_clean_finish)
                    val fileUnit = FileSizeUtil.formatSizeParts(cleanedSize)
                    titleLogic.getSizeText().text = fileUnit[0]
                    titleLogic.getUnitText().text = fileUnit[1]
                }
                CleanState.CLEAN_FINISH -> {
                    //show ad
                    handler.postDelayed( {
                        showRedPackIfEligible()
                    }, 1000L)

                    //先hide
                    titleLogic.getExtraText().visibility = View.GONE
                    titleLogic.getTipText().visibility = View.GONE
                    titleLogic.getUnitText().visibility = View.GONE
                }
            }
        })
    }
}
