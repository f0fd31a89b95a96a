/*
 * Shows the VIP center's privilege grid: a centered title above a five-column RecyclerView of
 * icon-and-name items. getPrivilegeConfig fetches two pack lists on the IO dispatcher.
 * refreshPrivileges then picks one list by useVipPrivilege and hands its first pack's sets to the
 * adapter, which shows the rights of the first set. The pay source given to getPrivilegeConfig
 * chooses the title phrase, and the number of rights fills in the title sentence. Item clicks go
 * to the listener with the pack list, the set list and the tapped right.
 */
package com.tencent.gallerymanager.ui.main.payment.vip

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tencent.ep.vip.api.privilegenew.PrivilegePack
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3
import com.tencent.gallerymanager.util.GalleryActionUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 会员中心云权益View
 */
class PrivilegeView(context: Context) : RelativeLayout(context) {
    // 适配器
    private var adapter: PrivilegeAdapter? = null

    // RecyclerView
    private var recyclerView: RecyclerView? = null

    // 标题
    private var titleView: TextView? = null

    // 权益packs
    private var privilegePacks: List<PrivilegePack>? = null

    // 会员权益packs
    private var vipPrivilegePacks: List<PrivilegePack>? = null

    // 默认显示非会员权益
    private var useVipPrivilege = false

    /**
     * Pay source from getPrivilegeConfig. It only picks the title phrase, and while it is null the
     * title uses the default phrase.
     */
    private var paySource: String? = null

    // 点击事件监听器
    private var itemClickListener: PrivilegeClickListener? = null

    // 权益配置获取
    fun getPrivilegeConfig(paySource: String): Job = (context as ComponentActivity).lifecycleScope.launch {
        // The view must be built with a ComponentActivity context, since that activity's
        // lifecycleScope runs this coroutine and cancels it when the lifecycle is destroyed.
        // paySource is stored before loading so the refresh that follows builds the title from it.
        // The refresh runs only after both requests finish.
        this@PrivilegeView.paySource = paySource
        loadPrivilegeConfig()
        refreshPrivileges()
    }

    // 设置使用会员权益
    fun setUseVipPrivilege(useVip: Boolean) {
        // Can be called before the config has loaded; with both pack lists still null the grid is
        // cleared. After loading, switching re-runs the refresh on the stored lists without a new
        // request.
        useVipPrivilege = useVip
        refreshPrivileges()
    }

    // 设置权益item监听器
    fun setPrivilegeItemClickListener(listener: PrivilegeClickListener?) {
        // Stored only. Holders read it at click time, so a listener set after items are bound
        // still receives clicks.
        itemClickListener = listener
    }

    init {
        // The title carries the id R.id.vip_center_privilege_title, which the RecyclerView's BELOW
        // rule refers to; that rule places the grid under the title.
        initTitleView()
        initRecyclerView()
    }

