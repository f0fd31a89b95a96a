/*
 * Shows a privilege detail page for one VIP tier and opens a product purchase dialog from its
 * button. onCreate builds a PrivilegeDetailPage and registers it with a LifecycleDispatcher. It
 * then reads the tier and source from the launching intent and binds a config whose text, color
 * and background depend on whether the tier is 3. The start, resume, pause and stop callbacks
 * forward to the dispatcher so the page follows the activity. The dispatcher is created in
 * onCreate, before any of those callbacks run.
 */
package com.tencent.gallerymanager.ui.main.payment.vip

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import app.lifecycle.LifecycleDispatcher
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight
import com.tencent.ep.vipui.api.privilegenew.detail.PrivilegeDetailPage
import com.tencent.ep.vipui.api.view.ProductSelectDialog
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.util.GalleryActionUtils

class PrivilegeDetailActivity : BaseFragmentTintBarActivity() {
    /**
     * Stays the literal text "null" when the intent has no "PDPK_VS" extra, and is handed to the
     * pay transaction listener.
     */
    var vipSource = "null"
        private set
    /**
     * Assigned only when the privilege button is clicked, so reading it before the first click
     * throws UninitializedPropertyAccessException.
     */
    lateinit var productSelectDialog: ProductSelectDialog
    private val logTag: String = "PrivilegeDetailActivity"
    /**
     * A value of 3 selects the SVIP text, color and background; any other value, including the
     * default 1, selects the VIP ones.
     */
    var vipType = 1
        private set
    private lateinit var mLifeCycleManager : LifecycleDispatcher

    // Gives the privilege button a 13dp margin on every side
    private fun setButtonMargins(page: PrivilegeDetailPage) {
        // Both casts require the button to be a LinearLayout whose parent is also a LinearLayout.
        val privilege_btn = page.findViewById<View>(R.id.privilege_btn) as LinearLayout
        val dp13 = GalleryActionUtils.dpToPxNoActivity(13f)
        val layoutParams = privilege_btn.layoutParams as LinearLayout.LayoutParams
        layoutParams.leftMargin = dp13
        layoutParams.topMargin = dp13
        layoutParams.rightMargin = dp13
        layoutParams.bottomMargin = dp13
        // Setting layoutParams again makes the view lay itself out with the new margins.
        privilege_btn.layoutParams = layoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTintColor(R.color.black)
        setTintVisible(true)
        mLifeCycleManager = LifecycleDispatcher()
        val page = PrivilegeDetailPage(this)
        setButtonMargins(page)
        // The page is registered before dispatchCreate so that it receives the create event with
        // the saved state.
        mLifeCycleManager.addListener(page)
        mLifeCycleManager.dispatchCreate(savedInstanceState)
        setContentView(page)
        val intent = intent
        // The config methods read vipType and vipSource when they are called, so the values read
        // here are the ones they use.
        vipType = intent.getIntExtra(
            "PDPK_VT",
            1
        )
        vipSource = intent.getStringExtra(
            "PDPK_VS"
        ) ?: vipSource
        page.bindConfig(object : PrivilegeDetailPage.PrivilegeDetailConfig {
            override fun getRightDescription(right: PrivilegeRight?, selected: Boolean): String {
                return ""
            }

            override fun getGainText(): String {
                return if (vipType == 3) "开通相册管家SVIP" else "开通相册管家VIP"
            }

            override fun getGainTextColor(): String {
                return if (vipType == 3) "#FFFFE6A6" else "#FF99560F"
            }

            override fun onRightSelected(right: PrivilegeRight?) {
                // A null right is shown as the text "null" because string concatenation accepts
                // null.
                Toast.makeText(this@PrivilegeDetailActivity, "点击了：" + right?.name, Toast.LENGTH_SHORT).show()
            }

            override fun getButtonClickListener(): View.OnClickListener {
                return object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Each click builds a new dialog and overwrites the field, passing the
                        // current tier and a listener that carries both tier and source.
                        productSelectDialog = ProductSelectDialog(
                            this@PrivilegeDetailActivity,
                            vipType,
                            GalleryPayTransactionListener(
                                this@PrivilegeDetailActivity,
                                vipType, vipSource
                            ),
                            VipPlusManager.buildVipPayPage(this@PrivilegeDetailActivity, null)
                        )
                        productSelectDialog.show()
                    }
                }
            }

            override fun getButtonIconResId(): Int {
                return 0
            }

            override fun getBackgroundResId(): Int {
                return if (vipType == 3) R.drawable.epvip_plus_svip_buttonback else R.drawable.epvip_plus_vip_buttonback
            }

            override fun getTitleBarColor(): String {
                return "#11111F"
            }

            override fun isTabVisible(): Boolean {
                return false
            }

            override fun getReturnClickListener(): View.OnClickListener {
                return object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The return button closes the activity.
                        finish()
                    }
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Each lifecycle override calls super first and then forwards the event to the page
        // through the dispatcher.
        mLifeCycleManager.dispatchPause()
    }

    override fun onResume() {
        super.onResume()
        mLifeCycleManager.dispatchResume()
    }

    override fun onStart() {
        super.onStart()
        mLifeCycleManager.dispatchStart()
    }

    override fun onStop() {
        super.onStop()
        mLifeCycleManager.dispatchStop()
    }
}
