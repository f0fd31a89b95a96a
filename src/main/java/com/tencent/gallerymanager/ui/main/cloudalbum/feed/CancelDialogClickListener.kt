/*
 * Lets a dialog button close its dialog by calling cancel() on it, shared as one stateless object.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.feed

import android.content.DialogInterface

object CancelDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.cancel()
    }
}
