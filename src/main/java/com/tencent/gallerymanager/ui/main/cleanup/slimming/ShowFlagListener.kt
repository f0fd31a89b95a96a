/*
 * When its dialog first shows, stores false under "C_F_D", so startCleanupByType stops posting the
 * compress guide for type 1.
 */
package com.tencent.gallerymanager.ui.main.cleanup.slimming

import android.content.DialogInterface
import com.tencent.gallerymanager.prefs.PrefStore

internal object ShowFlagListener : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        //第一次压缩唤醒弹窗
        PrefStore.getInstance().putBooleanValue("C_F_D", false)
    }
}
