package com.tencent.gallerymanager.gifsample;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

/**
 * The GIF sample cloud command's values (GifSampleHandler parses and stores them).
 */
public class GifSampleData {
    public String videoOpenUrl;
    public int bannerOpenCount;
    public int bannerCloseCount;
    public String tipOpenSwitch;
    public int tipOpenCount;
    public int operateBeginTime;
    public int operateStopTime;
    public String gifOpenUrl;

    public TaskState config;
}
