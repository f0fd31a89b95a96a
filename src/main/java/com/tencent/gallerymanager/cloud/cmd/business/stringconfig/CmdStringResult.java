/*
 * Carries the pulled string, null when no parameter arrived, plus TaskState.
 */
package com.tencent.gallerymanager.cloud.cmd.business.stringconfig;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

public class CmdStringResult {
    public TaskState response;
    public String value = null;
}
