/*
 * Shows template categories as tabs in a ViewPager, and the nested TabPagerAdapter turns each tab
 * key from TemplateGroupHolder into a MomentTabChildFragment. Loading runs on an IO coroutine tied
 * to the view lifecycle. It then switches to the main thread to fill the adapter and pick one of
 * four view states: loading, no data, content or no network. isDataLoaded stops repeat loads and
 * is cleared when the view is destroyed or a CodeEvent with code 2 or 3 arrives over EventBus.
 * Playback in the shared MediaPlayerPool follows paging: paused while scrolling or resetting,
 * restarted when idle or reloading.
 */
package com.tencent.gallerymanager.ui.main.moment

import BELNONOR.TopicBanner
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.coroutineScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.poormanvideoplayer.pool.MediaPlayerPool
import com.tencent.gallerymanager.ui.base.BaseFragment
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity
import com.tencent.gallerymanager.ui.components.viewpagerindicator.TabPageIndicator
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem
import com.tencent.gallerymanager.ui.main.moment.model.TemplateGroupHolder
import com.tencent.gallerymanager.ui.main.moment.f0.TemplateSquareManager
import com.tencent.gallerymanager.ui.main.moment.f0.c.CodeEvent
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.LogUtil
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.util.ToastUtils
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MomentTabFragment : BaseFragment(), View.OnClickListener {
    /**
     * Each access looks the view up again through requireView(), so these properties throw if read
     * while the fragment has no view.
     */
    private val empty_layout: View get() = requireView().findViewById(R.id.empty_layout)
    private val loading_tv: View get() = requireView().findViewById(R.id.loading_tv)
    private val empty_main_text: TextView get() = requireView().findViewById(R.id.empty_main_text)
    /**
     * Reports item 84411, then reloads; reloadData does nothing until initViews has created the
     * pager.
     */
    override fun markContentLoaded() {
        super.markContentLoaded()
        ReportFacade.addItem(84411)
        reloadData()
    }

    /**
     * Stops every pooled player and hides any guide popup, so no video or guide stays active after
     * the reset.
     */
    override fun resetPendingLoad() {
        super.resetPendingLoad()
        MediaPlayerPool.getDefault().pauseAll()
        guidePopup?.dismissGuide()
    }

    companion object {
        val TAG = MomentTabFragment::class.simpleName
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_make_moment
    }

    override fun onInitArguments(argument: Bundle?) {
    }

    /**
     * Null until initViews runs; reloadData treats a non-null pager as the sign that views are
     * ready.
     */
    private var viewPager: ViewPager? = null
    /**
     * Assigned in initViews; updateViewState and showGuide read it, so neither may run before
     * initViews.
     */
    lateinit var indicator: TabPageIndicator

    lateinit var pagerAdapter: TabPagerAdapter

    /**
     * Created on the first loadBanners call and reused afterwards, so its callback is registered
     * once per fragment instance.
     */
    private var bannerLoader: MomentBannerCache? = null

    // 数据相关
    var momentModel: TemplateGroupHolder? = null
        private set
    /**
     * Set true only after a non-empty set of tabs has been applied. loadData returns early while
     * it is true, so a reload first needs it cleared, as onDestroyView and CodeEvent 2 or 3 do.
     */
    var isDataLoaded = false
    private var guidePopup: MomentTabGuidePopupWindow? = null

    /**
     * Read from the KEY_MODE argument in onCreate and defaults to 1. Mode 1 enables banners and
     * the guide popup; any other mode starts loading as soon as the view is created.
     */
    var mode = 1
        private set

    /**
     * Returns early when there is no fragment manager or root, which leaves pagerAdapter and
     * indicator uninitialised. The adapter uses childFragmentManager, so this fragment owns the
     * tab fragments.
     */
    override fun initViews(root: View?) {
        if (fragmentManager == null || root == null) {
            return
        }
        pagerAdapter = TabPagerAdapter(mode, childFragmentManager)
        viewPager = root.findViewById<ViewPager>(R.id.make_moment_view_pager)
        // Keeps one page on each side of the current one alive, so at most three child pages are
        // attached at once.
        viewPager?.offscreenPageLimit = 1
        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Videos play only while paging is idle; any drag or settle pauses every player in
                // the pool.
                if (ViewPager.SCROLL_STATE_IDLE == state) {
                    MediaPlayerPool.getDefault().startAll()
                } else {
                    MediaPlayerPool.getDefault().pauseAll()
                }
                LogUtil.d(TAG, "onPageScrollStateChanged state = $state")
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                LogUtil.d(TAG, "onPageScrolled position = $position, positionOffsetPixels = $positionOffsetPixels")
            }

            override fun onPageSelected(position: Int) {
                LogUtil.d(TabPagerAdapter.TAG, "onPageSelected position=" + position)
            }

        })
        indicator = root.findViewById(R.id.tab_indicator)
        // Binds the tab strip to the pager, so tab titles come from the adapter's getPageTitle.
        indicator.setViewPager(viewPager)

        // A tap on the empty or no-network layout is handled as a retry in onClick.
        empty_layout.setOnClickListener(this)
    }

    /**
     * Shows the guide only in mode 1, on API 18 or newer, and after data has loaded. The popup is
     * created on the first qualifying call and reused for later ones.
     */
    fun showGuide() {
        if (mode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isDataLoaded) {
            if (guidePopup == null)
                guidePopup = MomentTabGuidePopupWindow(activity as BaseFragmentActivity)

            guidePopup?.scheduleShowGuide(this, indicator)
        }
    }

    /**
     * Banners can arrive two ways: through the cache callback, or from getBanners when the cache
     * already holds some, which are applied at once. Both paths end in applyBanners.
     */
    private fun loadBanners() {
        bannerLoader ?: let {
            bannerLoader = MomentBannerCache(activity!!, callback = {
                applyBanners(it)
            })
        }

        bannerLoader!!.getBanners()?.let {
            applyBanners(it)
        }
    }

    /**
     * Pushes the list to every child already recorded, then stores it on the adapter, so children
     * instantiated later receive it in instantiateItem.
     */
    private fun applyBanners(banners: java.util.ArrayList<TopicBanner>) {
        pagerAdapter.fragments.forEach {
            it.value?.updateBanners(banners)
        }
        pagerAdapter.setBanners(banners)
    }

    /**
     * Does nothing until initViews has set viewPager. Otherwise it loads (loadData itself returns
     * early if data is already loaded), tries to show the guide and restarts playback.
     */
    private fun reloadData() {
        if (null != viewPager) {
            loadData()
            showGuide()
            MediaPlayerPool.getDefault().startAll()
        }
    }

    // 0:加载中, 1:无数据, 2:显示内容, 3:无网络
    private fun updateViewState(state: Int) {
        // loadData posts here after background work, so updates are dropped once the activity is
        // gone or finishing.
        if (activity == null || activity!!.isFinishing) {
            return
        }

        // States 1 and 3 use the same layout and differ only in the message text; a value outside
        // 0 to 3 changes nothing.
        when (state) {
            0 -> {
                empty_layout.visibility = View.GONE
                viewPager?.visibility = View.GONE
                indicator.visibility = View.GONE
                loading_tv.visibility = View.VISIBLE
            }
            1 -> {
                empty_layout.visibility = View.VISIBLE
                viewPager?.visibility = View.GONE
                indicator.visibility = View.GONE
                loading_tv.visibility = View.INVISIBLE
                empty_main_text.text = GalleryActionUtils.getStringRes(R.string.str_no_data_v2)
            }
            2 -> {
                empty_layout.visibility = View.GONE
                viewPager?.visibility = View.VISIBLE
                indicator.visibility = View.VISIBLE
                loading_tv.visibility = View.INVISIBLE
            }
            3 -> {
                empty_layout.visibility = View.VISIBLE
                viewPager?.visibility = View.GONE
                indicator.visibility = View.GONE
                loading_tv.visibility = View.INVISIBLE
                empty_main_text.text = GalleryActionUtils.getStringRes(R.string.str_no_network_v2)
            }
        }
    }

    /**
     * Launches on the view lifecycle's scope, so it does nothing when there is no view, and the
     * job is cancelled when the view is destroyed. The network check and refreshMakeMoments run on
     * Dispatchers.IO; all view changes run on Dispatchers.Main.
     */
    fun loadData() {
        (viewLifecycleOwnerLiveData.value ?: return).lifecycle.coroutineScope.launch(Dispatchers.IO) {
            LogUtil.d(TAG, "loadData loaded = $isDataLoaded")
            if (isDataLoaded) {
                return@launch
            }

            if (!NetworkUtils.isNetConnected(activity)) {
                withContext(Dispatchers.Main) {
                    updateViewState(3)
                }
                return@launch
            }
            LogUtil.d(TAG, "loadData begin = ")
            // Returns without changing the view state if momentModel was never set in
            // onViewCreated or if refreshMakeMoments returns null.
            val moment = momentModel ?: return@launch
            val now = System.currentTimeMillis()
            LogUtil.d(TAG, "loadData getMakeMoments start id = " + Thread.currentThread().id)
            val localArray = moment.refreshMakeMoments() ?: return@launch
            // Tab order follows the map's insertion order; for example, keys inserted as a, b, c
            // become tabs 0, 1, 2.
            val keys = ArrayList<String>(localArray.keys)

            withContext(Dispatchers.Main) {
                // Keys and data must be set before resetTabs, because resetTabs recomputes the
                // count from the new keys and drops the recorded children. notifyDataSetChanged
                // then rebuilds the pages from the new map.
                if (keys.size > 0) {
                    pagerAdapter.setTabKeys(keys)
                    pagerAdapter.setDataMap(localArray)
                    pagerAdapter.resetTabs()
                    pagerAdapter.notifyDataSetChanged()
                    if (mode == 1) {
                        loadBanners()
                    }
                    indicator.notifyDataSetChanged()
                    updateViewState(2)
                    isDataLoaded = true
                } else {
                    // With no tabs: show loading if the square manager is already fetching; if
                    // online, start a fetch and show loading; otherwise show the no-data state
                    // rather than the no-network one.
                    if (TemplateSquareManager.isLoading()) {
                        updateViewState(0)
                    } else {
                        if (NetworkUtils.isNetConnected(activity)) {
                            TemplateSquareManager.getInstance().loadData()
                            updateViewState(0)
                        } else {
                            updateViewState(1)
                        }
                    }
                }
            }
            LogUtil.d(TAG, "loadData getMakeMoments end time = " + (System.currentTimeMillis() - now))
        }
    }


    /**
     * Retries from the empty layout. It starts a fetch and shows loading but does not call
     * loadData itself; when offline it only shows a toast.
     */
    override fun onClick(v: View?) {
        if (v != null && v == empty_layout) {
            // 刷新数据
            if (NetworkUtils.isNetConnected(activity)) {
                TemplateSquareManager.getInstance().loadData()
                updateViewState(0)
            } else {
                ToastUtils.showTopTipByRes(R.string.str_wall_paper_online_no_network, ToastUtils.TipType.TYPE_ORANGE)
            }
        }
    }

    /**
     * Registers here and unregisters in onDestroy, so events arrive for the whole fragment
     * lifetime, including while there is no view. The isRegistered checks prevent a second
     * registration.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mode = arguments!!.getInt("KEY_MODE")
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Clearing isDataLoaded lets the next view load its tabs again; the pool is released before
     * the superclass tears down the view.
     */
    override fun onDestroyView() {
        isDataLoaded = false
        MediaPlayerPool.getDefault().release()
        super.onDestroyView()
    }

    /**
     * Ignored until content is marked loaded. Codes 2 and 3 clear isDataLoaded and load again;
     * code 4 shows the no-network state only if no tabs have been shown yet. All other codes are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CodeEvent) {

        if (!isContentLoaded()) {
            return
        }
        when (event.code) {
            2, 3 -> {
                isDataLoaded = false
                loadData()
            }
            4 -> {
                if (!isDataLoaded) {
                    updateViewState(3)
                }
            }
        }
    }

    /**
     * Guide playback is paused only on API 18 or newer, matching the API level that showGuide
     * requires.
     */
    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            guidePopup?.pausePlayback()

        }
    }

    /**
     * Resumes guide playback, then calls reloadData on every return to this screen; loadData stops
     * early if data is already loaded.
     */
    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            guidePopup?.resetPlayback()
        }
        reloadData()
    }

    /**
     * momentModel must be set before loadData runs, or the load returns early. In modes other than
     * 1, loading starts here; in mode 1 it waits for markContentLoaded or onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (momentModel == null) {
            momentModel = TemplateGroupHolder.Companion.getInstance()
        }

        if (mode != 1) {
            loadData()
        }
    }


    override fun onItemClick(itemView: View?, position: Int) {
    }

    override fun onItemLongClick(itemView: View?, position: Int) {
    }

    /**
     * Maps each tab position to a category key in tabKeys, and each key to its template list in
     * dataMap. fragments records, by position, the children built in getItem so the host can push
     * banners to them.
     */
    class TabPagerAdapter constructor(private val mode: Int,
                                      fm: FragmentManager,
                                      tabs: ArrayList<String> = ArrayList<String>(),
                                      dataMap: LinkedHashMap<String, ArrayList<TemplateConfigItem>> = LinkedHashMap()) : FragmentPagerAdapter(fm) {


        companion object {
            val TAG = TabPagerAdapter::class.simpleName
        }

        /**
         * Filled only by getItem, which FragmentPagerAdapter calls only when it finds no existing
         * fragment for a position; resetTabs clears it.
         */
        val fragments = HashMap<Int, MomentTabChildFragment>()
        /**
         * count is kept apart from tabKeys and changes only in resetTabs, so calling setTabKeys
         * alone does not change getCount.
         */
        private var tabKeys: ArrayList<String> = tabs
        // 标题tab数量
        private var count = tabKeys.size// 获取tab数量

        private var dataMap: LinkedHashMap<String, ArrayList<TemplateConfigItem>> = dataMap
        private var banners: ArrayList<TopicBanner>? = null

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            LogUtil.d(TAG, "destroyItem position=" + position)
            super.destroyItem(container, position, `object`)
        }

        // 按当前 tab 数量重新计数，并清空已缓存的子页面
        fun resetTabs() {
            count = tabKeys.size
            LogUtil.d(TAG, "XC600 fragments size:${fragments.size}")
            fragments.clear()
        }

        fun setDataMap(dataMap: LinkedHashMap<String, ArrayList<TemplateConfigItem>>) {
            this.dataMap = dataMap
        }

        fun setBanners(list: java.util.ArrayList<TopicBanner>?) {
            banners = list
        }

        override fun getCount(): Int {
            return count
        }

        /**
         * Builds a new child from the key at this position and that key's template list, records
         * it in fragments, and returns the recorded entry.
         */
        override fun getItem(position: Int): Fragment {
            LogUtil.d(TAG, "getItem position=" + position)
            val galleryLabel = tabKeys[position]
            val templateId = TemplateGroupHolder.Companion.getCategoryIdFromKey(galleryLabel)
            val topicName = TemplateGroupHolder.nameOfKey(galleryLabel)
            val fragment = dataMap[galleryLabel]?.let {
                MomentTabChildFragment(
                        mode,
                        topicName,
                        templateId,
                        position,
                        it
                )
            }
            fragment?.let {
                fragments.put(position, fragment)
            }
            return fragments.get(position)!!
        }

        /**
         * The bounds check uses tabKeys.size, which can differ from count between setTabKeys and
         * resetTabs. Positions out of range fall back to the superclass title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return if (position < tabKeys.size && position > -1) {
                // 获取广场上的分类名称 位置判定和getcount 保持一致
                TemplateGroupHolder.nameOfKey(tabKeys.get(position))
            } else {
                super.getPageTitle(position)
            }

        }

        fun setTabKeys(topicKeys: ArrayList<String>) {
            tabKeys = topicKeys
        }

        /**
         * The superclass may hand back a fragment found from an earlier data set. Whenever the
         * current key has data, the key's name, id, position, templates and banners are applied
         * again, which also gives banners to children created before setBanners.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            LogUtil.d(TAG, "instantiateItem position=" + position)
            val fragment = super.instantiateItem(container, position) as MomentTabChildFragment
            LogUtil.d(TAG, "instantiateItem position=$position key=${fragment.getTopicKey()} tabsKey=${tabKeys[position]}")

            if (position < tabKeys.size) {
                dataMap?.let { dataMap ->
                    dataMap[tabKeys[position]]?.let { bean ->
                        LogUtil.d(TAG, "instantiateItem ####input data#### =$position fragmentTabName=${fragment.getTopicKey()}")
                        val galleryLabel = tabKeys[position]
                        val templateId = TemplateGroupHolder.Companion.getCategoryIdFromKey(galleryLabel)
                        fragment.setTopicInfo(TemplateGroupHolder.nameOfKey(galleryLabel), templateId, position)
                        fragment.setTemplates(bean)
                        fragment.updateBanners(banners)
                    }

                }
            }

            return fragment
        }

        /**
         * Returning POSITION_NONE for every page makes notifyDataSetChanged treat all current
         * pages as removed, so the ViewPager instantiates them again against the new keys.
         */
        override fun getItemPosition(`object`: Any): Int {

            return PagerAdapter.POSITION_NONE
        }
    }
}
