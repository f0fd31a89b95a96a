/*
 * Lets the user pick gallery photos of faces to generate a portrait, and publishes the chosen set.
 * onCreate wires the views and seeds SelectFacePhotoModel (retInfoChecker) with photos passed in
 * the intent. It then calls reloadPhotos, which asks the model for photos and rebuilds the photo
 * grid and the per-person filter strip. Toggling a photo updates the model and the create button,
 * and may upload that photo. Upload and cover-status callbacks write their status into the model
 * and redraw the grid from it. The create button posts the selection on EventBus and closes the
 * page; a permission flow shows a no-permission view, waits for the image scan and reloads.
 */
package com.tencent.gallerymanager.ai.select

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ai.info.AiHumanRepository
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo
import com.tencent.gallerymanager.manager.clean.ImageCleanManager
import com.tencent.gallerymanager.manager.image.ImageMgr
import com.tencent.gallerymanager.permission.PermissionChecker
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.main.relations.data.RelationMgr
import com.tencent.gallerymanager.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * @Describe: 从图库选择生成写真照片
 */
class SelectFacePhotoActivity : BaseFragmentTintBarActivity() {
    /**
     * Entry point for callers; JvmOverloads also gives Java callers a start(context) form without
     * a bundle.
     */
    companion object {
        @JvmOverloads
        @JvmStatic
        fun start(context: Context, bundle: Bundle? = null) {
            val intent = Intent(context, SelectFacePhotoActivity::class.java)
            // Extras are copied only when a bundle is given; onCreate reads the preselected photos
            // from its "selectList" key.
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }
    }

