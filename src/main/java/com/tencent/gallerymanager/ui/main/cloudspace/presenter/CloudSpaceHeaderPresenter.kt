/*
 * Drives a cloud space header: the avatar, the VIP badge, total and remaining space, and a button
 * that opens the VIP or storage purchase page. The constructor binds the views, subscribes to
 * EventBus and does a first refresh. Each refresh reads AccountInfoManager and PaymentManager: it
 * restyles the header when VIP privilege changes, loads the avatar from a cached file or downloads
 * it off the main thread, and stores the days left on the latest purchase in PrefStore. Callers
 * must call release when the host goes away, because it unregisters from EventBus and clears the
 * activity that every styling call dereferences.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.presenter

import BELNONOR.PurchasedProduct

import android.app.Activity
import android.graphics.Bitmap
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import common.foundation.platform.app.base.context.AppContextHolder
import app.storage.BitmapLoader
import app.storage.FileUtil

import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.event2.ImageEvent
import com.tencent.gallerymanager.photobackup.sdk.`object`.ProfileHolder
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.privacy.sync.CloudImageManager
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.report.log.ReportKeys
import com.tencent.gallerymanager.report.BeaconReporter
import com.tencent.gallerymanager.ui.main.account.LoginCallback
import com.tencent.gallerymanager.ui.main.account.LoginPrompt
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.cloudspace.LoginTipHelper
import com.tencent.gallerymanager.ui.main.more.AccountActivity
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager
import com.tencent.gallerymanager.ui.view.CircleImageView
import com.tencent.gallerymanager.util.FileSizeUtil
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.ImageUtils
import com.tencent.gallerymanager.util.cache.ThreadPoolManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Every color and drawable lookup uses activity!!, so all calls that restyle must happen before
 * release sets it to null.
 */
