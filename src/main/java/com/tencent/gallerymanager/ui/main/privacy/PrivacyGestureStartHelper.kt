/*
 * Routes a user into the privacy space. checkLock shows a small login prompt, and that prompt's
 * callback decides whether to verify an existing gesture password or set up a new one. The
 * decision goes first by the account's access key, then by a gesture hash that is read off the
 * main thread while a loading dialog shows. Once a new gesture is set, the flow continues either
 * to phone-number binding or straight to the privacy album, and several of these steps record a
 * report item. The nested listener classes carry the flow from one launched screen to the next,
 * and each of those screens finishes itself after handing on.
 */
package com.tencent.gallerymanager.ui.main.privacy

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity
import com.tencent.gallerymanager.ui.main.account.LoginCallback
import com.tencent.gallerymanager.ui.main.account.LoginPrompt
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.util.GalleryActionUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PrivacyGestureStartHelper {
    private fun showVerifyGesture(activity: BaseFragmentActivity) {
        // Verify mode adds a forgot-password entry and leaves handling of the result to the
        // builder's default listener.
        GesturePasswordActivity.newSetupBuilder(activity, 26).apply {
            setForgetPassword(true)
            withDefaultListener()
            setTitle2(GalleryActionUtils.getStringRes(R.string.privacy_space))
            start()
        }
    }

    private fun showSetGesture(activity: BaseFragmentActivity) {
        // Setup mode hands the finished pattern to GestureCompleteListener, which decides where
        // the user goes next.
        GesturePasswordActivity.newSetupBuilder(activity, 26).apply {
            setShowMain(true)
            setupQuickPass(GestureCompleteListener())
            setTitle2(GalleryActionUtils.getStringRes(R.string.set_privacy_password))
            start()
        }

        // The report item depends on whether the account has a user id; the same split is made
        // again after the gesture is verified.
        if (AccountInfoManager.getInstance().hasUserId()) {
            ReportFacade.addItem(81050)
        } else {
            ReportFacade.addItem(81048)
        }
    }

    /**
     * This only opens the prompt; the gesture flow starts from the prompt's callback, not here.
     */
    fun checkLock(activity: BaseFragmentActivity) {
        val prompt = LoginPrompt.fromActivity(activity)
        prompt.setDisplayType(LoginPrompt.DisplayType.TYPE_SMALL_VIEW)
        prompt.setTitle(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_lock))
        prompt.show(LoginActionImpl(activity))
    }

    /**
     * Keeps the activity so that the follow-up work runs in its lifecycleScope and is cancelled
     * along with it.
     */
    private class LoginActionImpl(val activity: BaseFragmentActivity) : LoginCallback() {
        override fun onLoginResult(ok: Boolean) {
            activity.lifecycleScope.launch {
                // The ok flag is not read. A locally stored gesture hash goes straight to
                // verification without the server being asked.
                if (AccountInfoManager.getInstance().hasAccessKey()) {
                    showVerifyGesture(activity)
                    return@launch
                }
                activity.showLoading(GalleryActionUtils.getStringRes(R.string.please_wait))
                // The stored hash is read on Dispatchers.Default so the loading dialog can stay on
                // screen meanwhile; the coroutine then resumes on the main thread for the UI calls
                // below.
                val passwordMd5 = withContext(Dispatchers.Default) {
                    GesturePasswordHelper.getPasswordMd5()
                }
                // The dialog is dismissed before branching, so neither gesture screen opens over
                // it.
                activity.dismissLoadingDialog()
                // An existing gesture password means it only needs verifying, otherwise one is set up
                if (!passwordMd5.isNullOrEmpty()) {
                    showVerifyGesture(activity)
                } else {
                    showSetGesture(activity)
                }
            }
        }
    }

    /**
     * Receives the pattern once setup completes; cancelling does nothing here.
     */
    private class GestureCompleteListener : GesturePasswordActivity.VerifyListener() {

        override fun onCancel3(activity: FragmentActivity) {
        }

        override fun onVerified(context: FragmentActivity, pattern: List<LockPatternView.Cell>) {
            val info = AccountInfoManager.getInstance()
            // Without a valid backup name, the user must bind a phone number first, and the album
            // opens only after that is confirmed; with a valid name, the album opens at once.
            if (info.isBackupNameValid.not()) {
                PhoneNumberActivity.builder(context).apply {
                    setCallback(PhoneNumberCompleteListener())
                    launch()
                }
            } else {
                PrivacyAlbumActivity.start(context)
            }
            // The gesture screen is finished in both branches, so pressing back does not return to
            // it.
            context.finish()

            if (AccountInfoManager.getInstance().hasUserId()) {
                ReportFacade.addItem(81051)
            } else {
                ReportFacade.addItem(81049)
            }
        }
    }

    /**
     * Only confirmation moves the flow on; cancel and failure do nothing here.
     */
    private class PhoneNumberCompleteListener : PhoneNumberActivity.Callback2() {
        override fun onCancel2(context: Activity) {
        }

        override fun onConfirm(context: Activity, num: String, sms: String) {
            PrivacyAlbumActivity.start(context)
            context.finish()

            // A confirmed binding records two report items, one after the other.
            ReportFacade.addItem(81054)
            ReportFacade.addItem(81057)
        }

        override fun onFail(context: Activity, num: String, sms: String) {
        }
    }
}
