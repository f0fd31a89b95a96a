/*
 * Shows the share-space intro screen: a three-page pager with indicator dots, a main button, a
 * secondary button, a skip link, a back button and an underlined rule link. Screen state comes
 * from `ShareSpaceIntroViewModel` through LiveData. The owner flag is re-read on each `onResume`
 * and set by `TitledCodeEvent` codes 4 or 5 arriving over EventBus, and it switches the main
 * button's label and action. The loading flag drives a loading dialog, and indicator values drive
 * timed page switches. The activity registers with EventBus in `onCreate`, then unregisters and
 * posts a `ShareAlbumEvent` in `onDestroy`.
 */
package com.tencent.gallerymanager.ui.main.sharespace.introduce

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.ViewPager
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.event2.ShareAlbumEvent
import com.tencent.gallerymanager.event2.TitledCodeEvent
import com.tencent.gallerymanager.prefs.RedDotSettings
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager
import com.tencent.gallerymanager.ui.dialog.InviteCodeInputDialog
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceInfoActivity
import com.tencent.gallerymanager.ui.main.sharespace.manager.ShareSpaceMgrActivity
import com.tencent.gallerymanager.util.GalleryActionUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareSpaceIntroActivity : BaseFragmentTintBarActivity(), View.OnClickListener {
    /**
     * Unless `keepRedDot` is true, the red dot is hidden before launch. `FLAG_ACTIVITY_CLEAR_TOP`
     * reuses an existing instance of this activity in the task by clearing the activities above
     * it.
     */
    companion object Launcher {
        /**
         * Lets Java callers write `start(context)` and get `keepRedDot = false`.
         */
        @JvmOverloads
        fun start(context: Context, keepRedDot: Boolean = false) {
            if (!keepRedDot) {
                RedDotSettings.hideShareSpaceClick()
            }

            context.startActivity(Intent(context, ShareSpaceIntroActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            })
        }
    }

    /**
     * Scoped to this activity, so the instance survives configuration changes; the same instance
     * is handed to the invite-code dialog.
     */
    private val viewModel by viewModels<ShareSpaceIntroViewModel>()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_sp_intro_blue -> {
                // A null value, before any refresh, compares unequal to true and is handled as a
                // non-owner.
                if (viewModel.ownerLiveData.value == true) {
                    // An owner goes to the management screen and this intro closes.
                    ShareSpaceMgrActivity.launch(this)
                    finish()
                    ReportFacade.addItem(83788)
                } else {
                    // A non-owner gets the invite-code input dialog, which receives this
                    // activity's view model instance.
                    val dialog = DialogManager.DialogBuilder(this, ShareSpaceIntroActivity::class.java)
                        .createDialog(58) as InviteCodeInputDialog
                    dialog.setViewModel(this, viewModel)
                    dialog.show()
                    ReportFacade.addItem(83792)
                }
            }
            R.id.btn_sp_intro_black -> {
                // Opens the payment or storage flow with "share_space" as the source tag.
                GalleryActionUtils.openVipPayOrStorage(this, "share_space")

                ReportFacade.addItem(83791)
            }
            R.id.tv_sp_intro_skip -> {
                // 直接跳过
                finish()
                // Clearing the clicked flag means the check at the end of `onCreate` hides the
                // skip link the next time this screen is created.
                RedDotSettings.setShareSpaceClicked(false)

                ReportFacade.addItem(83789)
            }
            R.id.iv_sp_intro_back -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share_space_introduce)

        findViewById<Button>(R.id.btn_sp_intro_blue).setOnClickListener(this)
        findViewById<Button>(R.id.btn_sp_intro_black).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sp_intro_skip).setOnClickListener(this)
        findViewById<ImageButton>(R.id.iv_sp_intro_back).setOnClickListener(this)

        findViewById<ViewPager>(R.id.vp_imgs).apply {
            val viewPagerAdapter = IntroPagerAdapter()
            // Dots are set for page 0 before the adapter is attached. After that, `onPageSelected`
            // keeps them in sync, and it fires both for swipes and for `setCurrentItem` calls from
            // the timer.
            updateIndicators(0)
            adapter = viewPagerAdapter
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    updateIndicators(position)
                }
            })
        }

        // Wraps the tip text in `<u>` so it renders underlined; `apply` returns the TextView, so
        // the click listener attaches to it.
        findViewById<TextView>(R.id.tv_rule).apply {
            text = HtmlCompat.fromHtml(
                "<u>" + getString(R.string.share_space_mgr_info_tip) + "</u>",
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        }
            .setOnClickListener {
                ShareSpaceInfoActivity.start(this)
            }

        // Reading `indicatorLiveData` starts the view model's switch timer. Each emitted index
        // scrolls the pager with animation, and the page listener then moves the dots.
        viewModel.indicatorLiveData.observe(this) {
            findViewById<ViewPager>(R.id.vp_imgs).setCurrentItem(it, true)
        }

        // `setValue` notifies observers even when the value is unchanged, so this runs, and
        // reports an item, after every `refreshOwnerState` from `onResume`. Owner: the secondary
        // button is hidden and the main one reads invite. Otherwise: the secondary button is shown
        // and the main one reads join.
        viewModel.ownerLiveData.observe(this) {
            if (it) {
                findViewById<Button>(R.id.btn_sp_intro_black).visibility = View.GONE
                findViewById<Button>(R.id.btn_sp_intro_blue).setText(R.string.share_space_intro_invite)
                ReportFacade.addItem(83787)
            } else {
                findViewById<Button>(R.id.btn_sp_intro_black).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_sp_intro_blue).setText(R.string.share_space_intro_join)
                ReportFacade.addItem(83790)
            }
        }

        viewModel.loadingLiveData.observe(this) {
            if (it) {
                // An empty message is passed, so the dialog shows with no text.
                showLoading("")
            } else {
                dismissLoadingDialog()
            }
        }

        // The skip link is shown only when the clicked flag is set, and the red dot is hidden at
        // that moment.
        if (RedDotSettings.isShareSpaceClicked()) {
            findViewById<TextView>(R.id.tv_sp_intro_skip).visibility = View.VISIBLE
            RedDotSettings.hideShareSpaceClick()
        } else {
            findViewById<TextView>(R.id.tv_sp_intro_skip).visibility = View.GONE
        }

        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        ShareAlbumEvent.postShareAlbum(-2, 0)
    }

    /**
     * Delivered on the main thread, which LiveData's `setValue` inside `markOwner` requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TitledCodeEvent) {
        when (event.code) {
            // Codes 4 and 5 both mark the user as owner; every other code is ignored.
            4, 5 -> {
                viewModel.markOwner()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The owner flag is recomputed from account data each time the screen returns to the
        // foreground, including after the flows started by the buttons.
        viewModel.refreshOwnerState()
    }


    /**
     * Highlights the dot matching `pos` and resets the other two; any `pos` other than 0 or 1
     * highlights the third dot.
     */
    private fun updateIndicators(pos: Int) {
        when (pos) {
            0 -> {
                findViewById<View>(R.id.v_indicator_1)
                    .setBackgroundResource(R.drawable.viewpager_indicator_selector)
                findViewById<View>(R.id.v_indicator_2)
                    .setBackgroundResource(R.drawable.viewpager_indicator)
                findViewById<View>(R.id.v_indicator_3)
                    .setBackgroundResource(R.drawable.viewpager_indicator)
            }
            1 -> {
                findViewById<View>(R.id.v_indicator_1)
                    .setBackgroundResource(R.drawable.viewpager_indicator)
                findViewById<View>(R.id.v_indicator_2)
                    .setBackgroundResource(R.drawable.viewpager_indicator_selector)
                findViewById<View>(R.id.v_indicator_3)
                    .setBackgroundResource(R.drawable.viewpager_indicator)
            }
            else -> {
                findViewById<View>(R.id.v_indicator_1)
                    .setBackgroundResource(R.drawable.viewpager_indicator)
                findViewById<View>(R.id.v_indicator_2)
                    .setBackgroundResource(R.drawable.viewpager_indicator)
                findViewById<View>(R.id.v_indicator_3)
                    .setBackgroundResource(R.drawable.viewpager_indicator_selector)
            }
        }
    }
}
