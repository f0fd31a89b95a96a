package com.tencent.gallerymanager.cloudconfig.quiethours;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

/**
 * The quiet-hours cloud command's values. Initial values are QuietHoursConfig's defaults, so a short
 * payload stores the defaults.
 */
public class QuietHoursResult {
    public boolean eveningSwitch = true;
    public boolean morningSwitch = true;
    public boolean noonSwitch = true;
    public int pushCountLimit = 5;
    public int pushIntervalDays = 2;
    public int noonMinValue = 200;
    public int noonPushIntervalDays = 7;
    public String morningBeginTime = "07:30";
    public String morningEndTime = "10:00";
    public String noonBeginTime = "11:00";
    public String noonEndTime = "14:00";
    public String eveningBeginTime = "17:00";
    public String eveningEndTime = "23:00";

    public TaskState config;
}
