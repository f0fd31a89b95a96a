/*
 * Callback that reports only an int result code, with no payload.
 */
package com.tencent.gallerymanager.cloud.core.cache.callback;

public interface IntResultCallback {
    void onResult(int result);
}
