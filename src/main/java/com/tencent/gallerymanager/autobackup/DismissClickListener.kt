/*
 * A button listener that closes its dialog, whatever button index it receives.
 */
package com.tencent.gallerymanager.autobackup

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
