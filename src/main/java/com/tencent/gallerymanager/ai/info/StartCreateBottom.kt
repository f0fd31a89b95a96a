/*
 * Builds and drives the bottom action bar of an AI photo detail screen. init stores the screen,
 * mode and source, then loadHumanList fetches the user's digital humans on the IO dispatcher and,
 * on the main thread, inflates the bar through inflateBottomView. When the user has digital
 * humans, the bar shows the selected one, and the create button requests a creation with its id.
 * Otherwise the same button starts building a new digital human. The chosen id is kept in
 * PrefStore so the next inflation reselects it. init must run first, because the activity and all
 * views are lateinit fields set later in this sequence.
 */
package com.tencent.gallerymanager.ai.info

import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.tencent.gallerymanager.util.DensityUtil
import common.foundation.platform.app.base.context.AppContextHolder
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ai.AiPhotoMainFragment
import com.tencent.gallerymanager.ai.select.AigcAgreeDialog
import com.tencent.gallerymanager.ai.select.RetInfoChecker
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.net.jce.request.JceRequestSender
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog
import com.tencent.gallerymanager.ui.main.account.AccountCallback
import com.tencent.gallerymanager.ui.main.account.LoginHelper
import com.tencent.gallerymanager.net.device.DeviceInfoUtil
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.util.PicAiConfig
import com.tencent.gallerymanager.util.ResourceUtils
import com.tencent.gallerymanager.util.ToastUtil2
import TMGR_DRAW.QueryUserDhListReq
import TMGR_DRAW.QueryUserDhListResp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class StartCreateBottom {
    private lateinit var context: AiPhotoDetailActivity
    /**
     * True when the fetched list is non-empty. It chooses between the select-and-create flow and
     * the build-new flow, both in the layout and in the create click.
     */
    private var hasHumans: Boolean = false;
    /**
     * Holds the fetched list with the "Add" entry at index 0. It stays null until loadHumanList
     * finishes.
     */
    private var humanList: List<FaceInfo.FaceItem>? = null
     /**
      * Invoked once, after the bar has been inflated from the fetched list.
      */
     var onClose: () -> Unit = {}
    var widthValue = 0;
    var heightValue = 0;
    /**
     * Semicolon-separated. Its second segment, or an empty string when there is none, is passed as
     * the old server value, so "x;y" yields "y" and "x" yields "".
     */
    var source = ""
        private set

    private lateinit var createNew: View;
    private lateinit var loadingSelect: ImageView;
    private lateinit var switchBox: ConstraintLayout;
    private lateinit var selectPhoto: ImageView;
    private lateinit var lottie: LottieAnimationView;
    private var numHumanDialog: NumHumanDialog? = null;
    /**
     * Passed unchanged to the dialog, the create request and the new-human flow.
     */
    private var mode = 0;

    private var selectedItem: FaceInfo.FaceItem? = null;


    private fun showNumHumanDialog() {
        if (numHumanDialog == null) {
            // Created once and reused. The list is handed over only here, so later changes to
            // humanList do not reach an existing dialog.
            numHumanDialog = NumHumanDialog(context, widthValue, heightValue, mode, source.split(";").getOrNull(1)?:"")
            humanList?.let {
                numHumanDialog!!.setData(it)
            }
        }
        // The confirm handler is set on every open. The picked item becomes the selection and is
        // previewed, which also persists its id, and then the dialog closes.
        numHumanDialog?.setSelectConfirmClick {
            selectedItem = it
            showSelectedPreview(it)
            numHumanDialog?.dismiss()
        }

        numHumanDialog?.show()

    }

    private fun onCreateClicked() {
        // With no selection, or an item still being generated (isReady false), only a three-second
        // warning toast is shown and nothing is sent.
        if (selectedItem == null || !selectedItem!!.isReady) {
            val toast = ToastUtil2(context, R.layout.common_toast_layout, "")
            toast.setIcon(R.drawable.icon_warn_tips)
            toast.setGravity(Gravity.BOTTOM, 0, DensityUtil.dip2px(context, 150.0f))
            toast.setText("当前虚拟形象在生成中，请稍后再生成")
            toast.show(3000)
            return
        }
        selectedItem?.let { createWithHumanId(it.id) }
    }

    private fun createWithHumanId(digitalHumanId: String) {
        if (!NetworkUtils.isNetworkConnected(AppContextHolder.appContext)) {
            // When offline, the failure result is shown at once. Its retry callback runs
            // onCreateClicked again, which rechecks readiness before retrying.
            RetInfoChecker.showCreateResult(context, false, "网络异常，请稍后重试", "from_direct"){
                onCreateClicked()
            }
            return
        }

        context.showLoading("创建中....")
        // The request runs on IO inside the activity's lifecycleScope, so it is cancelled with the
        // activity. UI work moves back to Main.
        context.lifecycleScope.launch(Dispatchers.IO) {
            val result = RetInfoChecker.requestCreate(mode, digitalHumanId)

            withContext(Dispatchers.Main) {
                context.dismissLoading()
                // A non-empty result string counts as success and is also passed as the message.
                // An empty one reports failure.
                RetInfoChecker.showCreateResult(context, result.length > 0, result, "from_direct") {
                    onCreateClicked()
                }
            }
        }
    }

    /**
     * Inflates the bar into bottomView and wires its clicks. The views found here back the
     * lateinit fields that showSelectedPreview uses.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    private fun inflateBottomView(activity: AiPhotoDetailActivity, bottomView: ViewGroup, dataList: List<FaceInfo.FaceItem>) {
        val inflate = LayoutInflater.from(activity).inflate(R.layout.item_ai_bottom, bottomView, false)
        bottomView.addView(inflate)
        createNew = inflate.findViewById<View>(R.id.tv_create_more)
        createNew.visibility = View.VISIBLE
        switchBox = inflate.findViewById<ConstraintLayout>(R.id.lv_switch_box)
        selectPhoto = inflate.findViewById<ImageView>(R.id.iv_small)
        lottie = inflate.findViewById<LottieAnimationView>(R.id.lv_crated_ing)
        loadingSelect = inflate.findViewById<ImageView>(R.id.iv_fg)

        if (hasHumans) {
            val select =
                PrefStore.getInstance().getString("select_create_human_id", "")
            // Restores the last saved id. The "Add" entry has a blank id and is skipped, so it is
            // never restored as the selection.
            selectedItem = dataList.firstOrNull { it.id == select && it.id != "" }
            if (selectedItem != null) {
                showSelectedPreview(selectedItem!!)
            } else {
                // With humans present, the list holds the "Add" entry plus at least one human, so
                // index 1 is the newest human by create_ts. For example, [Add, h3, h1] falls back
                // to h3.
                showSelectedPreview(dataList[1])
                selectedItem = dataList[1]
            }
            switchBox.visibility = View.VISIBLE
        } else {
            switchBox.visibility = View.GONE
            // Re-anchors the create button's start edge to the parent's start, with zero margin,
            // once the selector box is gone.
            val c = ConstraintSet()
            c.clone(createNew.parent as ConstraintLayout)
            c.connect(createNew.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            c.applyTo(createNew.parent as ConstraintLayout)
        }

        switchBox.setOnClickListener {
            showNumHumanDialog()
        }

        createNew.setOnClickListener {
            AiPhotoMainFragment.updateSource(5)
            if (LoginHelper.newInstance(activity).isLogin()) {
                // Logged-in users must pass AiCreateChecker and the consent dialog before either
                // flow starts.
                AiCreateChecker.check(activity) {
                    AigcAgreeDialog.show(activity, true) {
                        if (hasHumans) {
                            onCreateClicked()
                            PicAiConfig.setCreateStarted(true)
                        } else {
                            val s =
                                PrefStore.getInstance().getString("ai_photo_check_list", "")
                            // A stored photo list from an earlier attempt, other than blank or the
                            // text "null", leads to an offer to restore those photos.
                            if (s != "null" && s != "") {
                                ButtonDialog.showDialog(
                                    activity,
                                    ResourceUtils.getString(R.string.tips),
                                    "是否恢复上次添加的照片",
                                    ResourceUtils.getString(R.string.confirm),
                                    { _, _ ->
                                        AiHumanRepository.restoreLastPhotos()
                                    },
                                    ResourceUtils.getString(R.string.cancel),
                                    { _, _ ->
                                        createDigitalHuman()
                                        // Declining, or the dialog's third callback, starts a
                                        // fresh build and clears the saved photos.
                                        AiHumanRepository.setLastPhotos(null)
                                    },
                                    {
                                        createDigitalHuman()
                                        AiHumanRepository.setLastPhotos(null)

                                    })
                            } else {
                                createDigitalHuman()
                            }
                        }
                    }
                }

            } else {
                LoginHelper.withType(activity, LoginHelper.LoginType.TYPE_AI)
                    .login(object : AccountCallback() {
                        // Posts a refresh event whatever the login outcome, so the screen reloads
                        // either way.
                        override fun onLoginResult(loggedIn: Boolean) {
                            EventBus.getDefault().post(
                                AiPhotoDetailActivity.RefreshEvent()
                            )
                        }

                    })
            }
            // Reported on every tap, whether or not the user is logged in.
            ReportFacade.report(85429, source)
        }
    }


    @RequiresApi(Build.VERSION_CODES.P)
    private fun loadHumanList(context: AiPhotoDetailActivity, bottomView: ViewGroup) {
        // A null or non-matching response yields an empty list, which is treated as having no
        // humans.
        context.lifecycleScope.launch(Dispatchers.IO) {
            val req = QueryUserDhListReq(DeviceInfoUtil.getMobileInfo())

            // 发送拉取列表请求
            val resp = JceRequestSender.sendRequest(
                3254,
                req,
                QueryUserDhListResp()
            )

            // Humans are sorted newest first by create_ts and mapped to items that are ready only
            // when status equals 5. A non-empty result gets the "Add" entry prepended at index 0.
            val list = (resp as? QueryUserDhListResp)?.let { queryResp ->
                queryResp.digital_humans
                    ?.sortedByDescending { it.create_ts }
                    ?.map { dh ->
                        FaceInfo.FaceItem(
                            id = dh.digital_human_id,
                            isAdd = false,
                            avatarUrl = dh.cover_url ?: "",
                            isProcess = false,
                            isReady = dh.status == 5
                        )

                    }?.toMutableList()
                    ?.also { items ->
                        if (!items.isEmpty()) {
                            items.add(0, FaceInfo.FaceItem(
                                id = "", // Empty ID for "Add" item
                                isAdd = true,
                                avatarUrl = "",
                                isProcess = false,
                                isReady = true
                            ))
                        }
                    }
            } ?: emptyList()

            withContext(Dispatchers.Main) {
                // Reports source followed by "1" for an empty list or "2" otherwise.
                ReportFacade.report(85323, "$source;${if (list.isEmpty()) "1" else "2"}")

                // Clears whatever bottomView held before the bar is added.
                bottomView.removeAllViews()

                this@StartCreateBottom.humanList = list
                // Set before inflating, because inflateBottomView branches on hasHumans.
                this@StartCreateBottom.hasHumans = list.isNotEmpty()
                inflateBottomView(context, bottomView, list)
                onClose()
            }
        }
    }

    private fun showSelectedPreview(item: FaceInfo.FaceItem) {
        // Ready items show their cover. Others show a generating image with the Lottie animation
        // visible. In both cases Glide shows the default account image until loading finishes.
        if (item.isReady) {
            Glide.with(context).load(item.avatarUrl).placeholder(R.mipmap.account_default).into(selectPhoto)
            lottie.visibility = View.GONE
            loadingSelect.visibility = View.GONE
        } else {
            Glide.with(context).load(R.drawable.ai_create_ing).placeholder(R.mipmap.account_default).into(selectPhoto)
            lottie.visibility = View.VISIBLE
            loadingSelect.setImageResource(R.drawable.ai_create_loading)
            loadingSelect.visibility = View.GONE
        }
        // Because the id is persisted here, any preview, including the default pick on inflation,
        // becomes the id restored next time.
        PrefStore.getInstance().putString("select_create_human_id", item.id)
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun createDigitalHuman() {
        // Starts building a new digital human with the stored size, mode and the second source
        // segment.
        AiHumanRepository.startCreate(
            context = context,
            widthValue = widthValue,
            heightValue = heightValue,
            mode = mode,
            oldServer = source.split(";").getOrNull(1) ?: ""
        )
    }


    /**
     * Entry point. It must be called once before any other member, because it sets the lateinit
     * activity.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    fun init(context: AiPhotoDetailActivity, bottomView: ViewGroup, mode: Int, source: String) {
        this.context = context
        this.mode = mode
        this.source =  source
        loadHumanList(context, bottomView)
        AiCreateChecker.register(context)
        // Pairs the register call above with release when the activity is destroyed.
        context.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    AiCreateChecker.release()
                }
            }
        })
    }
}
