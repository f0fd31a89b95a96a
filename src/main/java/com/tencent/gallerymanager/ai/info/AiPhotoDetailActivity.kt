/*
 * Shows an AI photo detail screen: a ViewPager2 of large photos, a horizontal thumbnail strip, a
 * tab indicator row and a blurred background taken from the current page. The photo list comes
 * either from the intent paths (SUCCESS type) or from a template-list network request matched
 * against the intent id. A loading coroutine waits on the dataReady flag, which initData sets for
 * non-CREATE types or the create panel's close callback sets, and then fills all three adapters
 * from the same list. Page changes keep the thumbnail selection, tab selection, photoController
 * position and blur background in step. EventBus events drive photo-selection submission,
 * finishing and refreshing.
 */
package com.tencent.gallerymanager.ai.info

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ai.MyAiPhotoCenterActivity
import com.tencent.gallerymanager.ai.select.PhotoAdapter
import com.tencent.gallerymanager.permission.PermissionRequest
import com.tencent.gallerymanager.net.protocol.jce.JceRequestSender
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.dialog.CommonDialog
import com.tencent.gallerymanager.ui.main.account.AccountCallback
import com.tencent.gallerymanager.ui.main.account.AccountHelper
import com.tencent.gallerymanager.ui.main.payment.vip.VipManager
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.net.device.DeviceInfoUtil
import com.tencent.gallerymanager.util.ScreenUtils
import com.tencent.gallerymanager.util.ToastUtil
import com.tencent.gallerymanager.analytics.report.ReportFacade
import TMGR_DRAW.QueryArtTemplateListReq
import TMGR_DRAW.QueryArtTemplateListResp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AiPhotoDetailActivity : BaseFragmentTintBarActivity() {
    /**
     * start copies the optional extras into the intent; initData reads its detail type, id,
     * source, title, photo id and photo list from those extras.
     */
    companion object Launcher {
        @JvmStatic
        @JvmOverloads
        fun start(context: Activity, extras: Bundle? = null) {
            val intent = Intent(context, AiPhotoDetailActivity::class.java)
            if (extras != null) {
                intent.putExtras(extras)
            }
            context.startActivity(intent)
        }
    }

    /**
     * photoController is attached only for non-CREATE types and createBottom only for CREATE; both
     * are attached in initData, and loadTemplateData fills them later.
     */
    private val photoController = BigPhotoController()
    private val createBottom = StartCreateBottom()

    /**
     * Posting this event through EventBus reruns initData and the task check, so initData must
     * tolerate being run more than once.
     */
    class RefreshEvent

    private var titleText = ""
    private var photoId = ""

    private var photoPaths: MutableList<String> = mutableListOf()

    /**
     * Read from the intent in initData; it selects the bottom panel, the thumbnail view id used
     * for blurring and whether photos are fetched from the network.
     */
    private var detailType: DetailType = DetailType.CREATE
    private var detailId: Int = 0

    /**
     * Holds the latest blur render; loadBlurBackground cancels it before starting another so an
     * older page's result cannot overwrite a newer one.
     */
    private var blurJob: Job? = null

    /**
     * Holds the retry loop from startBlurLoop; each new loop cancels the previous one.
     */
    private var blurLoopJob: Job? = null

    /**
     * Kept as a field so initData can unregister this same instance before registering it again,
     * which avoids duplicate callbacks after a refresh.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            onPageChanged(position)
        }
    }

    private lateinit var back: ImageView
    private lateinit var title: TextView
    private lateinit var lvMyAiEntry: LinearLayout
    private lateinit var bgImg: ImageView
    private lateinit var bgImg2: ImageView
    private lateinit var bigViewer: ViewPager2
    private lateinit var smallViewer: RecyclerView
    private lateinit var tabTips: RecyclerView
    private lateinit var mask: View

    private val bigAdapter = PhotoPagerAdapter()
    private val tabAdapter = TabAdapter()
    private val smallAdapter = AiHumanListHolder()

    /**
     * Can be null, so every call goes through a safe call.
     */
    private var aiTaskManager = HumanPayManager.get()

    /**
     * Written on the main thread and polled from a Default-dispatcher coroutine in
     * loadTemplateData, so it is volatile to make the change visible there.
     */
    @Volatile
    private var dataReady = false

    /**
     * Recreated on every initData run; permission results are forwarded to it, so it must be set
     * before any result can arrive.
     */
    lateinit var request: PermissionRequest

    /**
     * Views are looked up before initTitleBar and initData because both use those lateinit fields;
     * initData runs before loadTemplateData so detailType and photoPaths are set before the
     * coroutine reads them.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        VipManager.getInstance().attach(this)
        setContentView(R.layout.activity_ai_photos_detail)
        bigViewer = findViewById(R.id.vp_big_list)
        tabTips = findViewById(R.id.rv_big_photo_tab_tips)
        bgImg = findViewById(R.id.iv_bg)
        bgImg2 = findViewById(R.id.iv_bg2)
        back = findViewById(R.id.main_title_back_new_btn)
        mask = findViewById(R.id.v_mask)
        smallViewer = findViewById(R.id.rv_small_photo_list)
        initTitleBar()
        initData()
        initListeners()
        loadTemplateData()
        aiTaskManager?.check(this, listener = { })
    }

    /**
     * Dismisses the paying dialog, clears the selection listener and unregisters from EventBus;
     * coroutines in lifecycleScope end with the lifecycle.
     */
    override fun onDestroy() {
        super.onDestroy()
        AiHumanRepository.run {
            getPayingDialog()?.dismiss()
            setSelectPhotoListener(null)
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @RequiresApi(Build.VERSION_CODES.P)
    fun onSelectPhotoEvent(event: PhotoAdapter.PhotoSelectBean) {
        // Forwards the picker's selection fields unchanged.
        submitSelection(
            event.label,
            event.selectList,
            event.humanId,
            event.actionType,
            event.isFromCollect
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FinishEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @RequiresApi(Build.VERSION_CODES.P)
    fun onEvent(event: RefreshEvent?) {
        initData()
        aiTaskManager?.check(this, listener = { })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        request.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun initData() {
        request = PermissionRequest(this, 29)
        // The extra must be a valid DetailType ordinal; when it is missing the default is CREATE.
        detailType =
            DetailType.values()[intent.getIntExtra("detail_type_key", DetailType.CREATE.ordinal)]
        detailId = intent.getIntExtra("id_key", 0)

        bigAdapter.setDetailType(detailType)
        // The CREATE branch leaves dataReady false, so loading stays blocked until createBottom's
        // close callback sets it.
        if (detailType == DetailType.CREATE) {
            createBottom.attach(
                this,
                findViewById(R.id.fl_photo_list),
                detailId,
                intent.getStringExtra("source_string_key") ?: ""
            )
            // The entry to the user's AI photo center appears only in CREATE mode and opens only
            // after a successful login check.
            lvMyAiEntry = findViewById<View>(R.id.main_top_bar).findViewById(R.id.my_ai_photos_entry)
            lvMyAiEntry.visibility = View.VISIBLE
            lvMyAiEntry.setOnClickListener {
                AccountHelper.with(this).checkLogin(object :
                    AccountCallback {
                    override fun onResult(loggedIn: Boolean) {
                        if (!loggedIn) return
                        val bundle = Bundle()
                        bundle.putString("source_key", "5")
                        val intent = Intent(this@AiPhotoDetailActivity, MyAiPhotoCenterActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        ReportFacade.report(85392)
                    }
                })
            }
        } else {
            // Non-CREATE data comes entirely from the intent, so the loading coroutine may proceed
            // at once.
            dataReady = true
            titleText = intent.getStringExtra("title_key") ?: ""
            photoId = intent.getStringExtra("photo_id_key") ?: ""
            // Clearing first stops a refresh from appending the same paths again.
            photoPaths.clear()
            photoPaths.addAll(intent.getStringArrayListExtra("photos_data_key") ?: listOf())
            photoController.attach(
                this,
                findViewById(R.id.fl_photo_list),
                detailId,
                photoId,
                intent.getStringExtra("source_string_key") ?: "",
                photoPaths
            )
            // The feedback dialog is offered only once
            if (!PrefStore.getInstance().getBoolean("has_show_ai_feedback", false)) {
                // Shown three seconds later, but the flag is stored right away, so the dialog is
                // not offered again even if this screen closes first.
                bigViewer.postDelayed(Runnable { showFeedbackDialog() }, 3000L)
                PrefStore.getInstance().putBoolean("has_show_ai_feedback", true)
            }
        }

        bigViewer.adapter = bigAdapter
        // Unregistering before registering keeps a single callback after initData reruns.
        bigViewer.unregisterOnPageChangeCallback(pageChangeCallback)
        bigViewer.registerOnPageChangeCallback(pageChangeCallback)

        tabTips.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        tabTips.adapter = tabAdapter

        smallViewer.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        smallViewer.adapter = smallAdapter
        // The height-to-width ratio decides the strip: for example 1920×1080 gives about 1.78,
        // which is below the threshold and hides the strip for SUCCESS, while 2400×1080 gives
        // about 2.22 and keeps it.
        if ((ScreenUtils.getScreenHeight().toFloat() / ScreenUtils.getScreenWidth()) < 1.8888888f) {
            if (DetailType.SUCCESS == detailType) {
                smallViewer.visibility = View.GONE
            }
        }
    }

    private fun loadBlurBackground(
        application: Application,
        index: Int,
    ): Boolean {
        // ViewPager2's first child is its internal RecyclerView, which gives access to the page
        // view at index; the thumbnail id differs between CREATE and other types.
        val rv = bigViewer.getChildAt(0) as? RecyclerView
        val child = (rv?.layoutManager as? LinearLayoutManager)
            ?.findViewByPosition(index)
            ?.findViewById<ImageView>(if (detailType == DetailType.CREATE) R.id.iv_small else R.id.iv_small2)
        // Returns false until the image is tagged "ready" and has a drawable, so the caller
        // retries; true means the blur job was launched, not that it finished.
        if (child?.tag != "ready") return false
        val drawable = child.drawable ?: return false
        try {
            // Cancels the previous render so only the newest page's blur reaches the background.
            blurJob?.cancel()
        } catch (ex: Exception) {
        }
        blurJob = lifecycleScope.launch(Dispatchers.Main) {
            // The drawable is drawn at its intrinsic size into a lower-precision ARGB_4444 bitmap,
            // and its original bounds are restored so the visible thumbnail is unaffected.
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_4444
            )
            val canvas = Canvas(bitmap)
            val oldBounds = drawable.copyBounds()
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            drawable.bounds = oldBounds
            // Both blur passes run off the main thread; bgImg2 gets the plain blur and bgImg the
            // colored one.
            val blurBitmap = withContext(Dispatchers.Default) { BlurHelper.blur(application, bitmap) }
            val colorBlurBitmap = withContext(Dispatchers.Default) { BlurHelper.colorBlur(application, blurBitmap) }
            withContext(Dispatchers.Main) {
                bgImg2?.setImageBitmap(blurBitmap)
                bgImg?.setImageBitmap(colorBlurBitmap)
            }
        }
        return true
    }

    @SuppressLint("SuspiciousIndentation")
    private fun loadTemplateData() {
        showLoading("加载中...")
        // For SUCCESS the intent paths are used; for any other type the template list is requested
        // and the entry whose id equals detailId is used.
        lifecycleScope.launch(Dispatchers.Default) {
            val list: List<String>
            var free = false
            if (DetailType.SUCCESS == detailType) {
                list = photoPaths
            } else {
                val jceRequest = JceRequestSender.send(
                    3255,
                    QueryArtTemplateListReq(DeviceInfoUtil.getDeviceInfo()),
                    QueryArtTemplateListResp()
                )
                val listResp = jceRequest as? QueryArtTemplateListResp
                val target =
                    listResp?.art_template_list?.firstOrNull { it.art_template_id == detailId }
                // One free flag from the matched template is paired with every page in bigAdapter.
                free = target?.is_free == 1

                withContext(Dispatchers.Main) {
                    if (target != null) {
                        // The template's min and max photo counts are stored in createBottom's
                        // widthValue and heightValue, which submitSelection later passes on.
                        createBottom.widthValue = target.min_photo_number
                        createBottom.heightValue = target.max_photo_number
                    }
                }
                target?.art_template_name?.let {
                    titleText = it
                }
                // A failed request or a missing template leaves the list empty, which the empty
                // check below handles.
                list = target?.show_urls ?: emptyList()
            }

            // Polls every 100 ms until dataReady is set.
            while (!dataReady) {
                delay(100L)
            }

            withContext(Dispatchers.Main) {
                dismissLoading()
                // An empty list shows a toast and closes the screen instead of showing empty
                // pagers.
                if (list.isEmpty()) {
                    ToastUtil.show("暂时无法获取数据，请稍后重试", ToastUtil.TipType.TYPE_ORANGE)
                    finish()
                    return@withContext
                }
                title.text = titleText
                photoController.setPhotos(list)
                setSmallPhotoList(list)
                // All three adapters are filled from the same list, so onPageChanged can index
                // each of them by the same position.
                bigAdapter.getItems().run {
                    clear()
                    addAll(list.map { Pair(it, free) })
                }
                bigAdapter.notifyDataSetChanged()
                tabAdapter.getItems().run {
                    clear()
                    // Only the first tab starts selected, matching the first thumbnail entry.
                    addAll(List(list.size) { TabAdapter.TabItem(it == 0) })
                }
                tabAdapter.notifyDataSetChanged()
                val application = application
                startBlurLoop(application, 0)
            }
        }
    }

    /**
     * Retries loadBlurBackground up to 40 times at 100 ms intervals, about four seconds, because
     * the page view or its image may not be ready yet.
     */
    private fun startBlurLoop(
        application: Application,
        position: Int,
    ) {
        blurLoopJob?.cancel()
        blurLoopJob = lifecycleScope.launch(Dispatchers.Main) {
            repeat(40) {
                if (loadBlurBackground(application, position)) {
                    try {
                        // cancel() marks this coroutine cancelled, so the next delay throws and
                        // ends the loop after the first success.
                        cancel()
                    } catch (ex: Exception) {
                    }
                }
                delay(100L)
            }
        }
    }

    /**
     * Clears the previous selection in the thumbnail strip and the tab row, selects position in
     * both, scrolls them to it and restarts the blur loop for the new page.
     */
    private fun onPageChanged(position: Int) {
        val old = smallAdapter.getItems().indexOfFirst { it.isSelected() }
        if (old > -1) {
            smallAdapter.getItems()[old].setSelected(false)
            // The payload 1 requests a partial rebind of just the selection state.
            smallAdapter.notifyItemChanged(old, 1)
        }
        smallAdapter.getItems()[position].setSelected(true)
        smallAdapter.notifyItemChanged(position, 1)
        smallViewer.scrollToPosition(position)
        photoController.setCurrentPosition(position)

        val oldIndex = tabAdapter.getItems().indexOfFirst { it.isSelected() }
        if (oldIndex > -1) {
            tabAdapter.getItems()[oldIndex].setSelected(false)
            tabAdapter.notifyItemChanged(oldIndex)
        }
        tabAdapter.getItems()[position].setSelected(true)
        tabAdapter.notifyItemChanged(position)
        tabTips.scrollToPosition(position)

        val application = application
        startBlurLoop(application, position)
    }

    private fun initListeners() {
        // In CREATE mode this is what releases the waiting loading coroutine.
        createBottom.setOnClose {
            dataReady = true
        }
        smallAdapter.setOnItemClick {
            bigViewer.setCurrentItem(it)
        }
        // The mask consumes every touch so views beneath it receive none.
        mask.setOnTouchListener { v, event -> true }
        mask.setOnClickListener { }
        // The isRegistered check keeps EventBus from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun setSmallPhotoList(
        photoInfos: List<String>
    ) {
        smallAdapter.getItems().run {
            clear()
            // Only the first thumbnail starts selected, matching the initial page.
            addAll(photoInfos.mapIndexed { i, s -> AiHumanListHolder.AiHumanEntry(s, i == 0) })
        }
        smallAdapter.notifyDataSetChanged()
    }

    /**
     * Hides the default back button, makes the bar transparent and uses the other back button
     * tinted white with a white title.
     */
    private fun initTitleBar() {
        setStatusBarTransparent(null)
        findViewById<View>(R.id.main_title_back_btn).visibility = View.GONE
        findViewById<View>(R.id.main_top_bar).setBackgroundColor(Color.TRANSPARENT)
        back.visibility = View.VISIBLE
        val colorStateList = ContextCompat.getColorStateList(this, R.color.white_text)
        back.imageTintList = colorStateList
        title = findViewById(R.id.main_title_tv)
        title.text = ""
        title.setTextColor(Color.WHITE)
        title.visibility = View.VISIBLE
        back.setOnClickListener {
            onBackPressed()
        }
    }

    private fun showFeedbackDialog() {
        // The confirm action opens the feedback page in SecureWebViewActivity; cancel and dismiss
        // do nothing.
        CommonDialog.show(
            this,
            "功能意见反馈",
            "感谢您使用Ai写真功能，诚邀您为相册管家提供宝贵意见",
            "去反馈",
            "取消",
            R.mipmap.dialog_image_type_star,
            { _, _ ->
                SecureWebViewActivity.open(
                    this,
                    "意见反馈",
                    "https://feedback.example/survey/",
                    true
                )
            },
            { _, _ -> },
            {}
        )
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun submitSelection(
        label: Int,
        selectList: List<PhotoAdapter.PhotoBean>,
        humanId: String,
        actionType: String,
        isFromCollect: Boolean?
    ) {
        // Passes createBottom's min and max counts and the second ';'-separated part of its
        // source, for example "a;b;c" gives "b", or "" when there is no second part.
        AiHumanRepository.showSelectFaceDialog(
            this,
            createBottom.widthValue,
            createBottom.heightValue,
            detailId,
            createBottom.source.split(";").getOrNull(1) ?: "",
            label,
            selectList,
            true,
            humanId,
            actionType,
            isFromCollect,
        )
    }
}
