/*
 * Shows one topic's story templates in a two-column grid under a banner header, and sends taps
 * either to preview or download, or back to the calling activity as a result. Templates come from
 * the constructor or setTemplates, and banners from updateBanners, which keeps only entries whose
 * topicId equals this fragment's. The posL array is shared by reference with TemplateAdapter and
 * every TemplateViewHolder: the scroll listener writes the first fully visible position and its
 * neighbour into it, and scheduleAutoPlay then rebinds those items. setUserVisibleHint starts or
 * stops both the grid autoplay and the banner pager.
 */
package com.tencent.gallerymanager.ui.main.moment

import BELNONOR.Banner
import BELNONOR.TopicBanner
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ViewIds
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.jump.router.UniJumper
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity
import com.tencent.gallerymanager.ui.base.BaseFragment2
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity
import com.tencent.gallerymanager.ui.callback.ViewClickCallback
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager
import com.tencent.gallerymanager.ui.main.moment.banner.BannerViewHolder
import com.tencent.gallerymanager.ui.main.moment.banner.TemplateViewHolder
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem
import com.tencent.gallerymanager.ui.main.moment.model.TemplateGroupHolder
import com.tencent.gallerymanager.ui.main.moment.report.StoryReport
import com.tencent.gallerymanager.ui.view.RecyclerViewHeader
import com.tencent.gallerymanager.ui.view.bannerview.BannerPagerAdapter
import com.tencent.gallerymanager.ui.view.bannerview.BannerViewPager
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.util.ToastUtils
import com.tencent.gallerymanager.videoplay.OnlineVideoPlayActivity

/**
 * @Desc : 故事 tab 内容
 */
