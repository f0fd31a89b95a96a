/*
 * Shared listener that only dismisses the clicked dialog; showPrivacyDialog uses it for its
 * closing button.
 */
package com.tencent.gallerymanager.ui.main.account.destory

import android.content.DialogInterface

object PrivacyDismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
