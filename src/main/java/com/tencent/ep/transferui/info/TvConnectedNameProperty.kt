/*
 * An accessor pair that reads and writes the activity's tvConnectedName field and holds no state
 * of its own.
 */
package com.tencent.ep.transferui.info

import android.widget.TextView

internal class TvConnectedNameProperty(private val activity: DeviceInfoActivity) {
    fun get(): TextView? = activity.tvConnectedName
    fun set(value: TextView?) {
        activity.tvConnectedName = value
    }
}