class CloudSpaceHeaderPresenter(
    private var activity: Activity?,
    private val rootView: View
) :
    View.OnClickListener {

    /**
     * These views are assigned in initView, which the init block runs first, so every later method
     * can use them.
     */
    private lateinit var mAvatarIv: CircleImageView
    private lateinit var mVipIcon: ImageView
    private lateinit var mTotalTv: TextView
    private lateinit var mUsageTv: TextView
    private lateinit var mAddStorageTv: TextView
    private lateinit var mBgView: View

    /**
     * Created in init and shut down in release.
     */
    private var executor: ExecutorService? = null
    /**
     * Cached VIP state that updateVipState compares against the account so the header is restyled
     * only when the state changes.
     */
    private var isVip = false

    /**
     * initView runs before EventBus registration, so an event can never arrive before the views
     * exist.
     */
    init {
        initView()
        executor = Executors.newSingleThreadExecutor()
        // The isRegistered check keeps register from being called twice for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * The avatar, both space labels and the button background all route clicks to onClick, which
     * tells them apart by view id.
     */
    private fun initView() {
        mAvatarIv = rootView.findViewById(R.id.cloud_space_headicon)
        mAvatarIv.isEnabled = true
        mAvatarIv.setOnClickListener(this)
        mVipIcon = rootView.findViewById(R.id.cloud_space_head_vip)
        GalleryActionUtils.getColorCompat(R.color.slim_edge)
        mTotalTv = rootView.findViewById(R.id.cloud_space_totalspace)
        mUsageTv = rootView.findViewById(R.id.cloud_space_usedspace)

        mAddStorageTv = rootView.findViewById(R.id.tv_csh_btn_text)
        mBgView = rootView.findViewById(R.id.view_csh_btn)
        mBgView.setOnClickListener(this)

        mTotalTv.setOnClickListener(this)
        mUsageTv.setOnClickListener(this)
        // The first refresh runs while the presenter is still being constructed.
        refreshUsage()
        refreshCloudInfo()
    }

    /**
     * Switches the whole header between gold and plain styling. VIP level 16 gets the svip badge
     * and any other VIP level gets the vip badge. Only updateVipState calls this method.
     */
    private fun updateVipStyle(isVip: Boolean) {
        if (isVip) {
            mVipIcon.visibility = View.VISIBLE
            if (AccountInfoManager.getInstance().vipLevel == 16) {
                mVipIcon.setBackgroundResource(R.drawable.svip)
            } else {
                mVipIcon.setBackgroundResource(R.drawable.vip)
            }
            mAddStorageTv.setText(R.string.renew2)
            mAddStorageTv.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.vip_cloud_space_gold_deep
                )
            )
            mTotalTv.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.vip_cloud_space_gold
                )
            )
            mUsageTv.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.vip_cloud_space_gold
                )
            )
            mBgView.setBackground(
                ContextCompat.getDrawable(
                    activity!!,
                    R.drawable.glod_gradien_45
                )
            )
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            mVipIcon.visibility = View.INVISIBLE
            mAddStorageTv.setText(activity!!.getString(R.string.cloud_album_show))
            mAddStorageTv.setTextColor(ContextCompat.getColor(activity!!, R.color.primary))
            mTotalTv.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.vip_cloud_space_black
                )
            )
            mUsageTv.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.vip_cloud_space_black
                )
            )
            mBgView.setBackground(
                ContextCompat.getDrawable(
                    activity!!,
                    R.drawable.blue_gradien_45
                )
            )
        }
    }


    /**
     * updateVipState runs first so isVip is current before the warning color choice below reads
     * it.
     */
    private fun refreshUsage() {
        updateVipState()
        val info = AccountInfoManager.getInstance()
        // The avatar cache path is the app's files directory plus the login account name, the same
        // name uploadPortrait writes under.
        val path =
            (AppContextHolder.CONTEXT.filesDir.toString() + File.separator + info.loginAccount)
        try {
            val bmp = ImageUtils.decodeFileSampled(
                path,
                GalleryActionUtils.dpToPxNoActivity(40f),
                GalleryActionUtils.dpToPxNoActivity(40f),
                false
            )
            // If no bitmap is decoded, a logged-in user's avatar is fetched from headUrl and a
            // logged-out user gets the default image. Any throwable during decoding also falls
            // back to the default image.
            if (bmp != null) {
                setAvatarImage(bmp)
            } else {
                if (info.isLoggedIn) {
                    uploadPortrait(info.headUrl)
                } else {
                    mAvatarIv.setImageResource(R.mipmap.account_default)
                }
            }
        } catch (throwable: Throwable) {
            mAvatarIv.setImageResource(R.mipmap.account_default)
        }

        // Integer percentage of quota used, with a zero quota giving 0 instead of dividing by
        // zero. For example, 180 used of 200 gives 90, and 250 used of 200 gives 125, which the
        // next line clamps to 100.
        val percent = if (info.lastSpaceTime == 0L) {
            0L
        } else {
            100 * info.spaceUsed / info.lastSpaceTime
        }
        val p = if (percent > 100L) 100L else percent
        mTotalTv.text = FileSizeUtil.formatSize(info.lastSpaceTime)
        // Shows remaining space, clamped at 0 when usage exceeds the quota.
        mUsageTv.text = FileSizeUtil.formatSizeWithFlag(
            if ((info.lastSpaceTime - info.spaceUsed) < 0L) {
                0L
            } else {
                (info.lastSpaceTime - info.spaceUsed)
            }, false
        )
        try {
            // Only non-VIP users get the usage-based color, so the gold VIP text color is left as
            // it is. At 85 percent or more the warning selector is used, so 90 percent turns it to
            // warning while 84 does not.
            if (!isVip) {
                if (p >= 85) {
                    mUsageTv.setTextColor(
                        ContextCompat.getColorStateList(
                            activity!!,
                            R.color.cloud_text_warning_selector
                        )
                    )
                } else {
                    mUsageTv.setTextColor(
                        ContextCompat.getColorStateList(
                            activity!!,
                            R.color.cloud_text_selector
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var lastPurchaseTime: Long = 0
        val list: ArrayList<PurchasedProduct>? =
            PaymentManager.getInstance().purchasedProducts
        // The latest expiry among all purchased products is used. For an empty or null list
        // nothing is stored and the previous value stays.
        if (list != null && list.size > 0) {
            for (purchase in list) {
                lastPurchaseTime = Math.max(lastPurchaseTime, purchase.expireDateV2)
            }
            // Days left until the latest purchased product expires (expiry is in seconds)
            val leftTime = Math.ceil(
                ((lastPurchaseTime - System.currentTimeMillis() / 1000).toDouble() / (24 * 60 * 60).toDouble()))
                .toInt()
            // Math.ceil counts a partial day as a full day: 36 hours left gives 1.5 and then 2. An
            // expiry that has already passed gives 0 or a negative number, which is clamped to 0
            // here.
            val currLeft = if (leftTime >= 0) leftTime else 0
            // The key is suffixed with the login account, so each account keeps its own count.
            PrefStore.getInstance().putIntValue(
                "L_S_L_D" + AccountInfoManager.getInstance().loginAccount, currLeft
            )
        }
    }

    /**
     * Restyles only on a transition. While isVip starts false and privilege 2 is absent,
     * updateVipStyle is not called and the header keeps its layout styling.
     */
    private fun updateVipState() {
        if (AccountInfoManager.getInstance().hasPrivilege(2) && !isVip) {
            isVip = true
            updateVipStyle(isVip)
        } else if (!AccountInfoManager.getInstance().hasPrivilege(2) && isVip) {
            isVip = false
            updateVipStyle(isVip)
        }
    }

    /**
     * Runs on the shared legacy pool. It loads the bitmap from the URL, writes it as JPEG at
     * quality 100 under the login account's name so later refreshes can read it from disk, and
     * then posts it to the avatar. A null bitmap leaves the avatar unchanged.
     */
    private fun uploadPortrait(portraitUrl: String) {
        ThreadPoolManager.getInstance().submitLegacyCommon(Runnable {
            val bitmap = BitmapLoader.loadBitmap(portraitUrl)
            if (bitmap != null) {
                try {
                    val bao = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao)
                    FileUtil.writeInternalFile(
                        AppContextHolder.CONTEXT,
                        AccountInfoManager.getInstance().loginAccount,
                        bao.toByteArray()
                    )
                    // Called from the pool thread. If release has already cleared the activity,
                    // the !! inside setAvatarImage throws within this try and is caught below.
                    setAvatarImage(bitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Hops to the UI thread because uploadPortrait calls this from a background thread. A null
     * bitmap is ignored.
     */
    private fun setAvatarImage(bitmap: Bitmap?) {
        if (bitmap != null) {
            activity!!.runOnUiThread { mAvatarIv.setImageBitmap(bitmap) }
        }
    }

    /**
     * Starts a cloud data sync and a pay config fetch, but only for a logged-in user.
     */
    fun refreshCloudInfo() {
        val info: AccountInfoManager = AccountInfoManager.getInstance()
        if (info.isLoggedIn) {
            CloudImageManager.getInstance().syncCloudData()
            PaymentManager.getInstance().fetchPayConfigAndNotify()
        }
    }

    /**
     * Unregisters, drops the activity reference and shuts the executor down only if it is still
     * running. After this call, refresh and the styling paths would throw on activity!!.
     */
    fun release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        activity = null
        executor?.let {
            if (!(it.isTerminated || it.isShutdown)) {
                it.shutdown()
            }
        }

    }

    fun refresh() {
        refreshUsage()
        refreshCloudInfo()
    }


    /**
     * The first report item is added for every click on any of the four listened views, before the
     * branch by id.
     */
    override fun onClick(v: View) {
        ReportFacade.addItem(83912)
        when (v.id) {
            // The avatar and both space labels open the account page for a logged-in user and show
            // the login tip otherwise.
            R.id.cloud_space_headicon, R.id.cloud_space_totalspace, R.id.cloud_space_usedspace -> {
                val info: AccountInfoManager = AccountInfoManager.getInstance()
                if (info.isLoggedIn) {
                    AccountActivity.startAccountActivity(activity)
                    ReportFacade.addItem(81231)
                } else {
                    LoginTipHelper.companion.getInstance().showLoginTip(activity)
                }
            }

            // The button passes "cloud" as its source to the purchase entry point and reports the
            // pay entry.
            R.id.view_csh_btn -> {
                GalleryActionUtils.openVipPayOrStorage(activity, "cloud")
                ReportFacade.addItem(80603)
                BeaconReporter.reportPayAction("EnterPay_CloudAlbum")
            }
        }
    }

    /**
     * Delivered on the main thread, so refreshUsage can touch views directly. Only event id 10 is
     * handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ImageEvent) {
        when (event.eventId) {
            10 -> {
                // An expired token shows a login prompt that cannot be cancelled, with its title
                // rendered from HTML. The expired case is checked before isSuccess.
                if (event.isTokenExpired) {
                    val prompt = LoginPrompt.fromActivity(activity)
                    prompt.setTitle(
                        Html.fromHtml(
                            activity!!.getString(R.string.dialog_login_msg_login_expire)
                        )
                    )
                    prompt.setCancelable(false)
                    prompt.showWithoutPrompt(LoginExpireListener())
                } else if (event.isSuccess) {
                    // Only a ProfileHolder payload triggers the refresh and the report. Other
                    // successful payloads are ignored.
                    if (event.data != null && event.data is ProfileHolder) {
                        refreshUsage()
                        ReportFacade.addParamValues(
                            82269,
                            ReportKeys.buildUserKey((event.data as ProfileHolder).profile.pimVipType)
                        )
                    }
                }
            }
        }
    }

    /**
     * Receives the result of the expired-login prompt and takes no action for either outcome.
     */
    class LoginExpireListener : LoginCallback() {
        override fun onLoginResult(success: Boolean) {

        }
    }


}
