/*
 * Makes every thumbnail container square by setting its height to the first container's width.
 * Nothing changes until that width is above zero after layout.
 */
package com.tencent.ep.transferui.cleanup

import android.view.View
import android.widget.LinearLayout

internal class ThumbHeightRunnable(
    private val cat: CleanupSpaceActivity.CategoryViews
) : Runnable {
    override fun run() {
        val containerW = cat.thumbContainers[0].width
        if (containerW > 0) {
            for (container in cat.thumbContainers) {
                val lp = container.layoutParams as LinearLayout.LayoutParams
                lp.height = containerW
                container.layoutParams = lp
            }
        }
    }
}
