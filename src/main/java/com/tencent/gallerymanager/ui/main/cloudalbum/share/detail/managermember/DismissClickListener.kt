/*
 * Provides one shared dialog button handler that only closes the dialog it was clicked in.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.managermember

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
