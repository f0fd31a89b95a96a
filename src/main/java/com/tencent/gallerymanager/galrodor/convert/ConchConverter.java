/*
 * Copies a pulled Conch's command id, sequence number and validity end time onto the matching
 * TaskState fields.
 */
package com.tencent.gallerymanager.galrodor.convert;

import MConch.Conch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskInfo;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

public final class ConchConverter {
    
    public static void fillModel(TaskState taskState, Conch conch) {
        taskState.state = conch.cmdId;
        taskState.retryCount = conch.conchSeqno;
        // time and tips are optional; when either is absent, maxRetry or task keeps whatever value
        // it already had.
        if (conch.time != null) {
            taskState.maxRetry = conch.time.validEndTime;
        }
        if (conch.tips != null) {
            // A fresh TaskInfo replaces any existing task whenever tips are present.
            taskState.task = new TaskInfo();
            String title = conch.tips.title;
            String msg = conch.tips.msg;
            int type = conch.tips.type;
            int askType = conch.tips.askType;
            int iconType = conch.tips.iconType;
            int bgColor = conch.tips.bgColor;
        }
    }
}
