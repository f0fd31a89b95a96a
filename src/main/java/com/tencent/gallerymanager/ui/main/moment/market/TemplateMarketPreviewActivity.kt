/*
 * Plays a full-screen preview of a moment video template built from the chosen images, and gates
 * saving it behind a login and privilege check. launch packs the images and template into extras.
 * onCreate reads them and loadMomentData builds the video data on a pool thread, then hands it to
 * the player's own handler thread to play. The save button either opens SaveFragment directly or
 * shows a login or VIP dialog first, using the listener singletons and the two listener fields.
 * waitingForVip carries a payment attempt across to onResume, and a content observer keeps the
 * save button clear of the navigation bar.
 */
package com.tencent.gallerymanager.ui.main.moment.market

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.database.ContentObserver
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.RelativeLayout
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.model.ImageInfo
import com.tencent.gallerymanager.model.MusicInfo
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.callback.ViewKeyCallback
import com.tencent.gallerymanager.ui.components.systembar.helper.StatusBar
import com.tencent.gallerymanager.ui.dialog.CommonDialog
import com.tencent.gallerymanager.ui.main.account.LoginCallback
import com.tencent.gallerymanager.ui.main.account.LoginPrompt
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.moment.MomentUiConfig
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer
import com.tencent.gallerymanager.ui.main.moment.PlayerStateListener
import com.tencent.gallerymanager.ui.main.moment.edit.view.SaveFragment
import com.tencent.gallerymanager.ui.main.moment.stat.MomentStat
import com.tencent.gallerymanager.ui.main.moment.factory.MomentVideoFactory
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo
import com.tencent.gallerymanager.ui.main.moment.model.MomentConfigItem
import com.tencent.gallerymanager.ui.main.moment.model.MomentData
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager
import com.tencent.gallerymanager.util.DensityUtil
import com.tencent.gallerymanager.util.ScreenUtils
import com.tencent.gallerymanager.util.ToastUtils
import com.tencent.gallerymanager.util.cache.ThreadPoolManager
import android.view.View
import java.util.ArrayList

class TemplateMarketPreviewActivity : BaseFragmentTintBarActivity() {
    /**
     * This is looked up with findViewById on every access, so it is only usable after
     * setContentView in onCreate.
     */
    private val moment_edit_fragment_hold: View get() = findViewById(R.id.moment_edit_fragment_hold)

    /**
     * Both lateinit fields are filled from the intent extras in onCreate; they must be set before
     * loadMomentData or the save click uses them.
     */
    private lateinit var mContentInfoList: ArrayList<ContentInfo>
    private lateinit var mMomentConfigItem: MomentConfigItem
    /**
     * This holds the activity's hashCode and keys this screen's MomentData instance, player and
     * SaveFragment, so they stay separate from other moment screens.
     */
    private var mMomentTag: Int = 0
    /**
     * This stores the time of the last call to showSaveFragment, whether or not that call opened
     * the fragment, for the 800 ms debounce.
     */
    private var lastSaveClickTime = 0L
    private var fromSource = 0

    /**
     * This is set when a payment flow is started and read once in onResume, so the privilege check
     * runs only after returning from payment.
     */
    private var waitingForVip = false

