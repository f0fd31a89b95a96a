/*
 * Marks an upload job as a data slice to send or as a server-side existence check.
 */
package com.tencent.gallerymanager.transmitcore.slice;

/**
 * ClassName SliceType
 * Description：切片类型
 */

public enum SliceType {
    SLICE(0),//切片
    CHECK(1),;//检查
    int value = 0;

    SliceType(int x) {
        value = x;
    }

    public int toInt() {
        return value;
    }
}