class MomentTabChildFragment : BaseFragment2, ViewClickCallback,
    BannerViewPager.OnBannerClickListener {

    /**
     * Two grid positions shared by reference with the adapter and every view holder: index 0 is
     * the first completely visible item and index 1 the one after it. It is changed in place, so
     * holders see new values without being rebuilt.
     */
    private val posL = arrayOf(0, 1)
    private var pos = 0
    private var topicId = 0
    /**
     * Last list given to the constructor, setTemplates or saveTemplates. updateBanners
     * dereferences it with !!, so it must be non-null before banners are updated.
     */
    private var templates: ArrayList<TemplateConfigItem>? = null

    private var recyclerView: RecyclerView? = null
    private var bannerPager: BannerViewPager<Banner?, BannerViewHolder>? = null
    private var bannerAdapter: BannerAdapter? = null
    private var banners: ArrayList<Banner>? = null
    /**
     * Stays -1 until updateBanners finds a TopicBanner for this topicId. After that, a later call
     * with an empty list can reuse the cached banners.
     */
    private var matchedTopicId: Int = -1

    private var topicName: String? = ""

    // 1: browse templates here; any other value hands the chosen template back to the calling activity
    private var modeType: Int = 1
    private var adapter: TemplateAdapter? = null
    private var layoutManager: NCGridLayoutManager? = null

    /**
     * A fragment needs a no-argument constructor for the framework to re-create it; fields then
     * keep their defaults until onActivityCreated restores the saved values.
     */
    constructor() : super()

    /**
     * The template list is not written in onSaveInstanceState, so after re-creation templates
     * stays null until setTemplates is called with a list.
     */
    constructor(
        modeType: Int,
        topicName: String?,
        topicId: Int,
        pos: Int,
        dataList: ArrayList<TemplateConfigItem>
    ) : this() {
        this.topicName = topicName
        this.modeType = modeType
        this.pos = pos
        this.topicId = topicId
        this.templates = dataList
    }

    /**
     * After 100 ms on the fragment's handler, it clears the autoplay flag and requests a full
     * rebind, then sets the flag again and marks the posL items changed. Binding runs on the next
     * layout pass, and the holders also receive posL.
     */
    fun scheduleAutoPlay() {
        handler.postDelayed({
            adapter?.apply {
                // Example with posL = [4, 5]: if itemCount is 6, items 4 and 5 are marked changed;
                // if itemCount is 5, only item 4 is. The else branch does not check posL[0]
                // against itemCount.
                if (posL[1] < itemCount && posL[0] < itemCount) {
                    adapter?.setAutoPlay(false)
                    notifyDataSetChanged()
                    adapter?.setAutoPlay(true)
                    notifyItemRangeChanged(posL[0], 2)
                } else {
                    adapter?.setAutoPlay(false)
                    notifyDataSetChanged()
                    adapter?.setAutoPlay(true)
                    notifyItemChanged(posL[0])
                }
            }
        }, 100)
    }

    /**
     * Clears the flag and rebinds every item so each holder is bound with autoPlay false. It runs
     * while the grid is dragged or settling, when the fragment is hidden, and in onDestroyView.
     */
    fun pauseAutoPlay() {
        adapter?.setAutoPlay(false)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Key built by TemplateGroupHolder from this fragment's topicId and topicName.
     */
    fun getTopicKey(): String {
        return TemplateGroupHolder.Companion.makeKey(topicId, topicName)
    }

    /**
     * Looks up the banner at position with no bounds check and passes its jumpUrl to UniJumper.
     * onBannerClick calls this before its own size check, and a null entry throws at the !!.
     */
    fun openBanner(position: Int) {
        bannerAdapter?.apply {
            val banner = getData()[position]
            UniJumper.jumpFromContext(this@MomentTabChildFragment.activity, banner!!.jumpUrl)
        }
    }

    /**
     * 更新 banner
     */
    fun updateBanners(list: ArrayList<TopicBanner>?) {
        // A null or empty list reuses cached banners only if an earlier call matched this topic.
        // onViewCreated calls it with null so a rebuilt view gets its header back.
        if (list.isNullOrEmpty()) {
            if (matchedTopicId == topicId && !banners.isNullOrEmpty()
                && templates!!.size >= 1
                && !banners.isNullOrEmpty() && banners!!.size >= 1
            ) {
                view?.findViewById<RecyclerViewHeader>(ViewIds.recycle_header)
                    ?.visibility = View.VISIBLE
                bannerPager?.setBanners(banners)

            } else {
                view?.findViewById<RecyclerViewHeader>(ViewIds.recycle_header)
                    ?.visibility = View.GONE
            }
        } else {
            // Each TopicBanner with this topicId replaces the cached banners, so the last match
            // wins. If nothing matches, the cache and the header's visibility stay as they were.
            list.forEach {
                if (it.topicId == topicId) {
                    matchedTopicId = topicId
                    banners = it.banners
                    // The header is shown only when there is at least one template and at least
                    // one banner; otherwise it is hidden.
                    if (templates!!.size >= 1
                        && !banners.isNullOrEmpty() && banners!!.size >= 1
                    ) {
                        view?.findViewById<RecyclerViewHeader>(ViewIds.recycle_header)
                            ?.visibility = View.VISIBLE
                        bannerPager?.setBanners(banners)
                    } else {
                        view?.findViewById<RecyclerViewHeader>(ViewIds.recycle_header)
                            ?.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * The default argument is the current templates, which lets onViewCreated reapply the retained
     * list. A null list does nothing. If this runs before onViewCreated, the adapter made here is
     * replaced there, but the list survives in templates.
     */
    fun setTemplates(list: ArrayList<TemplateConfigItem>? = templates) {
        list?.apply {
            saveTemplates(this)
            if (adapter == null) {
                // The lifecycle lambda reads activity!! only when it is called, so calling it
                // while the fragment is detached throws.
                adapter = TemplateAdapter({ activity!!.lifecycle }, this@MomentTabChildFragment, posL, this)
            }
            adapter?.setTemplates(this)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Called each time the fragment becomes visible, so the exposure is reported once per
     * visibility change for this topicId.
     */
    fun reportBannerExposure() {
        StoryReport.reportTemplateOperation(30, 0, topicId, "")
    }

    fun saveTemplates(data: ArrayList<TemplateConfigItem>) {
        this.templates = data
    }

    /**
     * Builds the grid, the header and the banner pager, then refills them from the retained state.
     * The adapter must be in place before setTemplates and updateBanners run at the end.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Two columns per row; this matches the two autoplay positions in posL.
        layoutManager = NCGridLayoutManager(activity, 2)
        adapter = TemplateAdapter({ activity!!.lifecycle }, this@MomentTabChildFragment, posL)
        recyclerView = view.findViewById(R.id.child_recycle_view)
        recyclerView?.apply {
            layoutManager = this@MomentTabChildFragment.layoutManager
            setHasFixedSize(true)
            adapter = this@MomentTabChildFragment.adapter
            // The header is attached after the layout manager and adapter are set on this
            // RecyclerView.
            view.findViewById<RecyclerViewHeader>(ViewIds.recycle_header)?.attachTo(this, 2)
            // Turning off change animations stops the item-changed rebinds from scheduleAutoPlay
            // and pauseAutoPlay from cross-fading.
            if (itemAnimator is SimpleItemAnimator) {
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            }
        }
        // Gets the activity so it can skip binding once the activity is finishing.
        bannerAdapter = BannerAdapter(activity)

        bannerPager = view.findViewById(R.id.banner_pager)
        // The indicator setters and the 3000 ms autoplay interval are applied before create(). The
        // page-change callback is added after create().
        bannerPager?.apply {
            setIndicatorGravity(0)
            setIndicatorRadius(GalleryActionUtils.dpToPxNoActivity(6f))
            setIndicatorStyle(0)
            setIndicatorMode(2)
            setIndicatorSize(
                GalleryActionUtils.dpToPxNoActivity(3f),
                GalleryActionUtils.dpToPxNoActivity(3f)
            )
            setIndicatorColors(
                GalleryActionUtils.getColorCompat(R.color.standard_white),
                GalleryActionUtils.getColorCompat(R.color.privacy_lock_right)
            )
            setOrientation(ViewPager2.ORIENTATION_HORIZONTAL)
            // Banner taps go to onBannerClick, which opens the banner and reports it.
            setOnBannerClickListener(this@MomentTabChildFragment)
            setIndicatorMargin(GalleryActionUtils.dpToPxNoActivity(8f))
            setAutoPlayInterval(3000)
            setAdapter(bannerAdapter)
            create()
            addOnPageChangeCallback(
                BannerPageChangeListener(
                    this
                )
            )
        }

        // Dragging or settling pauses autoplay. On idle, for example, if item 6 is the first fully
        // visible item, posL becomes [6, 7] and autoplay is rescheduled. A first position of -1
        // leaves posL unchanged and autoplay off.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        pauseAutoPlay()
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        pauseAutoPlay()
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // The cast relies on the NCGridLayoutManager set on this RecyclerView
                        // above.
                        val lm = recyclerView.layoutManager as NCGridLayoutManager
                        val firstVisibleItem = lm.findFirstCompletelyVisibleItemPosition()
                        val friendVisibleItem = firstVisibleItem + 1
                        if (firstVisibleItem > -1) {
                            posL[0] = firstVisibleItem
                            posL[1] = friendVisibleItem
                            scheduleAutoPlay()
                        }
                    }
                }
            }
        })

        // Runs after the new adapter exists, so the retained templates fill it.
        // updateBanners(null) restores banners cached by an earlier matching call.
        setTemplates()
        updateBanners(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_moment_tab_child, container, false)
    }

    /**
     * Only topicName, modeType, pos and topicId are saved; templates and banners are not.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("topicName", topicName)
        outState.putInt("modeType", modeType)
        outState.putInt("pos", pos)
        outState.putInt("topicId", topicId)

    }

    /**
     * Rebinds every item after a configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Reads back the four saved values when a state bundle exists. A missing topicName becomes "".
     */
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        bundle?.let {
            topicName = it.getString("topicName", "")
            modeType = it.getInt("modeType")
            pos = it.getInt("pos")
            topicId = it.getInt("topicId")
        }
    }

    companion object {
        val logTag = MomentTabChildFragment::class.simpleName
    }

    override fun getContext(): Context? {
        return super.getContext()
    }

    /**
     * Only the make-video button and the template item are handled. Both first request permission
     * through CommonPermissionActivity with request code 2, and the view and position are captured
     * for the callback. If permission is denied, nothing happens.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (view == null) return
        when (view.id) {
            R.id.btn_make_video, R.id.item_make_moment -> {
                CommonPermissionActivity.requestPermission(
                    activity,
                    2,
                    "\u8bf7\u6388\u4e88\u7167\u7247\u5b58\u50a8\u6743\u9650",
                    "\u6388\u4e88\u540e\u65b9\u53ef\u4f7f\u7528\u6b64\u529f\u80fd",
                    object : CommonPermissionActivity.PermissionCallback {
                        override fun onPermissionResult(requestCode: Int, granted: Boolean) {
                            when {
                                granted -> {
                                    when (view.id) {
                                        R.id.item_make_moment -> {
                                            // Any modeType other than 1 returns the tapped
                                            // template in the result intent under "template" and
                                            // finishes the host activity. An out-of-range position
                                            // gives a null item, so nothing is returned.
                                            if (modeType != 1) {
                                                val intent = Intent()
                                                val item: TemplateConfigItem? =
                                                    adapter!!.getTemplateItem(position)
                                                item?.let {
                                                    intent.putExtra("template", item)
                                                    activity?.setResult(Activity.RESULT_OK, intent)
                                                    activity?.finish()
                                                }
                                            } else {
                                                // The preview opens only when the network is
                                                // connected; otherwise an orange bottom tip is
                                                // shown.
                                                if (NetworkUtils.isNetConnected(view.context)) {
                                                    adapter!!.getTemplateItem(position)?.apply {
                                                        OnlineVideoPlayActivity.launchWithTemplate(
                                                            view.context, this,
                                                            8
                                                        )
                                                        StoryReport.reportTemplateOperation(
                                                            42,
                                                            0,
                                                            this.templateId,
                                                            this.context
                                                        )
                                                    }
                                                } else {
                                                    ToastUtils.showBottomTipByRes(
                                                        R.string.no_network_go_to_check,
                                                        ToastUtils.TipType.TYPE_ORANGE
                                                    )
                                                }
                                                // This is recorded whether or not the preview
                                                // opened.
                                                ReportFacade.addItem(83861)
                                            }
                                        }
                                        R.id.btn_make_video -> {
                                            // Same return-to-caller path as for the item tap when
                                            // modeType is not 1.
                                            if (modeType != 1) {
                                                val intent = Intent()
                                                val item: TemplateConfigItem? =
                                                    adapter!!.getTemplateItem(position)
                                                item?.let {
                                                    intent.putExtra("template", item)
                                                    activity?.setResult(Activity.RESULT_OK, intent)
                                                    activity?.finish()
                                                }
                                            } else {
                                                adapter!!.getTemplateItem(position)?.apply {
                                                    StoryReport.reportTemplateOperation(
                                                        33,
                                                        0,
                                                        this.templateId,
                                                        this.context
                                                    )
                                                    // The unchecked cast requires the host activity to
                                                    // be a non-null BaseFragmentActivity, and it throws
                                                    // otherwise.
                                                    GalleryActionUtils.downloadTemplate(
                                                        activity as BaseFragmentActivity, this,
                                                        8
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        override fun shouldFinish(): Boolean {
                            return false
                        }
                    }
                )
            }
        }
    }

    /**
     * Stops grid autoplay and the banner rotation when the view goes away. The fields still refer
     * to the old views until onViewCreated replaces them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pauseAutoPlay()
        bannerPager?.stop()
    }

    /**
     * Changes only the topic fields. Templates and banners are not reloaded, and the next
     * updateBanners compares against the new topicId.
     */
    fun setTopicInfo(topicName: String?, topicId: Int, pos: Int) {
        this.topicName = topicName
        this.topicId = topicId
        this.pos = pos
    }

    /**
     * May be called before the view exists; adapter and bannerPager are null-checked, so only the
     * report runs then.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            scheduleAutoPlay()
            reportBannerExposure()
            bannerPager?.start()
        } else {
            pauseAutoPlay()
            bannerPager?.stop()
        }
    }

    /**
     * Grid adapter whose bindings depend on the autoplay flag and the shared posL array.
     */
    class TemplateAdapter(
        private val lifeCycle: () -> Lifecycle,
        private val clickListener: ViewClickCallback,
        private val posL: Array<Int>,
        makeTemplates: ArrayList<TemplateConfigItem> = arrayListOf()
    ) : RecyclerView.Adapter<TemplateViewHolder>() {
        /**
         * Read at bind time, so it only affects holders bound after it changes.
         */
        private var autoPlay: Boolean = false
        /**
         * Held by reference. setTemplates swaps the list without notifying, so callers must notify
         * the adapter afterwards.
         */
        private var makeTemplate: ArrayList<TemplateConfigItem> = makeTemplates

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_make_moment, parent, false)
            return TemplateViewHolder(view, this.clickListener, posL)
        }

        fun setTemplates(makeTemplates: ArrayList<TemplateConfigItem>) {
            this.makeTemplate = makeTemplates
        }

        fun setAutoPlay(autoPlay: Boolean) {
            this.autoPlay = autoPlay
        }

        /**
         * Each bind reports the template, so the full rebinds from scheduleAutoPlay and
         * pauseAutoPlay report every bound item again.
         */
        override fun onBindViewHolder(viewHolder: TemplateViewHolder, position: Int) {
            viewHolder.bind(makeTemplate[position], position, autoPlay)
            StoryReport.reportTemplateOperation(
                31,
                0,
                this.makeTemplate[position].templateId,
                this.makeTemplate[position].context
            )
        }

        override fun getItemCount(): Int {
            return makeTemplate.size
        }

        /**
         * Returns null for -1 or any index at or beyond the list size, so the click handlers
         * ignore stale positions.
         */
        fun getTemplateItem(position: Int): TemplateConfigItem? {
            return if (position > -1 && position < makeTemplate.size) {
                makeTemplate[position]
            } else null
        }
    }

    class BannerAdapter(private val activity: Activity?) :
        BannerPagerAdapter<Banner?, BannerViewHolder>() {
        override fun createHolder(itemView: View, viewType: Int): BannerViewHolder {
            return BannerViewHolder(itemView)
        }

        override fun bindHolder(
            holder: BannerViewHolder?,
            banner: Banner?,
            position: Int,
            size: Int
        ) {
            // Skips binding and reporting when the activity is null or finishing or the banner is
            // null, and leaves the holder's previous content.
            if (activity != null && !activity.isFinishing && banner != null) {
                holder?.bind(banner, position, size)
                StoryReport.reportOperation(
                    43, 0, banner.bannerId, ""
                )
            }
        }

        override fun getLayoutRes(position: Int): Int {
            return R.layout.holder_make_moment_banner
        }
    }

    /**
     * onPageScrolled fires repeatedly during a swipe, so one page change can report the same
     * bannerId many times. A null entry at a valid position throws at the !!.
     */
    class BannerPageChangeListener(private val pager: BannerViewPager<Banner?, BannerViewHolder>) :
        ViewPager2.OnPageChangeCallback() {

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            pager.adapter?.data?.apply {
                if (position < size) {
                    val banner = pager.adapter?.data?.get(position)
                    ReportFacade.addIntParamValues(
                        84023,
                        banner!!.bannerId
                    )

                }
            }
        }
    }

    /**
     * openBanner runs before the size check here. The two reports run only when position is inside
     * the adapter data, and a null bannerId throws at the !!.
     */
    override fun onBannerClick(position: Int) {
        openBanner(position)
        bannerPager?.apply {
            adapter?.data?.apply {
                if (position < size) {
                    val bannerId = adapter?.data?.get(position)?.bannerId
                    ReportFacade.addIntParamValues(
                        84024,
                        bannerId!!
                    )
                    StoryReport.reportOperation(44, 0, bannerId, "")
                }
            }
        }
    }

}
