/*
 * Receives a ListResult of items together with an int direction.
 */
package com.tencent.gallerymanager.cloud.core.cache.callback;

import com.tencent.gallerymanager.model2.ListResult;

public interface ItemDeliverer<T> {
    void deliver(int direction, ListResult<T> result);
}
