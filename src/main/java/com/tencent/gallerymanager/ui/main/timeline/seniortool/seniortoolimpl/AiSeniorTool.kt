/*
 * Sets up the AI senior-tool entry when it is built: its icon, name, two free uses per day and a
 * VIP requirement. When clicked inside a FrameActivity, it sets AiPhotoMainFragment's shared tab
 * index to 1, reports an event with that index and jumps the activity to page 8.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool.seniortoolimpl

import android.app.Activity

import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ai.AiPhotoMainFragment
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.ui.main.FrameActivity
import com.tencent.gallerymanager.ui.main.timeline.seniortool.BaseSeniorTool
import com.tencent.gallerymanager.util.ResourceUtils

class AiSeniorTool(private val activity: Activity) :
    BaseSeniorTool(2) {
    init {
        iconResId(R.drawable.senior_tool_ai_icon)
        nameText(ResourceUtils.getString(R.string.senior_name_ai_center))
        freeTimePerDay = 2
        isNeedVip = true
        reminderId()
    }

    override fun click() {
        // In any other activity type a click does nothing.
        if (activity is FrameActivity) {
            // This is set before the report and the jump, so both see the value 1.
            AiPhotoMainFragment.tabIndex = 1
            ReportFacade.report(
                85321,
                AiPhotoMainFragment.tabIndex
            )
            activity.jumpToPage(
                8
            )
        }
    }
}
