package com.tencent.gallerymanager.photobackup.sdk.object;

import java.io.Serializable;

/**
 * GPS position sent with an image to be backed up. Both values start at zero until set.
 */
public class LocationInfo implements Serializable {
    /**
     * 纬度
     */
    public float latitude = 0;
    /**
     * 经度
     */
    public float longitude = 0;
}
