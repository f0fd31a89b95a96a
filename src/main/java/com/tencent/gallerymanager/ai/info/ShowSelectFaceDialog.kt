/*
 * Runs a bottom dialog that shows a five-column grid of exactly maxCount photo slots for AI
 * generation, where each FaceItem either holds a photo path with its fail flag, message and
 * checked state, or is an empty slot. Photos arrive through startData, setSelectData,
 * setAiCollectData or an EventBus FaceEvent of type 9. Each of these paths builds FaceItems,
 * counts the failed ones into the tip, lets judgeCount set up the generate button from the valid
 * count, pads the list back to maxCount, and then calls isPhotoChecked, which starts an upload
 * when any photo still lacks a check result. The counters tvAiTitleNum (valid) and tvNum (failed)
 * are kept as text and read back by the remove handler. initView must run first: it creates the
 * RetInfoChecker, binds the views and calls setListener, which registers the lifecycle observer
 * and the EventBus subscriber that dismiss later removes.
 */
package com.tencent.gallerymanager.ai.info

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.gallerymanager.util.DensityUtil
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ai.info.FaceSelectAdapter.FaceItem
import com.tencent.gallerymanager.event.FaceEvent
import com.tencent.gallerymanager.ai.select.AigcAgreeDialog
import com.tencent.gallerymanager.ai.select.PhotoAdapter
import com.tencent.gallerymanager.ai.select.RetInfoChecker
import com.tencent.gallerymanager.model.AbsImageInfo
import com.tencent.gallerymanager.model.ImageInfo
import com.tencent.gallerymanager.image.manager.ImageCleanManager
import com.tencent.gallerymanager.prefs.StoragePaths
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog
import com.tencent.gallerymanager.ui.view.BaseBottomDialog
import com.tencent.gallerymanager.util.ResourceUtils
import com.tencent.gallerymanager.util.ToastUtil
import com.tencent.gallerymanager.util.ToastUtil2
import com.tencent.gallerymanager.analytics.report.ReportFacade
import java.io.File
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.content.DialogInterface
import com.tencent.gallerymanager.ai.select.ImageCheckHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * maxCount sizes the adapter and the empty-slot padding. When templateId is 0, judgeCount uses the
 * avatar wording instead of the portrait wording, and templateId and templateName also go into the
 * show report. In initView, humanId and actionType are forwarded to the checker only when they are
 * non-null.
 */
