/*
 * Runs the screen where the user fills a moment template's photo and video slots, then either
 * hands the filled slots back to the caller or opens the story screen. The caller's config and any
 * preset contents arrive through companion static fields rather than the Intent. onCreate reads
 * them, fills holderList, and only then builds the views. A shared SelectPhotoManager picker
 * reports each pick to onItemSelected, which adds a ContentInfo to selectedInfos at the same
 * position as the adapter's slot. The crop and trim screens write back through onActivityResult,
 * and the next button sends the collected slots through optional face fusion and then a template
 * download.
 */
package com.tencent.gallerymanager.ui.main.moment.imagecut

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.glide.GlideImageLoader
import com.tencent.gallerymanager.model.AbsImageInfo
import com.tencent.gallerymanager.model.ImageInfo
import com.tencent.gallerymanager.model.ImageInfoUtils
import com.tencent.gallerymanager.ui.base.BaseFragment2
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.callback.ResultCallback
import com.tencent.gallerymanager.ui.callback.ViewClickCallback
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog
import com.tencent.gallerymanager.ui.dialog.OnlyPicDialog
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams
import com.tencent.gallerymanager.ui.main.moment.FaceFusion.FaceFusionCallback
import com.tencent.gallerymanager.ui.main.moment.FaceFusion.FaceFusionHelper
import com.tencent.gallerymanager.ui.main.moment.report.StoryReport
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener
import com.tencent.gallerymanager.ui.main.selectphoto.tabs.SelectCloudThreeTabFragment
import com.tencent.gallerymanager.ui.main.selectphoto.tabs.SelectTimelineFragment
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentMessageListener
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.util.ToastUtils
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.event2.ImageListEvent

import java.io.File
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 图片选择页
 */
class MomentTemplatePhotoSelectActivity : BaseFragmentTintBarActivity(), View.OnClickListener, ResultCallback {
    /**
     * Config for the template being filled; taken from pendingConfig in readIntentExtras10, and
     * most methods assert it is non-null.
     */
    private var templateConfig: TemplateConfigItem? = null
    /**
     * Contents preset by startForResult; setupViews loads them into the slots in list order.
     */
    private var initialContents: ArrayList<ContentInfo>? = null
    /**
     * True when launched by startForResult; decides whether finishing returns contents to the
     * caller or opens the story screen.
     */
    private var isForResult = false

    private var sceneFrom: Int = 0
    private lateinit var mFragment: BaseFragment2
    private lateinit var mSelectedAdapter: SelectPhotoAdapter
    /**
     * Slot position to filled content, keyed the same way as the adapter's positions. A cleared
     * slot keeps its key with a null value, so size() still counts it and the loops over 0 until
     * size() must skip nulls.
     */
    private var selectedInfos = SparseArray<ContentInfo>()
    /**
     * Fragment tag used to find the picker fragment again when showing or hiding it.
     */
    private var selectorTag = "selector"
    private var folderTag: String = "folder"
    /**
     * One entry per template slot, copied from imageDurations; its size is the slot count shown in
     * titles and toasts, and the adapter is built from it.
     */
    private val holderList = ArrayList<Int>()      //占位信息
    /**
     * Set by any selection, deletion or returned edit; handleBackPress asks whether to save only
     * when this is true.
     */
    private var changed = false                  //界面是否修改过


