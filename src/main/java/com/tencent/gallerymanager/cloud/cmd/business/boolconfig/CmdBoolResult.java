/*
 * Parsed on/off flag, false by default, plus the command's TaskState.
 */
package com.tencent.gallerymanager.cloud.cmd.business.boolconfig;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

public class CmdBoolResult {
    public boolean enabled = false;
    public TaskState response;
}
