/*
 * Shows a dialog inviting the user to turn on automatic backup, but only while the global switch
 * is on and backup is not already enabled. The launch button sends members (isVip) to the backup
 * settings screen, with a numeric source derived from the caller tag. It sends everyone else to
 * the pay or storage flow. Each path logs a report item only when the tag is "main_auto_pop_tip".
 * The other button only dismisses the dialog.
 */
package com.tencent.gallerymanager.autobackup

import android.app.Activity
import android.content.DialogInterface
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ImageTwoBtnDialog
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.util.GalleryActionUtils

object AutoBackupPrompt {
    /**
     * Exposed to Java as a plain static field, so setting it false suppresses the prompt for every
     * later call.
     */
    @JvmField
    var autoBackupEnabled = true

    @JvmStatic
    fun showAutoBackupPrompt(activity: Activity, from: String) {
        // Both checks must pass; with the switch on but backup already enabled, no dialog is
        // built.
        if (autoBackupEnabled && !AutoBackupManager.isBackupEnabled()) {
            // 54: dialog type with an image and two buttons
            (DialogManager.DialogBuilder(activity, activity.javaClass).apply {
                setIconRes(R.mipmap.dialog_image_type_auto)
                setMessageRes(R.string.dlg_auto_title)
                setContentTextRes(R.string.dlg_auto_subtitle)
                setNegativeButton(R.string.launch, DialogInterface.OnClickListener { dialog, _ ->
                    with (AccountInfoManager.getInstance()) {
                        when {
                            isVip() -> {
                                // The caller tag maps to a source number: "main_auto_pop_tip"
                                // gives 1, "me_auto_expired" gives 2, and any other tag gives 0.
                                AutoBackupSettingActivity.startWithSource(activity, when (from) {
                                    "main_auto_pop_tip" -> 1
                                    "me_auto_expired" -> 2
                                    else -> 0
                                })
                                if (from == "main_auto_pop_tip") {
                                    ReportFacade.addItem(83896)
                                }
                            }

                            else -> {
                                GalleryActionUtils.openVipPayOrStorage(activity, from)
                                if (from == "main_auto_pop_tip") {
                                    ReportFacade.addItem(83893)
                                }
                            }
                        }
                    }
                    // Runs after either branch, so the dialog closes whether the user went to
                    // settings or to payment.
                    dialog.dismiss()
                })
                setPositiveButton(R.string.not_to_use_for_now, DismissClickListener)
            }.createDialog(54) as ImageTwoBtnDialog).apply {
                changeVipStatus()
                show()
            }
        }
    }
}
