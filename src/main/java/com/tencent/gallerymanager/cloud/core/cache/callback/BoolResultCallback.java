/*
 * Callback that reports an int result code together with a boolean value.
 */
package com.tencent.gallerymanager.cloud.core.cache.callback;

public interface BoolResultCallback {
    void onResult(int result, boolean value);
}
