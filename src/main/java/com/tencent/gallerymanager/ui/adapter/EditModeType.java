/*
 * Edit modes, each carrying a fixed int from 0 to 10 that toInt returns.
 */
package com.tencent.gallerymanager.ui.adapter;

public enum EditModeType {

    NONE(0),                    // 默认状态
    UPLOAD(1),                  // 准备上传
    UPLOAD_ALL(2),              // 全部上传
    DOWNLOAD(3),                // 准备下载
    DOWNLOAD_ALL(4),            // 全部下载
    REMOVE(5),                  // 准备删除
    UNLOCK(6),                  // 准备解锁
    UNLOCK_ALL(7),              // 全部解锁
    NORMAL(8),                  // 普通状态
    FIND_FAULT(9),
    SCREEN_LOCK(10),
    ;

    /**
     * Set by the constructor; each value equals the constant's declaration index.
     */
    int value = 0;

    EditModeType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
