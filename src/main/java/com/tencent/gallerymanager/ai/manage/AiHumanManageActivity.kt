/*
 * Shows the user's AI-generated human avatars in a horizontal list and lets them act on the
 * selected one: download, share, reset, delete, rename, retry a failed creation, or change the
 * avatar. Loading runs onCreate → initViews → loadHumanList → showHumanList → selectHuman →
 * updateHumanView. selectHuman is also reached from list taps and from EventBus updates. The
 * current entry lives in selectedHuman and selectedIndex, which the action buttons read, so
 * updateHumanView has to run before those buttons are used. Quota state from HumanPayManager is
 * loaded separately by refreshHumanState and decides whether a reset must pass through the payment
 * dialog first.
 */
package com.tencent.gallerymanager.ai.manage

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ai.info.AiHumanListHolder
import com.tencent.gallerymanager.ai.info.AiHumanRepository
import com.tencent.gallerymanager.ai.info.FaceInfo
import com.tencent.gallerymanager.ai.info.FaceInfo.FaceItem
import com.tencent.gallerymanager.ai.info.HumanPayManager
import com.tencent.gallerymanager.ai.info.PayTypeDialog
import com.tencent.gallerymanager.ai.select.AigcAgreeDialog
import com.tencent.gallerymanager.ai.select.PhotoAdapter
import com.tencent.gallerymanager.business.image.ImageCleanManager
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.config.StoragePaths
import com.tencent.gallerymanager.media.image.util.ImageFileUtil
import com.tencent.gallerymanager.model.ImageInfo
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog
import com.tencent.gallerymanager.ui.main.MainNavigator
import com.tencent.gallerymanager.ui.main.payment.vip.VipManager
import com.tencent.gallerymanager.ui.picker.ImagePicker
import com.tencent.gallerymanager.ui.picker.ImagePickerParams
import com.tencent.gallerymanager.ui.view.GlideCircleTransform
import com.tencent.gallerymanager.util.ResourceUtils
import com.tencent.gallerymanager.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class AiHumanManageActivity : BaseFragmentTintBarActivity() {

    /**
     * Created in onCreate and later dereferenced with !!, so every use assumes onCreate has
     * already run.
     */
    private var viewModel: AiHumanViewModel? = null
    /**
     * Shared manager whose create-times and free-reset counts drive the list's create item, the
     * reset tips and the reset flow.
     */
    private var aiInfo: HumanPayManager? = HumanPayManager.getInstance()

    private lateinit var backButton: View
    private lateinit var photoImage: ImageView
    private lateinit var retryButton: TextView
    private lateinit var humanNameView: TextView
    private lateinit var createTimeView: TextView
    private lateinit var editButton: TextView
    /**
     * Rebuilt for each selected face in updateHumanView; until the first selection it is null, so
     * the edit button does nothing.
     */
    private var editNameDialog: EditNameDialog? = null
    private lateinit var changeAvatarView: TextView

    private lateinit var humanViewer: RecyclerView
    /**
     * Its data list is rebuilt in showHumanList, and selectHuman changes the items' selection
     * flags in place.
     */
    private val humanAdapter = FaceInfo()
    /**
     * Scratch list used only by prepareShare; it is cleared and refilled with at most the selected
     * avatar on each share.
     */
    private val humanList: ArrayList<AiHumanListHolder.AiHumanEntry> = ArrayList()
    private var selectedHuman: FaceItem? = null
    /**
     * Adapter position of the shown entry. It starts at 1 because position 0 is the item that
     * starts a new creation, and onEvent writes into the item at this position.
     */
    var selectedIndex = 1
        private set

    private lateinit var downloadButton: RelativeLayout
    private lateinit var shareButton: RelativeLayout
    private lateinit var resetButton: RelativeLayout
    private lateinit var deleteButton: RelativeLayout

    private lateinit var creatingImage: ImageView

    private lateinit var restTipsImage: ImageView
    private lateinit var freeTipsView: TextView

    @RequiresApi(Build.VERSION_CODES.P)
    override fun onCreate(savedInstanceState: Bundle?) {
        // viewModel is assigned before initViews because initViews already calls loadHumanList,
        // which dereferences it with !!.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_human_manage)
        viewModel = AiHumanViewModel(application)
        VipManager.getInstance().registerListener(this)

        initViews()
        initListeners()
        viewModel!!.handleIntent(intent)
        ReportFacade.reportWithValue(85419, viewModel!!.getSource())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the face-selection dialog held by the repository and clears the repository's
        // reference to this activity.
        AiHumanRepository.getShowSelectFaceDialog()?.dismiss()
        AiHumanRepository.setLastActivity(null)
        // Registration happens in initListeners, so the check keeps unregister from running when
        // registration never took place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun initViews() {
        photoImage = findViewById(R.id.iv_ai_num_photo)
        retryButton = findViewById(R.id.tv_ai_retry)
        humanNameView = findViewById(R.id.tv_ai_name)
        createTimeView = findViewById(R.id.tv_create_time)
        editButton = findViewById(R.id.tv_name_edit)
        downloadButton = findViewById(R.id.ly_photo_download)
        shareButton = findViewById(R.id.ly_share)
        resetButton = findViewById(R.id.ly_reset)
        deleteButton = findViewById(R.id.ly_delete)
        creatingImage = findViewById(R.id.lv_crated_ing)
        restTipsImage = findViewById(R.id.iv_buy_reset)
        freeTipsView = findViewById(R.id.tv_free_guide)
        changeAvatarView = findViewById(R.id.tv_change_avatar)

        // Swaps the standard back button for the alternate one and makes the top bar transparent
        // over the status bar.
        setStatusBarTransparent(null)
        findViewById<View>(R.id.main_title_back_btn).visibility = View.GONE
        findViewById<View>(R.id.main_top_bar).setBackgroundColor(Color.TRANSPARENT)
        backButton = findViewById<View>(R.id.main_title_back_new_btn).apply { visibility = View.VISIBLE }
        findViewById<TextView>(R.id.main_title_tv).apply {
            visibility = View.VISIBLE
            text = "虚拟形象管理"
        }

        humanViewer = findViewById(R.id.rv_album_list)
        humanViewer.layoutManager = LinearLayoutManager(this@AiHumanManageActivity, LinearLayoutManager.HORIZONTAL, false)
        humanViewer.adapter = humanAdapter
        // This loading dialog is closed at the end of showHumanList, once the list query has
        // answered.
        showLoadingDialog("数据加载中....")
        loadHumanList()
        refreshHumanState()
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun initListeners() {
        backButton.setOnClickListener { this@AiHumanManageActivity.onBackPressed() }

        // A tap must first pass the agreement dialog and then the permission request. Only a
        // granted permission reaches selectHuman; a failure is silently ignored.
        humanAdapter.setOnItemClickListener { position ->
            AigcAgreeDialog.checkShowDialog(this@AiHumanManageActivity, true) {
                ResourceUtils.requestPermission(this@AiHumanManageActivity, 3, false, false, object : ResourceUtils.ResultCallback {
                    override fun onFail() {}
                    override fun onSuccess() { selectHuman(position) }
                })
            }
        }

        editButton.setOnClickListener {
            editNameDialog?.show()
            // The listener is attached after show(); it writes the new name into the header and
            // falls back to the default name when the new name is empty.
            editNameDialog?.setOnNameChangedListener(object : EditNameDialog.OnNameChangedListener {
                override fun onNameChanged(newName: String) {
                    humanNameView.text = if (newName.isEmpty()) "我的AI虚拟形象" else newName
                }
            })
        }

        downloadButton.setOnClickListener {
            // On success this permission step leads to startDownload, which asks for a second
            // permission through CommonPermissionActivity.
            ResourceUtils.requestPermission(this@AiHumanManageActivity, 1, false, false, object : ResourceUtils.ResultCallback {
                override fun onFail() {}
                override fun onSuccess() { 
                    startDownload()
                    ReportFacade.report(85423)
                }
            })
        }

        shareButton.setOnClickListener { 
            prepareShare()
            ReportFacade.report(85424)
        }

        resetButton.setOnClickListener {
            // When the manager reports no free reset, the payment dialog opens first. Its callback
            // checks the count again and shows the reset confirmation only if the payment produced
            // a free reset. A null manager goes straight to the confirmation.
            val info = aiInfo
            if (info != null && !info.hasFreeReset()) {
                PayTypeDialog(this@AiHumanManageActivity) {
                    val infoAfterPay = aiInfo
                    if (infoAfterPay != null && infoAfterPay.hasFreeReset()) {
                        refreshHumanState()
                        showResetDialog()
                        editNameDialog?.dismiss()
                    }
                }.show()
            } else {
                showResetDialog()
            }
        }

        deleteButton.setOnClickListener {
            // Confirming deletes the selected human through the view model; its callback reloads
            // the list and closes the loading dialog. Cancel does nothing.
            ButtonDialog.showDialog(
                this@AiHumanManageActivity,
                "是否删除虚拟形象",
                "删除后，当前虚拟形象以及写真都会被删除，且无法恢复",
                ResourceUtils.getString(R.string.cancel),
                DialogInterface.OnClickListener { _, _ -> },
                "确认删除",
                DialogInterface.OnClickListener { _, _ ->
                    viewModel?.deleteHuman(selectedHuman!!.getHumanId()) {
                        loadHumanList()
                        dismissLoadingDialog()
                    }
                },
                DialogInterface.OnCancelListener { }
            )
            ReportFacade.report(85427)
        }

        // Subscribes onEvent and onSelectPhotoEvent; this is paired with the unregister in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this@AiHumanManageActivity)) {
            EventBus.getDefault().register(this@AiHumanManageActivity)
        }
        retryButton.setOnClickListener {
            val model = viewModel
            // The list is reloaded only when retryCreate reports true; the click is reported
            // either way.
            if (model != null) { if (model.retryCreate(0, selectedHuman!!.getHumanId())) loadHumanList() }
            ReportFacade.report(85421)
        }

        changeAvatarView.setOnClickListener {
            // Passes the selected human's id so the avatar screen knows which human to edit.
            AiManageAvatarActivity.start(this,Bundle().apply {
                putString(AiManageAvatarActivity.AI_HUMAN_ID_KEY, selectedHuman!!.getHumanId())
            })
        }
    }

    /**
     * Downloads the selected avatar through Glide on the IO dispatcher and copies it into the "ai"
     * cache directory. It wraps the copy in an ImageInfo and opens the ImagePicker on the main
     * thread. Any exception only closes the loading dialog. With no selected human the picker
     * receives an empty list.
     */
    private fun prepareShare() {
        showLoadingDialog("数据准备中...")
        // The application context ties the Glide request to the app's lifecycle rather than this
        // activity's.
        val context: Context = this@AiHumanManageActivity.getApplication()
        lifecycleScope.launch(Dispatchers.IO) {
            try {
            // The entry is created with its selected flag set to true, so the isSelected filter
            // below keeps it.
            val temp = selectedHuman?.let { AiHumanListHolder.AiHumanEntry(it.getAvatarUrl(), true) }
            humanList.clear()
            if (temp != null) { humanList.add(temp) }
            val mList: List<ImageInfo> = humanList.filter { it.isSelected() }.map {
                // submit().get() blocks until the file is ready, which is acceptable here only
                // because this runs on the IO dispatcher.
                val humanFile = Glide.with(context).asFile().load(selectedHuman?.getAvatarUrl()).submit().get()
                // only the image bounds are read here
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(humanFile.path, options)
                val size = intArrayOf(options.outWidth, options.outHeight)
                // A cached file named abc becomes <cache>/ai/abc.jpg; copyTo with overwrite true
                // lets repeated shares replace the earlier copy.
                val path = StoragePaths.getCacheDir("ai") + File.separator + humanFile.name + ".jpg"
                val saveFile = File(path)
                humanFile.copyTo(saveFile, true)
                Pair(saveFile, size)
            }.map {
                val saveFile = it.first
                val size: IntArray = it.second
                ImageInfo().apply {
                    this.path = saveFile.absolutePath
                    this.fileSize = saveFile.length()
                    this.orientation = 0
                    this.width = size[0]
                    this.height = size[1]
                    // The date is read from the copied file, not from the Glide cache file.
                    this.dateTaken = ImageFileUtil.getDateTaken(File(saveFile.absolutePath))
                }
            }.toList()
            withContext(Dispatchers.Main) {
                dismissLoadingDialog()
                val param = ImagePickerParams(3).apply {
                    this.activity = this@AiHumanManageActivity
                    this.images = ArrayList(mList)
                }
                ImagePicker(null).start(param, 119, 10086)
            }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { dismissLoadingDialog() }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun requestHumanData(isRset: Boolean? = false) {
        AiHumanRepository.startCreateHuman(this@AiHumanManageActivity,
            viewModel!!.getStartPage(),
            viewModel!!.getFunction(),
            0,
            viewModel!!.getActionType(),
            if (isRset == true) selectedHuman!!.getHumanId() else "",
            if (isRset == true) "from_rest" else "")
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun submitSelectedPhotos(
        label: Int,
        selectList: List<PhotoAdapter.PhotoBean>,
        humanId: String,
        actionType: String,
        isFromCollect: Boolean?
    ) {
        // Returns silently when there is no view model. Otherwise the event's fields are forwarded
        // together with the view model's page, function and action type.
        val model = viewModel ?: return
        AiHumanRepository.submitTask(this@AiHumanManageActivity,
            model.getStartPage(),
            model.getFunction(),
            0,
            model.getActionType(),
            label,
            selectList,
            true, humanId, actionType, isFromCollect)
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun selectHuman(position: Int) {
        // the first item starts the creation of a new human
        if (position == 0) {
            requestHumanData()
            ReportFacade.reportWithValue(85414, "1")
            return
        }
        // This is the adapter's own list, so the flag changes below alter the shown items
        // directly.
        val count = humanAdapter.getDataList()
        var index = count.indexOfFirst { it.isSelected() }
        if (index > -1) {
            count[index].setSelected(false)
            humanAdapter.notifyItemChanged(index, 1)
        }
        selectedIndex = position
        count[position].setSelected(true)
        humanAdapter.notifyItemChanged(position, 1)
        updateHumanView(count[position])
    }

    @RequiresApi(Build.VERSION_CODES.P)
    fun showResetDialog() {
        ButtonDialog.showDialog(
            this@AiHumanManageActivity,
            "是否重置虚拟形象",
            "重置后，当前虚拟形象以及写真都会被删除；本次重置虚拟形象免费",
            ResourceUtils.getString(R.string.cancel),
            DialogInterface.OnClickListener { _, _ -> },
            "确认重置",
            DialogInterface.OnClickListener { _, _ -> 
                requestHumanData(true)
                ReportFacade.report(85425)
            },
            DialogInterface.OnCancelListener { }
        )
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun updateHumanView(face: FaceItem) {
        val shareView = shareButton
        val downloadView = downloadButton
        val resetView = resetButton
        val deleteView = deleteButton
        val views: List<View> = listOf(shareView, downloadView, resetView, deleteView)
        createTimeView.text = face.getCreateTime()
        // A new dialog is bound to each selected face, so renaming always targets the face
        // currently shown.
        editNameDialog = EditNameDialog(this@AiHumanManageActivity, face)
        selectedHuman = face
        // Retry and change-avatar are hidden first, and each state below shows them again only if
        // it needs them.
        retryButton.visibility = View.GONE
        changeAvatarView.visibility = View.GONE

        if (face.isFinished()) {
            val name = face.getName()
            humanNameView.text = (if (name != null && name.isEmpty()) "我的AI虚拟形象" else name)
            Glide.with(this@AiHumanManageActivity).load(face.getAvatarUrl()).placeholder(R.mipmap.account_default)
                .transform(GlideCircleTransform(photoImage.context), RoundedCorners(ResourceUtils.dip2px(8f)))
                .into(photoImage)
            creatingImage.visibility = View.GONE
            editButton.visibility = View.VISIBLE
            for (view in views) {
                view.isClickable = true
                view.alpha = 1f
            }
            // Change avatar appears only with two or more avatars; a null list counts as zero.
            if ((face.getAvatarList()?.size ?: 0) > 1) {
                changeAvatarView.visibility = View.VISIBLE
            }

        } else if (face.getStatus() == -1) {
            Glide.with(this@AiHumanManageActivity).load(R.mipmap.ai_create_error).placeholder(R.mipmap.account_default)
                .into(photoImage)
            retryButton.visibility = View.VISIBLE
            humanNameView.text = "虚拟形象生成出错，请重试"
            for (view in views) { view.isClickable = false; view.alpha = 0.3f }
            editButton.visibility = View.GONE
            ReportFacade.report(85420)
        } else {
            humanNameView.text = "我的虚拟形象正在生成中..."
            Glide.with(this@AiHumanManageActivity).load(R.drawable.ai_create_ing).placeholder(R.mipmap.account_default)
                .into(photoImage)
            creatingImage.visibility = View.VISIBLE
            editButton.visibility = View.GONE
            for (view in views) { view.isClickable = false; view.alpha = 0.3f }
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    fun loadHumanList() {
        // The result is moved to the main thread because showHumanList touches views and the
        // adapter.
        viewModel!!.queryHumanList(this) { entries ->
            withContext(Dispatchers.Main) {
                showHumanList(entries)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun showHumanList(entries: List<FaceItem>) {
        humanAdapter.getDataList().clear()
        val faceList = entries.mapIndexed { index: Int, entry: FaceItem ->
                FaceItem(entry.getHumanId(), index == 0, entry.getAvatarUrl(), index == 1, entry.isFinished(), entry.getCreateTime(), entry.getName(), entry.getStatus(),entry.getAvatarList())
            }
        humanAdapter.getDataList().addAll(faceList)
        humanAdapter.notifyDataSetChanged()
        if (entries.size <= 1) {
            // After this call the views found in initViews belong to the replaced layout and no
            // longer show on screen.
            setContentView(R.layout.item_ai_empty)
            val emptyText = findViewById<TextView>(R.id.tv_tips).apply { text = "暂无创建的虚拟形象" }
            val createNew = findViewById<TextView>(R.id.tv_create_new).apply {
                text = "前往创建虚拟形象"
                setOnClickListener { MainNavigator.navigate(this@AiHumanManageActivity, 8) }
            }

        } else {
            val current = PrefStore.getInstance().getString("select_create_human_id", "")
            var index = entries.indexOfFirst { it.getHumanId() == current }
            if (index == -1) { index = 1 }
            selectHuman(index)
            humanViewer.smoothScrollToPosition(index)
        }
        dismissLoadingDialog()
    }

    /**
     * Runs only when the permission is granted. It copies the Glide file into the save directory
     * as the current millis followed by the cached name and .jpg, for example <millis>abc.jpg. It
     * then sends a media-scanner broadcast for the new file and refreshes ImageCleanManager. A
     * denial does nothing.
     */
    private fun startDownload() {
        CommonPermissionActivity.requestPermission(this, object : CommonPermissionActivity.PermissionCallback {
            override fun onResult(requestCode: Int, granted: Boolean) {
                if (granted) {
                    showLoadingDialog("数据准备中...")
                    val context: Context = this@AiHumanManageActivity.getApplication()
                    this@AiHumanManageActivity.lifecycleScope.launch(Dispatchers.IO) {
                        try {
                        val humanFile = Glide.with(context).asFile().load(selectedHuman?.getAvatarUrl()).submit().get()
                        // The millisecond prefix keeps repeated downloads of the same avatar from
                        // sharing one file name.
                        val path = StoragePaths.getSaveDir() + File.separator + System.currentTimeMillis() + humanFile.name + ".jpg"
                        val saveFile = File(path)
                        humanFile.copyTo(saveFile, true)
                        withContext(Dispatchers.Main) {
                            dismissLoadingDialog()
                            ToastUtil.show("已下载到本地相册", ToastUtil.TipType.TYPE_GREEN)
                            val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                            intent.data = Uri.fromFile(saveFile)
                            this@AiHumanManageActivity.sendBroadcast(intent)
                            ImageCleanManager.getInstance().refresh()
                        }
                        } catch (e: Exception) {
                            withContext(Dispatchers.Main) { dismissLoadingDialog() }
                        }
                    }
                }
            }

            // No permission guide is shown before the request.
            override fun needShowGuide(): Boolean = false
        })
    }

    fun refreshHumanState() {
        // Waits for the manager's refresh before updating the UI. No create times left gives
        // setCreateInfo(true, 0); otherwise the remaining count is passed. With no free reset the
        // buy-reset image replaces the free-count text.
        aiInfo?.refresh(this) {
            val info = aiInfo
            if (info != null && !info.hasCreateTimes()) {
                humanAdapter.setCreateInfo(true, 0)
            } else if (info != null) {
                humanAdapter.setCreateInfo(false, info.getCreateTimes())
            }
            val info2 = aiInfo
            if (info2 != null && !info2.hasFreeReset()) {
                restTipsImage.visibility = View.VISIBLE
                freeTipsView.visibility = View.GONE
            } else {
                restTipsImage.visibility = View.GONE
                freeTipsView.visibility = View.VISIBLE
                val leftC = aiInfo?.getFreeResetTimes()?.toString() ?: "null"
                val left = leftC
                freeTipsView.text = "剩" + left + "次免费"
            }
        }
    }

    /**
     * Runs on an EventBus background thread. The avatar URL in the adapter item at selectedIndex
     * is replaced there. The notify call and the re-selection that redraws the detail area are
     * posted to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    @RequiresApi(Build.VERSION_CODES.P)
    fun onEvent(event: HumanUpdateEvent) {
        // An empty string at the event's index in the selected human's avatar list skips the
        // update.
        if (selectedHuman!!.getAvatarList()?.get(event.getIndex()) != "") {
            humanAdapter.getDataList()[selectedIndex].setAvatarUrl(event.getAvatarUrl())
            runOnUiThread {
                humanAdapter.notifyItemChanged(selectedIndex)
                selectHuman(selectedIndex)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectPhotoEvent(event: PhotoAdapter.PhotoSelectBean) {
        submitSelectedPhotos(event.label, event.selectList, event.humanId, event.actionType, event.isFromCollect)
    }

    companion object {
        /**
         * Copies the bundle into the intent extras, where the view model later reads them through
         * handleIntent.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, AiHumanManageActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
