/*
 * Closes the dialog when a Back key event arrives, but returns false, so the event is never marked
 * as consumed.
 */
package com.tencent.gallerymanager.ui.main.cleanup.slimming

import android.content.DialogInterface
import android.view.KeyEvent

internal object KeyDismissListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss()
        }
        return false
    }
}
