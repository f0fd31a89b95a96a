/*
 * Handles a tap on one filter tab by storing its index as the activity's current tab and
 * cancelling pending thumbnail work. It then restyles the tabs and refilters the list. Any
 * exception from those two steps is logged with its stack trace and swallowed, and currentTab
 * keeps its new value.
 */
package com.tencent.ep.transferui.cleanup

import android.util.Log
import android.view.View
import com.tencent.ep.transfer.log.TransferLog

/**
 * 筛选tab点击处理
 */
internal class FilterTabClickListener(
    private val index: Int,
    private val activity: CleanupSpaceActivity,
    private val tabNames: List<String>
) : View.OnClickListener {
    override fun onClick(v: View) {
        // index must lie within tabNames, because this lookup runs outside the try.
        TransferLog.i("CleanupSpaceActivity", ">>> 点击筛选tab[${tabNames[index]}] index=$index")
        activity.currentTab = index

        activity.cancelPendingThumbnails()
        try {
            activity.updateTabStyles()
            TransferLog.i("CleanupSpaceActivity", ">>> updateTabStyles 完成")
            activity.applyFilterAndRefresh()
            TransferLog.i("CleanupSpaceActivity", ">>> applyFilterAndRefresh 完成, tab=${tabNames[index]}")
        } catch (e: Exception) {
            TransferLog.e("CleanupSpaceActivity", ">>> ❌ 切换tab[${tabNames[index]}]时崩溃: ${e.javaClass.simpleName}: ${e.message}")
            TransferLog.e("CleanupSpaceActivity", ">>> stacktrace: ${Log.getStackTraceString(e)}")
        }
    }
}