class ShowSelectFaceDialog(
    private val activity: BaseFragmentActivity,
    private val minCount: Int,
    private var maxCount: Int,
    val templateId: Int,
    val templateName: String,
    val humanId: String? = "",
    private val actionType: String? = "",
    private val isFromCollect: Boolean? = false,
) : BaseBottomDialog(activity) {
    /**
     * The lifecycle observer looks for photoName inside this directory when the activity resumes.
     */
    private val takePhotoParent: File = File("" + StoragePaths.getTakePhotoDir())
    /**
     * While this stays empty, the resume observer does nothing.
     */
    private var photoName = ""
    /**
     * The exact instance is kept here so dismiss can remove it from the activity lifecycle;
     * otherwise it would keep reacting to the activity's resumes after the dialog has closed.
     */
    private var scanObserver: LifecycleEventObserver? = null
    private lateinit var rvFaceList: RecyclerView
    private lateinit var selectTips: TextView
    private lateinit var close: View
    private lateinit var lvCreateNewPhotos: ConstraintLayout
    private lateinit var selectInPhoto: TextView
    private lateinit var payGuid: TextView
    private lateinit var tipContainer: ConstraintLayout
    private lateinit var tvNum: TextView
    private lateinit var tvRemove: TextView
    private lateinit var tvReset: ConstraintLayout
    private lateinit var tvAiTitleNum: TextView
    private lateinit var effectTipBox: ConstraintLayout
    private lateinit var effectTipText: TextView
    private lateinit var iEffectBg: ImageView

    /**
     * The adapter is built with the constructor value of maxCount. Its list is kept at maxCount
     * entries: loaders pad it, and removals append an empty FaceItem.
     */
    private val adapter = FaceSelectAdapter(maxCount)
    private lateinit var selectFaceViewModel: RetInfoChecker
    var isCreating = false
    /**
     * The host callback receives a source string: "photo_from_collect", "photo_from_select",
     * "createDialog" after an upload permission, or "createDialog" plus the action type after
     * agreement.
     */
    var faceClick: (source: String) -> Unit = { }
    var humanPayManage: HumanPayManager? = HumanPayManager.getInstance()

    /**
     * 开始ai检测
     */
    internal fun agreeStartAi(actionType: String) {
        // The host is notified only after the user accepts the agreement dialog. For example,
        // actionType "from_rest" sends "createDialogfrom_rest".
        AigcAgreeDialog.showAgree(activity, false) {
            faceClick("createDialog$actionType")
        }
    }

    /**
     * Puts the UI into a checking state. The "-" placed in tvAiTitleNum makes toIntOrNull return
     * null in the remove listener, so removing a valid photo during a check skips the recount.
     */
    private fun disableAction() {
        selectInPhoto.text = "照片检测中"
        selectInPhoto.setBackgroundResource(R.drawable.gray_gradien_45)
        tvAiTitleNum.text = "-"
        selectInPhoto.isClickable = false
        tipContainer.visibility = View.GONE
        payGuid.visibility = View.GONE
    }

    private fun isPhotoChecked(){
        // Counts the slots that have a photo but no check result yet; empty slots are ignored.
        var count = 0
        adapter.getItems().forEach { face ->
            if (face.path.isNotEmpty() && !face.isChecked){
                count += 1 //未检测的图片
            }
        }
        // If every photo is checked, the grid is only redrawn. Otherwise the effect tip is hidden
        // and an upload starts. For example, setSelectData marks a photo with a null response as
        // unchecked, which leads to uploadPhoto.
        if (count == 0){
            adapter.refresh(true)
        } else {
            effectTipBox.visibility = View.GONE
            uploadPhoto()
        }
    }


    /**
     * Sets up the generate button from the number of valid photos. The cut-off is the literal 10,
     * and the background image steps up with the count.
     */
    internal fun judgeCount(count: Int) {
        // Below 10, the button turns gray and unclickable, its shadow becomes transparent, and the
        // pay guide and effect tip are hidden.
        if (count < 10) {
            selectInPhoto.text = "至少上传10张有效照片"
            selectInPhoto.setBackgroundResource(R.drawable.gray_gradien_45)
            selectInPhoto.isClickable = false
            selectInPhoto.setShadowLayer(1F, 0F, 0F, ContextCompat.getColor(context, R.color.transparent));
            payGuid.visibility = View.GONE
            effectTipBox.visibility = View.GONE
        } else {
            // Template 0 shows the avatar wording, which changes to "reset" when the checker's
            // source type is "from_rest". Any other template shows the portrait wording.
            if (templateId == 0) {
                if(selectFaceViewModel.getSourceType() == "from_rest"){
                    selectInPhoto.text = "重置虚拟形象"
                }
                else{
                    selectInPhoto.text = "生成虚拟形象"
                }
            } else {
                selectInPhoto.text = "生成写真"
            }
            effectTipBox.visibility = View.VISIBLE
            effectTipText.text = "* 建议继续补充照片效果更好哦"
            // The background is chosen by range. For example, 15 valid photos give bg2. Twenty or
            // more give bg4 and replace the tip with the "limit reached" text.
            val bgResId = if (10 <= count && 13 >= count) {
                R.drawable.ai_effect_bg1
            } else if (14 <= count && 16 >= count) {
                R.drawable.ai_effect_bg2
            } else if (17 <= count && 19 >= count) {
                R.drawable.ai_effect_bg3
            } else {
                effectTipText.text = "* 已达到照片上传数量，无需补充啦～"
                R.drawable.ai_effect_bg4
            }
            iEffectBg.setImageResource(bgResId)
            selectInPhoto.setBackgroundResource(R.drawable.blue_button_bg)
            selectInPhoto.setShadowLayer(1F, 0F, 0F, ContextCompat.getColor(context, R.color.standard_blue));
            selectInPhoto.isClickable = true
            // The pay guide is shown only to unpaid users who did not come from "from_rest".
            if ((humanPayManage?.isPaid() == true) || (selectFaceViewModel.getSourceType() == "from_rest")){
                payGuid.visibility = View.GONE
            } else {
                payGuid.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 一次选择弹框只允许上报一次
     */
    private fun reportShow(orgin: Int, succ: Int) {
        // The flag is reset in initView, so only the first loader to finish after the dialog opens
        // reports. The data is "templateId;templateName;succ;orgin", where orgin is 1 from the
        // loadData paths and 2 from upload results.
        if (!AiHumanRepository.isReported()){
            AiHumanRepository.setReported(true)
            ReportFacade.reportWithData(85365, "$templateId" + ";" + "$templateName" + ";" + "$succ" + ";" + "$orgin")
        }
    }

    private fun setListener() {
        lvCreateNewPhotos.setOnClickListener {
            faceClick("photo_from_collect")
            ReportFacade.reportWithData(85372, "2")
        }
        close.setOnClickListener {
            if (isShowing) {
                this.dismiss()
            }
        }
        // The item at section is read before it is removed, so its fail flag decides which counter
        // goes down.
        adapter.setOnRemoveListener { section ->
            if (!adapter.getItems()[section].isFail) {
                tvAiTitleNum.text.toString().toIntOrNull()?.let { current ->
                    val beforeNum = current - 1
                    tvAiTitleNum.text = beforeNum.toString()
                    judgeCount(beforeNum)
                }
            } else {
                // This assumes tvNum holds a number. The loaders set it whenever a failed item
                // exists.
                val num = tvNum.text.toString().toInt() - 1
                tvNum.text = num.toString()
                if (num == 0) {
                    tipContainer.visibility = View.GONE
                }
            }
            // The empty FaceItem appended after the removal keeps the slot count. For example, 20
            // slots drop to 19 and return to 20, with the new empty slot at the end.
            adapter.getItems().removeAt(section)
            adapter.notifyItemRemoved(section)
            adapter.getItems().add(FaceItem("", false, ""))
            adapter.refresh(true)
        }
        adapter.setOnSelectPhotoListener {
            ReportFacade.reportWithData(85363, "2")
            faceClick("photo_from_select")
        }
        tvRemove.setOnClickListener {//移除错误照片
            //查找错误照片
            val adaError = ArrayList<FaceItem>()
            for (adapterBean in adapter.getItems()) {
                // Only filled slots that are marked failed are collected.
                if (adapterBean.isFail && adapterBean.path != "") {
                    adaError.add(adapterBean)
                }
            }


            //获取总数
            var totalPIC = 0
            // totalPIC counts every filled slot, failed ones included.
            for (adapterBean in adapter.getItems()) {
                if (adapterBean.path != "")
                    totalPIC++
            }
            // Each removal looks the item up by path because indices shift after every removeAt. A
            // stored index would hit the wrong slot.
            for (FailAdapterBean in adaError) {
                val removeindex = adapter.getItems().indexOfFirst {
                    it.path == FailAdapterBean.path
                }
                adapter.getItems().removeAt(removeindex)
                adapter.notifyItemRemoved(removeindex)
            }
            // For example, 12 photos with 3 failed gives judgeCount(9), which disables the button.
            judgeCount(totalPIC - adaError.size)
            if (adaError.isNotEmpty()) {
                tipContainer.visibility = View.GONE
                // One empty slot is appended per removed photo, restoring maxCount entries.
                for (item in adaError) {
                    adapter.getItems().add(FaceItem("", false, ""))
                }
                adapter.refresh(true)
                // The toast is skipped while the activity is paused.
                if (!activity.isOnPause){
                    try{
                        showToast( "已移除错误照片")
                    } catch (e: IOException){
                        throw RuntimeException("toast_error", e)
                    }
                }
            }
            // Reports even when nothing failed, with the template, source, total and removed
            // counts.
            ReportFacade.reportWithData(85371, "${selectFaceViewModel.getReportTemplate()};${selectFaceViewModel.getReportSource()};$totalPIC;${adaError.size};")
        }
        tvReset.setOnClickListener {//清除按钮
            // With no photos selected, no confirmation dialog appears.
            val selectList = adapter.getItems().filter { it.path != "" }
            if (selectList.isEmpty()){
                return@setOnClickListener
            }
            ButtonDialog.showDialog(
                activity,
                "将清空所选照片？",
                "清空后，需要重选添加",
                ResourceUtils.getString(R.string.cancel),
                { _, _ -> },
                "确认清空", { _, _ ->
                adapter.getItems().clear()
                // Rebuilds the list as maxCount empty slots and resets both counters and the
                // button to the zero state.
                for (i in 0 until maxCount) {
                    adapter.getItems().add(FaceItem("", false, ""))
                }
                adapter.refresh()
                tipContainer.visibility = View.GONE
                tvAiTitleNum.text = "0"
                judgeCount(0)
                ReportFacade.reportWithData(85369, "2")
            },
                { _, _ -> })
            // Reported when the dialog is shown, whatever the user then chooses.
            ReportFacade.report(85368)
        }
        selectFaceViewModel.bindActivity(activity)

        // setOnClickListener makes the view clickable, so the button can be pressed until
        // judgeCount or disableAction clears isClickable.
        selectInPhoto.setOnClickListener {
            agreeStartAi(actionType ?: "")
        }
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // The file path is rebuilt on every lifecycle event, so it always uses the current
                // photoName.
                val file = File(takePhotoParent.absolutePath + "/" + photoName)
                if (photoName.isNotEmpty() && event == Lifecycle.Event.ON_RESUME && file.exists()) {
                    // 通知系统扫描新拍的照片
                    val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                    intent.data = Uri.fromFile(file)
                    activity.sendBroadcast(intent)
                    ImageCleanManager.getInstance().refreshImages()
                }
            }
        }
        scanObserver = observer
        activity.lifecycle.addObserver(observer)
        // EventBus throws when a subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }



    internal fun showToast(content: String){
        // From Android 10, ToastUtil2 is configured with an icon, bottom gravity at a 150 dp
        // offset converted to pixels, the text and a 3000 duration. Older versions go through
        // ToastUtil.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // android 10之后 使用 ToastUtil2
            val ts = ToastUtil2(context, R.layout.common_toast_layout, "")
            ts.setIcon(R.drawable.icon_success_tips)
            ts.setPosition(Gravity.BOTTOM, 0, DensityUtil.dp2px(context, 150F))
            ts.setText(content)
            ts.setDuration(3000)
        } else {
            ToastUtil.show(content, 0)
        }
    }

    /**
     * Shows the checking state before asking for permission. On success, the host receives
     * "createDialog" unless the activity is finishing.
     */
    private fun uploadPhoto() {
        selectInPhoto.isClickable = false
        disableAction()
        ResourceUtils.requestPermission(
            activity,
            3,
            false,
            false,
            object : ResourceUtils.RequestPermissionListener {
                override fun onRequestPermissionSuccess() {
                    if (activity.isFinishing()) return
                    faceClick("createDialog")
                }

                // On a permission error nothing happens, so the checking state stays until
                // judgeCount runs again.
                override fun onRequestPermissionError() = Unit
            })
    }

    /**
     * Undoes what setListener set up: the checker is released, the lifecycle observer is removed
     * and EventBus is unregistered.
     */
    override fun dismiss() {
        super.dismiss()
        selectFaceViewModel.release()
        scanObserver?.let { activity.lifecycle.removeObserver(it) }
        scanObserver = null
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 获取选中列表
     */
    fun getSelectList(): List<FaceItem> {
        // Returns the adapter's live list, empty padding slots included; callers need to filter by
        // path.
        return adapter.getItems()
    }

    override fun getContentViewId(): Int {
        return R.layout.item_ai_selected_face
    }


    override fun initView() {
        // The checker is created here only when the host is a BaseFragmentTintBarActivity. All
        // later code reads this lateinit field.
        if (activity is BaseFragmentTintBarActivity) {
            selectFaceViewModel = RetInfoChecker(activity.application)
        }
        selectFaceViewModel.setTemplateId(templateId)
        selectFaceViewModel.setTemplateName(templateName)
        humanId?.let { selectFaceViewModel.setHumanId(it) }
        actionType?.let { selectFaceViewModel.setActionType(it) }
        // Resets the once-per-opening report guard used by reportShow.
        AiHumanRepository.setReported(false)
        rvFaceList = findViewById(R.id.rv_faces)
        selectTips = findViewById(R.id.tv_select_tips)
        close = findViewById(R.id.more_menu_back)
        tvAiTitleNum = findViewById(R.id.tv_ai_title_num)
        effectTipBox = findViewById(R.id.effect_tip)
        effectTipText = findViewById(R.id.effect_tip_text)
        iEffectBg = findViewById(R.id.effect_bg)
        lvCreateNewPhotos = findViewById(R.id.lv_create_new_photos)
        selectInPhoto = findViewById(R.id.tv_select_photo_in_photo)
        payGuid = findViewById(R.id.iv_pay_guide)
        tipContainer = findViewById(R.id.tipContainer)
        tvNum = findViewById(R.id.tvNum)
        tvRemove = findViewById(R.id.tvRemove)
        tvReset = findViewById(R.id.tvReset)

        // With five columns, for example, 20 slots form four rows.
        rvFaceList.layoutManager = GridLayoutManager(context, 5)
        rvFaceList.adapter = adapter

        // This must come after the views are bound and the checker is set, since setListener uses
        // both.
        setListener()
    }


    /**
     * Runs on the main thread because it changes the adapter's list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FaceEvent) {
        if (event.type != 9) {
            return
        }
        val images = event.data ?: return
        selectFaceViewModel.getUploadResults()
        val list = adapter.getItems()
        // The cast assumes the event data is a list of PhotoBean.
        val bean = images as List<PhotoAdapter.PhotoBean>
        // 把新选的照片填入空位，已在列表中的跳过
        val finalAdd = ArrayList<PhotoAdapter.PhotoBean>()
        // Skips photos whose path is already in a filled slot; new photos keep their order.
        for (item in bean) {
            val old = list.filter { it.path != "" }
            if (!old.map { it.path }.contains(item.path)){
                finalAdd.add(item)
            }
        }
        // Filling starts at the first empty slot. It assumes enough empty slots follow, because
        // filled slots stay at the front and empty ones are added at the end.
        var indexOfFirst = list.indexOfFirst {
            it.path == ""
        }
        var u = 0
        for (photoBean in finalAdd) {
            list[indexOfFirst + u] = FaceItem(photoBean.path, false, "")
            u++
        }
        // For example, with maxCount 20, the first empty slot at 8 and 5 new photos, slots 8 to 12
        // are filled and slot 13 becomes FaceItem("", true, ""). No slot is marked when the new
        // photos reach the last slot.
        if (indexOfFirst + finalAdd.size < maxCount) {
            list[indexOfFirst + finalAdd.size] = FaceItem("", true, "")
            // Trims the list back to maxCount if it ever grew longer.
            if (list.size > maxCount) {
                adapter.setItems(list.subList(0, maxCount))
            }
        }
        adapter.refresh()
    }

    fun setAiCollectData(
        label: Int,
        selectList: List<PhotoAdapter.PhotoBean>,
    ) {
        // Puts the checker in mode 2 before loading; the picked photos are merged once the load
        // finishes.
        selectFaceViewModel.setMode(2)
        selectFaceViewModel.loadData { code, images ->
            for (photoBean in selectList) {
                val imgInfo: AbsImageInfo = ImageInfo()
                imgInfo.mPath = photoBean.path
                selectFaceViewModel.getSelectedList().add(0,imgInfo)
            }
            // The picked photos come before the loaded ones, and the combined list is saved to the
            // repository.
            val finaSelecLsit = selectList + images
            AiHumanRepository.saveSelected(finaSelecLsit.toMutableList())
            if (finaSelecLsit.isEmpty()) {
                rvFaceList.visibility = View.GONE
            } else {
                rvFaceList.visibility = View.VISIBLE
            }
            // Lists longer than 20 are cut to maxCount, and the result is capped at maxCount again
            // below.
            val output = if (finaSelecLsit.size > 20) {
                finaSelecLsit.subList(0, maxCount)
            } else {
                finaSelecLsit
            }
            // Every index of the combined list is marked selected, including items past the cut.
            for (i in finaSelecLsit.indices) {
                selectFaceViewModel.setSelected(i, true)
            }
            val result = output
                .map { FaceItem(it.path, it.isFail, it.msg, it.isChecked) }
                .toMutableList()
            val finalResult =
                if (result.size > maxCount) result.subList(0, maxCount) else result
            // Only filled slots count as failures; the valid count is the list size minus
            // failures.
            val failNum = finalResult.filter { face -> face.isFail && face.path != "" }.count()
            if (failNum > 0) {
                tvNum.text = failNum.toString()
                tipContainer.visibility = View.VISIBLE
            }
            judgeCount(finalResult.size - failNum)
            reportShow(1, finalResult.size - failNum)
            tvAiTitleNum.text = (finalResult.size - failNum).toString()

            // Pads to maxCount with empty slots after the counts are taken, so padding never
            // affects the counts.
            if (finalResult.size < maxCount) {
                val addItem = maxCount - (finalResult.size)
                for (i in 0 until addItem) {
                    finalResult.add(FaceItem("", true, "", false))
                }
            }
            // The adapter list is replaced in place. isPhotoChecked may start an upload before the
            // full redraw.
            adapter.getItems().clear()
            adapter.getItems().addAll(finalResult)
            isPhotoChecked()
            adapter.notifyDataSetChanged()
        }
    }



    /**
     * 根据上传检测结果生成列表
     */
    fun setSelectData(
        label: Int,
        photoBeans: List<PhotoAdapter.PhotoBean>,
    ) {
        // Mode 1, with the label and photos handed to the checker before it is asked for results.
        selectFaceViewModel.setMode(1)
        selectFaceViewModel.setLabel(label)
        selectFaceViewModel.setPhotoBeans(photoBeans)
        if (photoBeans.isEmpty()) {
            rvFaceList.visibility = View.GONE
        } else {
            rvFaceList.visibility = View.VISIBLE
        }
        AiHumanRepository.saveSelected(photoBeans)
        val res = selectFaceViewModel.getUploadResults()
        val result = res.map {
            val img = it.img.mPath
            val errResp = it.resp
            //状态判定
            val isFail = if (errResp == null || RetInfoChecker.ImageCheckHelper.isOK(errResp)) {
                errResp?.reason == "图片太小"
            } else {
                true
            }
            //failmsg提示信息
            val msg = RetInfoChecker.ImageCheckHelper.getReason(errResp)
            // A null response means the photo is unchecked, and isPhotoChecked will then upload.
            val isChecked = errResp != null
            FaceItem(
                img,
                isFail,
                msg,
                isChecked
            )
        }.toMutableList()
        val finalResult = if (result.size > maxCount) result.subList(0, maxCount) else result
        // Counts isFail without the path test used by the loadData paths.
        val failNum = finalResult.filter { face -> face.isFail }.count()
        if (failNum > 0) {
            tvNum.text = failNum.toString()
            tipContainer.visibility = View.VISIBLE
        }
        judgeCount(finalResult.size - failNum)
        // Reports with orgin 2, marking results that came from uploads.
        reportShow(2, finalResult.size - failNum)
        tvAiTitleNum.text = (finalResult.size - failNum).toString()
        // Padding happens after counting, as in the other loaders.
        if (finalResult.size < maxCount) {
            val addItem = maxCount - (finalResult.size)
            for (i in 0 until addItem) {
                finalResult.add(FaceItem("", true, ""))
            }
        }
        adapter.getItems().clear()
        adapter.getItems().addAll(finalResult)
        isPhotoChecked()
        adapter.notifyDataSetChanged()
    }

    /**
     * 按标签加载照片并生成列表
     */
    fun startData(
        label: Int
    ) {
        // Sets only the label before loading, then maps the loaded images the same way as
        // setAiCollectData.
        selectFaceViewModel.setLabel(label)
        selectFaceViewModel.loadData { code, images ->
            if (images.isEmpty()) {
                rvFaceList.visibility = View.GONE
            } else {
                // The repository is updated only when the load returned images.
                AiHumanRepository.saveSelected(images.toMutableList())
                rvFaceList.visibility = View.VISIBLE

            }
            // Lists longer than 20 are cut to maxCount, then capped again before padding.
            val output = if (images.size > 20) {
                images.subList(0, maxCount)
            } else {
                images
            }
            for (i in images.indices) {
                selectFaceViewModel.setSelected(i, true)
            }
            val result = output
                .map { FaceItem(it.path, it.isFail, it.msg, it.isChecked) }
                .toMutableList()
            val finalResult =
                if (result.size > maxCount) result.subList(0, maxCount) else result
            // Failures are counted only among filled slots, which feeds judgeCount, the report and
            // the title count.
            val failNum = finalResult.filter { face -> face.isFail && face.path != "" }.count()
            if (failNum > 0) {
                tvNum.text = failNum.toString()
                tipContainer.visibility = View.VISIBLE
            }
            judgeCount(finalResult.size - failNum)
            reportShow(1, finalResult.size - failNum)
            tvAiTitleNum.text = (finalResult.size - failNum).toString()
            if (finalResult.size < maxCount) {
                val addItem = maxCount - (finalResult.size)
                for (i in 0 until addItem) {
                    finalResult.add(FaceItem("", true, "", false))
                }
            }
            adapter.getItems().clear()
            adapter.getItems().addAll(finalResult)
            isPhotoChecked()
            adapter.notifyDataSetChanged()
        }
    }

    private val noOpStringConsumer: (String) -> Unit = {}

    private class NoOpCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface?) {}
    }

    private class PositiveClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            ReportFacade.report(85369, "1")
        }
    }

    private inner class StartAiAction(val actionType: String) : () -> Unit {
        override fun invoke() {
            selectFaceViewModel.runAiTask({ }
            ) { state: Boolean, msg: String ->
                isCreating = false
                if (actionType == "from_rest") {
                    ReportFacade.report(85426)
                }
                ImageCheckHelper.startCheck(activity, state, msg, actionType) {
                    dismiss()
                    AiInfoManager.setCallback(null)
                }
            }
        }
    }

    private inner class StartClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (this@ShowSelectFaceDialog.isCreating) return
            this@ShowSelectFaceDialog.isCreating = true
            //先去检查是否支付
            this@ShowSelectFaceDialog.humanPayManage?.checkPay(activity) {

                selectFaceViewModel.checkPrivacy(activity) { b ->
                    if (selectFaceViewModel.actionType() == "from_rest") {
                        selectFaceViewModel.requestAgree(
                            selectFaceViewModel.currentPhoto(), true
                        ) { state ->
                            if (state) {
                                agreeStartAi("from_rest")
                            } else {
                                isCreating = false
                            }
                        }
                        return@checkPrivacy
                    }
                    if (!b) {
                        isCreating = false
                        return@checkPrivacy
                    }
                    if (humanPayManage?.isPaid == true) {
                        agreeStartAi("from_normal")
                        return@checkPrivacy
                    }
                    PayTypeDialog(activity) {
                        if (humanPayManage?.isPaid == true) {
                            agreeStartAi("from_pay")
                        } else {
                            isCreating = false
                        }
                    }.show()
                    isCreating = false
                }
            }
            ReportFacade.report(
                85367,
                (selectFaceViewModel.selectedCount().toString() + ";" + selectFaceViewModel.totalCount() + ";" + selectFaceViewModel.photos().size + ";")
            )
        }
    }

    inner class ResultListener : ResourceUtils.ResultCallback {

        /**
         * Runs detection and applies its results to the adapter items. The elapsed time is
         * reported.
         */
        override fun onSuccess() {
            val startTime = System.currentTimeMillis()
            selectFaceViewModel.detect { _, _, cover ->
                withContext(Dispatchers.Main) {
                    selectFaceViewModel.addCover(cover)
                    selectFaceViewModel.photos().forEachIndexed { _, photo ->
                        val item = adapter.faceItems().firstOrNull { it.photoId() == photo.info().id }
                        item?.let { faceItem ->
                            faceItem.valid = if (ImageCheckHelper.hasReason(photo.resp())) {
                                photo.resp()?.reason == "图片太小"
                            } else {
                                true
                            }
                            faceItem.score = ImageCheckHelper.getScore(photo.resp())
                            faceItem.checked = true
                        }
                    }
                    // Items whose hasFace() is true go into tvNum and are subtracted from the
                    // count used for judgeCount.
                    val faceCount = adapter.faceItems().count { it.photoId() != "" && it.hasFace() }
                    val allPhotoCount = adapter.faceItems().count { it.photoId() != "" }

                    if (faceCount > 0) {
                        tipContainer.visibility = View.VISIBLE
                        tvNum.text = faceCount.toString()
                        ReportFacade.report(85370)
                    }

                    // For example, 15 filled slots with 2 counted in faceCount give tvNum 2, a
                    // title of 13 and judgeCount(13), which shows bg1.
                    tvAiTitleNum.text = (allPhotoCount - faceCount).toString()
                    judgeCount(allPhotoCount - faceCount)

                    adapter.refresh(true)

                    val time = System.currentTimeMillis() - startTime
                    ReportFacade.report(
                        85366,
                        (selectFaceViewModel.selectedCount().toString() + ";" + selectFaceViewModel.totalCount() + ";" + selectFaceViewModel.photos().size + ";" + allPhotoCount + ";" + time)
                    )
                    // The toast is skipped once the activity has been destroyed.
                    if (!activity.isDestroyed) {
                        showToast("照片检测完毕")
                    }
                }
            }
        }

        /**
         * A failed result callback changes nothing in the dialog.
         */
        override fun onFailure() {}
    }
}
