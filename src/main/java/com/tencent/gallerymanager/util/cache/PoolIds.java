/*
 * Shared counter, starting at 1, that numbers the thread groups FreeThreadFactory creates.
 */
package com.tencent.gallerymanager.util.cache;

import java.util.concurrent.atomic.AtomicInteger;

public interface PoolIds {
    public static final AtomicInteger poolIdCounter = new AtomicInteger(1);
}