    companion object {
        /**
         * The three extra keys here must match the ones onCreate reads; the caller gets its result
         * through requestCode, and a finished save returns result code -2.
         */
        fun launch(context: Activity, contentInfoList: ArrayList<ContentInfo>, momentConfigItem: MomentConfigItem, from: Int, requestCode: Int) {
            val intent = Intent(context, TemplateMarketPreviewActivity::class.java).apply {
                putParcelableArrayListExtra("KEY_EXTRA_IMAGES", contentInfoList)
                putExtra("KEY_EXTRA_MOMENT_ITEM", momentConfigItem)
                putExtra("KEY_FROM", from)
            }
            context.startActivityForResult(intent, requestCode)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // preCreate runs before super.onCreate, and mMomentTag is set before the player and
        // MomentData use it.
        preCreate()
        super.onCreate(savedInstanceState)
        mMomentTag = hashCode()
        setContentView(R.layout.activity_tempate_market_preview)
        momentVideoPlayer.setMomentTag(mMomentTag)
        // The preview starts muted.
        momentVideoPlayer.audioChangedListener.setVolume(0f)
        saveTv.setOnClickListener {
            // Templates with sortOrder 0 or below skip every check and save at once; higher ones
            // report 83217 on each tap, whatever branch follows.
            if (mMomentConfigItem.sortOrder > 0) {
                // The check applies only outside the template's [startTime, endTime] window;
                // inside it, saving is open to everyone and reports 83218.
                if (isTimeRestricted()) {
                    if (AccountInfoManager.getInstance().isLoggedIn) {
                        // A logged-in user with privilege 8 saves directly; otherwise the VIP
                        // dialog offers payment, and declining or cancelling it stops SaveFlow.
                        if (AccountInfoManager.getInstance().hasPrivilege(8)) {
                            showSaveFragment()
                        } else {
                            CommonDialog.show(
                                this@TemplateMarketPreviewActivity,
                                getString(R.string.how_to_save_vip_template),
                                getString(R.string.be_vip_yout_can_heihei),
                                getString(R.string.to_be_vip),
                                getString(R.string.let_me_think_think),
                                R.mipmap.no_photo_cloud,
                                vipYesListener,
                                SaveClickListener, // 使用单例
                                SaveCancelListener, // 使用单例
                                true
                            )
                            ReportFacade.report(83220)
                        }
                    } else {
                        // A user who is not logged in gets the login dialog first; its yes
                        // listener logs in and then checks the privilege.
                        CommonDialog.show(
                            this@TemplateMarketPreviewActivity,
                            getString(R.string.how_to_save_vip_template),
                            getString(R.string.be_vip_yout_can_heihei),
                            "升级会员/已是会员",
                            getString(R.string.let_me_think_think),
                            R.mipmap.no_photo_cloud,
                            loginYesListener,
                            LoginDeclineClickListener, // 使用单例
                            NoOpCancelListener, // 使用单例
                            true
                        )
                        ReportFacade.report(83212)
                    }
                    // Event 83219 is reported for both the logged-in and the logged-out case,
                    // after the dialog-specific event.
                    ReportFacade.report(83219)
                } else {
                    showSaveFragment()
                    ReportFacade.report(83218)
                }
                ReportFacade.report(83217)
            } else {
                showSaveFragment()
            }
        }
        backIv.setOnClickListener {
            finish()
        }
        // The extras are read after the click listeners are set, which is fine because the clicks
        // can only fire after onCreate returns.
        mContentInfoList = intent.getParcelableArrayListExtra("KEY_EXTRA_IMAGES")
        mMomentConfigItem = intent.getParcelableExtra("KEY_EXTRA_MOMENT_ITEM")
        fromSource = intent.getIntExtra("KEY_FROM", 0)
        // loadMomentData needs mContentInfoList and mMomentConfigItem, so it must stay after the
        // extras are read.
        loadMomentData()
        setupWindow()

        val windowConfig = moment_edit_fragment_hold.layoutParams as RelativeLayout.LayoutParams
        // This pushes the fragment host below the status bar, since setupWindow makes the status
        // bar translucent.
        windowConfig.topMargin = tintManager.config.statusBarHeight

        // The observer is registered here and unregistered in onDestroy.
        registerNavBarObserver()

        MomentStat.reportEnter(fromSource, mMomentConfigItem.momentId)
    }

    /**
     * This is created during construction, so the observer's Handler is bound to the main thread,
     * and onChange runs there.
     */
    private val navBarObserver: ContentObserver = NavBarObserver()

    /**
     * 是否不在限免时段
     */
    private fun isTimeRestricted(): Boolean {
        // The current time minus eight hours, in whole seconds: 28,800,000 ms is subtracted before
        // dividing by 1000, and startTime and endTime are compared on that scale.
        val curTime = (System.currentTimeMillis() - 1000 * 60 * 60 * 8) / 1000
        // The result is true when the shifted time is before startTime or after endTime, and false
        // only inside the inclusive window.
        return curTime < mMomentConfigItem.startTime || curTime > mMomentConfigItem.endTime
    }

    /**
     * 显示保存菜单
     */
    private fun showSaveFragment() {
        // Taps within 800 ms of the previous call are ignored; because the timestamp updates even
        // on an ignored tap, steady tapping keeps saving blocked.
        if (System.currentTimeMillis() - lastSaveClickTime > 800) {
            val saveFragment = SaveFragment.newInstance(object : SaveFragment.Callback {
                override fun onCancel() {
                    setupWindow()
                    momentVideoPlayer.setPlayerListener(null)
                    ReportFacade.report(83195)
                }

                override fun onFinish() {
                    // Result code -2 tells the activity that called launch that the save finished,
                    // before this screen closes.
                    setResult(-2)
                    finish()
                    ReportFacade.report(83194)
                }

                override fun onDismiss() {
                    setupWindow()
                    momentVideoPlayer.setPlayerListener(null)
                }
            }, mMomentTag, 0, null, fromSource, true)
            // SaveFragment gets the preview's player instance instead of building its own.
            saveFragment.setPlayer(momentVideoPlayer)
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.moment_edit_fragment_hold, saveFragment, "save")
            // The back-stack entry is named after the fragment's tag, "save", which is how
            // onKeyDown finds this fragment again.
            fragmentTransaction.addToBackStack(saveFragment.tag)
            fragmentTransaction.commit()
            // While the save menu is open, the status bar tint becomes white; setupWindow switches
            // it back to transparent.
            setTintColor(R.color.standard_white)

            MomentStat.reportSave(fromSource, mMomentConfigItem.momentId)
            ReportFacade.report(83061)
        }
        lastSaveClickTime = System.currentTimeMillis()
    }

