/*
 * Holds the task state and the parsed name/value items, and numericalList stays null until an
 * array parses.
 */
package com.tencent.gallerymanager.cloudconfig.numerical;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

import java.util.ArrayList;

public class NumericalInfo {

    // 本次命令结果回包
    public TaskState baseResult;

    //变量名称	变量值
    public ArrayList<NumericalItem> numericalList;


}
