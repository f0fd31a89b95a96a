/*
 * Shows the shared space's help page in a WebView, with one button whose label and action depend
 * on the user's role. A member of a space gets a quit option that is guarded by a confirmation
 * dialog. An owner who is alone in the space gets a close option that acts at once, and anyone
 * else sees no button. Both actions end in doQuitShareSpace, which calls the matching API in
 * lifecycleScope, clears the cached space on success and returns RESULT_OK to the caller that
 * started this screen with request code 101. On failure, a network-error tip is shown and the
 * screen stays open.
 */
package com.tencent.gallerymanager.ui.main.sharespace

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import androidx.lifecycle.lifecycleScope
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ViewIds
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.privacy.sync.CloudImageManager
import com.tencent.gallerymanager.prefs.RedDotSettings
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager
import com.tencent.gallerymanager.util.ToastUtils
import kotlinx.coroutines.launch

class ShareSpaceInfoActivity : BaseFragmentTintBarActivity() {
    companion object {
        /**
         * Clears the red dot for this entry before opening. CLEAR_TOP closes anything above an
         * existing instance in the task instead of stacking a second copy on top.
         */
        fun start(context: Activity) {
            RedDotSettings.hideShareSpaceInfoClick()

            val intent = Intent(context, ShareSpaceInfoActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Request code 101 lets the caller pick out the RESULT_OK that is set after a
            // successful quit or close.
            context.startActivityForResult(intent, 101)
        }
    }

    private class ShareSpaceWebViewClient : WebViewClient() {
        /**
         * Loading the URL itself and returning true keeps every link inside this WebView instead
         * of handing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    /**
     * master is captured when the listener is created, so the click does not see a role change
     * made while the screen is open.
     */
    private class ShareButtonListener(val activity: ShareSpaceInfoActivity, val master: Boolean) : View.OnClickListener {
        override fun onClick(v: View) {
            // A member must confirm through the dialog: the negative button quits, and the
            // positive one only dismisses the dialog.
            if (master.not()) {
                val builder = DialogManager.DialogBuilder(activity, activity.javaClass)
                builder.setIconRes(R.mipmap.dialog_image_type_vip_outdate)
                builder.setMessage("退出后您将失去SVIP家庭特权")

                builder.setNegativeButton("确认退出", QuitConfirmListener())
                builder.setPositiveButton("再考虑一下", StayDialogListener)
                builder.createDialog(54).show()
                ReportFacade.addItem(83806)
            } else {
                // The owner's close runs straight away, without a dialog.
                activity.doQuitShareSpace(master)
                ReportFacade.addItem(83828)
            }
        }

        private inner class QuitConfirmListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                activity.doQuitShareSpace(master)
                dialog.dismiss()
            }
        }

        /**
         * The listener holds no state, so one shared object serves every dialog.
         */
        private object StayDialogListener: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }
    }

    private val helpUrl: String = "https://sharespace-help.example/info"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share_space_info)

        findViewById<WebView>(ViewIds.wv_sp_info).removeJavascriptInterface("searchBoxJavaBridge_")
        findViewById<WebView>(ViewIds.wv_sp_info).loadUrl(helpUrl)
        findViewById<WebView>(ViewIds.wv_sp_info).settings.apply {
            javaScriptEnabled = true
        }
        findViewById<WebView>(ViewIds.wv_sp_info).webViewClient = ShareSpaceWebViewClient()

        // For example, a member with a space sees quit, and an owner whose member count is exactly
        // 1 sees close. An owner with 2 members, or a non-owner without a space, gets no button,
        // yet the click listener is still attached to the hidden button.
        val isMaster = ShareSpaceManager.isMaster()
        val hasSpace = ShareSpaceManager.hasSpace()
        val memberCount = ShareSpaceManager.getMembers().size
        if (isMaster.not() && hasSpace) {
            findViewById<Button>(ViewIds.btn_sp_info_next).setText(R.string.share_space_info_quit)
        } else if (isMaster && memberCount == 1) {
            findViewById<Button>(ViewIds.btn_sp_info_next).setText(R.string.share_space_info_close)
        } else {
            findViewById<Button>(ViewIds.btn_sp_info_next).visibility = View.GONE
        }
        findViewById<Button>(ViewIds.btn_sp_info_next).setOnClickListener(ShareButtonListener(this, isMaster))
        findViewById<ImageButton>(ViewIds.iv_sp_info_back).setOnClickListener { finish() }

        ReportFacade.addItem(83805)
    }

    private fun doQuitShareSpace(master: Boolean) {
        // The coroutine runs in lifecycleScope, so the whole quit flow is cancelled if the
        // activity is destroyed.
        lifecycleScope.launch {
            showLoading("")
            // The owner dissolves the space, a member only leaves it
            val isQuitSucc = if (master.not()) {
                // A null response and any non-zero iRet both count as failure.
                ShareSpaceApi.quitSharedSpace()?.let { it.iRet == 0 } ?: false
            } else {
                ShareSpaceApi.cancelSharedSpace()?.let { it.iRet == 0 } ?: false
            }
            dismissLoadingDialog()
            if (isQuitSucc) {
                // The cached space is cleared only after the server reports success.
                ShareSpaceManager.INSTANCE.setSpace(null)

                // The owner is told the space is gone before the screen closes. Both the button
                // and cancelling the dialog set RESULT_OK and finish, so the caller gets the same
                // result either way.
                if (master) {
                    val builder = DialogManager.DialogBuilder(this@ShareSpaceInfoActivity, this@ShareSpaceInfoActivity.javaClass)
                    builder.setTitle("您的共享空间已解散")
                    builder.setMessage("可至管理页重新开启邀请")
                    builder.setNegativeButton("好的") { dialog, _ ->
                        setResult(Activity.RESULT_OK)
                        finish()
                        dialog.dismiss()
                    }
                    builder.setOnCancelListener {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    builder.createDialog(1).show()
                } else {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                // Cloud sync starts right away, without waiting for the owner's dialog to close.
                CloudImageManager.getInstance().syncCloudData()
            } else {
                // The activity stays open after a failure, so the user can press the button again.
                ToastUtils.showBottomTipByRes(R.string.net_error, ToastUtils.TipType.TYPE_ORANGE)
            }
        }
    }
}
