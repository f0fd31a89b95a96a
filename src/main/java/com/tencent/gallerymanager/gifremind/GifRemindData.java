/*
 * Carries the four parsed GIF-reminder values, which default to off, an empty icon URL and zero
 * start and end times, plus the request's task state.
 */
package com.tencent.gallerymanager.gifremind;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

public class GifRemindData  {
    public boolean enabled = false; //是否开启gif提示
    public String imageUrl = ""; // 图标地址
    public int startTime = 0; //banner开始展示时间
    public int endTime = 0; //banner结束展示时间
    public TaskState config;
}
