/*
 * Shows a row of seven daily sign-in items with a sign button, and handles signing, make-up
 * signing through an ad dialog, and a reminder dialog. Construction inflates the layout, collects
 * the items and reads the saved reminder flag. The owner then calls bindDays with each day's
 * SignType, which sets hasResign, refreshes the button and items, and may open the reminder
 * dialog. A button tap opens the ad dialog when a make-up day exists, or else reports today's sign
 * task. markPendingSign lets a sign be requested before bindDays runs.
 */
package com.tencent.goldsystem.baopi.sign

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ads.AdManager
import app.ads.GoldManager
import app.ads.GoldUtils
import app.gold.task.GoldTaskController
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ActivityStack
import com.tencent.gallerymanager.ViewIds
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.business.advertisement.ads.VideoWebActivity
import com.tencent.gallerymanager.business.advertisement.appdetails.AdAppDetailActivity
import com.tencent.gallerymanager.business.advertisement.videoad.SoftwareVideoController
import com.tencent.gallerymanager.prefs.AccountPrefs
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.goldsystem.baopi.GoldSystemMainActivity
import com.tencent.goldsystem.work.push.SignPushTask
import com.tencent.qqpim.discovery.AdDisplayModel
import com.tencent.qqpim.discovery.AdReporter
import com.tencent.qqpim.discovery.AdSlot

class SignCard(context: Context) : FrameLayout(context) {
    /**
     * Both views are looked up by id on every access, so they can only be used after initView has
     * inflated the layout.
     */
    private val tv_btn_sign: TextView get() = findViewById(R.id.tv_btn_sign)
    private val tv_sign_title: TextView get() = findViewById(R.id.tv_sign_title)

    /**
     * Holds the seven items in layout order, index 0 to 6. bindDays, updateDetails and
     * adjustItemMargins all index into it by position.
     */
    private lateinit var signItems: ArrayList<SignItemView>
    /**
     * Loaded from account prefs and set again when the dialog is shown, so later instances of the
     * card skip the reminder dialog.
     */
    private var notifyShown = false

    /**
     * Set by bindDays when any day is TYPE_RESIGN. When set, both the button text and the click
     * handler switch to the make-up action.
     */
    private var hasResign = false
    /**
     * Set by markPendingSign and cleared only when bindDays reports the sign.
     */
    private var pendingSign = false

    /**
     * initView must run first, because initState calls updateDetails, which reads the signItems
     * list that initView fills.
     */
    init {
        initView()
        initState()
    }

    private fun initState() {
        // Only sends one of two report items, chosen by the reminder task's signed-today flag. It
        // changes no state.
        if (SignPushTask.isSignedToday()) {
            ReportFacade.addItem(83176)
        } else {
            ReportFacade.addItem(83177,)
        }
        notifyShown = AccountPrefs.getInstance().getBoolean("S_N_T", false)
        updateDetails()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_sign, this, true)

        // Makes the title bold. Any failure here is swallowed, so the rest of the view still
        // initialises.
        try {
            val tvSignTitle = findViewById<TextView>(ViewIds.tv_sign_title)
            val typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tvSignTitle.typeface = typeface
        } catch (e: Throwable) { }

        tv_btn_sign.setOnClickListener {
            // Taps do nothing while logged out. When logged in, a make-up day takes priority over
            // today's sign. If today is already signed and there is no make-up day, only the
            // rewarded flag is set.
            if (AccountInfoManager.getInstance().isLoggedIn) {
                if (hasResign) {
                    showAdDialog()
                } else if (!GoldTaskController.isSignedToday()) {
                    GoldManager.getInstance().accomplishTaskNotify(200001, true)
                    // 未补签，未签到
                    ReportFacade.addItem(83287)
                }
                GoldSystemMainActivity.rewarded = true
            }
        }

        val items: Array<SignItemView> = arrayOf(
            findViewById(R.id.siv_item_1),
            findViewById(R.id.siv_item_2),
            findViewById(R.id.siv_item_3),
            findViewById(R.id.siv_item_4),
            findViewById(R.id.siv_item_5),
            findViewById(R.id.siv_item_6),
            findViewById(R.id.siv_item_7)
        )
        signItems = ArrayList(items.asList())