    // 请求权限，授权后等待图片扫描并重新加载照片
    private class PermissionClickListener(
        private val activity: SelectFacePhotoActivity
    ) : View.OnClickListener {
        /**
         * Only starts the permission request; all follow-up work runs in PermissionResultCallback
         * once a result arrives.
         */
        override fun onClick(v: View) {
            CommonPermissionActivity.requestPermission(
                activity,
                PermissionResultCallback()
            )
        }

        private inner class PermissionResultCallback : CommonPermissionActivity.PermissionCallback {
            override fun onPermissionResult(requestCode: Int, granted: Boolean) {
                if (granted) {
                    // Runs in the activity's lifecycleScope, so polling stops if the activity is
                    // destroyed; view changes are switched back to Main.
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        withContext(Dispatchers.Main) {
                            activity.showLoading("数据加载中....")
                            activity.noPermissionView.visibility = View.GONE
                        }
                        // ImageMgr is reset before polling, so isScanning and getImageCount
                        // reflect a fresh scan.
                        ImageMgr.instance().reset()
                        // 最多轮询 1000 次，每次间隔 100ms
                        var waitCount = 0
                        // Polls at most 1000 times 100 ms, about 100 s. Once scanning has stopped
                        // or any image is found, it reloads and cancels its own scope; the next
                        // delay then throws CancellationException and ends the coroutine, so the
                        // loop does not spin on.
                        while (waitCount < 1000) {
                            if (!ImageMgr.instance().isScanning()
                                || ImageMgr.instance().getImageCount() > 0
                            ) {
                                withContext(Dispatchers.Main) {
                                    activity.reloadPhotos()
                                }
                                try {
                                    cancel()
                                } catch (e: Exception) {
                                }
                            }
                            delay(100)
                            waitCount++
                        }
                        // Reached only when all 1000 polls pass without the scan finishing or
                        // finding an image; it reloads with whatever exists.
                        withContext(Dispatchers.Main) {
                            activity.reloadPhotos()
                        }
                    }

                }
            }

            override fun shouldIntercept(): Boolean {
                return false
            }

        }

    }

    /**
     * Set to true while the slide-out animation runs; hidePhotoPanel reads it so it does not start
     * a second collapse on top of a running one.
     */
    private var isAnimating = false
    private lateinit var tipsLayout: ConstraintLayout // tips 布局
    private lateinit var bottomLayout: ConstraintLayout // 底部布局（包含照片展开部分）

    private lateinit var backButton: ImageView // 返回按钮
    private lateinit var photosLayout: LinearLayout // 照片区域布局

    private lateinit var photoListView: RecyclerView // 照片列表
    private lateinit var personListView: RecyclerView // 人物列表
    private lateinit var selectCountText: TextView // 已选择数量文本
    private lateinit var arrowImage: ImageView // 箭头图标
    private lateinit var createButton: View // 生成写真按钮
    private lateinit var tipsView: View // 提示文本区域
    private lateinit var noPermissionView: View // 无权限提示区域
    private lateinit var requestPermissionView: View // 请求权限按钮

    private val photoAdapter = PhotoAdapter()
    private val personAdapter = PersonAdapter(this)
    /**
     * Holds the selection, the chosen person index, the select mode, the min/max counts and the
     * loaded photos; the adapters only mirror its data.
     */
    private val retInfoChecker = SelectFacePhotoModel()

    /**
     * 初始化标题栏
     */
    private fun setupTitleBar() {
        setStatusBarTransparent(null)

        // 隐藏原返回按钮，改用新的返回按钮
        val oldBackBtn = findViewById<View>(R.id.main_title_back_btn)
        oldBackBtn.visibility = View.GONE

        // 获取新的返回按钮
        backButton = findViewById(R.id.main_title_back_new_btn)
        backButton.visibility = View.VISIBLE

        // 设置标题文本
        val titleTv: TextView = findViewById(R.id.main_title_tv)
        // Built from the model's bounds, e.g. min 5 and max 10 gives "请选择5~10张照片生成写真"; it is
        // called after parseIntent in onCreate.
        titleTv.text = "请选择${retInfoChecker.getMinCount()}~${retInfoChecker.getMaxCount()}张照片生成写真"
        titleTv.visibility = View.VISIBLE

        // 设置返回按钮点击事件
        backButton.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_select_photos)

        // 初始化视图
        photoListView = findViewById(R.id.rv_face_list)
        personListView = findViewById(R.id.rv_person_list)
        val faceImage: ImageView = findViewById(R.id.iv_face)
        selectCountText = findViewById(R.id.tv_select_text_num)
        createButton = findViewById(R.id.tv_create)
        tipsView = findViewById(R.id.v_tips)
        noPermissionView = findViewById(R.id.fl_no_permission_layout)
        requestPermissionView = findViewById(R.id.jump_to_apply_permission)
        arrowImage = findViewById(R.id.ivArrow)
        tipsLayout = findViewById(R.id.tv_tips)
        bottomLayout = findViewById(R.id.bottom)
        photosLayout = findViewById(R.id.llPhotos)


        requestPermissionView.setOnClickListener(
            PermissionClickListener(this)
        )
        // 设置 RecyclerView
        photoListView.layoutManager = GridLayoutManager(this, 3)
        photoListView.adapter = photoAdapter

        photoAdapter.setOnItemClickListener { position, photo ->
            onPhotoSelectionChanged(position, photo)
        }

        personListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        personListView.adapter = personAdapter

        personAdapter.setOnAllClickListener {
            // The "all" entry sets person index -10086 with select mode 1, while a person tap
            // below sets that person's index with mode 0; both reload with isNotFilter false, so
            // the person strip is left unchanged.
            retInfoChecker.setPersonIndex(-10086)
            retInfoChecker.setSelectMode(1)
            reloadPhotos(false)
            ReportFacade.report(85364, "")
        }

        personAdapter.setOnPersonClickListener { index ->
            retInfoChecker.setPersonIndex(index)
            retInfoChecker.setSelectMode(0)
            reloadPhotos(false)
            ReportFacade.report(85364, "")
        }
        // 设置提示区域点击事件
        tipsView.setOnClickListener {
            NewUserDialog.requestAgreement(this, true)
        }

        // 设置 tips 布局点击事件，展开或收起照片区域
        tipsLayout.setOnClickListener {
            // Expanding translates bottomLayout up from the panel's height to 0 over 300 ms and
            // shows the panel at once; collapsing hides it only when the slide-out animation ends.
            if (photosLayout.visibility == View.GONE) {
                // 展开动画
                val animation = TranslateAnimation(0f, 0f, photosLayout.height.toFloat(), 0f).apply {
                    duration = 300
                }
                bottomLayout.startAnimation(animation)
                photosLayout.visibility = View.VISIBLE
                arrowImage.setImageResource(R.drawable.arrow_down)
            } else {
                val animation = createSlideOutAnimation(photosLayout)
                bottomLayout.startAnimation(animation)
                arrowImage.setImageResource(R.drawable.arrow_up)
            }
        }

        photoListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Starting a drag on the grid collapses the panel, freeing space for the photos.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 用户滑动照片列表时，收起照片区域
                    hidePhotoPanel()
                }
            }
        })
        // A missing intent or extra gives an empty mutable list, so the model starts with no
        // selection.
        val selectList =
            intent?.getParcelableArrayListExtra<PhotoAdapter.PhotoBean>("selectList")
                ?.toMutableList() ?: mutableListOf()
        retInfoChecker.setSelectList(selectList)
        // Starts listening to cover-status updates before the first load so their results can
        // redraw the grid.
        observeCoverStatus()
        selectCountText.text = retInfoChecker.getSelectedCount().toString()
        NewUserDialog.requestAgreement(this)
        retInfoChecker.parseIntent(intent)

        // 创建按钮点击事件
        createButton.setOnClickListener {
            // 发布结果，关闭当前页面
            if (!retInfoChecker.isSelectionValid()) {
                return@setOnClickListener
            }
            // Reports 85333 and 85334 carry the same "albumType;sourceType;selectedCount" payload.
            ReportFacade.report(
                85333,
                "${retInfoChecker.getAlbumType()};${retInfoChecker.getSourceType()};${retInfoChecker.getSelectedCount()}"
            )
            ReportFacade.report(
                85334,
                "${retInfoChecker.getAlbumType()};${retInfoChecker.getSourceType()};${retInfoChecker.getSelectedCount()}"
            )
            // The result goes to subscribers as a PhotoSelectBean holding the selected human id,
            // action type, selection list and label; the page then closes.
            EventBus.getDefault()
                .post(
                    PhotoAdapter.PhotoSelectBean(
                        retInfoChecker.getSelectedHumanId(),
                        retInfoChecker.getActionType(),
                        retInfoChecker.getSelectList(),
                        retInfoChecker.getLabel()
                    )
                )
            finish()
        }

        // 初始化标题栏
        setupTitleBar()
        // The first load rebuilds the person strip (isNotFilter) and sends the 85332 report
        // (isInit).
        reloadPhotos(true, true)
    }

    /**
     * 重新加载照片
     * @param isNotFilter 是否重新加载人物列表
     * @param isInit 是否为首次加载，首次加载时上报
     */
    private fun reloadPhotos(isNotFilter: Boolean = true, isInit: Boolean = false) {
        showLoading("数据加载中...")

        retInfoChecker.loadPhotos { _, photoBeans ->
            dismissLoading()
            if (photoBeans.isEmpty()) {
                // 没加载到照片时，有人物标签且无权限则提示无权限，否则提示无法获取照片
                if (retInfoChecker.getFaceCount() == 0 || PermissionChecker.checkPermission(
                        this,
                        2
                    )
                ) {
                    ToastUtil.showToast("暂时无法获取对应照片", 1)
                    finish()
                    return@loadPhotos
                } else {
                    noPermissionView.visibility = View.VISIBLE
                }
            } else {
                noPermissionView.visibility = View.GONE
            }

            // Paths in clean result list 1 are left out of each person's count below.
            val unDrops = ImageCleanManager.instance()
                .getCleanResultList(1) ?: emptyList()
            val relations = RelationMgr.instance().getRelationList() ?: emptyList()

            // 统计每个人物的照片数
            val all = relations.filter { it.clipPath != null }.map { relation ->
                val personFaces: Collection<OneFaceClusterInfo> =
                    FaceClusterFacade.getInstance().getFaceInfos(relation.humanId) ?: emptySet()
                val es: List<OneFaceClusterInfo> = personFaces.filter {
                    it.imageInfo.isAvailable() && unDrops.none { drop ->
                        drop.path == it.imageInfo.path
                    }
                }
                PersonAdapter.PersonBean(relation.humanId, relation.clipPath, es.size, type = 2)
            }.filter { it.count > 0 }.sortedWith { p0, p1 ->
                compareValues(-p0.count, -p1.count)
            }.toMutableList()
            // Marks the person matching the model's selected human id and inserts a type-1 entry
            // at index 0; its fourth argument is true only when no person matched.
            if (isNotFilter) {
                val selected = all.firstOrNull {
                    it.humanId == retInfoChecker.getSelectedHumanId()
                }
                selected?.isSelected = true
                all.add(0, PersonAdapter.PersonBean(0, "", 0, selected == null, 1))
                personAdapter.persons.clear()
                personAdapter.persons.addAll(all)
                personAdapter.notifyDataSetChanged()
            }

            // Grey or blue background mirrors isSelectionValid after each load, as it does after
            // each toggle.
            if (retInfoChecker.isSelectionValid()) {
                createButton.setBackgroundResource(R.drawable.blue_button_bg)
            } else {
                createButton.setBackgroundResource(R.drawable.gray_gradien_45)
            }
            photoAdapter.photos.clear()
            photoAdapter.photos.addAll(photoBeans)
            photoAdapter.notifyDataSetChanged()

            var humans = ""
            var counts = ""
            all.forEach {
                // The type-1 head entry is skipped, so humans lists only real ids, e.g. "12,7,".
                if (it.type!=1){
                    counts+="${it.count},"
                    humans+="${it.humanId}".plus(",")
                }
            }
            // all.size counts the head entry when isNotFilter was true, e.g. two persons report 3.
            if (isInit) {
                // 上报
                ReportFacade.report(
                    85332,
                    "${retInfoChecker.getAlbumType()};${retInfoChecker.getSourceType()};${retInfoChecker.getPageType()};$humans;${photoBeans.size};${all.size};"
                )
            }

        }
    }

    private fun observeCoverStatus() {
        // The callback switches to Main, stores the status in the model, and then redraws the grid
        // from the model's photos.
        retInfoChecker.subscribeCoverStatus { success, _, status ->
            withContext(Dispatchers.Main) {
                retInfoChecker.saveCoverStatus(status)
                refreshPhotoList()
            }
        }

    }

    private fun uploadSinglePhoto(singleUploadImg: PhotoAdapter.PhotoBean) {
        // Uploads one photo; its result is stored and redrawn the same way as cover-status
        // updates.
        retInfoChecker.uploadSinglePhoto(singleUploadImg) { success, _, status ->
            withContext(Dispatchers.Main) {
                retInfoChecker.saveCoverStatus(status)
                refreshPhotoList()
            }

        }
    }

    /**
     * Slides a view down by its own height over 300 ms; it is run on bottomLayout but hides the
     * given view when it ends and toggles isAnimating around the run.
     */
    private fun createSlideOutAnimation(view: View): TranslateAnimation {
        return TranslateAnimation(0f, 0f, 0f, view.height.toFloat()).apply {
            duration = 300
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    isAnimating = true
                }

                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    view.visibility = View.GONE
                    isAnimating = false
                }
            })
        }
    }

    private fun onPhotoSelectionChanged(position: Int, photoBean: PhotoAdapter.PhotoBean) {
        // The photo is looked up by position in the adapter list, so position must index
        // photoAdapter.photos.
        val currentPhotoBean = photoAdapter.photos[position]
        // 检查选择数量限制
        if (!currentPhotoBean.isSelect && retInfoChecker.getSelectedCount() >= retInfoChecker.getMaxCount()) {
            ToastUtil.showTypedToast(
                "最多选择${retInfoChecker.getMaxCount()}张照片，请先去掉其他照片",
                ToastUtil.TipType.TYPE_ORANGE
            )
            return
        }

        // 切换选中状态
        currentPhotoBean.isSelect = !currentPhotoBean.isSelect
        // 隐藏照片区域
        hidePhotoPanel()
        // 更新选择状态
        retInfoChecker.updateSelection(position, currentPhotoBean.isSelect)


        // 更新适配器
        photoAdapter.notifyItemChanged(position, 1)
        //开启写真按钮状态更新
        selectCountText.text = "${retInfoChecker.getSelectedCount()}"
        if (retInfoChecker.isSelectionValid()) {
            createButton.setBackgroundResource(R.drawable.blue_button_bg)
        } else {
            createButton.setBackgroundResource(R.drawable.gray_gradien_45)
        }

        // 选中时，未上传过或上传失败的照片重新上传
        if (currentPhotoBean.isSelect) {
            // Uploads when the path has no entry in uploadedImagePathList, or when the stored
            // response reason is "上传失败"; any other stored result is reused.
            val uploadResult = AiHumanRepository.uploadedImagePathList[currentPhotoBean.path]
            if (uploadResult == null) {
                uploadSinglePhoto(currentPhotoBean)
            } else {
                if (uploadResult.response?.reason == "上传失败") {
                    uploadSinglePhoto(currentPhotoBean)
                }
            }
        }
    }

    /**
     * Replaces the grid's list with the model's full photo list, so adapter items always come from
     * the model after status changes.
     */
    private fun refreshPhotoList() {
        photoAdapter.photos.clear()
        photoAdapter.photos.addAll(retInfoChecker.getAllPhotos())
        photoAdapter.notifyDataSetChanged()
    }

    // 收起照片区域
    private fun hidePhotoPanel() {
        // A collapse is created only when the panel is visible, and started only if no slide-out
        // is already running.
        if (photosLayout.visibility == View.VISIBLE) {
            val animation = createSlideOutAnimation(photosLayout)
            if (!isAnimating) {
                bottomLayout.startAnimation(animation)
                arrowImage.setImageResource(R.drawable.arrow_up)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // When permission 2 is granted while the no-permission view is visible, the view is hidden
        // and photos reload with the person strip rebuilt.
        if (PermissionChecker.checkPermission(this, 2)) {
            if (noPermissionView.visibility == View.VISIBLE) {
                noPermissionView.visibility = View.GONE
                reloadPhotos()
            }
        }
    }
}