    // 创建处理 VIP 会员注册的 Listener
    private val vipYesListener = object : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // After starting payment, the flag makes onResume check the privilege once the user
            // comes back to this screen.
            PaymentManager.getInstance().startPay(this@TemplateMarketPreviewActivity, "moment_square") // 打开支付流程
            waitingForVip = true
            ReportFacade.report(83221)
            ReportFacade.report(83216)
        }
    }

    // 创建处理登录的 Listener
    private val loginYesListener = object : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            LoginPrompt.fromActivity(this@TemplateMarketPreviewActivity).setTitle(
                getString(
                    R.string.please_login_to_get_info
                )
            ).show(object : LoginCallback() {
                // The valid flag is ignored; the branch depends only on privilege 8 after login. A
                // privileged user saves at once, and anyone else is sent to payment as in
                // vipYesListener.
                override fun onLoginResult(valid: Boolean) {
                    ReportFacade.report(83215)
                    if (AccountInfoManager.getInstance().hasPrivilege(8)) {
                        showSaveFragment()
                        ToastUtils.show(
                            "你已经是会员，正在保存...",
                            ToastUtils.TipType.TYPE_GREEN
                        )
                        ReportFacade.report(83223)
                    } else {
                        // 打开支付流程
                        PaymentManager.getInstance().startPay(this@TemplateMarketPreviewActivity, "moment_square")
                        waitingForVip = true
                        ReportFacade.report(83224)
                        ReportFacade.report(83216)
                    }
                }
            })
            // This is reported right after the prompt is shown, before the login result arrives.
            ReportFacade.report(83213)
        }
    }

    private fun registerNavBarObserver() {
        // Before Lollipop the "navigationbar_is_min" key is watched in Settings.System, and from
        // Lollipop on in Settings.Global; descendant URIs are watched too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            contentResolver.registerContentObserver(
                Settings.System.getUriFor("navigationbar_is_min"),
                true,
                navBarObserver
            )
        } else {
            contentResolver.registerContentObserver(
                Settings.Global.getUriFor("navigationbar_is_min"),
                true,
                navBarObserver
            )
        }
    }

    private fun unregisterNavBarObserver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            contentResolver.unregisterContentObserver(navBarObserver)
        } else {
            contentResolver.unregisterContentObserver(navBarObserver)
        }
    }

    inner class NavBarObserver : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            if (hasNavigationBar()) {
                val tvSaveParams = saveTv.layoutParams as RelativeLayout.LayoutParams
                // With a navigation bar, the save button sits 20 dp above it; without one, it sits
                // 20 dp above the bottom edge.
                tvSaveParams.bottomMargin = tintManager.config.navigationBarHeight + DensityUtil.dip2px(20F)
            } else {
                val tvSaveParams = saveTv.layoutParams as RelativeLayout.LayoutParams
                tvSaveParams.bottomMargin = DensityUtil.dip2px(20F)
            }
        }
    }

    /**
     * This re-applies the translucent, transparent-tinted status bar and the save button margin;
     * it runs at startup and whenever SaveFragment is cancelled or dismissed.
     */
    private fun setupWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setTintColor(R.color.transparent)
        StatusBar.setTranslucent(window, true)
        setTintEnabled(true)
        if (hasNavigationBar()) {
            val tvSaveParams = saveTv.layoutParams as RelativeLayout.LayoutParams
            tvSaveParams.bottomMargin = tintManager.config.navigationBarHeight + DensityUtil.dip2px(20F)
        } else {
            val tvSaveParams = saveTv.layoutParams as RelativeLayout.LayoutParams
            tvSaveParams.bottomMargin = DensityUtil.dip2px(20F)
        }
    }

    override fun onResume() {
        super.onResume()
        // The player listener is cleared only when no fragment is on the back stack, the player is
        // not playing and its state is 5.
        if (momentVideoPlayer.state == 5 && !momentVideoPlayer.isPlaying()
            && supportFragmentManager.backStackEntryCount == 0
        ) {
            momentVideoPlayer.setPlayerListener(null)
        }
        if (waitingForVip) {
            // The one-second delay happens before checking privilege 8; if it is granted, the user
            // is reminded to save.
            handler.postDelayed({
                if (AccountInfoManager.getInstance().hasPrivilege(8)) {
                    ToastUtils.show(getString(R.string.remember_save_you_job), ToastUtils.TipType.TYPE_GREEN)
                    ReportFacade.report(83134)
                }
            }, 1000L)
            // The flag is cleared at once, so the delayed check runs only once per payment
            // attempt.
            waitingForVip = false
        }
    }

    override fun onPause() {
        super.onPause()
        momentVideoPlayer.setStateListener(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The state listener added in loadMomentData is removed before the player is released.
        momentVideoPlayer.removeStateListener(playerListener)
        momentVideoPlayer.release()
        unregisterNavBarObserver()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Key events go first to the top back-stack fragment, found by its entry name, if it
        // implements ViewKeyCallback.
        if (supportFragmentManager.backStackEntryCount > 0) {
            val name = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1).name
            val fragment = supportFragmentManager.findFragmentByTag(name)
            if (fragment != null && fragment is ViewKeyCallback) {
                // If the fragment consumes the key, super.onKeyDown is skipped; otherwise the
                // activity handles it as usual.
                return fragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 加载自定义回忆
     */
    private fun loadMomentData() {
        showLoading("努力制作中")
        // The width is read before ScreenUtils.refresh().
        val screenWidth = ScreenUtils.getScreenWidth()
        ScreenUtils.refresh()
        this@TemplateMarketPreviewActivity.momentVideoPlayer.layoutParams.width = screenWidth
        // The player keeps the aspect ratio of MomentUiConfig.previewRect; for example, a rect 9
        // wide by 16 high with screenWidth 1080 gives a height of 1920.
        this@TemplateMarketPreviewActivity.momentVideoPlayer.layoutParams.height =
            (screenWidth * MomentUiConfig.previewRect.height() / MomentUiConfig.previewRect.width()).toInt()
        // Building the video data runs on a pool thread; only the final player calls go to the
        // player's handler.
        ThreadPoolManager.getInstance().execute {
            // 获取数据，生成VideoData
            MomentData.reset()
            val momentData = MomentData.getInstance(mMomentTag)
            momentData.clear()
            // Only each ContentInfo's imageInfo goes into MomentData, but the factory receives the
            // full ContentInfo list.
            momentData.setImages(mContentInfoList.mapTo(ArrayList<ImageInfo>()) { it.imageInfo })
            momentData.setCurrentIndex(0)
            val videoData = MomentVideoFactory.create(
                mMomentConfigItem.videoPath,
                mContentInfoList,
                MomentData.getInstance(mMomentTag).getLanguage(),
                mMomentTag
            )
            // The listener is added before playback is posted, so onPrepareStart and onPrepareEnd
            // are not missed.
            momentVideoPlayer.addStateListener(playerListener)
            //加载视频模版
            this@TemplateMarketPreviewActivity.momentVideoPlayer.playerHandler.post(object: Runnable{
                override fun run() {
                    this@TemplateMarketPreviewActivity.momentVideoPlayer.setVideoData(videoData)
                    val music = MusicInfo()
                    // The music uses id -1 and the music.mp3 file under the template's resource
                    // folder, starting at 0.
                    music.id = -1
                    music.path = mMomentConfigItem.videoPath + "/resource/music.mp3"
                    music.startTime = 0L
                    this@TemplateMarketPreviewActivity.momentVideoPlayer.setMusic(music)
                    this@TemplateMarketPreviewActivity.momentVideoPlayer.prepare()
                    this@TemplateMarketPreviewActivity.momentVideoPlayer.start()
                }
            })
        }
    }

    /**
     * The player may call these from its own thread, so the loading dialog changes go through
     * runOnUiThread.
     */
    inner class PlayerListener : PlayerStateListener {
        override fun onPrepareStart(player: MomentVideoPlayer) {
            runOnUiThread {
                showLoading("努力制作中")
            }
        }

        override fun onPrepareEnd(player: MomentVideoPlayer) {
            runOnUiThread {
                dismissLoadingDialog()
            }
        }

        override fun onPlayEnd(player: MomentVideoPlayer) {
            // When playback ends, the player listener is cleared.
            momentVideoPlayer.setPlayerListener(null)
        }
    }

    /**
     * This is a property initializer, so it exists before onCreate runs, even though it is
     * declared after the methods that use it.
     */
    private val playerListener = PlayerListener()
}
