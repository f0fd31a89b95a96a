/*
 * Holds the parsed switch list and the command state that CommonSwitchHandler attaches before
 * applying.
 */
package com.tencent.gallerymanager.cloudconfig.commonswitch;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

import java.util.ArrayList;

public class CommonSwitchResult {
    public TaskState config;
    public ArrayList<SwitchItem> items;
}
