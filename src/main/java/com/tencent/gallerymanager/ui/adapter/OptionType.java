/*
 * Assigns each option a fixed integer code read through toInt; codes run 0 to 13 in declaration
 * order, so each matches its constant's ordinal.
 */
package com.tencent.gallerymanager.ui.adapter;

public enum OptionType {
    NONE(0),
    UPLOAD(1),
    UPLOAD_ALL(2),
    DOWNLOAD(3),
    DOWNLOAD_ALL(4),
    REMOVE(5),
    UNLOCK (6),
    UNLOCK_ALL(7),
    NORMAL(8),
    FIND_FAULT (9),
    SCREEN_LOCK(10),
    UPLOAD_DISABLE(11),
    SHARE(12),
    MOMENT_PLAYER(13),

    ;
    int value = 0;
    OptionType(int v) {
        this.value = v;
    }
    public int toInt() {
        return value;
    }
}
