/*
 * Shows a two-column grid of AI art templates, with a horizontal row of category tags above it
 * that filters the grid. On each resume, loadTemplates fetches templates and categories off the
 * main thread, sorts them by level, and swaps them into both adapters on the main thread. Index 0
 * of the grid is always a creation-entry item. To keep positions aligned, `templates` and
 * `filteredTemplates` carry an empty ArtTemplateInfo at index 0. Tapping a template first calls
 * verifyPermission, then either opens the detail screen or starts the soft-update flow through
 * SoftUpdateListener.
 */
package com.tencent.gallerymanager.ai

import TMGR_DRAW.ArtTemplateInfo
import TMGR_DRAW.CategoryInfo
import TMGR_DRAW.PermissionVerifyReq
import TMGR_DRAW.PermissionVerifyResp
import TMGR_DRAW.QueryArtTemplateListReq
import TMGR_DRAW.QueryArtTemplateListResp
import TMGR_DRAW.QueryUserDhListReq
import TMGR_DRAW.QueryUserDhListResp
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ai.info.AiIntroduceActivity
import com.tencent.gallerymanager.ai.info.AiPhotoDetailActivity
import com.tencent.gallerymanager.ai.info.DetailType
import com.tencent.gallerymanager.ai.select.RetInfoChecker
import com.tencent.gallerymanager.business.update.UpdateManager
import com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateGalroDor
import com.tencent.gallerymanager.config.cloud.business.softupdate.check.SoftUpdateCheckListener
import com.tencent.gallerymanager.event.CheckUpdateEvent
import com.tencent.gallerymanager.event.SoftUpdateEvent
import com.tencent.gallerymanager.network.jce.request.JceRequestSender
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.service.UpdateServiceManager
import com.tencent.gallerymanager.ui.base.BaseFragment
import com.tencent.gallerymanager.ui.main.account.user.AccountInfo
import com.tencent.gallerymanager.net.device.DeviceInfoUtil
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.util.ResourceUtils
import com.tencent.gallerymanager.util.ToastUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AiPhotoMainFragment : BaseFragment() {
  private lateinit var templateList: RecyclerView
  private lateinit var tagList: RecyclerView
  private lateinit var noNetWork: Group
  private lateinit var statusImageView: ImageView
  private lateinit var statusTextView: TextView
  private lateinit var statusSubTextView: TextView
  private lateinit var rvArrow: RelativeLayout
  private lateinit var rvArrowUp: RelativeLayout
  private lateinit var maskView: View
  /**
   * Both adapters are created with the fragment and reused across view recreation; only their item
   * lists are replaced.
   */
  private val templateAdapter = TemplateAdapter()
  private val tagAdapter = TagAdapter()
  /**
   * Server templates with an empty placeholder prepended at index 0, so that indexes match the
   * adapter's entry slot.
   */
  private val templates = mutableListOf<ArtTemplateInfo>()
  /**
   * Templates matching the selected tag; the click handler looks up items by adapter position in
   * this list.
   */
  private var filteredTemplates = mutableListOf<ArtTemplateInfo>()
  /**
   * Guards loadTemplates against overlapping requests; it is cleared on the main thread once a
   * response is handled.
   */
  private var loading: Boolean = false
  private var selectedTag: TagAdapter.TagItem? = null

  /**
   * Makes no change to the UI; it only reports whether the user owns any digital humans.
   */
  private fun loadUserDigitalHumans() {
    lifecycleScope.launch(Dispatchers.IO) {
      val rsp =
          JceRequestSender.sendRequest(
              3254, QueryUserDhListReq(DeviceInfoUtil.getMobileInfo()), QueryUserDhListResp())
              as? QueryUserDhListResp
      val digitalHumanList = rsp?.digital_humans.orEmpty()
      withContext(Dispatchers.Main) {
        val accountInfo = AccountInfo.getSingleInstance()
        // The report fields are tab index; 1 if logged in, else 2; 1 if the list is empty, else 2;
        // 1 if isVip(2), else 2. Example: a logged-in non-VIP user with no digital humans on tab 2
        // gives "2;1;1;2".
        ReportFacade.report(
            85320,
            "${getTabIndex()};${if (accountInfo.isLogin()) 1 else 2};${if (digitalHumanList.isEmpty()) 1 else 2};${if (!AccountInfo.getSingleInstance().isVip(2)) 2 else 1}")

      }
    }

  }

  /**
   * The loading dialog stays up until SoftUpdateListener.onCheckResult dismisses it.
   */
  private fun promptUpgrade() {
        ToastUtil.show("当前版本不支持，需升级才能使用", 1)
        showLoading("加载新版本....")
        UpdateServiceManager.getInstance().setSoftUpdateListener(SoftUpdateListener())
        UpdateServiceManager.getInstance().checkSoftUpdate()
  }

  /**
   * Inner class so the callback can reach the fragment's lifecycleScope and loading dialog.
   */
  inner class SoftUpdateListener : SoftUpdateCheckListener {

    override fun onCheckResult(i: Int, cmd: SoftUpdateGalroDor?) {
      // The dismissal and listener clearing are posted to the main thread. The event posting below
      // runs at once on the callback's thread.
      lifecycleScope.launch(Dispatchers.Main) {
        dismissLoading()
        UpdateServiceManager.getInstance().setSoftUpdateListener(null)
      }
      // Result 1000 posts SoftUpdateEvent 0. Results 1001 and 1002 store the command, run the
      // update and post SoftUpdateEvent 2. Any other code posts nothing.
      when (i) {
        1000 -> {
          EventBus.getDefault().post(SoftUpdateEvent(0, cmd))
        }
        1001, 1002 -> {
          UpdateManager.getInstance().setUpdateCmd(cmd)
          UpdateManager.getInstance().handleUpdate()
          EventBus.getDefault().post(SoftUpdateEvent(2, cmd))
        }
      }
    }

  }



  /**
   * i is a position in tagAdapter.items. Position 0 with tag id 1 keeps every template, including
   * the placeholder at index 0.
   */
  private fun selectTag(i: Int) {
    if (tagAdapter.items.isEmpty()) return

    selectedTag = tagAdapter.items[i]

    // For other tags, a template is kept only if its tag_ids list is non-empty and contains the
    // tag id.
    val temp = templates.filter {
      (selectedTag!!.id == 1 && i == 0) || it.tag_ids.let { t ->
        !t.isNullOrEmpty() && t.contains(selectedTag!!.id)
      }
    }.toMutableList()

    filteredTemplates = temp.toMutableList()
    var templateItems = filteredTemplates.map {
      TemplateAdapter.TemplateItem(
        it.show_urls?.firstOrNull() ?: "",
        it.art_template_name,
        it.is_free == 1 && it.free_end_ts > System.currentTimeMillis() / 1000
      )
    }.toMutableList()

    // At tag position 0, the first grid cell is overwritten with the creation-entry icon, matching
    // the placeholder slot.
    if (i == 0 && templateItems.isNotEmpty()) {
      // 创作入口 icon 固定设置为第一个
      templateItems[0] = TemplateAdapter.TemplateItem(
        "https://webcdn.m.qq.com/spcmgr/download/upload_1709803045921.png",
        "",
        true
      )
    }


    // Exactly one tag is marked selected, and the whole list is redrawn.
    tagAdapter.items.forEachIndexed { index, tagItem -> tagItem.setSelected(index == i) }
    tagAdapter.notifyDataSetChanged()

    templateAdapter.items.clear()
    templateAdapter.items.addAll(templateItems)
    templateAdapter.notifyDataSetChanged()

    updateTagLayout(i)
  }

  /**
   * Collapses the tags back to one horizontal row and scrolls to postion when it is non-null. The
   * layout manager swap is posted so it runs after the pending layout pass.
   */
  private fun updateTagLayout(postion: Int?) {
    tagList.post {
      tagList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
      // The 100 px right padding in the row layout keeps the last tag clear of the arrow button.
      tagList.setPadding(0, 0, 100, 0)
      postion?.let { tagList.scrollToPosition(it) }
    }
    rvArrow.visibility = View.VISIBLE
    rvArrowUp.visibility = View.GONE
    maskView.visibility = View.GONE
  }

  private fun loadTemplates() {
    if (loading) return
    loading = true
    // While nothing has loaded yet, the status group (the booting message set in onViewCreated)
    // stays visible.
    if (templates.isEmpty()) {
      noNetWork.visibility = View.VISIBLE
    }
    lifecycleScope.launch(Dispatchers.IO) {
      val rsp =
          JceRequestSender.sendRequest(3255,QueryArtTemplateListReq(DeviceInfoUtil.getMobileInfo()), QueryArtTemplateListResp())
          as? QueryArtTemplateListResp

      // Templates are ordered by level, highest first.
      val templateList = rsp?.art_template_list.orEmpty().sortedWith(ArtTemplateLevelComparator())
      var templateItems =
          templateList.map {
            TemplateAdapter.TemplateItem(
                it.show_urls?.firstOrNull() ?: "",
                it.art_template_name,
                it.is_free == 1 && it.free_end_ts> System.currentTimeMillis() / 1000)
          }

      // Categories are ordered the same way, and a tag survives only if at least one fetched
      // template lists its id.
      val categoryList = rsp?.category_list.orEmpty().sortedWith(CategoryLevelComparator())
      // 只保留有模板的分类
      var tagItems = categoryList.mapIndexed { index, categoryInfo ->
          TagAdapter.TagItem(
              categoryInfo.name, categoryInfo.id, categoryInfo.level, index == 0)
        }.filter {
        var contain = false
        templateList.forEach{t->
          if (t.tag_ids.contains(it.id)){
            contain = true
          }
        }
        contain
      }

      withContext(Dispatchers.Main) {
        // 数据未变化时不刷新
        if ( selectedTag!=null && sameTemplates(templateList, templates.drop(1))) {
          loading = false
          return@withContext
        }
        // The entry item is added only when templates exist, so an empty response leaves the grid
        // empty.
        if (!templateItems.isEmpty()) {
          templateItems = templateItems.toMutableList().apply {
            add(
              0, TemplateAdapter.TemplateItem("https://webcdn.m.qq.com/spcmgr/download/upload_1709803045921.png", "", true)
            )
          }
        }
        // 首位占位对应创作入口
        templates.clear()
        templates.addAll(templateList)
        templates.add(0, ArtTemplateInfo())
        filteredTemplates.clear()
        filteredTemplates.addAll(templateList)
        filteredTemplates.add(0, ArtTemplateInfo())
        tagAdapter.items.clear()
        tagAdapter.items.addAll(tagItems)
        tagAdapter.notifyDataSetChanged()

        templateAdapter.items.clear()
        templateAdapter.items.addAll(templateItems)
        templateAdapter.notifyDataSetChanged()
        // A full reload resets the selection to the first remaining tag; no tags means null.
        selectedTag = if (tagItems.size > 0) tagItems.get(0) else null
        loading = false

        // The status group is shown again only when the network is unavailable, even if data did
        // load.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
          statusImageView.setImageResource(R.mipmap.ic_no_network_v2)
          statusTextView.text = ResourceUtils.getString(R.string.str_no_network_v2)
          statusSubTextView.visibility = View.VISIBLE
          noNetWork.visibility = View.VISIBLE
        } else {
          statusSubTextView.visibility = View.GONE
          noNetWork.visibility = View.GONE
        }
      }

    }

  }

  /**
   * Two lists are equal when every template matches by id, name, image URLs, current free state
   * and tag ids, in the same order. The free state is evaluated against now, so a free window that
   * has expired since the last load counts as a change.
   */
  private fun sameTemplates(a: List<ArtTemplateInfo>, b: List<ArtTemplateInfo>): Boolean {
    val now = System.currentTimeMillis() / 1000
    fun key(t: ArtTemplateInfo) = listOf(
        t.art_template_id, t.art_template_name, t.show_urls,
        t.is_free == 1 && t.free_end_ts > now, t.tag_ids)
    return a.map { key(it) } == b.map { key(it) }
  }

  /**
   * The callback always runs on the main thread after the loading dialog is dismissed. A null
   * response is replaced by an empty PermissionVerifyResp, so callers receive a non-null object
   * and must check ret_info themselves.
   */
  fun verifyPermission(call: (PermissionVerifyResp) -> Unit) {
    showLoading("加载中...")
    lifecycleScope.launch(Dispatchers.IO) {
      val rsp =
        JceRequestSender.sendRequest(3262, PermissionVerifyReq(DeviceInfoUtil.getMobileInfo()), PermissionVerifyResp()) as? PermissionVerifyResp
      withContext(Dispatchers.Main) {
        dismissLoading()
        if (rsp == null || rsp.ret_info == null || !RetInfoChecker.isSuccess(rsp.ret_info!!)) {
          call(rsp ?: PermissionVerifyResp())
        } else {
          call(rsp)
        }


      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_ai_template, container, false)
  }

  /**
   * Undoes the EventBus registration done in onViewCreated, so that events are not delivered to a
   * fragment without a view.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
  }

  /**
   * Delivered on the main thread because it shows a dialog.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: CheckUpdateEvent) {
    UpdateManager.getInstance().showUpdateDialog(activity)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The fragment instance, with its template lists and adapters, survives configuration changes;
    // only the views are rebuilt.
    this.retainInstance = true

    templateList = view.findViewById<RecyclerView>(R.id.rv_template)
    tagList = view.findViewById<RecyclerView>(R.id.rv_tag_list)
    noNetWork = view.findViewById<Group>(R.id.group_not_network)
    statusImageView = view.findViewById<ImageView>(R.id.iv_empty)
    statusTextView = view.findViewById<TextView>(R.id.empty_main_text)
    statusSubTextView = view.findViewById<TextView>(R.id.empty_sub_text)
    rvArrow = view.findViewById<RelativeLayout>(R.id.rvArrow)
    rvArrowUp = view.findViewById<RelativeLayout>(R.id.rvArrowUp)
    maskView = view.findViewById<View>(R.id.mask_view)

    templateList.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    tagList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    templateList.adapter = templateAdapter
    tagList.adapter = tagAdapter
    tagList.isNestedScrollingEnabled = false
    tagList.setPadding(0, 0, 100, 0)

    statusImageView.setImageResource(R.drawable.share_detail_uploading)
    statusTextView.text = ResourceUtils.getString(R.string.transmit_service_is_booting)

    // Each resume refetches templates. If the load started in onViewCreated is still in flight,
    // the loading flag makes this call return at once.
    viewLifecycleOwner.lifecycle.addObserver(
        object : LifecycleEventObserver {
          override fun onStateChanged(
              source: LifecycleOwner,
              event: Lifecycle.Event
          ) {
            if (event == Lifecycle.Event.ON_RESUME) {
              loadTemplates()
              loadUserDigitalHumans()
            } else if (event == Lifecycle.Event.ON_PAUSE) {
              // Detaches the update listener on pause, so a late check result does not reach this
              // fragment.
              UpdateServiceManager.getInstance().setSoftUpdateListener(null)
            }
          }
        })

    tagAdapter.onItemClickListener = { i -> selectTag(i) }

    templateAdapter.onItemClickListener = { i ->
      if (i == 0 && selectedTag?.id ?: 1 == 1) {
        startActivity(Intent(context, AiIntroduceActivity::class.java))
      } else {
        val info = filteredTemplates[i]
        ReportFacade.report(85322,"${info.art_template_id};${info.art_template_name};$i")
        verifyPermission {
          // Return code -5 starts the upgrade flow instead of opening the template.
          if(it.ret_info?.retcode == -5){
            promptUpgrade()
          }else{
            val bundle = Bundle().apply {
              putInt("detail_type_key", DetailType.CREATE.ordinal)
              putInt("id_key", info.art_template_id)
              // The source string reports a 1-based position, while the 85322 report above sends
              // the raw 0-based i.
              putString("source_string_key", "${info.art_template_id};${info.art_template_name};${i + 1}")
            }
            AiPhotoDetailActivity.start(activity!!, bundle)
          }
        }

      }
    }

    // Tapping the status image or text retries the load.
    statusImageView.setOnClickListener { loadTemplates() }
    statusTextView.setOnClickListener { loadTemplates() }
    // Expands the tags into a four-column grid and shows the mask; rvArrowUp collapses it again
    // without scrolling.
    rvArrow.setOnClickListener {
      tagList.post {
        tagList.layoutManager = GridLayoutManager(context, 4)
        tagList.setPadding(0, 0, 0, 0)
      }
      rvArrow.visibility = View.GONE
      rvArrowUp.visibility = View.VISIBLE
      maskView.visibility = View.VISIBLE

    }
    rvArrowUp.setOnClickListener {
      updateTagLayout(null)
    }


    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this)
    }

    loadTemplates()
  }

  /**
   * Sorts by level, highest first. Example: levels 1, 3, 2 become 3, 2, 1.
   */
  private class ArtTemplateLevelComparator : Comparator<ArtTemplateInfo> {
    override fun compare(o1: ArtTemplateInfo, o2: ArtTemplateInfo): Int =
        compareValues(o2.level, o1.level)
  }

  private class CategoryLevelComparator : Comparator<CategoryInfo> {
    override fun compare(o1: CategoryInfo, o2: CategoryInfo): Int =
        compareValues(o2.level, o1.level)
  }

  companion object {
    /**
     * Stored in the companion object, so it is shared by all instances and kept when the fragment
     * is recreated; it defaults to 2 until setTabIndex is called.
     */
    private var tabIndex = 2

    fun getTabIndex(): Int {
      return tabIndex
    }

    fun setTabIndex(tabIndex: Int) { this.tabIndex = tabIndex }

  }
}
