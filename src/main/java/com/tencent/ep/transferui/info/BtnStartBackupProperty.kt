/*
 * An accessor pair that reads and writes the activity's btnStartBackup field and holds no state of
 * its own.
 */
package com.tencent.ep.transferui.info

import android.widget.Button

internal class BtnStartBackupProperty(private val activity: DeviceInfoActivity) {
    fun get(): Button? = activity.btnStartBackup
    fun set(value: Button?) {
        activity.btnStartBackup = value
    }
}
