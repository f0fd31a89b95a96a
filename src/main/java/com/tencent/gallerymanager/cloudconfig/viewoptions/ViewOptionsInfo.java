/*
 * Carries the view-option switch, maximum count and count switch, with the defaults false, 0 and
 * 0.
 */
package com.tencent.gallerymanager.cloudconfig.viewoptions;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

public class ViewOptionsInfo {

    // 本次命令结果回包
    public TaskState baseResult;

    public boolean optionSwitch = false;

    public int maxCountValue = 0;

    public int countSwitch = 0;


}
