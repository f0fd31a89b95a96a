/*
 * Callback that receives one result of type T through onResult.
 */
package com.tencent.gallerymanager.feature.chatfile.storage;

public interface ClsListener<T> {
    void onResult(T t);
}
