/*
 * An accessor pair that reads and writes the activity's badgeStatus layout field and holds no
 * state of its own.
 */
package com.tencent.ep.transferui.info

import android.widget.LinearLayout

internal class BadgeStatusProperty(private val activity: DeviceInfoActivity) {
    fun get(): LinearLayout? = activity.badgeStatus
    fun set(value: LinearLayout?) {
        activity.badgeStatus = value
    }
}
