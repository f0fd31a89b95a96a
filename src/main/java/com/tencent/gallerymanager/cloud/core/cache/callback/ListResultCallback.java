/*
 * Callback that reports an int result code along with a list of items.
 */
package com.tencent.gallerymanager.cloud.core.cache.callback;

import java.util.ArrayList;

public interface ListResultCallback<T> {
    void onResult(int result, ArrayList<T> items);
}
