/*
 * Serializable holder for a list of tab names; mBaseResult is transient, so serialization never
 * writes it.
 */
package com.tencent.gallerymanager.cloudconfig.cloudcmd.business.uiconfig;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

import java.io.Serializable;
import java.util.List;

public class GalroDorMainTabName implements Serializable {

    public List<String> mTabNameList;
    public transient TaskState mBaseResult;

}