    /**
     * Depends on readIntentExtras10 having already filled templateConfig and holderList, since
     * both the title text and the adapter read them.
     */
    private fun setupViews() {
        //配置选择页
        initSelectPhoto()

        addSelectFragment()

        //title text
        if (!TextUtils.isEmpty(templateConfig!!.tip)) {
            findViewById<TextView>(R.id.selectMsgTv).text = templateConfig!!.tip
        } else {
            // With no tip, the title is built from the slot count. In selected mode with 3 slots
            // it reads "选择1~3张" followed by the media word; otherwise it reads "选择3张" followed by
            // it.
            var type = if (templateConfig!!.isAccessTypeOne) {
                "照片"
            } else if (templateConfig!!.isAccessTypeTwo) {
                "视频"
            } else {
                "照片/视频"
            }
            if (templateConfig!!.selected) {
                findViewById<TextView>(R.id.selectMsgTv).text = "选择1~" + holderList.size + "张" + type
            } else {
                findViewById<TextView>(R.id.selectMsgTv).text = "选择" + holderList.size + "张" + type
            }
        }
        findViewById<TextView>(R.id.titleTv).text = "请选择"


        findViewById<ImageView>(R.id.closeIv).setOnClickListener(this)
        findViewById<TextView>(R.id.nextTv).setOnClickListener(this)

        GlideImageLoader<Any>(this)

        // The adapter shares holderList, so its slot count matches the number of template slots.
        mSelectedAdapter = SelectPhotoAdapter(this, GlideImageLoader(this), holderList)
        mSelectedAdapter.setListener(object : ViewClickCallback {
            override fun onItemClick(v: View, position: Int) {
                when (v.id) {
                    R.id.iv_photo_delete -> {
                        // Guards against positions with no entry in selectedInfos, such as a click
                        // on a slot that was never filled.
                        if (position >= 0 && position < selectedInfos.size()) {
                            val content = selectedInfos.get(position)
                            content?.apply {
                                //内存控制
                                if (null != overlayLayer) {
                                    // Releases the slot's overlay layer before the content is
                                    // dropped.
                                    overlayLayer!!.scheduleRelease()
                                }
                                setChanged(true)
                                mSelectedAdapter.clearSelectedAt(position)
                                updateSelectedCount()
                                // Puts null rather than removing the key, so later positions keep
                                // their keys and stay aligned with the adapter.
                                selectedInfos.put(position, null)
                                ReportFacade.addItem(83063)
                            }
                        }
                    }
                    R.id.iv_photo_item -> {
                        if (position >= 0 && position < selectedInfos.size()) {
                            val content = selectedInfos.get(position)
                            content?.apply {
                                // The return leaves the whole onItemClick, so a slot with no image
                                // opens no editor.
                                if (content.imageInfo == null) {
                                    return
                                }
                                // Static images open the crop screen with request 103, and
                                // anything else opens the video editor with request 104. The
                                // results are handled by the matching branch of onActivityResult.
                                if (ImageInfoUtils.isStaticImage(content.imageInfo)) {
                                    // 剪切图片
                                    ImageCutActivity.start(this@MomentTemplatePhotoSelectActivity, 103, content.imageInfo, position, content.displayRect, content.cropRect)
                                    ReportFacade.addItem(83068)
                                } else {
                                    // 剪切并裁减视频
                                    val videoDuration = content.type / 1000
                                    // The video editor gets content.type divided by 1000 and the
                                    // slot's own holderList value. For example, a type of 2000 is
                                    // passed as 2.
                                    VideoEditActivity.start(this@MomentTemplatePhotoSelectActivity, 104, content.imageInfo, position, videoDuration, holderList[position], content.displayRect, content.cropRect)
                                    ReportFacade.addItem(83064)
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        })

        findViewById<RecyclerView>(R.id.selectedPhotoRv).apply {
            adapter = mSelectedAdapter
            layoutManager = NCLinearLayoutManager(this@MomentTemplatePhotoSelectActivity).apply {
                this.orientation = LinearLayoutManager.HORIZONTAL
                setModuleName("select_time_line")
            }
            addItemDecoration(object : RecyclerView.ItemDecoration() {})
            itemAnimator = DefaultItemAnimator()
        }

        // Preset contents go to keys 0, 1, 2… in the same order as they are added to the adapter,
        // so both start out aligned.
        if (!initialContents.isNullOrEmpty()) {
            for (contentInfo in initialContents!!) {
                mSelectedAdapter.addSelectedImage(contentInfo.imageInfo)
                selectedInfos.put(selectedInfos.size(), contentInfo)
            }
            mSelectedAdapter.notifyDataSetChanged()
            updateSelectedCount()
        }
    }

    /**
     * 显示或隐藏选择列表
     */
    private fun showSelectFragment(show: Boolean) {
        // Only an already added picker fragment is toggled. The commit still runs, possibly empty,
        // when the fragment is missing.
        val ft = supportFragmentManager.beginTransaction()

        var f = supportFragmentManager.findFragmentByTag(selectorTag)
        // Hidden while a folder's timeline fragment is on top, and shown again after that fragment
        // is popped.
        if (null != f && f.isAdded) {
            if (show) ft.show(f) else ft.hide(f)
        }
        ft.commitAllowingStateLoss()
    }


    /**
     * 更新当前已选数量
     */
    private fun updateSelectedCount() {
        // The title switches from the prompt to a running count as soon as anything is selected or
        // removed.
        findViewById<TextView>(R.id.titleTv).text = "已选" + mSelectedAdapter.selectedCount + "张"
        // The next button's selected state is its enabled flag. In selected mode one filled slot
        // is enough; otherwise every slot must be filled, so 2 of 3 leaves it off.
        if (templateConfig!!.selected) {
            findViewById<TextView>(R.id.nextTv).isSelected = mSelectedAdapter.selectedCount > 0
        } else {
            findViewById<TextView>(R.id.nextTv).isSelected = mSelectedAdapter.selectedCount == holderList.size
        }
    }

    /**
     * 退出当前页面
     */
    private fun exitActivity() {
        // The picker singleton is reset on every exit, so the next screen that uses
        // SelectPhotoManager does not inherit this screen's settings or callback.
        finish()
        SelectPhotoManager.getInstance().reset()
    }


    /**
     * 添加图片选择列表
     */
    private fun addSelectFragment() {
        // Uses commitAllowingStateLoss, so the add still goes through if it happens after state
        // has been saved.
        val ft = supportFragmentManager.beginTransaction()
        mFragment = SelectCloudThreeTabFragment()
        ft.add(R.id.fragment_select_content, mFragment, selectorTag).commitAllowingStateLoss()
    }

    /**
     * 初始化图片选择页
     */
    private fun initSelectPhoto() {
        // Editing is offered when there is no config or the access type is anything other than
        // ACCESS_TYPE_ZERO.
        val supportEdit = (templateConfig == null || templateConfig!!.accessType != TemplateConfigItem.ACCESS_TYPE_ZERO)

        // Configures the process-wide picker that the fragment reads. It must run before
        // addSelectFragment, which setupViews ensures by calling it first.
        SelectPhotoManager.getInstance()
                .setAutoSelect(true)
                .setShowCounter(false)  // 显示已选数量
                .setShowSelectAll(false)  //显示全选
                .setMultiSelect(true)
                .setFullScreen(false)    //全屏
                .setShowHeader(false)   //显示顶部栏
                .setShowCheckAll(false)   //显示全部栏
                .setShowEdit(supportEdit)     //可编辑（预览照片）
                .setAlbumName("")   //展示相册名称
                .setShowDivider(false)
                .setHideCloud(true)
                .setShowThumb(false)
                .setCallback(object : SelectListener() {
                    override fun onItemSelected(info: AbsImageInfo?) {
                        super.onItemSelected(info)
                        // Picks beyond the slot count only show the "最多只能选N张" toast and add
                        // nothing.
                        if (mSelectedAdapter.selectedCount < mSelectedAdapter.dataList.size) {
                            // The adapter chooses the slot and returns its position; the new
                            // ContentInfo is stored under that same key.
                            val position = mSelectedAdapter.addSelectedImage(info!!)
                            setChanged(true)
                            selectedInfos.apply {
                                val content = ContentInfo()
                                // Metadata is loaded next, so width, height and orientation are
                                // filled before the fit below.
                                content.imageInfo = info as ImageInfo?
                                //默认全图，全屏显示
                                content.cropRect = RectF(0f, 0f, 1f, 1f)
                                ImageInfoUtils.loadMetadata(content.imageInfo, false)
                                val imageInfo = content.imageInfo
                                // A rotation of 0 or 180 keeps the stored width and height; 90 or
                                // 270 swaps them so the fit uses the image as displayed.
                                val isHorizontal = imageInfo.orientation % 180 == 0
                                val imageWidth = if (isHorizontal) imageInfo.width else imageInfo.height
                                val imageHeight = if (isHorizontal) imageInfo.height else imageInfo.width
                                // Fits the image into a 540 by 960 box with CENTER, keeping its
                                // aspect ratio. A 1000 by 4000 image becomes 240 by 960 with its
                                // left edge at 150.
                                val targetTmp = RectF(0f, 0f, 540f, 960f)
                                val displayRect = RectF(imageWidth * content.cropRect.left, imageHeight * content.cropRect.top,
                                        imageWidth * content.cropRect.right, imageHeight * content.cropRect.bottom)
                                var matrix = Matrix()
                                matrix.setRectToRect(displayRect, targetTmp, Matrix.ScaleToFit.CENTER)
                                matrix.mapRect(displayRect)
                                // Content narrower than the box is scaled up about its center
                                // until it is 540 wide. The 240 by 960 example becomes 540 by
                                // 2160, with top at -600 and bottom at 1560.
                                if (displayRect.width() < 540) {
                                    matrix.reset() // 这里有个在上面计算的放大逻辑，暂时先复位
                                    matrix.setScale(540 / displayRect.width(), 540 / displayRect.width(), displayRect.centerX(), displayRect.centerY())
                                    matrix.mapRect(displayRect)
                                }
                                //设置展示区域占屏幕比例
                                content.displayRect = RectF(displayRect.left / 540, displayRect.top / 960, displayRect.right / 540, displayRect.bottom / 960)
                                // Clamps the normalized display area to the unit square. In the
                                // example, a top of -0.625 and a bottom of 1.625 become 0 and 1,
                                // so the image fills the frame.
                                content.displayRect.intersect(0f, 0f, 1f, 1f)
                                //设置屏幕可见区域占原图比例
                                content.cropRect.set(0f, (0 - displayRect.top) / displayRect.height(), 1f, (960f - displayRect.top) / displayRect.height())
                                // Left and right stay 0 and 1, and top and bottom are the part of
                                // the scaled image inside the 960-high box. In the example they
                                // are 600/2160 = 0.278 and 1560/2160 = 0.722. A picture that fits
                                // inside the box clamps to the full 0 to 1 range.
                                content.cropRect.intersect(0f, 0f, 1f, 1f)
                                content.type = 0
                                // The starting index comes from the slot's own value divided by
                                // 1000, times 30, then truncated. A slot value of 3000 gives 90.
                                content.startIndex = (mSelectedAdapter.dataList[position] / 1000F * 30).toInt()
                                put(position, content)
                            }
                            updateSelectedCount()
                            // Scrolls the strip of slots so the newly filled one is visible.
                            if (position < mSelectedAdapter.dataList.size) {
                                findViewById<RecyclerView>(R.id.selectedPhotoRv).smoothScrollToPosition(position)
                            }
                        } else {
                            // Shown when every slot already holds content.
                            ToastUtils.showBottomTip("最多只能选" + holderList.size + "张照片或视频", ToastUtils.TipType.TYPE_GREEN)
                        }


                    }

                    override fun onItemDeselected(info: AbsImageInfo?) {
                        super.onItemDeselected(info)
                    }

                    // Left empty; the selection is confirmed by the next button in onClick, not by
                    // this callback.
                    override fun onConfirm(activity: FragmentActivity, selectList: MutableList<out AbsImageInfo>) {
                    }
                })
    }


    /**
     * The layout is set before anything else, because setupViews looks views up by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moment_photo_select)
        // Any failure while reading the extras or building the views closes the screen instead of
        // leaving it half built.
        try {
            // Without a pending config the screen cannot work, so it exits before setupViews.
            if (!readIntentExtras10()) {
                exitActivity()
                return
            }
            setupViews()
            // The check keeps a second register call from running if this instance is already
            // registered.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        } catch (e: Throwable) {
            // exitActivity also resets the picker singleton, so a failed start does not leave its
            // settings behind.
            exitActivity()
        }
    }

    /**
     * 读取界面所需信息
     */
    private fun readIntentExtras10(): Boolean {
        // The config is handed over through a static field. Clearing it right after reading means
        // a later launch that bypasses start or startForResult gets null and exits. The same
        // happens if the static was lost, for example after the process was recreated.
        templateConfig = pendingConfig
        pendingConfig = null
        if (templateConfig == null) {
            return false
        }
        // Defaults to -1 when the caller passed no scene; the value is only forwarded to reports
        // and the story screen.
        sceneFrom = intent.getIntExtra("EXTRA_KEY_SCENE_FROM", -1)
        // Like the config, preset contents are consumed once and cleared.
        initialContents = pendingContents
        pendingContents = null

        isForResult = intent.getBooleanExtra("KEY_EXTRA_IS_FOR_RESULT", false)

        //添加占位信息
        for (i in 0 until templateConfig!!.imageDurations.size) {
            // Each imageDurations entry becomes one slot, so an empty list leaves the screen with
            // no slots.
            holderList.add(templateConfig!!.imageDurations[i])
        }
        // Starts the template download early with no listener. Only the returned type is checked
        // here, and the TYPE_SHORT_FIVE result shows the network warning toast.
        val type = MomentResourceManager.getInstance().downloadTemplateAsync(templateConfig, null)
        if (type == TemplateConfigItem.TYPE_SHORT_FIVE) {
            ToastUtils.showBottomTip(getString(R.string.moment_download_error_check_net), ToastUtils.TipType.TYPE_ORANGE)
        }
        StoryReport.reportTemplateOperation(19, sceneFrom, templateConfig!!.templateId, templateConfig!!.context)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, which is skipped when onCreate exits early,
        // hence the isRegistered check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * Public so that adapter callbacks and other callers can mark the screen as edited.
     */
    fun setChanged(change: Boolean) {
        changed = change
    }

    /**
     * 子目录返回
     */
    override fun onTextResult(dir: String?, action: Int) {
        // Other actions are ignored. Opening a folder hides the picker and stacks a timeline
        // fragment for that directory on top of it.
        if (action == SelectCloudPhotoActivity.ACTION_OPEN_FOLDER) {
            // 打开文件夹
            supportFragmentManager.addOnBackStackChangedListener {
                // Runs on every back stack change. The close icon shows the close image at the
                // root and a back arrow while a folder is open.
                val fm = supportFragmentManager
                val backStackEntryCount = fm.backStackEntryCount
                if (backStackEntryCount == 0) {
                    findViewById<ImageView>(R.id.closeIv).setImageResource(R.mipmap.title_icon_close_b)
                } else {
                    findViewById<ImageView>(R.id.closeIv).setImageResource(R.mipmap.title_icon_back_w)
                }
            }
            showSelectFragment(false)
            val fragment = SelectTimelineFragment()
            val bundle = Bundle()
            bundle.putString(SelectTimelineFragment.EXTRA_FOLDER_DIR, dir)
            fragment.arguments = bundle
            val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.fragment_select_content, fragment, folderTag)
            // Putting the folder fragment on the back stack lets the back key and the close icon
            // pop it and then show the picker again.
            ft.addToBackStack(folderTag)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * Required by ResultCallback; this screen does nothing with these callbacks.
     */
    override fun onResult(first: Int, second: Int, third: Int) {
    }

    override fun onCountChanged(value: Int) {
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result from the crop screen started in the item click. The returned display and crop
        // rectangles replace the slot's own, copied into new RectF objects.
        if (requestCode == 103) {
            //剪切图片返回
            if (resultCode != Activity.RESULT_OK) {
                return
            }
            // The screen counts as changed as soon as the crop screen returns OK, even when no
            // data comes back.
            changed = true
            if (null != data) {
                try {
                    val position = data.getIntExtra("KEY_POSITION", -1)
                    // A missing extra makes the non-null assertion throw. The catch below then
                    // drops the whole result and leaves the slot unchanged.
                    val cropF = data.getParcelableExtra<RectF>("key_pos_in_crop")!!
                    val originalF = data.getParcelableExtra<RectF>("key_pos_in_original")!!

                    selectedInfos.apply {
                        if (this != null && position >= 0 && position < size()) {
                            val content = get(position)
                            content?.apply {
                                content.displayRect = RectF(cropF)
                                content.cropRect = RectF(originalF)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (requestCode == 104) {
            //剪切视频返回
            if (resultCode != Activity.RESULT_OK) {
                return
            }
            if (null != data) {
                // Here, unlike the crop branch, changed is set only when data is present.
                changed = true
                try {
                    val position = data.getIntExtra("KEY_POSITION", -1)
                    // Each value defaults to 0 when the extra is missing.
                    val startIndex = data.getIntExtra("key_start_time", 0)
                    val durationIndex = data.getIntExtra("key_duration_time", 0)
                    val cropF = data.getParcelableExtra<RectF>("key_pos_in_crop")!!
                    val originalF = data.getParcelableExtra<RectF>("key_pos_in_original")!!

                    selectedInfos.apply {
                        if (this != null && position >= 0 && position < size()) {
                            val content = get(position)
                            content?.apply {

                                // The returned start value is multiplied by 1000 and stored in
                                // type. The item click divides it by 1000 again before reopening
                                // the editor, so a start of 2 round-trips as 2.
                                content.type = startIndex * 1000
                                // The returned duration value is scaled by 30/1000 and rounded.
                                // For example, 2500 gives 75.
                                content.startIndex = Math.round(30f * durationIndex / 1000F)
                                content.displayRect = RectF(cropF)
                                content.cropRect = RectF(originalF)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (requestCode == 105) {
            //制作成片界面返回
            if (resultCode == Activity.RESULT_OK) {
                // Request 105 is the one startTemplateDownload uses to open the story screen. An
                // OK result from it closes this screen too.
                exitActivity()
            }
        }
    }

    /**
     * Takes over the back key entirely and always returns true while not finishing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing) {
            try {
                // The back key first closes an open folder. Only when there is nothing to pop does
                // it go through the exit flow.
                if (!supportFragmentManager.popBackStackImmediate()) {
                    handleBackPress()
                } else {
                    // After a folder is popped, the picker hidden in onTextResult has to be shown
                    // again.
                    showSelectFragment(true)
                }
            } catch (e: Exception) {
                // If the pop throws, the back key falls back to the exit flow.
                handleBackPress()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 处理返回
     */
    fun handleBackPress() {
        // Only a for-result screen with unsaved changes and a valid selection asks before leaving.
        // Every other case exits at once.
        if (isForResult) {
            if (changed && findViewById<TextView>(R.id.nextTv).isSelected) {
                val params = DialogParams(this).apply {
                    cancelable = false
                    title = GalleryActionUtils.getStringRes(R.string.moment_exit_edit)
                    message = GalleryActionUtils.getStringRes(R.string.moment_save_or_not)
                    // The dialog's positive button is labelled "do not save" and the negative
                    // button "save". The listeners below follow those labels, not the usual
                    // positive-means-save pairing.
                    positiveText = GalleryActionUtils.getStringRes(R.string.do_not_save)
                    negativeText = GalleryActionUtils.getStringRes(R.string.save)

                    // The save path publishes the filled slots through setResultContents before
                    // setting the result, so the caller can read them with getResultContents.
                    negativeListener = DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        val pending = ArrayList<ContentInfo>()
                        for (i in 0 until selectedInfos.size()) {
                            // Cleared slots hold null and are skipped, as in the "next" flow.
                            if (selectedInfos.get(i) != null) {
                                pending.add(selectedInfos.get(i))
                            }
                        }
                        setResultContents(pending)
                        // Face templates must also pass face fusion before the OK result is set.
                        // Without a network connection only a toast is shown and the screen stays
                        // open.
                        if (!templateConfig!!.isFaceTemplate) {
                            setResult(Activity.RESULT_OK)
                            exitActivity()
                        } else {
                            if (!NetworkUtils.isNetConnected(baseContext)) {
                                ToastUtils.showBottomTip(getString(R.string.no_network_please_connect_and_retry), ToastUtils.TipType.TYPE_ORANGE)
                            } else {
                                showLoading("资源加载中...")
                                // Face fusion reads the list that was just stored through
                                // getResultContents.
                                FaceFusionHelper.startFaceFusion(templateConfig, getResultContents(), object : FaceFusionCallback {
                                    override fun onSuccess() {
                                        // Only dismissing the dialog is posted to the main thread;
                                        // setResult and exitActivity run on whatever thread calls
                                        // onSuccess.
                                        runOnUiThread { dismissLoadingDialog() }
                                        setResult(Activity.RESULT_OK)
                                        exitActivity()
                                    }

                                    // The failure UI is posted with runOnUiThread so it runs on
                                    // the main thread whatever thread the callback comes from. An
                                    // empty message falls back to the generic network toast.
                                    override fun onFail(result: Boolean, strMsg: String?) {
                                        ReportFacade.addItem(84252)
                                        val detail: ((Boolean, String?) -> String?) = { b, s: String? ->
                                            "$b | $s"
                                        }
                                        detail(result, strMsg)
                                        runOnUiThread {
                                            dismissLoadingDialog()
                                            ToastUtils.showBottomTip(if (TextUtils.isEmpty(strMsg)) "当前网络状况差，请稍后重试" else strMsg, ToastUtils.TipType.TYPE_ORANGE)
                                        }
                                    }

                                    // A failure that comes with a file shows that picture in a
                                    // dialog when the file exists; otherwise the generic network
                                    // toast appears.
                                    override fun onFailWithFile(result: Boolean, filePath: String?) {
                                        ReportFacade.addItem(84252)
                                        val detail: ((Boolean, String?) -> String?) = { b, s: String? ->
                                            "$b | $s"
                                        }
                                        detail(result, filePath)
                                        runOnUiThread {
                                            dismissLoadingDialog()
                                            if (!TextUtils.isEmpty(filePath) && File(filePath).exists()) {
                                                val builder = DialogManager.DialogBuilder(this@MomentTemplatePhotoSelectActivity, this@MomentTemplatePhotoSelectActivity.javaClass)
                                                builder.setNegativeButton("") { dialog, which ->
                                                    dialog.dismiss()
                                                    // Closing the picture dialog empties every slot, so
                                                    // the user has to pick again.
                                                    clearSelectedInfos()
                                                }
                                                val dialog = builder.createDialog(65) as OnlyPicDialog
                                                dialog.setPic(filePath)
                                                dialog.setCanceledOnTouchOutside(false)
                                                dialog.show()
                                            } else {
                                                ToastUtils.showBottomTip("当前网络状况差，请稍后重试", ToastUtils.TipType.TYPE_ORANGE)
                                            }
                                        }
                                    }
                                })
                            }
                        }
                    }
                    // Leaves without storing contents or setting a result.
                    positiveListener = DialogInterface.OnClickListener { dialog, which -> exitActivity() }
                }

                val dlg = ButtonDialog(this, params)
                dlg.show()
            } else {
                // Reached when nothing changed or the selection does not enable the next button,
                // so there is nothing worth saving.
                exitActivity()
            }
        } else {
            exitActivity()
        }
    }

    /**
     * 下载模板资源，完成后返回结果或进入成片页
     */
    fun startTemplateDownload(templateConfigItem: TemplateConfigItem, selectedContentInfos: ArrayList<ContentInfo>) {
        // Calls the same download as readIntentExtras10, this time with a listener. Both outcomes
        // dismiss the loading dialog that onClick showed.
        MomentResourceManager.getInstance().downloadTemplateAsync(templateConfigItem, object : MomentMessageListener {
            // On failure the screen stays open with its slots intact, so the user can press next
            // again.
            override fun onFailed(msg: Message?) {
                ToastUtils.showBottomTip(getString(R.string.template_resource_download_error), ToastUtils.TipType.TYPE_ORANGE)
                dismissLoadingDialog()
            }

            override fun onSucceeded(msg: Message?) {
                dismissLoadingDialog()
                // For-result callers get the contents through the static result list. Other
                // callers get the story screen, opened with request 105, and this screen then
                // finishes.
                if (isForResult) {
                    setResultContents(selectedContentInfos)
                    setResult(Activity.RESULT_OK)
                    exitActivity()
                } else {
                    StoryMomentActivity.startWithStoreMoment(this@MomentTemplatePhotoSelectActivity, selectedContentInfos, templateConfigItem, sceneFrom, 105)
                    exitActivity()
                }
                ReportFacade.addItem(83708)
            }
        })
    }

    /**
     * Views are matched by identity against fresh findViewById lookups.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<ImageView>(R.id.closeIv) -> {
                //关闭
                try {
                    // The close icon behaves like the back key: it pops an open folder first, and
                    // only otherwise goes through the exit flow.
                    if (!supportFragmentManager.popBackStackImmediate()) {
                        handleBackPress()
                    } else {
                        showSelectFragment(true)
                    }
                } catch (e: Exception) {
                    handleBackPress()
                }
            }
            findViewById<TextView>(R.id.nextTv) -> {
                //下一步
                if (findViewById<TextView>(R.id.nextTv).isSelected) {
                    // The loading dialog shown here is dismissed by whichever branch ends the
                    // flow: the network check, a face fusion failure, or startTemplateDownload.
                    showLoading("下载资源中...")
                    val config = templateConfig!!
                    // Collects the filled slots in position order, skipping the null ones left by
                    // deletions.
                    var originList: ArrayList<ContentInfo> = ArrayList<ContentInfo>()
                    for (i in 0 until selectedInfos.size()) {
                        if (selectedInfos.get(i) != null) {
                            originList.add(selectedInfos.get(i))
                        }
                    }
                    // Ordinary templates go straight to the download, while face templates first
                    // need a connection and a successful face fusion.
                    if (!config.isFaceTemplate) {
                        val result = originList
                        startTemplateDownload(templateConfig!!, result)
                    } else {
                        if (!NetworkUtils.isNetConnected(baseContext)) {
                            dismissLoadingDialog()
                            ToastUtils.showBottomTip(getString(R.string.no_network_please_connect_and_retry), ToastUtils.TipType.TYPE_ORANGE)
                        } else {
                            // A maxImageCount below 1 means no cap. Otherwise the list is cut to
                            // that many, so a cap of 2 with 3 filled slots sends the first 2.
                            val photoNum = when {
                                config.maxImageCount < 1 -> originList.size
                                originList.size > config.maxImageCount -> config.maxImageCount
                                else -> originList.size
                            }

                            // Copies the sublist, so the list handed to face fusion and the
                            // download does not depend on originList.
                            val original: ArrayList<ContentInfo> = ArrayList(originList.subList(0, photoNum))
                            FaceFusionHelper.startFaceFusion(templateConfig, original, object : FaceFusionCallback {
                                override fun onSuccess() {
                                    // The download receives only the capped list, so slots beyond
                                    // maxImageCount never reach the story screen or the caller.
                                    startTemplateDownload(config, original)
                                }

                                // Same failure handling as in handleBackPress: the failure is
                                // reported, the loading dialog is dismissed on the main thread,
                                // and the message or a generic network toast is shown.
                                override fun onFail(result: Boolean, strMsg: String?) {
                                    ReportFacade.addItem(84252)
                                    val detail: ((Boolean, String?) -> String?) = { b, s: String? ->
                                        "$b | $s"
                                    }
                                    detail(result, strMsg)
                                    runOnUiThread {
                                        dismissLoadingDialog()
                                        ToastUtils.showBottomTip(if (TextUtils.isEmpty(strMsg)) "当前网络状况差，请稍后重试" else strMsg, ToastUtils.TipType.TYPE_ORANGE)
                                    }
                                }

                                // A failure with an existing file shows that picture, and closing
                                // it clears all slots; otherwise the generic network toast
                                // appears.
                                override fun onFailWithFile(result: Boolean, filePath: String?) {
                                    ReportFacade.addItem(84252)
                                    val detail: ((Boolean, String?) -> String?) = { b, s: String? ->
                                        "$b | $s"
                                    }
                                    detail(result, filePath)
                                    runOnUiThread {
                                        dismissLoadingDialog()
                                        if (!TextUtils.isEmpty(filePath) && File(filePath).exists()) {
                                            val builder = DialogManager.DialogBuilder(this@MomentTemplatePhotoSelectActivity, this@MomentTemplatePhotoSelectActivity.javaClass)
                                            builder.setNegativeButton("") { dialog, which ->
                                                dialog.dismiss()
                                                clearSelectedInfos()
                                            }
                                            val dialog = builder.createDialog(65) as OnlyPicDialog
                                            dialog.setPic(filePath)
                                            dialog.setCanceledOnTouchOutside(false)
                                            dialog.show()
                                        } else {
                                            ToastUtils.showBottomTip("当前网络状况差，请稍后重试", ToastUtils.TipType.TYPE_ORANGE)
                                        }
                                    }
                                }
                            })
                        }
                    }
                    // This report is added whenever next is pressed while enabled, whatever the
                    // later outcome.
                    ReportFacade.addItem(83062)
                } else {
                    // A disabled next button only shows a toast with the slot count.
                    ToastUtils.showBottomTip("请选择${holderList.size}张照片或视频", ToastUtils.TipType.TYPE_ORANGE)
                }
            }
            else -> {

            }
        }
    }

    /**
     * 清除当前已选的内容
     */
    fun clearSelectedInfos() {
        // Locks on selectedInfos itself while every slot is cleared.
        synchronized(selectedInfos) {
            selectedInfos.apply {
                if (this != null && size() > 0) {
                    changed = true
                    // Each key is cleared in the adapter and set to null, keeping keys aligned
                    // with adapter positions. The title and next button are refreshed once per
                    // key.
                    for (i in 0 until size()) {
                        mSelectedAdapter.clearSelectedAt(i)
                        updateSelectedCount()
                        put(i, null)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ImageListEvent) {
        // Events that arrive after the screen is no longer alive are dropped.
        if (!isActivityAlive) {
            return
        }
        // No event ids are handled yet, so every event that gets past the alive check is ignored.
        when (event.eventId) {
        }
    }

    /**
     * Static hand-off between this screen and its callers. Values live in the process, not in the
     * Intent, so they survive only as long as the process does.
     */
    companion object {
        /**
         * Set by start or startForResult and cleared by readIntentExtras10 once read.
         */
        private var pendingConfig: TemplateConfigItem? = null
        private var pendingContents: ArrayList<ContentInfo>? = null
        private var resultContents: ArrayList<ContentInfo>? = null

        /**
         * Read by the caller after an OK result, and by the face fusion path in handleBackPress.
         * It is never cleared here, so it keeps the last stored list.
         */
        fun getResultContents(): ArrayList<ContentInfo>? {
            return resultContents
        }

        fun setPendingContents(list: ArrayList<ContentInfo>?) {
            pendingContents = list
        }

        fun setResultContents(list: ArrayList<ContentInfo>?) {
            resultContents = list
        }

        /**
         * Launches the non-result flow, which ends by opening the story screen instead of
         * returning data.
         */
        @JvmStatic
        fun start(context: Context, templateConfigItem: TemplateConfigItem, from: Int) {
            try {
                val intent = Intent(context, MomentTemplatePhotoSelectActivity::class.java)
                // Has to be set before startActivity, because onCreate of the new screen reads it.
                pendingConfig = templateConfigItem
                intent.putExtra("EXTRA_KEY_SCENE_FROM", from)
                intent.putExtra("KEY_EXTRA_IS_FOR_RESULT", false)
                // Launch failures are swallowed. The pending config then stays set until the next
                // screen reads it.
                context.startActivity(intent)
            } catch (e: Exception) {
            }
        }

        /**
         * Launches the for-result flow with request 102 and optional preset slot contents. The
         * caller reads its results through getResultContents after RESULT_OK.
         */
        @JvmStatic
        fun startForResult(activity: Activity, templateConfigItem: TemplateConfigItem, contents: ArrayList<ContentInfo>?, from: Int) {
            try {
                val intent = Intent(activity, MomentTemplatePhotoSelectActivity::class.java)
                pendingConfig = templateConfigItem
                setPendingContents(contents)
                intent.putExtra("EXTRA_KEY_SCENE_FROM", from)
                intent.putExtra("KEY_EXTRA_IS_FOR_RESULT", true)
                // On a launch failure the pending config and contents stay set, just as in start.
                activity.startActivityForResult(intent, 102)
            } catch (e: Exception) {
            }
        }
    }

}
