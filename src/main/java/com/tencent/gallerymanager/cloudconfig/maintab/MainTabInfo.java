/*
 * Holds the parsed main tab names and is serializable so the list can be written to a file.
 */
package com.tencent.gallerymanager.cloudconfig.maintab;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

import java.io.Serializable;
import java.util.List;

/**
 * 主tab名称配置信息
 */
public class MainTabInfo implements Serializable {
    public transient TaskState mBaseResult;
    public List<String> mTabNameList;
}
