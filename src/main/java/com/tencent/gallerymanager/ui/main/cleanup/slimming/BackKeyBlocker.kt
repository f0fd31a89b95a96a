/*
 * Consumes every Back key event, so a dialog using it cannot be closed with the Back key.
 */
package com.tencent.gallerymanager.ui.main.cleanup.slimming

import android.content.DialogInterface
import android.view.KeyEvent

internal object BackKeyBlocker : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }
}
