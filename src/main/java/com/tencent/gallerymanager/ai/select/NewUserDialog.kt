/*
 * Shows a full-width first-use dialog before photo selection and runs a caller's action when its
 * button is tapped. requestAgreement decides whether to show it from a stored flag or a force
 * argument. The button reports, calls agreeListener and dismisses, and the listener set by
 * requestAgreement stores the flag and then runs the action.
 */
package com.tencent.gallerymanager.ai.select

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.analytics.report.ReportFacade

class NewUserDialog(private val activity: Activity) : AlertDialog(activity, R.style.FullScreenDialogWithBg) {
    var agreeListener: () -> Unit = {}
    private lateinit var firstKnow: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.item_ai_first_select_photos)
        window?.also {
            // Applied after setContentView so the window spans the screen width and wraps its
            // height.
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        firstKnow = findViewById(R.id.tv_agree_button)
        firstKnow.setOnClickListener {
            ReportFacade.report(85331)
            agreeListener()
            dismiss()
        }
    }

    companion object{
        private const val FIRST_AIGC_SELECT_PHOTO_KEY = "first_aigc_select_photo_key"
        // Shows the first-use hint when forced or not yet seen, otherwise runs agree directly
        fun requestAgreement(activity: Activity, force: Boolean = false, agree: () -> Unit = {}) {
            if (force || !PrefStore.getInstance().getBoolean(FIRST_AIGC_SELECT_PHOTO_KEY, false)) {
                ReportFacade.report(85330, if (force) "2" else "1")
                NewUserDialog(activity).also {
                    // Only the button tap stores the flag and runs agree; leaving the dialog any
                    // other way does neither, so it shows again on the next call.
                    it.agreeListener = {
                        PrefStore.getInstance().putBoolean(FIRST_AIGC_SELECT_PHOTO_KEY, true)
                        agree()
                    }
                }.show()
            } else {
                agree()
            }
        }
    }
}