    private fun getPrivilegeTitleByPaySource(): String {
        // A null or unknown pay source takes the else branch. Several sources share a phrase; for
        // example, both "upload_video" and "upload_video_privace" give the video backup phrase.
        return when (paySource) {
            "share_space" -> "家庭共享"
            "download" -> "极致下载"
            "safe" -> "极致云安全"
            "recycle" -> "云端回收站"
            "moment_square" -> "会员模板"
            "auto_backup" -> "自动备份"
            "upload_video" -> "视频备份"
            "upload_video_privace" -> "视频备份"
            "me_auto_expired" -> "自动备份"
            "main_auto_pop_tip" -> "自动备份"
            "upload_privace" -> "极致云安全"
            else -> "超大空间"
        }
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        adapter = PrivilegeAdapter()
        recyclerView = RecyclerView(context)
        recyclerView!!.adapter = adapter
        // Five columns per row, so seven rights, for example, fill one row and wrap two onto a
        // second.
        val layoutManager = NCGridLayoutManager(context, 5)
        layoutManager.setModuleName("privilege")
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.setHasFixedSize(true)
        // Item spacing of 7.5 dp, converted to pixels without an activity reference.
        val gridSpacingDecoration = GridSpacingDecoration3(
            false,
            GalleryActionUtils.dpToPxNoActivity(7.5f),
            true
        )
        recyclerView!!.addItemDecoration(gridSpacingDecoration)
        // Full width, with the height wrapped to the rows, placed below the title with a 10 dp
        // gap.
        val recyclerLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(BELOW, R.id.vip_center_privilege_title)
            topMargin = GalleryActionUtils.dpToPxNoActivity(10f)
        }
        addView(recyclerView, recyclerLayoutParams)
    }

    /**
     * 初始化标题
     */
    private fun initTitleView() {
        val titleLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_HORIZONTAL)
            topMargin = GalleryActionUtils.dpToPxNoActivity(10f)
        }
        titleView = TextView(context).apply {
            setTextSize(14f)
            setTextColor(GalleryActionUtils.getColorCompat(R.color.vip_cloud_space_hard_black))
            id = R.id.vip_center_privilege_title
        }
        addView(titleView, titleLayoutParams)
    }

    /**
     * 获取权益配置
     */
    private suspend fun loadPrivilegeConfig() = withContext(Dispatchers.IO) {
        // Both requests run at once on the IO dispatcher, and each writes one field. The method
        // returns only after both finish, so refreshPrivileges sees both results. If either call
        // throws, the other is cancelled and refreshPrivileges is not reached.
        val vipPrivilegeRequest = async {
            privilegePacks = com.tencent.ep.vip.api.privilegenew.PrivilegePackApi.getPrivilegePacks(VipSdkConfig().normalPrivilegeId, 0)
        }
        val privilegeRequest = async {
            vipPrivilegePacks = com.tencent.ep.vip.api.privilegenew.PrivilegePackApi.getPrivilegePacks(VipSdkConfig().vipPrivilegeId, 0)
        }
        vipPrivilegeRequest.await()
        privilegeRequest.await()
    }

    private fun refreshPrivileges() {
        if (!useVipPrivilege) {
            // This reads as (size ?: 0) > 0, so null and empty both clear the grid. If the first
            // pack's sets is null, nothing is updated and earlier content stays.
            if (privilegePacks?.size ?: 0 > 0) {
                privilegePacks?.get(0)?.sets?.let { updatePrivilegeViews(it, privilegePacks) }
            } else {
                updatePrivilegeViews(ArrayList(), null)
            }
        } else {
            if (vipPrivilegePacks?.size ?: 0 > 0) {
                vipPrivilegePacks?.get(0)?.sets?.let { updatePrivilegeViews(it, vipPrivilegePacks) }
            } else {
                updatePrivilegeViews(ArrayList(), null)
            }
        }
    }

    /**
     * 更新权益View
     *
     * @param privilegeModels 权益模型
     */
    @SuppressLint("SetTextI18n")
    private fun updatePrivilegeViews(privilegeModels: List<PrivilegeSet>, privilegeConfigs: List<PrivilegePack>?) {
        // The adapter shows only the rights of the first element of privilegeModels. The full
        // pack list is kept for click callbacks.
        adapter?.setData(privilegeModels, privilegeConfigs)
        // A full rebind, since the whole list may have been replaced.
        adapter?.notifyDataSetChanged()
        // Example: pay source "download" with three rights in the first set gives
        // 开通会员享受「极致下载」等3项权益服务.
        var name = getPrivilegeTitleByPaySource()
        var rightSize = 0
        if (!privilegeModels.isNullOrEmpty()) {
            rightSize = privilegeModels[0].rights.size
        }
        // With no rights, the title text is left as it was. An empty grid can therefore sit under
        // the previous title, or under a blank one before any data has arrived.
        if (rightSize > 0) {
            titleView?.text = "开通会员享受「${name}」等${rightSize}项权益服务"
        }
    }

    /**
     * 适配器
     */
    inner class PrivilegeAdapter : RecyclerView.Adapter<PrivilegeViewHolder>() {

        // 权益model
        private var privilegeSets: List<PrivilegeSet>? = null

        // 权益
        private var privilegeModels: List<PrivilegeRight>? = null

        // 权益
        private var privilegePacks: List<PrivilegePack>? = null

        override fun getItemCount(): Int {
            // Counts the rights of the first set; this is zero until setData runs.
            return privilegeModels?.size ?: 0
        }

        override fun onBindViewHolder(holder: PrivilegeViewHolder, position: Int) {
            // A position outside the current rights list leaves the holder with its old content.
            if (position >= 0 && position < privilegeModels?.size ?: 0) {
                val rightEntity = privilegeModels?.get(position) ?: return
                holder.bind(rightEntity, privilegeSets, position, privilegePacks)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrivilegeViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.holder_vip_privilege_item, parent, false)
            return PrivilegeViewHolder(view)
        }

        fun setData(models: List<PrivilegeSet>?, packs: List<PrivilegePack>?) {
            this.privilegeSets = models
            // A null or empty set list gives an empty rights list, which empties the grid.
            this.privilegeModels = if (models.isNullOrEmpty()) ArrayList() else models[0].rights
            this.privilegePacks = packs
        }
    }

    /**
     * ViewHolder
     */
    inner class PrivilegeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        private val nameView: TextView = itemView.findViewById(R.id.tv_name)
        private val newBadgeView: View = itemView.findViewById(R.id.iv_new)

        fun bind(databean: PrivilegeRight, privilegeModels: List<PrivilegeSet>?, position: Int, privilegePacks: List<PrivilegePack>?) {
            // The placeholder color comes from getBgColorForIndex using the position and shows
            // while the icon loads. The listener adjusts the decoded bitmap before it is
            // displayed.
            Glide.with(itemView)
                .asBitmap()
                .placeholder(GalleryActionUtils.getBgColorForIndex(position))
                .load(databean.iconUrl)
                .listener(PrivilegeItemImageListener())
                .into(iconView)

            nameView.text = databean.title

            // 点击事件
            itemView.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    // Passes the lists captured at bind time, so a click reports the data this
                    // item was bound with even if the adapter has changed since.
                    itemClickListener?.onPrivilegeClick(privilegePacks, privilegeModels, databean)
                }
            })
        }

        /**
         * PrivilegeItemImageListener
         */
        private inner class PrivilegeItemImageListener : RequestListener<Bitmap> {
            override fun onResourceReady(
                resource: Bitmap,
                model: Any,
                target: Target<Bitmap>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // Marks the bitmap as 320 dpi so it is scaled from that density when drawn.
                // Returning false lets Glide go on and put it into the ImageView.
                resource.density = 320
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false leaves failure handling to Glide; bind sets no error image.
                return false
            }
        }

    }

    /**
     * 点击事件监听器
     */
    interface PrivilegeClickListener {

        /**
         * 点击回调
         * @param packs: PrivilegePack
         * @param sets: PrivilegeSet
         * @param privilegeRight: PrivilegeRight
         */
        fun onPrivilegeClick(packs: List<PrivilegePack>?, sets: List<PrivilegeSet>?, privilegeRight: PrivilegeRight)
    }
}
