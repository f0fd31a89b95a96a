/*
 * Processing states for albums and photos, each with a numeric code.
 */
package com.tencent.gallerymanager.photobackup.sdk.object;

import java.io.Serializable;

/**
 * 处理状态，用来更新相册和照片的处理状态码
 */
public enum PhotoStatus implements Serializable {
    // 未处理
    NOTPROCESSED(0),
    // 已处理
    PROCESSED(1),
    // 被放弃了
    ABANDON(2),
    // 处理中
    PROCESSING(3);

    /**
     * toInt returns it, 0 to 3; for example, ABANDON gives 2.
     */
    int value = 0;

    PhotoStatus(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
