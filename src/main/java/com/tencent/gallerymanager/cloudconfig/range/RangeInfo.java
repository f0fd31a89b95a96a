/*
 * Holds the task state and the parsed ranges, and rangeList stays null until an array parses.
 */
package com.tencent.gallerymanager.cloudconfig.range;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

import java.util.ArrayList;

public class RangeInfo {

    // 本次命令结果回包
    public TaskState baseResult;

    //范围设定
    public ArrayList<RangeItem> rangeList;


}
