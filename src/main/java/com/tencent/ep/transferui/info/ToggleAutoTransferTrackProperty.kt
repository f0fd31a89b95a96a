/*
 * An accessor pair that reads and writes the activity's toggleAutoTransferTrack view field and
 * holds no state of its own.
 */
package com.tencent.ep.transferui.info

import android.view.View

internal class ToggleAutoTransferTrackProperty(private val activity: DeviceInfoActivity) {
    fun get(): View? = activity.toggleAutoTransferTrack
    fun set(value: View?) {
        activity.toggleAutoTransferTrack = value
    }
}