        // Deferred with post because the margins come from the views' left and right positions,
        // and those are zero before the first layout pass.
        post { adjustItemMargins() }
    }

    // Spreads the seven items evenly between the title's left edge and the button's right edge
    private fun adjustItemMargins() {
        val tvBackground = tv_btn_sign.right
        val tvRight = tv_sign_title.left
        // For example, a button right edge of 700 and a title left edge of 40 give a 660 px span.
        // If the items span 600 px, the 60 px left over is split across 6 gaps, so each gap is 10
        // px.
        val btnRightSideLength = tvBackground - tvRight

        val firstLeft = signItems[0].left
        val lastRight = signItems[6].right
        val itemWidth = lastRight - firstLeft

        val freeSpace = btnRightSideLength - itemWidth
        val eachItemLeftDistant = freeSpace / 6
        // Integer division truncates toward zero, so a shortfall of less than 6 px gives 0 and the
        // margins are still reset. Larger shortfalls leave the margins untouched.
        if (eachItemLeftDistant < 0) {
            return
        }

        // Item 0 stays where it is, and items 1 to 6 each get the same left margin. Reassigning
        // layoutParams requests a new layout.
        for (index in 1..6) {
            val item = signItems[index]

            val layoutParams = item.layoutParams as RelativeLayout.LayoutParams
            layoutParams.leftMargin = eachItemLeftDistant
            item.layoutParams = layoutParams
        }
    }

    /**
     * Uses the same precedence as the click handler: make-up first, then not yet signed today.
     * Otherwise the button is disabled and dimmed to 20% opacity.
     */
    private fun updateButton() {
        if (hasResign) {
            tv_btn_sign.text = context.getString(R.string.jifen_more_resign)
            tv_btn_sign.isEnabled = true
            tv_btn_sign.alpha = 1f
        } else if (!GoldTaskController.isSignedToday()) {
            tv_btn_sign.text = context.getString(R.string.jifen_more_sign)
            tv_btn_sign.isEnabled = true
            tv_btn_sign.alpha = 1f
        } else {
            tv_btn_sign.text = context.getString(R.string.jifen_more_sign_already)
            tv_btn_sign.isEnabled = false
            tv_btn_sign.alpha = 0.2f
        }
    }

    private fun showAdDialog() {
        // The video ad slot is tried first, the app ad slot is the fallback
        val displayModel = AdManager.getInstance().getAdModel(92001009)
        var adSlot = AdManager.getInstance().getAdLoader(92001009)
        var showVideo = true
        var adModel: AdDisplayModel? = null
        if (displayModel == null) {
            adModel = AdManager.getInstance().getAdModel(92001010)
            adSlot = AdManager.getInstance().getAdLoader(92001010)
            showVideo = false
        } else {
            adModel = displayModel
        }
        // Reports task 1 instead of showing a dialog when the pref switch is off, or when the
        // chosen slot lacks a model or a loader. A video model without a loader does not fall back
        // to the app slot.
        if (!PrefStore.getInstance().getBoolean("A_A_P_S", true) || adModel == null || adSlot == null) {
            GoldManager.getInstance().reportTask(1)
            return
        }
        if (showVideo) {
            // Only the video path reports an ad event before its dialog is shown.
            AdReporter.reportEvent(adModel.sessionId, adModel.adSourceType, 11)
            val builder = DialogManager.DialogBuilder(context, GoldSystemMainActivity::class.java)
            builder.setFooterText(null)
            builder.setMessageRes(R.string.resign_dlg_video_title)
            builder.setContentTextRes(R.string.resign_dlg_video_subtitle)
            // The action sits on the negative button. Its listener carries the model and loader so
            // it can report the show and the click.
            builder.setNegativeButton(R.string.resign_dlg_video_btn, ResignVideoClickListener(adModel, adSlot))
            val dialog = builder.createDialog(53)
            dialog.show()
        } else {
            val builder = DialogManager.DialogBuilder(context, GoldSystemMainActivity::class.java)
            // On the app path, the footer and content text come from the ad model instead of from
            // string resources.
            builder.setFooterText(adModel.footerText)
            builder.setMessageRes(R.string.resign_dlg_app_title)
            builder.setContentText(adModel.contentText)
            builder.setNegativeButton(R.string.resign_dlg_app_btn, ResignAppClickListener(adModel, adSlot))
            val dialog = builder.createDialog(53)
            dialog.show()
        }
    }

    private fun showNotifyDialog() {
        // The flag and the pref are set before the dialog shows, so bindDays will not open it
        // again even if it is dismissed.
        notifyShown = true
        AccountPrefs.getInstance().putBooleanValue("S_N_T", true)
        val builder = DialogManager.DialogBuilder(context, GoldSystemMainActivity::class.java)
        builder.setIconRes(R.mipmap.dialog_image_type_login)
        builder.setMessageRes(R.string.sign_notify_title)
        builder.setContentTextRes(R.string.sign_notify_sub_title)
        // The negative button slot carries the sign_notify_positive text and the listener that
        // sets the reminder task's flag.
        builder.setNegativeButton(R.string.sign_notify_positive, NotifyPositiveListener())
        builder.setPositiveButton(R.string.sign_notify_negative, NotifyNegativeListener())
        builder.setCanceledOnTouchOutside(false)
        val dialog = builder.createDialog(54)
        dialog.show()
        GoldSystemMainActivity.rewarded = true
        ReportFacade.addItem(83180)
    }

    /**
     * Marks the ad as not auto-downloading and reports the show and the click to the slot. It then
     * opens the app detail page on the current activity and dismisses the dialog.
     */
    private class ResignAppClickListener(private val adModel: AdDisplayModel, private val adSlot: AdSlot?) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            adModel.setAutoDownload(false)
            adSlot?.reportShow(adModel)
            adSlot?.reportClick(adModel)

            val activity = ActivityStack.getInstance().currentActivity
            AdAppDetailActivity.launch(activity, adModel, 2)
            ReportFacade.addItem(83186)

            dialog.dismiss()
        }
    }

    /**
     * Opens the video page when the model has a video URL, and otherwise the app detail page in
     * video mode. In both cases the callback reports task 1 when the countdown finishes.
     */
    private class ResignVideoClickListener(private val adModel: AdDisplayModel, private val adSlot: AdSlot?) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            adModel.setAutoDownload(false)
            adSlot?.reportShow(adModel)
            adSlot?.reportClick(adModel)

            val url = adModel.videoUrl
            if (!TextUtils.isEmpty(url)) {
                val activity = ActivityStack.getInstance().currentActivity
                VideoWebActivity.launch(activity, 0, adModel.videoUrl, adModel.videoInfo, 200001, VideoResignCallback())
            } else {
                val activity = ActivityStack.getInstance().currentActivity
                AdAppDetailActivity.startWithVideo(activity, adModel, 200001, 2, VideoResignCallbackB())
            }
            ReportFacade.addItem(83187)

            dialog.dismiss()
        }

        /**
         * Both callbacks have identical bodies, and both ignore the extra-countdown event.
         */
        class VideoResignCallback : SoftwareVideoController.VideoAdCallback {
            override fun onCountdownFinished() {
                GoldManager.getInstance().reportTask(1)
                ReportFacade.addItem(83190)
            }
            override fun onMoreCountdownFinished() { }
        }

        class VideoResignCallbackB : SoftwareVideoController.VideoAdCallback {
            override fun onCountdownFinished() {
                GoldManager.getInstance().reportTask(1)
                ReportFacade.addItem(83190)
            }
            override fun onMoreCountdownFinished() { }
        }
    }

    private class NotifyPositiveListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Sets the reminder task's signed-today flag, which initState and bindDays both read.
            SignPushTask.setSignedToday(true)
            dialog.dismiss()

            ReportFacade.addItem(83181)
        }
    }
    private class NotifyNegativeListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()

            ReportFacade.addItem(83182)
        }
    }

    /**
     * The request is held until a bindDays call finds no make-up day and today still unsigned.
     */
    fun markPendingSign() {
        pendingSign = true
    }

    /**
     * days is applied by index to signItems, one entry per item. The title text changes only when
     * today is already signed.
     */
    fun bindDays(signedDays: Int, days: Array<SignType>) {
        if (GoldTaskController.isSignedToday()) {
            val text = String.format(context.getString(R.string.sign_already_title), signedDays)
            tv_sign_title.text = Html.fromHtml(text)
            // notifyShown stops the dialog after its first show. The reminder task's flag stops it
            // once the user has accepted.
            if (!notifyShown && !SignPushTask.isSignedToday()) {
                showNotifyDialog()
            }
        }

        hasResign = days.contains(SignType.TYPE_RESIGN)
        updateButton()

        days.forEachIndexed { index, s ->
            signItems[index].setState(s)
        }
        ReportFacade.addIntParamValues(83178, signedDays)
        // If a make-up day exists or today is already signed, pendingSign stays true, so a later
        // bindDays call can still complete it.
        if (pendingSign && !hasResign && !GoldTaskController.isSignedToday()) {
            // 无需补签，未签到
            pendingSign = false
            GoldManager.getInstance().accomplishTaskNotify(200001, true)
            ReportFacade.addItem(83287)
        }
    }

    fun updateDetails() {
        // Returns without changes when no reward counts are available. Otherwise item i shows "+"
        // followed by count i; for example, 5 becomes "+5".
        val rewardCounts = GoldUtils.getSignRewardCounts() ?: return
        for (index in 0 until signItems.size) {
            signItems[index].setDetail("+" + rewardCounts[index])
        }
    }
}
