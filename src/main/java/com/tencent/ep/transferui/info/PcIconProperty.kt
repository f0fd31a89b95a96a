/*
 * An accessor pair that reads and writes the activity's ivPcIcon field and holds no state of its
 * own.
 */
package com.tencent.ep.transferui.info

import android.widget.ImageView

internal class PcIconProperty(private val activity: DeviceInfoActivity) {
    fun get(): ImageView? = activity.ivPcIcon
    fun set(value: ImageView?) {
        activity.ivPcIcon = value
    }
}
