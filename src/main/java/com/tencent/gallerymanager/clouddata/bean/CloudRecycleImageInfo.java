/*
 * A cloud image entry that also records when it was recycled.
 */
package com.tencent.gallerymanager.clouddata.bean;

public class CloudRecycleImageInfo extends CloudImageInfo {

    /** 删除时间 */
    public long recycleTime;

}
