/*
 * Static slot for the latest next-page callback; each set replaces the previous one, and reads
 * return null until one is set.
 */
package com.tencent.gallerymanager.taiji.callback;

import pelmelix.common.module.pgsdk.PageNextCallback;

/**
 * 回调持有类
 */
public class CallbackHolder {
    private static PageNextCallback callback;

    public static PageNextCallback getCallback() {
        return callback;
    }

    public static void setCallback(PageNextCallback mCallback) {
        callback = mCallback;
    }
}
