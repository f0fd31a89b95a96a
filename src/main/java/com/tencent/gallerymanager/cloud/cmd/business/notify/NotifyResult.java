/*
 * Carries the pulled string, empty by default, plus the command's TaskState.
 */
package com.tencent.gallerymanager.cloud.cmd.business.notify;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

public class NotifyResult {
    public String value = "";
    public TaskState response;
}
